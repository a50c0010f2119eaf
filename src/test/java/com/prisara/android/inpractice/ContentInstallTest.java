/*
 * Tests the splash screen's content install and update. On a first start the app goes through the
 * EULA and asks to install. After OK, the database, pages and preferences must be in place and the
 * home screen current; without a network it shows an error and finishes instead. A start with
 * installed but older content asks to update and ends in the same installed state, which
 * assertContentInstalled checks.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.oncology.OncologyHomeScreen;
import com.prisara.android.inpractice.oncology.OncologySplashScreen;
import com.prisara.android.inpractice.util.AppStorageUtil;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

import stubs.Host;
import stubs.StubServer;

/** The content is installed on the first start, and updated at start when older. */
public class ContentInstallTest extends AppTest {

	private static String pref(String name) {
		return DataManagerLocator.locateDataManager().getFromPrefs(name);
	}

	private static void assertContentInstalled() throws Exception {
		assertEquals(OncologyHomeScreen.class, Host.current().getClass());
		String location = AppStorageUtil.EXTERNAL_LOCATION;
		assertEquals(location, pref(StoredDataManager.PREF_CONTENT_LOCATION));
		// Comparing file sizes catches a database left over from before, such as the padded one in
		// olderContentIsUpdatedAtStart.
		assertEquals(StubServer.content.database().length, new File(location + ContentDatabase.getRelativePath()).length());
		assertTrue(new File(location + "oncology/content/ch1.html").exists());
		// The version the install stores; it differs from the "3" the update test writes.
		assertEquals("4", pref(StoredDataManager.PREF_DB_VERSION));
		assertEquals(ContentDatabase.DATABASE_UPDATE_DATE, pref(StoredDataManager.PREF_CONTENT_UPDATE_DATE));
	}

	@Test
	public void firstStartInstallsTheContent() throws Exception {
		OncologySplashScreen splash = Host.launch(OncologySplashScreen.class, new Intent(Intent.ACTION_MAIN));
		// Follows to the EULA screen before pressing Accept.
		Host.follow();
		Host.press("Accept");
		assertEquals(splash.getString(R.string.installMessage), shadowOf(Host.dialog()).getMessage());
		Host.press("OK");
		assertContentInstalled();
	}

	@Test
	public void firstStartWithNoConnectionShowsTheErrorAndCloses() {
		disconnect();
		OncologySplashScreen splash = Host.launch(OncologySplashScreen.class, new Intent(Intent.ACTION_MAIN));
		Host.follow();
		Host.press("Accept");
		assertEquals(splash.getString(R.string.installNoConnectionMessage), shadowOf(Host.dialog()).getMessage());
		Host.press("OK");
		assertTrue(splash.isFinishing());
	}

	@Test
	public void olderContentIsUpdatedAtStart() throws Exception {
		installContent();
		// Storing a lower version than the installed one is what marks the content as older.
		DataManagerLocator.locateDataManager().storeToPrefs(StoredDataManager.PREF_DB_VERSION, "3");
		// Deleting a page and padding the database with 4096 zero bytes make the later assertions
		// fail unless the update rewrote both.
		new File(AppStorageUtil.EXTERNAL_LOCATION + "oncology/content/ch1.html").delete();
		Files.write(Paths.get(AppStorageUtil.EXTERNAL_LOCATION + ContentDatabase.getRelativePath()), new byte[4096],
				StandardOpenOption.APPEND);
		OncologySplashScreen splash = Host.launch(OncologySplashScreen.class, new Intent(Intent.ACTION_MAIN));
		// The update prompt appears directly at launch, with no Host.follow to a EULA screen
		// before it.
		assertEquals(splash.getString(R.string.updateContentMessage), shadowOf(Host.dialog()).getMessage());
		Host.press("OK");
		assertContentInstalled();
	}
}
