/*
 * Shows one supporting asset, passed in the "content" extra with a "title", inside a WebView.
 * loadPage reshapes the raw text into a single-quoted object literal for SupportingAsset, rewrites
 * relative image paths to external storage, and keeps the resulting HTML escaped in a field.
 * showAsset loads a bundled template page, and SupportingAssetClient writes that HTML into element
 * 'b' once the page finishes. html and title are saved with the instance state so a recreated
 * screen can draw the asset again.
 */
package com.prisara.android.inpractice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prisara.android.inpractice.model.SupportingAsset;
import com.prisara.android.inpractice.util.AppStorageUtil;

public class SupportingAssetScreen extends PageBrowser {
	/**
	 * html is kept escaped for use inside a single-quoted JavaScript string.
	 */
	private String html, title;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		menuHelper = new MenuHelper(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Both fields are saved so that onRestoreInstanceState can set the title and redraw the
		// asset.
		outState.putString("html", html);
		outState.putString("title", title);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		title = inState.getString("title");
		html = inState.getString("html");
		setTitle(title + " - " + getString(R.string.title_supportingAsset));

		showAsset();
	}

	@Override
	protected void loadPage() {
		Intent i = this.getIntent();
		String asset = i.getExtras().getString("content");
		title = i.getExtras().getString("title");
		setTitle(title + " - " + getString(R.string.title_supportingAsset));

		// Drops the first nine characters, escapes single quotes, makes src="images and
		// src='images absolute under the external storage path plus "/content/images", and removes
		// line breaks so the text fits on one line of the literal.
		asset = asset.substring(9).replace("'", "\\'")
				.replace(" src=\"images", " src=\"" + AppStorageUtil.EXTERNAL_LOCATION + AppStorageUtil.APP_RELATIVE_PATH + "/content/images")
				.replace(" src='images", " src='" + AppStorageUtil.EXTERNAL_LOCATION + AppStorageUtil.APP_RELATIVE_PATH + "/content/images")
				.replace("\n", "").replace("\r", "");
		// Drops the last two characters and wraps the rest as {'html':'...'}, the string
		// SupportingAsset is built from.
		asset = "{'html':'" + asset.substring(0, asset.length() - 2) + "'}";

		SupportingAsset n = new SupportingAsset(asset);

		// Escape single quotes for embedding in javascript
		html = n.getHTML().replace("'", "\\'");
		showAsset();

		// Dismissed once showAsset has started loading the template.
		loadingPageDialog.dismiss();
	}

	/**
	 * Loads the html content and sets up the WebView.
	 */
	private void showAsset() {

		// This is formatting and scaling for the screen.
		WebSettings settings = webView.getSettings();
		// JavaScript must be on for the injection in onPageFinished and for the "Android" bridge.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		// Exposes link handling to the page's javascript
		webView.addJavascriptInterface(new LinkHandlerInterface(), "Android");

		webView.setWebViewClient(new SupportingAssetClient());
		// Starts at 75 percent scale; the built-in zoom controls can change it.
		webView.setInitialScale(75);

		// The template comes from the app's assets, and the asset content arrives only after
		// onPageFinished.
		webView.loadUrl("file:///android_asset/tablesAndFigures.html");
	}

	/*
	 * Injects the asset html into the loaded template page once it has
	 * finished loading.
	 */
	protected class SupportingAssetClient extends PageWebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// html goes inside single quotes here, which is why its own single quotes were
			// escaped; an unescaped one would end the string early.
			String js = "javascript:(function() { document.getElementById('b').innerHTML = '" + html + "';})()";
			Log.d("SupportingAssetScreen", html);
			view.loadUrl(js);
		}
	}
}
