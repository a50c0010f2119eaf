package com.prisara.android.inpractice;

import com.prisara.android.inpractice.oncology.OncologySplashScreen;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/**
 * Each test runs in a new process (Host), in which the app was started from its launcher before:
 * OncologySplashScreen has registered the app's classes and settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startProcess() throws Exception {
		Host.startProcess();
		Method init = SplashScreen.class.getDeclaredMethod("initAppLocators");
		init.setAccessible(true);
		init.invoke(new OncologySplashScreen());
	}
}
