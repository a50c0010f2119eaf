/*
 * Shows one page in a WebView, loading the url and title resource id that
 * SettingsScreen.showSimpleBrowser puts on the starting intent.
 */
package com.prisara.android.inpractice;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class SimpleBrowserScreen extends InPracticeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		
		Intent intent = getIntent();
		String url = intent.getExtras().getString("url");
		// The title extra is a resource id, so it is read with getInt.
		setTitle(intent.getExtras().getInt("title"));
		init(url);
	}
	
	private void init(String url) {
		WebView browser = (WebView) findViewById(R.id.browser);
		browser.loadUrl(url);
	}
}
