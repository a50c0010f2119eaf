/*
 * Tests the Browse path from the home menu. IndexScreen lists sections as groups and chapters as
 * children; a chapter opens PageIndexScreen, and a page opens PageBrowser on its file in the
 * installed content. The setup installs content, signs in and opens the index. The last test
 * closes and relaunches the index to check that the expanded sections are restored.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisara.android.inpractice.model.Section;
import com.prisara.android.inpractice.model.SessionPage;
import com.prisara.android.inpractice.oncology.OncologyHomeScreen;
import com.prisara.android.inpractice.util.AppStorageUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import stubs.Host;

/** From the menu's Browse through sections, chapters and pages to the page's local file. */
public class BrowseTest extends AppTest {

	private IndexScreen index;

	@Before
	public void browse() throws Exception {
		installContent();
		signIn();
		OncologyHomeScreen home = Host.launch(OncologyHomeScreen.class, new Intent());
		shadowOf(home).clickMenuItem(R.id.browse);
		index = (IndexScreen) Host.follow();
	}

	@Test
	public void pageFromTheIndexLoadsAndIsRecorded() {
		ExpandableListView sections = index.getExpandableListView();
		assertEquals(2, sections.getExpandableListAdapter().getGroupCount());
		sections.expandGroup(0);
		// With group 0 expanded, flat position 2 is its second child (0 is the group header, 1 the
		// first child), which matches child id (0, 1).
		sections.performItemClick(null, 2, sections.getExpandableListAdapter().getChildId(0, 1));
		PageIndexScreen pages = (PageIndexScreen) Host.follow();
		assertEquals("Lung Cancer", pages.getTitle());
		ListView list = pages.getListView();
		TextView first = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("Lung Cancer Screening", first.getText().toString());
		list.performItemClick(first, 1, list.getAdapter().getItemId(1));
		PageBrowser browser = (PageBrowser) Host.follow();
		Host.pageFinished((WebView) browser.findViewById(R.id.browser));

		String url = shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl();
		// The page's local URL is resolved under the content location and keeps its #p4 fragment.
		assertEquals("file://" + AppStorageUtil.EXTERNAL_LOCATION + "oncology/content/ch2.html#p4", url);
		// The fragment is cut off so that the existence of the file itself can be checked.
		assertTrue(new File(url.substring("file://".length()).split("#")[0]).exists());
		// Opening the page also records it in SessionPage, exactly once.
		Cursor recorded = browser.getContentResolver().query(SessionPage.CONTENT_URI, null, "pageID=?",
				new String[] {"p4"}, null);
		assertEquals(1, recorded.getCount());
		recorded.close();
	}

	@Test
	public void chapterInALaterSectionOpensUnderThatSection() {
		ExpandableListView sections = index.getExpandableListView();
		sections.expandGroup(0);
		sections.expandGroup(1);
		// If group 0 has two children, its header and children take positions 0 to 2 and group 1's
		// header takes 3, so position 4 is child (1, 0).
		sections.performItemClick(null, 4, sections.getExpandableListAdapter().getChildId(1, 0));
		PageIndexScreen pages = (PageIndexScreen) Host.follow();
		assertEquals("Lymphoma", pages.getTitle());
		// Path segment 1 of the data URI is the section id: 2 for the second section.
		assertEquals("2", pages.getIntent().getData().getPathSegments().get(1));
	}

	@Test
	public void openSectionsStayOpenWhenTheIndexIsMadeAnew() {
		index.getExpandableListView().expandGroup(1);
		// Finishing runs onPause, which stores the expanded groups before the new index is
		// launched.
		Host.current().finish();
		Host.follow();
		IndexScreen again = Host.launch(IndexScreen.class, new Intent().setData(Section.CONTENT_URI));
		assertFalse(again.getExpandableListView().isGroupExpanded(0));
		assertTrue(again.getExpandableListView().isGroupExpanded(1));
	}
}
