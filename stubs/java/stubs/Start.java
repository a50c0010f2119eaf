package stubs;

import android.content.Intent;

import com.prisara.android.inpractice.oncology.OncologySplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, a stand-in for the device's launcher: it starts the app from
 * OncologySplashScreen under Robolectric, the app's host here, and prints each screen it reaches
 * (title, texts, dialog) and the activity that each one starts. Each argument is the label of a
 * button to press next, in a dialog or on the screen:
 * mvn -q test-compile exec:java -Dexec.args="Accept OK"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.setProperty("start.presses", String.join("\n", args));
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Host.trace = System.out;
		Host.startProcess();
		// A device launcher's intent also names the activity and sets FLAG_ACTIVITY_NEW_TASK,
		// while this one has only the action and category.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Host.launch(OncologySplashScreen.class, launcher);
		Host.follow();
		System.out.print(Host.describe());
		for (String label : System.getProperty("start.presses", "").split("\n")) {
			if (label.length() > 0) {
				System.out.println("\n> press " + label + "\n");
				Host.press(label);
				System.out.print(Host.describe());
			}
		}
	}
}
