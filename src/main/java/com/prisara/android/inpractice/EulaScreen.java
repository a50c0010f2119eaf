/*
 * Shows the bundled EULA page from app assets and reports the user's choice to the launching
 * activity: RESULT_OK on accept, RESULT_CANCELED on decline.
 */
package com.prisara.android.inpractice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class EulaScreen extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.eula);
		
		Button acceptButton = (Button) findViewById(R.id.acceptButton);
		Button declineButton = (Button) findViewById(R.id.declineButton);
		
		acceptButton.setOnClickListener(acceptClickListener);
		declineButton.setOnClickListener(declineClickListener);
		
		WebView eulaBrowser = (WebView) findViewById(R.id.eulaBrowser);
		eulaBrowser.loadUrl("file:///android_asset/eula.html");
	}
	
	private View.OnClickListener acceptClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			complete(Activity.RESULT_OK);
		}
	};
	
	private View.OnClickListener declineClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			complete(Activity.RESULT_CANCELED);
		}
	};
	
	/**
	 * Both buttons end here. The empty intent carries no data, only the result code.
	 */
	private void complete(int result) {
		Intent i = new Intent();
		setResult(result, i);
		finish();
	}
}
