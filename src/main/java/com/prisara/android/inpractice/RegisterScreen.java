/*
 * Validates an e-mail, a password and a postal code, then runs AuthenticationService.register on a
 * background RegisterTask behind a progress dialog. Each spinner shows a display array, and the
 * value sent is taken from a parallel values array at the same position. A successful registration
 * ends the activity with completeActivity(true). A failure shows registerErrorMessage, followed by
 * the service's own message when it set one.
 */
package com.prisara.android.inpractice;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.prisara.android.inpractice.util.ConnectivityUtil;

/**
 * Registers a new user with AuthenticationService. The spinners show the degree, specialty and
 * country names, and the matching value of each is sent. RESULT_OK tells LoginScreen that the
 * user is signed in.
 */
public class RegisterScreen extends AuthenticationActivity {
	
	private EditText emailText;
	private EditText passwordText;
	private EditText postalCodeText;
	private Spinner degreeSpinner;
	private Spinner specialtySpinner;
	private Spinner countrySpinner;
	private ProgressDialog registrationProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		emailText = (EditText) findViewById(R.id.emailText);
		passwordText = (EditText) findViewById(R.id.passwordText);
		postalCodeText = (EditText) findViewById(R.id.postalCodeText);
		degreeSpinner = (Spinner) findViewById(R.id.degreeSpinner);
		specialtySpinner = (Spinner) findViewById(R.id.specialtySpinner);
		countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
		
		degreeSpinner.setAdapter(createAdapter(R.array.degrees));
		specialtySpinner.setAdapter(createAdapter(R.array.specialties));
		countrySpinner.setAdapter(createAdapter(R.array.countries));
		
		Button registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(registerClickListener);
	}
	
	/**
	 * Builds a spinner adapter from a string-array resource, using the platform's simple item
	 * layout for the closed spinner and its drop-down layout for the open list.
	 */
	private ArrayAdapter<CharSequence> createAdapter(int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
	
	/**
	 * The value sent for a spinner's choice sits at the same position in its values array.
	 */
	private String selectedValue(Spinner spinner, int valuesId) {
		// The display array and its values array must have the same length and order; choosing
		// position 2 in degreeSpinner sends element 2 of degreeValues.
		return getResources().getStringArray(valuesId)[spinner.getSelectedItemPosition()];
	}
	
	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String email = emailText.getText().toString().trim();
			String password = passwordText.getText().toString();
			String postalCode = postalCodeText.getText().toString().trim();
			
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				showErrorMessage(getString(R.string.emailErrorMessage));
			} else if (password.equals("")) {
				showErrorMessage(getString(R.string.passwordErrorMessage));
			} else if (postalCode.equals("")) {
				showErrorMessage(getString(R.string.zipErrorMessage));
			} else if (!ConnectivityUtil.isConnected(getApplicationContext())) {
				showNoConnectionError();
			} else {
				registrationProgressDialog = ProgressDialog.show(RegisterScreen.this, "",
						getString(R.string.registrationProgress), true);
				// The six values are passed in the order doInBackground reads them: e-mail,
				// password, degree, specialty, country, postal code.
				new RegisterTask().execute(email, password,
						selectedValue(degreeSpinner, R.array.degreeValues),
						selectedValue(specialtySpinner, R.array.specialtyValues),
						selectedValue(countrySpinner, R.array.countriesValues),
						postalCode);
			}
		}
	};
	
	/**
	 * Runs the registration off the UI thread; the result is handled back on it.
	 */
	private class RegisterTask extends AsyncTask<String, Void, Boolean> {
		
		protected Boolean doInBackground(String... fields) {
			return service.register(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5],
					getApplicationContext());
		}
		
		protected void onPostExecute(Boolean result) {
			// Dismissed on every outcome, success or failure, before the result is handled.
			registrationProgressDialog.dismiss();
			if (result) {
				completeActivity(true);
			} else if (service.errorMessage != null) {
				showErrorMessage(getString(R.string.registerErrorMessage) + " " + service.errorMessage);
			} else {
				showErrorMessage(getString(R.string.registerErrorMessage));
			}
		}
	}
}
