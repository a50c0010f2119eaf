/*
 * Opens a secure browser screen while no user is stored, which hands over to a login screen, then
 * checks login, a wrong password, an empty field, going back and registering. Setup launches the
 * secure screen first and then follows to the login screen it started, so both instances are held
 * for the tests. Success means the same secure screen is current again, the user counts as
 * registered and the page from the launching intent is loaded.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.prisara.android.inpractice.util.InstallUtil;

import org.junit.Before;
import org.junit.Test;

import stubs.Host;

/** A secure screen with no stored user asks for a login, against the sign-in stand-in. */
public class LoginTest extends AppTest {

	private InpracticeBrowserScreen secure;
	private LoginScreen login;

	@Before
	public void openSecureScreen() {
		Intent intent = new Intent().putExtra("url", "http://www.medref.example/guideline.html");
		secure = Host.launch(InpracticeBrowserScreen.class, intent);
		login = (LoginScreen) Host.follow();
	}

	/**
	 * Fills both fields and then presses the button found by its label text, so the pressed label
	 * must match the button's shown text.
	 */
	private void logIn(String username, String password) {
		((EditText) login.findViewById(R.id.loginUsernameText)).setText(username);
		((EditText) login.findViewById(R.id.loginPasswordText)).setText(password);
		Host.press(login.getString(R.string.loginButton));
	}

	/**
	 * Shared success check: the secure screen must be the same instance as before, not a new one,
	 * and its web view must have loaded the url from the intent.
	 */
	private void assertSecureScreenGoesOn() {
		assertEquals(secure, Host.current());
		assertTrue(InstallUtil.isRegistered(secure));
		WebView page = (WebView) secure.findViewById(R.id.browser);
		assertEquals("http://www.medref.example/guideline.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void registeredAccountLogsIn() {
		logIn("doctor@example.com", "oncology1");
		assertSecureScreenGoesOn();
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		logIn("doctor@example.com", "wrong");
		assertEquals(login, Host.current());
		// The dialog shows the message from the server's reply, not a local string, and the user
		// is still not registered.
		assertEquals("The password is wrong.", shadowOf(Host.dialog()).getMessage());
		assertFalse(InstallUtil.isRegistered(login));
	}

	@Test
	public void emptyFieldShowsItsMessage() {
		logIn("doctor@example.com", "");
		assertEquals(login.getString(R.string.loginMissingFieldsErrorMessage), shadowOf(Host.dialog()).getMessage());
	}

	@Test
	public void backClosesTheSecureScreen() {
		// Follow lets the transition caused by back run before the secure screen is checked for
		// finishing.
		login.onBackPressed();
		Host.follow();
		assertTrue(secure.isFinishing());
	}

	@Test
	public void registerThenTheSecureScreenGoesOn() {
		// Registering from the login screen must end the same way as a login, with the secure
		// screen going on.
		Host.press(login.getString(R.string.registerLinkText));
		RegisterScreen register = (RegisterScreen) Host.current();
		((EditText) register.findViewById(R.id.emailText)).setText("new.user@example.com");
		((EditText) register.findViewById(R.id.passwordText)).setText("secret");
		((EditText) register.findViewById(R.id.postalCodeText)).setText("10001");
		Host.press(register.getString(R.string.registerButton));
		assertSecureScreenGoesOn();
	}
}
