/*
 * Parses a Guideline from the "content" extra and renders a small styled HTML header with its
 * title, author and publication date in a WebView. It then records the page in the session. The
 * website button opens the guideline inside InpracticeBrowserScreen, and the PDF button hands a
 * normalized URL to an external ACTION_VIEW handler. The PDF button is hidden when the guideline
 * has an empty PDF URL.
 */
package com.prisara.android.inpractice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.prisara.android.inpractice.model.Guideline;
import com.prisara.android.inpractice.util.SessionManager;

public class GuidelineScreen extends InPracticeActivity {
	private WebView webView;
	private Guideline guideline;
	private Button websiteButton;
	private Button pdfButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideline);
		
		Intent i = getIntent();
		// The launching intent must carry extras with a "content" string, or getExtras().getString
		// fails.
		guideline = new Guideline(i.getExtras().getString("content"));
		
		String html = "<head><style type='text/css'>@font-face {font-family: Helvetica;}" +
				"p {font-size:14px;color: #464646;font-family: Helvetica;line-height: 18px;}" +
				"h2 {font-size:12px;color: #aaaaaa;font-family: Helvetica;}" +
				"h1 {font-size:20px;color: #464646;font-family: Helvetica;}</style></head>";
		html += "<h1>" + guideline.getTitle() + "</h1>";
		html += "<h2>" + guideline.getAuthor() + "<br />" +  getString(R.string.pubdate) + " " + guideline.getPublicationDate() + "</h2>";
		
		webView = (WebView)findViewById(R.id.guidelineBrowser);
		// A null base URL means the HTML is rendered with no origin for relative links.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
		websiteButton = (Button)findViewById(R.id.websiteButton);
		websiteButton.setOnClickListener(websiteButtonListener);
		
		pdfButton = (Button)findViewById(R.id.pdfButton);
		// getPdfUrl must be non-null. INVISIBLE hides the button but keeps its space in the
		// layout.
		if (guideline.getPdfUrl().equals("")) {
			pdfButton.setVisibility(View.INVISIBLE);
		} else {
			pdfButton.setOnClickListener(pdfButtonListener);
		}
		SessionManager.addPageToSession(getApplicationContext(), guideline.getPageId());
	}
	
	private View.OnClickListener websiteButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			openUrl(guideline.getWebsiteUrl(), false);
		}
	};
	
	private View.OnClickListener pdfButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			openUrl(guideline.getPdfUrl(), true);
		}
	};
	
	private void openUrl(String url, boolean isPdf) {
		
		Log.d("GuidelineScreen", url);
		if (isPdf) {
			Uri uri;
			if (url.startsWith("http://")) {
				uri = Uri.parse(url);
			} else if (url.startsWith("file:///")) {
				uri = Uri.parse(url.replace("file:///", "http://www.clinicaloptions.com/"));
			} else {
				uri = Uri.parse("http://www.clinicaloptions.com/" + url);
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(uri);
			startActivity(i);
		} else {
			Intent i = new Intent();
			// The website opens in the app's own browser screen, with the URL passed as the "url"
			// extra.
			i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.InpracticeBrowserScreen");
			i.putExtra("url", url);
			
			startActivity(i);
		}
		
		
	}
}
