package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.model.AppModel;
import com.prisara.android.inpractice.providers.BookmarksProvider;
import com.prisara.android.inpractice.providers.DrugProvider;
import com.prisara.android.inpractice.providers.InpracticeContentProvider;
import com.prisara.android.inpractice.providers.SessionProvider;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stand-in for the Android device and its activity manager, which Robolectric leaves to the
 * program that runs it. It does the host's part: a new process with the app's statics as loaded,
 * the manifest's content providers made at process start, space on external storage; and it
 * starts the activities that an activity asks for, hands results back, and shows what a screen
 * shows. The start command (Start) and the tests both go through it.
 */
public final class Host {

	public static final String PACKAGE = "com.prisara.android.inpractice.oncology";
	private static final int[] DIALOG_BUTTONS = {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL};

	/** The activities started so far and not finished, the newest last. */
	private static final List<ActivityController<? extends Activity>> stack =
			new ArrayList<ActivityController<? extends Activity>>();
	/** Request codes of startActivityForResult, in step with stack (-1: no result wanted). */
	private static final List<Integer> requestCodes = new ArrayList<Integer>();
	private static Intent outside;
	/** Where the start command prints each screen that starts another; null in the tests. */
	public static PrintStream trace;

	private Host() { }

	/**
	 * A new process: the statics that earlier runs in this JVM changed start over, external
	 * storage has room, the network leads to the stand-in servers, and the manifest's providers
	 * are made, as Android makes them before the first activity.
	 */
	public static void startProcess() {
		StubServer.start();
		stack.clear();
		requestCodes.clear();
		outside = null;
		BookmarksProvider.AUTHORITY = ".providers.bookmarksprovider";
		DrugProvider.AUTHORITY = ".providers.drugprovider";
		InpracticeContentProvider.AUTHORITY = ".providers.inpracticecontentprovider";
		SessionProvider.AUTHORITY = ".providers.sessionprovider";
		DataManagerLocator.registerDataManager(null);
		AppModel.currentSessionId = "";
		AppModel.lastSearchId = "";
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		Robolectric.setupContentProvider(BookmarksProvider.class, PACKAGE + BookmarksProvider.AUTHORITY);
		Robolectric.setupContentProvider(DrugProvider.class, PACKAGE + DrugProvider.AUTHORITY);
		Robolectric.setupContentProvider(InpracticeContentProvider.class,
				PACKAGE + InpracticeContentProvider.AUTHORITY);
		Robolectric.setupContentProvider(SessionProvider.class, PACKAGE + SessionProvider.AUTHORITY);
	}

	/** Starts an activity as its launcher or another app would, and returns it. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return launch(cls, intent, !stack.isEmpty());
	}

	private static <T extends Activity> T launch(Class<T> cls, Intent intent, boolean coverCurrent) {
		if (coverCurrent) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		if (coverCurrent) {
			stack.get(stack.size() - 1).stop();
		}
		stack.add(controller);
		requestCodes.add(-1);
		settle();
		return controller.get();
	}

	/** The newest activity that has not finished. */
	public static Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Does what Android does after the newest activity acted: a finished activity is destroyed and
	 * hands its result to the one that asked for it, which comes back to the front; an activity
	 * that the newest one started is made. Returns the newest activity then.
	 */
	@SuppressWarnings("unchecked")
	public static Activity follow() {
		settle();
		Activity top = current();
		// This runs only while an older activity lies beneath, so the last activity, once
		// finished, stays current and is never destroyed here, where Android destroys a finished
		// root activity.
		if (top.isFinishing() && stack.size() > 1) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			int request = requestCodes.remove(requestCodes.size() - 1);
			if (request >= 0) {
				// Here the result reaches the older activity before restart() and resume(), while
				// Android calls onActivityResult after its onRestart and onStart, just before
				// onResume.
				shadowOf(current()).receiveResult(top.getIntent(),
						shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			}
			if (!current().isFinishing()) {
				stack.get(stack.size() - 1).restart().resume();
			}
			return follow();
		}
		IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		shadowOf(top).getNextStartedActivity();
		if (started == null) {
			return top;
		}
		// An intent without a component always counts as sent to another app here, while Android
		// resolves an implicit intent through intent filters, which can pick one of this app's own
		// activities.
		if (started.intent.getComponent() == null) {
			outside = started.intent;
			return top;
		}
		if (trace != null) {
			trace.print(describe() + "starts: " + started.intent.getComponent().getClassName() + "\n\n");
		}
		boolean coverTop = !top.isFinishing();
		// A finishing activity that starts another is destroyed here before the new one is made,
		// while Android pauses it, makes and resumes the new one, and only then stops and destroys
		// it.
		if (!coverTop) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			requestCodes.remove(requestCodes.size() - 1);
		}
		try {
			launch((Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()),
					started.intent, coverTop);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		requestCodes.set(requestCodes.size() - 1, started.requestCode);
		return follow();
	}

