/*
 * Opens settings from the home screen's menu and checks the shown versions, the four info pages,
 * the content update and logout. Content is installed before each test. The update tests first
 * make the stored content look older by changing the saved version, then press the update button
 * and check the preferences, the database file and the screen. The failure test puts folders where
 * files must be written so that each stage fails in turn.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.oncology.OncologyHomeScreen;
import com.prisara.android.inpractice.util.AppStorageUtil;
import com.prisara.android.inpractice.util.InstallUtil;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.StubServer;

/** Settings: versions, info pages, the content update and logout. */
public class SettingsTest extends AppTest {

	@Before
	public void content() throws Exception {
		installContent();
	}

	private static SettingsScreen openSettings() {
		OncologyHomeScreen home = Host.launch(OncologyHomeScreen.class, new Intent());
		shadowOf(home).clickMenuItem(R.id.settings);
		return (SettingsScreen) Host.follow();
	}

	private static String text(SettingsScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheVersionsAndOpensEachInfoPage() {
		SettingsScreen settings = openSettings();
		assertEquals("1.0", text(settings, R.id.appVersionText));
		assertEquals(ContentDatabase.DATABASE_UPDATE_DATE, text(settings, R.id.contentVersionText));
		// With current content the version button area has no children, so no update is offered.
		assertEquals(0, ((LinearLayout) settings.findViewById(R.id.contentVersionButtonLayout)).getChildCount());
		// buttons and pages are parallel arrays; each press opens the matching asset page, which
		// is finished and followed back before the next press.
		int[] buttons = {R.string.about, R.string.terms, R.string.privacy, R.string.disclaimer};
		String[] pages = {"about", "tos", "privacy", "disclaimer"};
		for (int i = 0; i < buttons.length; i++) {
			Host.press(settings.getString(buttons[i]));
			WebView page = (WebView) Host.current().findViewById(R.id.browser);
			assertEquals("file:///android_asset/" + pages[i] + ".html", shadowOf(page).getLastLoadedUrl());
			Host.current().finish();
			Host.follow();
		}
	}

	@Test
	public void outdatedContentIsUpdatedAndTheNewDateShown() throws Exception {
		StoredDataManager prefs = DataManagerLocator.locateDataManager();
		Path database = Paths.get(AppStorageUtil.EXTERNAL_LOCATION + ContentDatabase.getRelativePath());
		// Appending 4096 zero bytes makes the file's size differ from the server's copy, so the
		// size check after the update shows that the whole file was replaced.
		Files.write(database, new byte[4096], StandardOpenOption.APPEND);
		// A saved version of 3 marks the content as outdated; after the update the saved version
		// must be 4.
		prefs.storeToPrefs(StoredDataManager.PREF_DB_VERSION, "3");
		prefs.storeToPrefs(StoredDataManager.PREF_CONTENT_UPDATE_DATE, "Jan 4, 2011");
		SettingsScreen settings = openSettings();
		assertEquals("Jan 4, 2011", text(settings, R.id.contentVersionText));
		Host.press(settings.getString(R.string.installUpdateButton));
		assertEquals(ContentDatabase.DATABASE_UPDATE_DATE, text(settings, R.id.contentVersionText));
		assertEquals(ContentDatabase.DATABASE_UPDATE_DATE, prefs.getFromPrefs(StoredDataManager.PREF_CONTENT_UPDATE_DATE));
		assertEquals("4", prefs.getFromPrefs(StoredDataManager.PREF_DB_VERSION));
		assertEquals(StubServer.content.database().length, Files.size(database));
		assertEquals("", prefs.getFromPrefs(StoredDataManager.PREF_DRUG_DATABASE_VERSION));
		// Once the update succeeds, the update button is hidden.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.contentUpdateButton).getVisibility());
	}

	@Test
	public void failedDatabaseStageOfARetryClosesItsDialog() {
		DataManagerLocator.locateDataManager().storeToPrefs(StoredDataManager.PREF_DB_VERSION, "3");
		// Folders in the files' places make the archive, then on the retry the database, unwritable.
		// External storage outlives the test, so they are removed at its end.
		File archive = new File(AppStorageUtil.EXTERNAL_LOCATION + ContentDatabase.DATABASE_FOLDER, "Oncology.zip");
		File database = new File(AppStorageUtil.EXTERNAL_LOCATION + ContentDatabase.getRelativePath());
		try {
			// A folder with the archive's name means the first update cannot write the download;
			// that attempt ends with an error that OK closes.
			archive.mkdirs();
			SettingsScreen settings = openSettings();
			Host.press(settings.getString(R.string.installUpdateButton));
			Host.press("OK");
			// The database file is then replaced by a folder, so the retry gets past the archive
			// stage and fails at the database stage instead.
			assertTrue(database.delete() && database.mkdirs());
			Host.press(settings.getString(R.string.installUpdateButton));
			Host.press("OK");
			// Every dialog shown during the test must be closed after the failed retry.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog.isShowing());
			}
		} finally {
			archive.delete();
			database.delete();
		}
	}

	@Test
	public void logoutMakesTheNextSecureScreenAskForALogin() {
		signIn();
		SettingsScreen settings = openSettings();
		shadowOf(settings).clickMenuItem(R.id.logout);
		assertEquals(settings.getString(R.string.logoutComplete), ShadowToast.getTextOfLatestToast());
		assertTrue(!InstallUtil.isRegistered(settings));
		Host.launch(InpracticeBrowserScreen.class, new Intent().putExtra("url", "http://www.medref.example/"));
		// After logout a secure screen again hands over to the login screen.
		assertEquals(LoginScreen.class, Host.follow().getClass());
	}
}
