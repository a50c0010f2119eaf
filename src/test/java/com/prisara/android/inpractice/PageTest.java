/*
 * Opens a textbook page for a bookmark and exercises its menu actions and the links inside its web
 * view. Before each test the content is installed, a user is signed in, and the page is loaded and
 * marked finished, so that its links can be tapped. Each link test taps a named link in the page
 * and checks the screen it opens, including that screen's loaded data or address. The PDF test
 * instead checks the intent that is sent out of the app.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.prisara.android.inpractice.model.Bookmark;
import com.prisara.android.inpractice.providers.DrugProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** A page's menu actions, and its links to the content screens. */
public class PageTest extends AppTest {

	private PageBrowser browser;
	private WebView page;

	@Before
	public void openPage() throws Exception {
		installContent();
		signIn();
		// The title carries HTML markup; the email test expects the subject with the tags removed,
		// "Adjuvant Therapy".
		Bookmark bookmark = new Bookmark("p2", "Breast Cancer", "Adjuvant <i>Therapy</i>", "ch1.html#p2",
				"/oncology/ch1.html#p2");
		browser = Host.launch(PageBrowser.class, new Intent().putExtra("bookmark", bookmark));
		page = (WebView) browser.findViewById(R.id.browser);
		Host.pageFinished(page);
	}

	@Test
	public void addBookmarkStoresItOnce() {
		shadowOf(browser).clickMenuItem(R.id.addBookmark);
		Host.follow();
		assertEquals(browser.getString(R.string.addBookmarkSuccessful), ShadowToast.getTextOfLatestToast());
		// Adding the same bookmark a second time must be refused with its own toast and leave
		// exactly one stored row, the one with pageId p2.
		shadowOf(browser).clickMenuItem(R.id.addBookmark);
		assertEquals("This bookmark already exists", ShadowToast.getTextOfLatestToast());
		Cursor stored = browser.getContentResolver().query(Bookmark.CONTENT_URI, null, null, null, null);
		assertEquals(1, stored.getCount());
		stored.moveToFirst();
		assertEquals("p2", stored.getString(stored.getColumnIndex("pageId")));
		stored.close();
	}

	@Test
	public void emailPageSendsTitleAndWebAddress() {
		shadowOf(browser).clickMenuItem(R.id.emailPage);
		Host.follow();
		// The outgoing intent wraps the real send intent, which is carried in its EXTRA_INTENT
		// extra.
		Intent send = Host.outside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Adjuvant Therapy", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text must hold the full web address: the site address followed by the bookmark's
		// remote path, /oncology/ch1.html#p2.
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains("http://www.medref.example/oncology/ch1.html#p2"));
	}

	/**
	 * Marks the screen's web view as finished and then returns the data last passed to
	 * loadDataWithBaseURL.
	 */
	private String shownData(PageBrowser screen) {
		WebView view = (WebView) screen.findViewById(R.id.browser);
		Host.pageFinished(view);
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void pubmedAndReferenceLinksOpenTheirScreens() throws Exception {
		assertTrue(shownData((PubmedScreen) Host.tapLink(page, "pubmed")).contains("Tamoxifen for early breast cancer"));
		// Closing the PubMed screen and following returns to the page, which is marked finished
		// again before the reference link is tapped.
		Host.current().finish();
		Host.follow();
		Host.pageFinished(page);
		assertTrue(shownData((ReferenceScreen) Host.tapLink(page, "reference")).contains("AJCC Cancer Staging Manual"));
	}

	@Test
	public void referenceMadeAnewKeepsItsLinkHandling() throws Exception {
		Intent intent = Host.tapLink(page, "reference").getIntent();
		// recreate destroys the reference screen and builds it again from the same intent, so the
		// check shows that the new web view gets the custom client again.
		ReferenceScreen again = Robolectric.buildActivity(ReferenceScreen.class, intent).setup().recreate().get();
		assertTrue(shadowOf((WebView) again.findViewById(R.id.browser)).getWebViewClient()
				instanceof PageBrowser.PageWebViewClient);
	}

	@Test
	public void supportingAssetLinkFillsTheTablesPage() throws Exception {
		SupportingAssetScreen asset = (SupportingAssetScreen) Host.tapLink(page, "/supportingAsset");
		WebView view = (WebView) asset.findViewById(R.id.browser);
		Host.pageFinished(view);
		assertEquals("file:///android_asset/tablesAndFigures.html", shadowOf(view).getLastLoadedUrl());
		// The first finish loads the tables template asset; the second finish loads a javascript
		// address that fills element b with the table, so both steps are needed, in this order.
		Host.pageFinished(view);
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("getElementById('b').innerHTML = '<table><tr><th>Stage"));
		// The title joins the chapter name from the bookmark with the screen's title string.
		assertEquals("Breast Cancer - " + asset.getString(R.string.title_supportingAsset), asset.getTitle());
	}

	@Test
	public void drugLinkOpensTheDrugScreen() throws Exception {
		Host.tapLink(page, "drug");
		// The drug screen is opened by a provider URI that ends in the drug name, tamoxifen.
		assertEquals(Uri.withAppendedPath(DrugProvider.CONTENT_URI, "tamoxifen"), Host.current().getIntent().getData());
	}

	@Test
	public void guidelineLinkOpensItsScreenWithoutPdfButton() throws Exception {
		GuidelineScreen guideline = (GuidelineScreen) Host.tapLink(page, "guideline");
		// The guideline content is shown with an inline stylesheet, and a guideline without a PDF
		// address hides the PDF button.
		assertTrue(shadowOf((WebView) guideline.findViewById(R.id.guidelineBrowser)).getLastLoadDataWithBaseURL().data
				.contains("color: #464646;font-family: Helvetica;line-height: 18px;}h2 {font-size:12px;color: #aaaaaa;"));
		assertEquals(View.INVISIBLE, guideline.findViewById(R.id.pdfButton).getVisibility());
		Host.press(guideline.getString(R.string.websiteButton));
		assertEquals("http://www.guidelines.example/breast.html",
				shadowOf((WebView) Host.current().findViewById(R.id.browser)).getLastLoadedUrl());
	}

	@Test
	public void guidelinePdfButtonViewsThePdf() throws Exception {
		JSONObject json = new JSONObject().put("title", "Guideline").put("pdfUrl", "docs/guideline.pdf");
		GuidelineScreen guideline = Host.launch(GuidelineScreen.class, new Intent().putExtra("content", json.toString()));
		Host.press(guideline.getString(R.string.pdfButton));
		assertEquals(Intent.ACTION_VIEW, Host.outside().getAction());
		// The relative pdfUrl, docs/guideline.pdf, is resolved against a fixed site root before
		// the view intent is sent.
		assertEquals("http://www.clinicaloptions.com/docs/guideline.pdf", Host.outside().getDataString());
	}
}
