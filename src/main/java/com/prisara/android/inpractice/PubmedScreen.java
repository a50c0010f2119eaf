/*
 * Shows one PubMed citation using PageBrowser's startup sequence: a blank page first, then
 * loadPage. loadPage is overridden to parse the "content" extra into a Pubmed and build an HTML
 * document that is loaded as data. The generated HTML is saved and reloaded on recreation instead
 * of relying on a bookmark.
 */
package com.prisara.android.inpractice;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.prisara.android.inpractice.model.Pubmed;
import com.prisara.android.inpractice.util.SessionManager;

public class PubmedScreen extends PageBrowser {
	
	private String title;
	private String html;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Replaced after super.init, so the page menu with its bookmark and email actions is not
		// offered here.
		menuHelper = new MenuHelper(this);
	}

	@Override
	protected void loadPage() {
		final Intent i = this.getIntent();
		final Pubmed pubmed = new Pubmed(i.getExtras().getString("content"));
		title = pubmed.getTitle();
		
		html = "<head><style type='text/css'>@font-face {font-family: Helvetica;}p {font-size:14px;color: #464646;font-family: Helvetica;line-height: 18px;}h2 {font-size:12px;color: #aaaaaa;font-family: Helvetica;}h1 {font-size:20px;color: #464646;font-family: Helvetica;}</style></head>";
		html += "<h1>" + title + "</h1>";
		final String authors = pubmed.getAuthors();
		final String source = pubmed.getSource();
		// The author and source headings are omitted when those fields are empty.
		if (!authors.equals("")) {
			html += "<h2>" + authors + "</h2>";
		}
		if (!source.equals("")) {
			html += "<h2>" + source + "</h2>";
		}
		html += "<p>" + pubmed.getAbstractText() + "</p>";
		html += "<h2>From MEDLINE&reg;/PubMed&reg;, a database of the U.S. National Library of Medicine.</h2>";
		
		webView.setWebViewClient(new PageWebViewClient());
		// The HTML is loaded directly as data, not from a file under contentLocation.
		webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
		// loadPage is reached only after a fresh start, when init created the dialog, so the
		// dialog is dismissed without a null check.
		this.loadingPageDialog.dismiss();
		
		// Add source page to session
		SessionManager.addPageToSession(getApplicationContext(), pubmed.getPageId());
	}
	
	@Override 
	protected void onSaveInstanceState (Bundle outState) {
		if (webView != null) {
			webView.saveState(outState);
		}
		outState.putString("title", this.title);
		outState.putString("html", this.html);
		outState.putString("baseLocation", this.baseLocation);
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle inState) {
		baseLocation = inState.getString("baseLocation");
		title = inState.getString("title");
		html = inState.getString("html");
		
		// The view is inflated again and the saved HTML reloaded, so the page is rebuilt from the
		// stored string rather than from saved WebView state.
		setContentView(R.layout.browser);
		webView = (WebView) findViewById(R.id.browser);
		webView.setWebViewClient(new PageWebViewClient());
		webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
	}
}
