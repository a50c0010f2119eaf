/*
 * Base screen for sign-in flows. It creates an AuthenticationService when created and closes
 * itself by handing RESULT_OK or RESULT_CANCELED back to the launching activity.
 */
package com.prisara.android.inpractice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisara.android.inpractice.services.AuthenticationService;
import com.prisara.android.inpractice.util.SyncManager;

public class AuthenticationActivity extends InPracticeActivity {
	
	protected AuthenticationService service;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		service = new AuthenticationService();
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed through cancelActivity so an explicit cancel result is set before the
		// screen finishes.
		cancelActivity();
	}
	
	protected void completeActivity(boolean setAlarm) {
		Intent i = new Intent();
		setResult(Activity.RESULT_OK, i);
		// The session sync alarm is scheduled with the application context only when the caller
		// asks for it, and before finish.
		if (setAlarm) {
			SyncManager.setSessionSyncAlarm(getApplicationContext());
		}
		finish();
	}
	
	protected void cancelActivity() {
		Intent i = new Intent();
		setResult(Activity.RESULT_CANCELED, i);
		finish();
	}
}
