/*
 * Tests the EULA on a first start. A new process launches the splash screen, which opens a screen
 * whose WebView shows the bundled eula.html. Pressing Accept returns to the splash screen with its
 * install prompt, and pressing Decline finishes it.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.prisara.android.inpractice.oncology.OncologySplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/** The first start shows the EULA; accepting goes on to the install check, declining closes the app. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	private OncologySplashScreen splash;

	@Before
	public void firstStart() {
		// Only the process is started; unlike AppTest, no locator setup is run before the splash
		// screen is launched.
		Host.startProcess();
		splash = Host.launch(OncologySplashScreen.class, new Intent(Intent.ACTION_MAIN));
		WebView eula = (WebView) Host.follow().findViewById(R.id.eulaBrowser);
		assertEquals("file:///android_asset/eula.html", shadowOf(eula).getLastLoadedUrl());
	}

	@Test
	public void acceptGoesOnToTheInstallCheck() {
		Host.press("Accept");
		// The splash screen is current again and shows the install prompt.
		assertEquals(splash, Host.current());
		assertEquals(splash.getString(R.string.installMessage), shadowOf(Host.dialog()).getMessage());
	}

	@Test
	public void declineClosesTheApp() {
		Host.press("Decline");
		assertTrue(splash.isFinishing());
	}
}
