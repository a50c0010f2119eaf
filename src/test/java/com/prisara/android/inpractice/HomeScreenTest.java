/*
 * Drives the oncology home screen through its search field, search button, Enter key and privacy
 * button, and checks what each one starts. Each test gets a freshly launched home screen, and the
 * search field is looked up once so the tests can type into it. Started activities are read back
 * one at a time from the Robolectric shadow queue, so each read consumes the intent it inspects.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.prisara.android.inpractice.oncology.OncologyHomeScreen;

import org.junit.Before;
import org.junit.Test;

import stubs.Host;

/** The home screen's search field and info buttons. */
public class HomeScreenTest extends AppTest {

	private OncologyHomeScreen home;
	private EditText searchField;

	@Before
	public void showHome() {
		home = Host.launch(OncologyHomeScreen.class, new Intent());
		searchField = (EditText) home.findViewById(R.id.searchField);
	}

	@Test
	public void searchStartsTheResultsScreen() {
		searchField.setText("breast cancer");
		home.findViewById(R.id.searchButton).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchResultsScreen.class.getName(), search.getComponent().getClassName());
		assertEquals("breast cancer", search.getStringExtra("queryString"));
	}

	@Test
	public void enterKeySearchesOnce() {
		searchField.setText("breast cancer");
		// Both key-down and key-up are sent, as a real key press would send them; the following
		// null read shows that only one of the two events starts a search.
		searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("breast cancer", shadowOf(home).getNextStartedActivity().getStringExtra("queryString"));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void emptyOrPlaceholderTextDoesNothing() {
		// The field is set to its own hint string and then to empty text, with a click after each;
		// the single null check at the end covers both clicks.
		searchField.setText(R.string.searchField);
		home.findViewById(R.id.searchButton).performClick();
		searchField.setText("");
		home.findViewById(R.id.searchButton).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void infoButtonOpensItsPage() {
		Host.press(home.getString(R.string.privacy));
		SimpleBrowserScreen browser = (SimpleBrowserScreen) Host.current();
		assertEquals(home.getString(R.string.title_privacy), browser.getTitle());
		// The privacy page is loaded from the app's bundled assets, not from a web address.
		assertEquals("file:///android_asset/privacy.html",
				shadowOf((android.webkit.WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
	}
}
