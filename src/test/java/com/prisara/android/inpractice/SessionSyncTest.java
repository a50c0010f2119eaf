/*
 * Records a search and a page view in the reading session, then checks when the sync alarm is set
 * and what its broadcast does. Setup stores one search and one page and notes how many pages the
 * server already holds, so each test compares against that count. The alarm is read from
 * Robolectric's AlarmManager shadow. Sending its pending intent and then settling runs the
 * receiver, which uploads the session and empties both tables.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.prisara.android.inpractice.model.SessionPage;
import com.prisara.android.inpractice.model.SessionSearch;
import com.prisara.android.inpractice.oncology.OncologyHomeScreen;
import com.prisara.android.inpractice.receivers.SyncSessionReceiver;
import com.prisara.android.inpractice.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.Host;
import stubs.StubServer;

/** Reading sessions are stored, and the alarm's broadcast sends them to the page-view stand-in. */
public class SessionSyncTest extends AppTest {

	private Context app;
	private int sentPages;

	@Before
	public void readSomething() {
		app = RuntimeEnvironment.getApplication();
		SessionManager.addSearchToSession(app, "lymphoma");
		SessionManager.addPageToSession(app, "p5");
		sentPages = StubServer.sync.pages.size();
	}

	private static ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
	}

	/**
	 * Counts the rows the provider returns for the uri, closing the cursor afterwards.
	 */
	private int stored(Uri uri) {
		Cursor rows = app.getContentResolver().query(uri, null, null, null, null);
		int count = rows.getCount();
		rows.close();
		return count;
	}

	@Test
	public void loginSetsTheAlarmWhoseBroadcastSendsAndClearsTheSessions() throws Exception {
		Intent intent = new Intent().putExtra("url", "http://www.medref.example/about.html");
		Host.launch(InpracticeBrowserScreen.class, intent);
		LoginScreen login = (LoginScreen) Host.follow();
		((EditText) login.findViewById(R.id.loginUsernameText)).setText("doctor@example.com");
		((EditText) login.findViewById(R.id.loginPasswordText)).setText("oncology1");
		Host.press(login.getString(R.string.loginButton));
		assertNotNull(alarm());
		// Sending the alarm's pending intent delivers the broadcast without waiting for the alarm
		// time, and settle lets the queued work finish before anything is counted.
		alarm().operation.send();
		Host.settle();
		// Exactly one more page reached the server: the p5 page from setup.
		assertEquals(sentPages + 1, StubServer.sync.pages.size());
		assertEquals(0, stored(SessionPage.CONTENT_URI));
		assertEquals(0, stored(SessionSearch.CONTENT_URI));
	}

	@Test
	public void anItemAddressQueriesOnlyItsOwnRow() {
		SessionManager.addPageToSession(app, "p6");
		assertEquals(2, stored(SessionPage.CONTENT_URI));
		// With p5 and p6 stored, appending id 2 to the URI returns a single row, so the id segment
		// narrows the query.
		assertEquals(1, stored(ContentUris.withAppendedId(SessionPage.CONTENT_URI, 2)));
	}

	@Test
	public void withNoUserTheReceiverDefers() {
		// With no signed-in user the broadcast sends nothing and the stored page is kept.
		app.sendBroadcast(new Intent(app, SyncSessionReceiver.class));
		Host.settle();
		assertEquals(sentPages, StubServer.sync.pages.size());
		assertEquals(1, stored(SessionPage.CONTENT_URI));
	}

	@Test
	public void homeScreenSetsTheAlarmOnlyAfterLogin() {
		Host.launch(OncologyHomeScreen.class, new Intent());
		// Launching the home screen sets no alarm while no one is signed in; launching it again
		// after signIn does set one.
		assertNull(alarm());
		signIn();
		Host.launch(OncologyHomeScreen.class, new Intent());
		assertNotNull(alarm());
	}
}
