/*
 * Tests the bookmarks screen against StubServer's bookmark lists. Each test installs content,
 * signs in, and inserts one local bookmark for page p1 through the content resolver. It keeps a
 * reference to the user's server-side set so the test can change it before the screen opens and
 * check it afterwards. Opening the screen from the home menu runs a sync, whose effect shows in
 * the list, in the server set and in PREF_LAST_SYNC.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.model.Bookmark;
import com.prisara.android.inpractice.oncology.OncologyHomeScreen;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.StubServer;

/** The bookmarks list, and its sync with the bookmark stand-in. */
public class BookmarksTest extends AppTest {

	/**
	 * The same set object that StubServer holds for the user, so additions made here are seen by
	 * the sync, and the sync's changes are seen by the asserts.
	 */
	private Set<String> serverList;

	@Before
	public void bookmarkAPage() throws Exception {
		installContent();
		serverList = StubServer.sync.bookmarks.computeIfAbsent(signIn(), user -> new LinkedHashSet<String>());
		ContentValues page = new ContentValues();
		page.put("pageId", "p1");
		page.put("chapter", "Breast Cancer");
		page.put("title", "Staging of Breast Cancer");
		page.put("localurl", "ch1.html#p1");
		page.put("remoteurl", "/oncology/ch1.html#p1");
		// A value of 0 keeps the bookmark live; deleting it sets the mark instead, and the next
		// sync sends it.
		page.put("markedForDeletion", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Bookmark.CONTENT_URI, page);
	}

	private static BookmarksScreen openBookmarks() {
		OncologyHomeScreen home = Host.launch(OncologyHomeScreen.class, new Intent());
		shadowOf(home).clickMenuItem(R.id.bookmarks);
		// Host.follow returns the activity that the menu click started.
		return (BookmarksScreen) Host.follow();
	}

	private static String row(ListView list, int position, int id) {
		// Builds the row view through the adapter directly, so the result does not depend on which
		// rows the list has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheBookmarksAndATapOpensThePage() {
		ListView list = openBookmarks().getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Staging of Breast Cancer", row(list, 0, R.id.bookmarkTitleText));
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		PageBrowser page = (PageBrowser) Host.follow();
		// The page title is checked only after the WebView reports that the page has finished
		// loading.
		Host.pageFinished((WebView) page.findViewById(R.id.browser));
		assertEquals("Breast Cancer", page.getTitle());
	}

	@Test
	public void syncAddsTheServersBookmarkAndStoresTheSyncTime() {
		serverList.add("p3");
		ListView list = openBookmarks().getListView();
		assertEquals(2, list.getAdapter().getCount());
		// The sync adds server page p3 as a second row, with its title and chapter taken from the
		// installed content.
		assertEquals("Lung Cancer Screening", row(list, 1, R.id.bookmarkTitleText));
		assertEquals("Lung Cancer", row(list, 1, R.id.bookmarkChapterText));
		// The local p1 bookmark was sent to the server by the same sync.
		assertTrue(serverList.contains("p1"));
		assertFalse(DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_LAST_SYNC).equals(""));
	}

	@Test
	public void deleteMarksTheBookmarkAndTheSyncRemovesIt() throws Exception {
		BookmarksScreen screen = openBookmarks();
		assertTrue(serverList.contains("p1"));
		// the sync sends what changed after the second of the last sync, as a user's later delete
		Thread.sleep(1100);
		// The long press opens a dialog and the first item is clicked; follow then waits for the
		// sync it starts, after which p1 is gone from both the server and the list.
		screen.getListView().getChildAt(0).performLongClick();
		shadowOf(Host.dialog()).clickOnItem(0);
		Host.follow();
		assertFalse(serverList.contains("p1"));
		assertEquals(0, screen.getListView().getAdapter().getCount());
	}

	@Test
	public void serverErrorLeavesTheBookmarks() {
		serverList.add("p3");
		// An invalid stored hash makes the server reject the sync, so no p3 row appears and the
		// last sync time stays empty.
		DataManagerLocator.locateDataManager().storeToPrefs(StoredDataManager.PREF_CCO_HASH, "expired");
		ListView list = openBookmarks().getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("", DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_LAST_SYNC));
	}
}
