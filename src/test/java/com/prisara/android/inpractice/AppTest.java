/*
 * Base class for the Robolectric app tests. Before each test it starts a new process through Host
 * and calls SplashScreen's private initAppLocators on an OncologySplashScreen by reflection, so
 * locators such as DataManagerLocator work without showing the splash screen. Subclasses then call
 * the static helpers to set up state. installContent writes StubServer's content database and
 * unpacked pages to external storage along with their preferences. disconnect removes the active
 * network, and signIn logs in a seeded account and clears its server bookmarks.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.oncology.OncologySplashScreen;
import com.prisara.android.inpractice.services.AuthenticationService;
import com.prisara.android.inpractice.util.AppStorageUtil;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.StubServer;

/**
 * Each test runs in a new process (Host), in which the app was started from its launcher before:
 * OncologySplashScreen has registered the app's classes and settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startProcess() throws Exception {
		Host.startProcess();
		// The method is private to SplashScreen, so it is looked up and made accessible rather
		// than called directly.
		Method init = SplashScreen.class.getDeclaredMethod("initAppLocators");
		init.setAccessible(true);
		init.invoke(new OncologySplashScreen());
	}

	/**
	 * Content that an earlier start installed: the content stand-in's database and pages unpacked
	 * on external storage, and the preferences that the install sets.
	 */
	protected static void installContent() throws Exception {
		String location = AppStorageUtil.EXTERNAL_LOCATION;
		File folder = new File(location + ContentDatabase.DATABASE_FOLDER);
		// The folder is created first so that the database file and the zip entries can be written
		// into it.
		folder.mkdirs();
		Files.write(new File(location + ContentDatabase.getRelativePath()).toPath(), StubServer.content.database());
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StubServer.content.pages()))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Copies only the current entry's bytes, because the ZipInputStream stops at
					// the end of the entry; the loop then moves on to the next one.
					Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		StoredDataManager prefs = DataManagerLocator.locateDataManager();
		// These values make the app treat the content as installed and current; ContentInstallTest
		// later lowers PREF_DB_VERSION to force an update.
		prefs.storeToPrefs(StoredDataManager.PREF_FIRST_RUN, "true");
		prefs.storeToPrefs(StoredDataManager.PREF_CONTENT_LOCATION, location);
		prefs.storeToPrefs(StoredDataManager.PREF_DB_VERSION, Integer.toString(ContentDatabase.DATABASE_VERSION));
		prefs.storeToPrefs(StoredDataManager.PREF_CONTENT_UPDATE_DATE, ContentDatabase.DATABASE_UPDATE_DATE);
	}

	/** The device has no network connection. */
	protected static void disconnect() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Tests that call this then see the app's no-connection dialogs, as in ContentInstallTest
		// and DrugScreenTest.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * A user who logged in before, with the account seeded in the sign-in stand-in, who has no
	 * bookmarks on the sync stand-in yet. Returns the user's id.
	 */
	protected static String signIn() {
		// Fails the test at once if the seeded credentials are rejected, since every later step
		// needs the stored user id.
		assertTrue(new AuthenticationService().authorize("doctor@example.com", "oncology1",
				RuntimeEnvironment.getApplication()));
		String user = DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_CCO_USERID);
		// Removing the user's entry makes each test start with no server bookmarks; BookmarksTest
		// then creates an empty set for the user.
		StubServer.sync.bookmarks.remove(user);
		return user;
	}
}
