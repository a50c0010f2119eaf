/*
 * Collects a username and password, checks that both are filled in and that the device is
 * connected, then runs AuthenticationService.authorize on a background LoginTask while a progress
 * dialog covers the screen. The task's result either ends the activity through
 * completeActivity(true) or shows an error: the service's own message when it set one, otherwise a
 * generic login error. The register button starts RegisterScreen for a result. Only a RESULT_OK
 * reply from it counts as a successful login; any other reply leaves this screen open.
 */
package com.prisara.android.inpractice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prisara.android.inpractice.util.ConnectivityUtil;

/**
 * Signs the user in with AuthenticationService. The secure screens start it for a result when no
 * user is stored, and go on when it returns RESULT_OK. Its register button opens RegisterScreen,
 * whose RESULT_OK completes the login the same way.
 */
public class LoginScreen extends AuthenticationActivity {
	
	/**
	 * Request code that onActivityResult checks, so that RegisterScreen's reply is told apart from
	 * any other result.
	 */
	private static final int REGISTER_REQUEST = 1;
	
	private EditText usernameText;
	private EditText passwordText;
	/**
	 * Assigned just before LoginTask starts and dismissed in its onPostExecute, so it must be set
	 * before execute is called.
	 */
	private ProgressDialog loginProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		usernameText = (EditText) findViewById(R.id.loginUsernameText);
		passwordText = (EditText) findViewById(R.id.loginPasswordText);
		Button submitButton = (Button) findViewById(R.id.submitLoginButton);
		Button registerButton = (Button) findViewById(R.id.registerScreenButton);
		
		submitButton.setOnClickListener(submitClickListener);
		registerButton.setOnClickListener(registerClickListener);
	}
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the username is trimmed. The password is sent exactly as typed, so a password
			// made only of spaces passes the empty check.
			String username = usernameText.getText().toString().trim();
			String password = passwordText.getText().toString();
			
			if (username.equals("") || password.equals("")) {
				showErrorMessage(getString(R.string.loginMissingFieldsErrorMessage));
			} else if (!ConnectivityUtil.isConnected(getApplicationContext())) {
				showNoConnectionError();
			} else {
				loginProgressDialog = ProgressDialog.show(LoginScreen.this, "",
						getString(R.string.login_progress_message), true);
				// The credentials are passed as varargs in a fixed order, username at index 0 and
				// password at index 1, which is how doInBackground reads them.
				new LoginTask().execute(username, password);
			}
		}
	};
	
	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClassName(getApplicationContext().getPackageName(),
					"com.prisara.android.inpractice.RegisterScreen");
			startActivityForResult(i, REGISTER_REQUEST);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REGISTER_REQUEST && resultCode == RESULT_OK) {
			completeActivity(true);
		}
	}
	
	/**
	 * Runs the authorization off the UI thread; the result is handled back on it.
	 */
	private class LoginTask extends AsyncTask<String, Void, Boolean> {
		
		protected Boolean doInBackground(String... credentials) {
			// Runs on a worker thread, so it touches no views; the Boolean it returns is handed to
			// onPostExecute on the UI thread.
			return service.authorize(credentials[0], credentials[1], getApplicationContext());
		}
		
		protected void onPostExecute(Boolean result) {
			loginProgressDialog.dismiss();
			if (result) {
				completeActivity(true);
			} else if (service.errorMessage != null) {
				showErrorMessage(service.errorMessage);
			} else {
				showErrorMessage(getString(R.string.loginErrorMessage));
			}
		}
	}
}
