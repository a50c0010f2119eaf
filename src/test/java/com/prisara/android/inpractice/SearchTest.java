/*
 * Runs searches through the results screen and checks the four category blocks, the paging for
 * more results, the error dialogs and what each result opens. The search helper launches the
 * results screen with a standard ACTION_SEARCH intent. The block and header helpers reach into the
 * result layout by position, so the category order of textbook, drugs, guidelines and PubMed is
 * part of what is tested. A header reads "N results" when every result is shown and "shown of N
 * results" when more are left.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisara.android.inpractice.controls.MoreView;
import com.prisara.android.inpractice.model.Bookmark;
import com.prisara.android.inpractice.model.Guideline;
import com.prisara.android.inpractice.model.Pubmed;
import com.prisara.android.inpractice.model.SessionSearch;
import com.prisara.android.inpractice.oncology.OncologyHomeScreen;
import com.prisara.android.inpractice.providers.DrugProvider;
import com.prisara.android.inpractice.services.SearchService;

import org.apache.http.HttpException;
import org.junit.Test;

import stubs.Host;

/** Searching the four search stand-ins, more results, and opening a result. */
public class SearchTest extends AppTest {

	private static SearchResultsScreen search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Host.launch(SearchResultsScreen.class, intent);
	}

	/**
	 * The category is the child index in searchResultLayout: 0 textbook, 1 drugs, 2 guidelines, 3
	 * PubMed.
	 */
	private static LinearLayout block(SearchResultsScreen screen, int category) {
		return (LinearLayout) ((LinearLayout) screen.findViewById(R.id.searchResultLayout)).getChildAt(category);
	}

	/**
	 * The header is always the block's first child; result rows start at index 1, and a MoreView,
	 * when there is one, is the last child.
	 */
	private static String header(SearchResultsScreen screen, int category) {
		return ((TextView) block(screen, category).getChildAt(0)).getText().toString();
	}

	@Test
	public void searchFromHomeShowsTheFourBlocksAndIsRecorded() {
		OncologyHomeScreen home = Host.launch(OncologyHomeScreen.class, new Intent());
		((EditText) home.findViewById(R.id.searchField)).setText("breast cancer");
		home.findViewById(R.id.searchButton).performClick();
		SearchResultsScreen screen = (SearchResultsScreen) Host.follow();
		assertEquals(4, ((LinearLayout) screen.findViewById(R.id.searchResultLayout)).getChildCount());
		assertEquals("Textbook: 2 results", header(screen, 0));
		assertEquals("Drugs: 3 of 4 results", header(screen, 1));
		assertEquals("Guidelines: 2 results", header(screen, 2));
		assertEquals("PubMed: 2 results", header(screen, 3));
		// The search term is also written to the session searches table.
		Cursor searches = screen.getContentResolver().query(SessionSearch.CONTENT_URI, null, null, null, null);
		assertTrue(searches.moveToFirst());
		assertEquals("breast cancer", searches.getString(searches.getColumnIndex("term")));
		searches.close();
	}

	@Test
	public void searchIntentSearchesItsQuery() {
		SearchResultsScreen screen = search("lung");
		assertTrue(screen.getTitle().toString().endsWith("'lung'"));
		assertEquals("Textbook: 2 results", header(screen, 0));
		assertEquals("Drugs: 1 results", header(screen, 1));
	}

	@Test
	public void moreAppendsThatCategoryOnly() {
		SearchResultsScreen screen = search("cancer");
		assertEquals("Textbook: 3 of 4 results", header(screen, 0));
		LinearLayout textbook = block(screen, 0);
		((MoreView) textbook.getChildAt(textbook.getChildCount() - 1)).performClick();
		Host.follow();
		assertEquals("Textbook: 4 results", header(screen, 0));
		assertEquals("Drugs: 3 of 5 results", header(screen, 1));
	}

	@Test
	public void noConnectionShowsItsDialog() {
		disconnect();
		SearchResultsScreen screen = search("lung");
		assertEquals(screen.getString(R.string.searchNoConnectionMessage), shadowOf(Host.dialog()).getMessage());
	}

	@Test
	public void serverErrorShowsTheSearchErrorAndCloses() {
		// A query of one space gets a server error, and pressing OK on the error dialog finishes
		// the screen.
		SearchResultsScreen screen = search(" ");
		assertEquals(screen.getString(R.string.searchErrorMessage), shadowOf(Host.dialog()).getMessage());
		Host.press("OK");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusedSearchLeavesTheServiceFree() {
		// Calls the service directly: the empty query must throw HttpException and isBusy must
		// then be false, so a refused request does not leave the service busy.
		SearchService service = new SearchService();
		try {
			service.search("");
			fail();
		} catch (HttpException expected) {
			assertFalse(service.isBusy());
		}
	}

	@Test
	public void eachResultOpensItsScreenWithItsItem() {
		SearchResultsScreen screen = search("breast cancer");
		block(screen, 0).getChildAt(1).performClick();
		// Each click starts one activity, which is read at once, before the next click, so the
		// queue stays in step with the blocks.
		Bookmark page = (Bookmark) shadowOf(screen).getNextStartedActivity().getSerializableExtra("bookmark");
		assertEquals("p1", page.pageId);
		assertEquals("ch1.html#p1", page.localUrl);
		block(screen, 1).getChildAt(1).performClick();
		// A drug result opens through the drug provider URI with the name as it is shown,
		// Tamoxifen.
		assertEquals(Uri.withAppendedPath(DrugProvider.CONTENT_URI, "Tamoxifen"),
				shadowOf(screen).getNextStartedActivity().getData());
		block(screen, 2).getChildAt(1).performClick();
		Intent guideline = shadowOf(screen).getNextStartedActivity();
		assertEquals(GuidelineScreen.class.getName(), guideline.getComponent().getClassName());
		// Guideline and PubMed results pass their item as JSON text in the content extra, which
		// the model classes parse back.
		assertEquals("Breast Cancer Treatment Guideline", new Guideline(guideline.getStringExtra("content")).getTitle());
		block(screen, 3).getChildAt(1).performClick();
		Intent pubmed = shadowOf(screen).getNextStartedActivity();
		assertEquals(PubmedScreen.class.getName(), pubmed.getComponent().getClassName());
		assertEquals("21802721", new Pubmed(pubmed.getStringExtra("content")).getPubMedId());
	}
}