	/** The last intent that the app sent to another app (a chooser, a browser), or null. */
	public static Intent outside() {
		return outside;
	}

	/**
	 * Waits until the app's background work is done: its AsyncTasks and its own threads, and
	 * the messages they post to the main thread.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		} while (System.currentTimeMillis() < end
				&& (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || appThreadsRunning()
						|| !shadowOf(Looper.getMainLooper()).isIdle()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appThreadsRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith("com.prisara")) {
				return true;
			}
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The host's part of a WebView: the page that it was given has finished loading. */
	public static Activity pageFinished(WebView view) {
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		return follow();
	}

	/**
	 * The host's part of a WebView: the user taps the link of the loaded page that calls
	 * Android.showContent(path, json), and the page's script hands it to the app's JavaScript
	 * interface.
	 */
	public static Activity tapLink(WebView view, String path) throws Exception {
		URI page = URI.create(shadowOf(view).getLastLoadedUrl().split("#")[0]);
		Matcher link = Pattern.compile("Android\\.showContent\\('" + Pattern.quote(path) + "', '([^']*)'\\)")
				.matcher(new String(Files.readAllBytes(Paths.get(page)), StandardCharsets.UTF_8));
		if (!link.find()) {
			throw new IllegalArgumentException("no link to " + path + " in " + page);
		}
		String json = link.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
		Object bridge = shadowOf(view).getJavascriptInterface("Android");
		// The method is found whether or not it carries @JavascriptInterface and runs on the
		// caller's thread, while Android, from API 17, exposes only annotated methods and calls
		// them on a background thread of the WebView.
		Method showContent = bridge.getClass().getMethod("showContent", String.class, String.class);
		showContent.setAccessible(true);
		showContent.invoke(bridge, path, json);
		return follow();
	}

	/** The dialog in front, or null. */
	public static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Clicks the button with this text in the dialog in front, or else on the newest screen. */
	public static Activity press(String label) {
		AlertDialog dialog = dialog();
		if (dialog != null) {
			for (int which : DIALOG_BUTTONS) {
				if (dialog.getButton(which) != null && label.contentEquals(dialog.getButton(which).getText())) {
					dialog.getButton(which).performClick();
					return follow();
				}
			}
		}
		View view = find(current().findViewById(android.R.id.content), label);
		if (view == null) {
			throw new IllegalArgumentException("nothing to press: " + label);
		}
		view.performClick();
		return follow();
	}

	private static View find(View view, String label) {
		if (view instanceof TextView && view.isShown() && view.isClickable() && label.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the newest screen shows: its title, texts, pages, the dialog in front, and what it sent to another app. */
	public static String describe() {
		Activity activity = current();
		StringBuilder out = new StringBuilder();
		out.append("== ").append(activity.getClass().getName())
				.append(activity.isFinishing() ? " (closed)" : "").append('\n');
		out.append("title: ").append(activity.getTitle()).append('\n');
		texts(activity.findViewById(android.R.id.content), out);
		AlertDialog dialog = dialog();
		if (dialog != null) {
			out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" | ")
					.append(shadowOf(dialog).getMessage());
			for (int which : DIALOG_BUTTONS) {
				if (dialog.getButton(which) != null && dialog.getButton(which).getText().length() > 0) {
					out.append(" [").append(dialog.getButton(which).getText()).append(']');
				}
			}
			out.append('\n');
		}
		if (outside != null) {
			out.append("sends to another app: ").append(outside.getAction()).append(' ').append(outside.getData() != null
					? outside.getData() : outside.getExtras()).append('\n');
			outside = null;
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof WebView) {
			out.append("page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText())
					.append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
