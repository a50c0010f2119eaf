/*
 * Shows the app and content versions, opens the about, terms, privacy and disclaimer pages, and,
 * when InstallUtil reports the content is out of date, runs a three-step content update. The steps
 * run as a chain: DownloadDBTask fetches the database file, and its success starts
 * DownloadContentTask, which fetches a zip archive. That success starts UnpackContentTask, which
 * extracts the archive and deletes it. Each step shows its own progress dialog, which is dismissed
 * before the next is shown. The contentDest field is set only by the first task and read by the
 * other two, so they must run in that order. A failure at any step shows an error dialog and
 * re-arms the update button.
 */
package com.prisara.android.inpractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.services.AuthenticationService;
import com.prisara.android.inpractice.util.AppStorageUtil;
import com.prisara.android.inpractice.util.ConnectivityUtil;
import com.prisara.android.inpractice.util.InstallUtil;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class SettingsScreen extends InPracticeActivity {
	/**
	 * Tag for the Log.d calls that trace download and unpack progress.
	 */
	public static String TAG = "com.prisara.android.inpractice.SettingsScreen";
	
	/**
	 * Codes passed to showSimpleBrowser; each has its own case in that switch.
	 */
	private static final int ABOUT = 0, TOS = 1, DISCLAIMER = 2, PRIVACY = 3;
	
	/**
	 * One dialog per update step; each is replaced when its step starts and dismissed when the
	 * step ends or fails.
	 */
	private ProgressDialog downloadDBProgressDialog;
	private ProgressDialog downloadContentProgressDialog;
	private ProgressDialog unpackProgressDialog;
	
	/**
	 * Storage root chosen by DownloadDBTask; the later tasks build their file paths from it and
	 * depend on it having been set.
	 */
	private String contentDest;
		
	private Button contentUpdateButton;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuHelper = new SettingsMenuHelper(this);
		setContentView(R.layout.settings);
		TextView appVersionText = (TextView) findViewById(R.id.appVersionText);
		TextView contentVersionText = (TextView) findViewById(R.id.contentVersionText);
		try {
			appVersionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// On first run, when the stored update date is empty, it is seeded with the date bundled
		// in ContentDatabase, so the version text below always shows a date.
		if (DataManagerLocator.locateDataManager()
				.getFromPrefs(StoredDataManager.PREF_CONTENT_UPDATE_DATE).equals(""))
			DataManagerLocator.locateDataManager()
				.storeToPrefs(StoredDataManager.PREF_CONTENT_UPDATE_DATE, ContentDatabase.DATABASE_UPDATE_DATE);
			
		contentVersionText.setText(DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_CONTENT_UPDATE_DATE));
		contentUpdateButton = (Button) findViewById(R.id.contentUpdateButton);
		
		Button aboutButton = (Button) findViewById(R.id.aboutButton);
		Button tosButton = (Button) findViewById(R.id.tosButton);
		Button privacyButton = (Button) findViewById(R.id.privacyButton);
		Button disclaimerButton = (Button) findViewById(R.id.disclaimerButton);
		
		aboutButton.setOnClickListener(aboutClickListener);
		tosButton.setOnClickListener(tosClickListener);
		privacyButton.setOnClickListener(privacyClickListener);
		disclaimerButton.setOnClickListener(disclaimerClickListener);
		
		// Runs last, after the button has been looked up, because it either removes the button's
		// row or attaches its listener.
		updateContentButtonVisibility();
	}
	
	private void updateContentButtonVisibility() {
		Context context = getApplicationContext();
		// When up to date, the whole row holding the update button is removed. Otherwise only the
		// listener is attached, which makes the button start an update.
		if (InstallUtil.isUpToDate(context)) {
			LinearLayout contentVersionButtonLayout = (LinearLayout) findViewById(R.id.contentVersionButtonLayout);
			contentVersionButtonLayout.removeAllViews();
		} else {
			contentUpdateButton.setOnClickListener(updateContentListener);
		}
	}
	
	/**
	 * Checks connectivity before starting the chain, so an offline tap shows an error instead of a
	 * download that would fail.
	 */
	private OnClickListener updateContentListener = new OnClickListener() {
		public void onClick(View v) {
			if (ConnectivityUtil.isConnected(getApplicationContext()))
				updateContent();
			else
				showNoConnectionError();
		}
	};
	
	private OnClickListener aboutClickListener = new OnClickListener() {
		public void onClick(View view) {
			showSimpleBrowser(ABOUT);		
		}
	};
	
	private OnClickListener tosClickListener = new OnClickListener() {
		public void onClick(View view) {
			showSimpleBrowser(TOS);		
		}
	};
	
	private OnClickListener privacyClickListener = new OnClickListener() {
		public void onClick(View view) {
			showSimpleBrowser(PRIVACY);		
		}
	};
	
	private OnClickListener disclaimerClickListener = new OnClickListener() {
		public void onClick(View view) {
			showSimpleBrowser(DISCLAIMER);		
		}
	};
	
	private void updateContent() {
		// The button is made unclickable for the whole chain; the error handlers make it usable
		// again, because setOnClickListener sets a view clickable.
		contentUpdateButton.setText(R.string.installingMessage);
		contentUpdateButton.setClickable(false);
		showDownloadDBProgress();
		new DownloadDBTask().execute();
	}

	/**
	 * Only the four codes above put a title and url on the intent.
	 */
	private void showSimpleBrowser(int type) {
		// The title goes on the intent as a string resource id; SimpleBrowserScreen reads it with
		// getInt and passes it to setTitle.
		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext().getPackageName(),
				"com.prisara.android.inpractice.SimpleBrowserScreen");
		switch (type) {
			case ABOUT:
				intent.putExtra("title", R.string.title_about);
				intent.putExtra("url", "file:///android_asset/about.html");
				break;
			case TOS:
				intent.putExtra("title", R.string.title_terms);
				intent.putExtra("url",
						"file:///android_asset/tos.html");
				break;
			case DISCLAIMER:
				intent.putExtra("title", R.string.title_disclaimer);
				intent.putExtra("url",
						"file:///android_asset/disclaimer.html");
				break;
			case PRIVACY:
				intent.putExtra("title", R.string.title_privacy);
				intent.putExtra("url",
						"file:///android_asset/privacy.html");
				break;
		}
		startActivity(intent);
	}
	
	private void showDownloadDBProgress() {
		downloadDBProgressDialog = new ProgressDialog(this);
		downloadDBProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDBProgressDialog.setMessage(getString(R.string.downloadDBText));
		downloadDBProgressDialog.show();
	}
	
	private void showDownloadContentProgress() {
		downloadContentProgressDialog = new ProgressDialog(this);
		downloadContentProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadContentProgressDialog.setMessage(getString(R.string.downloadContentText));
		downloadContentProgressDialog.show();
	}
	
	private void showUnpackProgress() {
		unpackProgressDialog = new ProgressDialog(this);
		unpackProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		unpackProgressDialog.setMessage(getString(R.string.installText));
		unpackProgressDialog.show();
	}
	
	/**
	 * The length picks the message. A negative value (-1 from an exception or an unknown content
	 * length) shows the lost-connection text. Zero (a non-2xx response or too little storage)
	 * shows the generic install error.
	 */
	private void showDownloadError(long length) {
		// Both are dismissed: after a retry the content dialog of the earlier attempt is still set,
		// already closed, while the database dialog is the one on screen.
		if (downloadContentProgressDialog != null)
			downloadContentProgressDialog.dismiss();
		if (downloadDBProgressDialog != null)
			downloadDBProgressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (length < 0) {
			builder.setMessage(R.string.installLostConnectionMessage)
					.setTitle(R.string.error).setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
				});
		} else {
			builder.setMessage(R.string.installErrorMessage)
					.setTitle(R.string.error).setCancelable(false)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
					});
		}
		AlertDialog alert = builder.create();
		alert.show();
		// Restores the button label and listener so the user can retry from the first step.
		contentUpdateButton.setText(R.string.installUpdateButton);
		contentUpdateButton.setOnClickListener(updateContentListener);
	}
	
	private void showUnpackError() {
		//TODO:  handle unpack error: clean up unpacked files and
		//show that something went wrong, let the user try 
		//to download and unpack again
		unpackProgressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.installErrorMessage)
				.setTitle(R.string.error).setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
				});
		AlertDialog alert = builder.create();
		alert.show();
		contentUpdateButton.setText(R.string.installUpdateButton);
		contentUpdateButton.setOnClickListener(updateContentListener);
	}
	
	private void updateDownloadDBProgress(int progress) {
		// Receives a percentage from 0 to 100, which fits the dialog's default maximum of 100.
		downloadDBProgressDialog.setProgress(progress);
	}

	private void updateDownloadContentProgress(int progress) {
		downloadContentProgressDialog.setProgress(progress);
	}
	
	private void updateUnpackProgress(int progress, int total) {
		// The maximum is the archive's entry count, so progress here is counted in files, not
		// percent.
		unpackProgressDialog.setMax(total);
		unpackProgressDialog.setProgress(progress);
	}
	
	/**
	 * Moves to the next step; the byte count is not used beyond the success check made in
	 * onPostExecute.
	 */
	private void onDownloadDBComplete(long length) {
		downloadDBProgressDialog.dismiss();
		showDownloadContentProgress();
		new DownloadContentTask().execute();
	}
	
	private void onDownloadContentComplete(long length) {
		downloadContentProgressDialog.dismiss();
		showUnpackProgress();
		new UnpackContentTask().execute();
	}
	
	private void onUnpackComplete(boolean result) {
		unpackProgressDialog.dismiss();
		// Records the bundled database version and update date only after unpacking succeeds, so a
		// failed update leaves the old values in place.
		DataManagerLocator.locateDataManager()
				.storeToPrefs(
						StoredDataManager.PREF_DB_VERSION, Integer
								.toString(ContentDatabase.DATABASE_VERSION));
		TextView contentVersionText = (TextView) findViewById(R.id.contentVersionText);
		contentVersionText.setText(ContentDatabase.DATABASE_UPDATE_DATE);
		DataManagerLocator.locateDataManager()
			.storeToPrefs(StoredDataManager.PREF_CONTENT_UPDATE_DATE, ContentDatabase.DATABASE_UPDATE_DATE);
		// Hides the button rather than removing its row, leaving the layout unchanged for the rest
		// of this screen's life.
		contentUpdateButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The settings menu: Logout, and the items that MenuHelper handles.
	 */
	private class SettingsMenuHelper extends MenuHelper {
		
		public SettingsMenuHelper(Activity activity) {
			super(activity);
		}
		
		@Override
		public boolean createOptionsMenu(Menu menu) {
			activity.getMenuInflater().inflate(R.menu.settings_menu, menu);
			return true;
		}
		
		@Override
		public boolean optionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// Logout is handled here with a confirmation toast; every other item falls through to
			// MenuHelper.
			case R.id.logout:
				new AuthenticationService().logout(getApplicationContext());
				Toast.makeText(getApplicationContext(), getString(R.string.logoutComplete),
						Toast.LENGTH_SHORT).show();
				return true;
			default:
				return super.optionsItemSelected(item);
			}
		}
	}
	
	/**
	 * Downloads the remote database file to contentDest. A positive byte count means success. Zero
	 * means a non-2xx response or too little storage. A content length below 1 is returned as it
	 * is. -1 means an exception.
	 */
	public class DownloadDBTask extends AsyncTask<Void, Integer, Long> {
		private static final int MAX_BUFFER_SIZE = 1024;
		
		protected Long doInBackground(Void... nothing) {
			long downloaded = 0, totalBytes = 0;
			try {
				URL url = new URL(ContentDatabase.REMOTE_FILE);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// downloaded is still 0 here, so the header always asks for the whole file
				// ("bytes=0-").
				connection.setRequestProperty("Range", "bytes="
						+ downloaded + "-");
				connection.connect();
				// Integer division keeps only the status class: 200 or 206 gives 2 and passes,
				// while 404 gives 4 and returns 0.
				if ((connection.getResponseCode() / 100) != 2) {
					return 0L;
				}
				long contentLength = connection.getContentLength();
				// getContentLength is -1 when the server sends no length; returning it leads to
				// the lost-connection message in showDownloadError.
				if (contentLength < 1) {
					return contentLength;
				} else {
					totalBytes = contentLength;
					// Storage space is checked against the full length before anything is written.
					if (!AppStorageUtil.sdCardAvailable(totalBytes)) {
						return 0L;
					}

					contentDest = AppStorageUtil.EXTERNAL_LOCATION;
				}
				RandomAccessFile output = new RandomAccessFile(
						contentDest
										+ File.separator
										+ ContentDatabase.getRelativePath(),
								"rw");
				// A longer file left from before keeps no bytes past the new end.
				output.setLength(0);
				InputStream input = connection.getInputStream();
				byte data[] = new byte[MAX_BUFFER_SIZE];
				int count;
				// Cancellation only stops the loop, so the bytes written so far are returned as
				// the result.
				while ((!isCancelled()) && ((count = input.read(data)) >= 0)) {
					output.write(data, 0, count);
					downloaded += count;
					// For example, 512 of 2048 bytes gives 0.25, which is published as 25.
					double fractionCompleted = (double) (downloaded)
							/ (double) (contentLength);
					Log.d(TAG, "downloaded = " + Long.toString(downloaded));
					Log.d(TAG, "downloaded/contentLength = "
							+ Double.toString(fractionCompleted));
					publishProgress((int) Math.round(100 * fractionCompleted));
				}
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception clears the stored content location before reporting -1.
				DataManagerLocator.locateDataManager()
						.removeFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
				return -1L;
			}
			return downloaded;
		}

		protected void onProgressUpdate(Integer... progress) {
			updateDownloadDBProgress(progress[0]);
		}

		protected void onPostExecute(Long length) {
			// Runs on the UI thread, so it can start the next step or show the error dialog
			// directly.
			if (length != null && length > 0)
				onDownloadDBComplete(length);
			else
				showDownloadError(length);
		}
	}

	/**
	 * Same download flow as DownloadDBTask, but it saves the zip archive under contentDest plus
	 * DATABASE_FOLDER, using the remote file's own name.
	 */
	public class DownloadContentTask extends AsyncTask<Void, Integer, Long> {
		private static final int MAX_BUFFER_SIZE = 1024;
		
		protected Long doInBackground(Void... nothing) {
			long downloaded = 0;
			try {
				URL url = new URL(ContentDatabase.REMOTE_CONTENT_FILE);
				// Keeps the text after the last slash; a path ending in "/content.zip" gives
				// "content.zip". UnpackContentTask builds the same name to find the file.
				String remoteFilename = ContentDatabase.REMOTE_CONTENT_FILE.substring(ContentDatabase.REMOTE_CONTENT_FILE.lastIndexOf("/")+1);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
				connection.connect();
				if ((connection.getResponseCode() / 100) != 2) {
					return 0L;
				}
				long contentLength = connection.getContentLength();
				// Unlike DownloadDBTask, this step does no storage check and reuses the
				// contentDest chosen there.
				if (contentLength < 1) {
					return contentLength;
				}
				RandomAccessFile output = new RandomAccessFile(contentDest
										+ ContentDatabase.DATABASE_FOLDER
										+ File.separator
										+ remoteFilename,
								"rw");
				// A longer file left from before keeps no bytes past the new end.
				output.setLength(0);
				InputStream input = connection.getInputStream();
				byte data[] = new byte[MAX_BUFFER_SIZE];
				int count;
				while ((!isCancelled()) && ((count = input.read(data)) >= 0)) {
					output.write(data, 0, count);
					downloaded += count;
					double fractionCompleted = (double) (downloaded) / (double) (contentLength);
					Log.d(TAG, "downloaded = " + Long.toString(downloaded));
					Log.d(TAG, "downloaded/contentLength = " + Double.toString(fractionCompleted));
					publishProgress((int) Math.round(100 * fractionCompleted));
				}
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				DataManagerLocator.locateDataManager()
						.removeFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
				return -1L;
			}
			return downloaded;
		}

		protected void onProgressUpdate(Integer... progress) {
			updateDownloadContentProgress(progress[0]);
		}

		protected void onPostExecute(Long length) {
			if (length != null && length > 0)
				onDownloadContentComplete(length);
			else
				showDownloadError(length);
		}
	}
	
	/**
	 * Extracts the downloaded archive into the content folder and deletes the archive when every
	 * entry has been read. It returns false on any exception.
	 */
	public class UnpackContentTask extends AsyncTask<Void, Integer, Boolean> {	
		private static final int MAX_BUFFER_SIZE = 1024;
		
		//filled in by doInBackground for onProgressUpdate
		private int totalFiles = 0;
		
		protected Boolean doInBackground(Void... nothing) {
			try {
				int bytesRead;
				int unpacked = 0;
				String remoteFilename = ContentDatabase.REMOTE_CONTENT_FILE.substring(ContentDatabase.REMOTE_CONTENT_FILE.lastIndexOf("/")+1);
				File f = new File(contentDest + ContentDatabase.DATABASE_FOLDER + File.separator + remoteFilename);
				// The ZipFile is opened only for its entry count; the entries themselves are
				// streamed through the ZipInputStream.
				ZipFile zf = new ZipFile(f);
				totalFiles = zf.size();
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(contentDest
										+ ContentDatabase.DATABASE_FOLDER
										+ File.separator
										+ remoteFilename)));
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {				
					Log.d(TAG, "Unpacking " + ze.getName());
					
					// skip entries that would be written outside the content folder
					File baseDir = new File(contentDest + ContentDatabase.DATABASE_FOLDER);
					File entryTarget = new File(baseDir, ze.getName());
					// The canonical form resolves ".." segments, so an entry such as "../x.html"
					// lands outside the base folder and is skipped. The separator suffix keeps a
					// sibling folder whose name starts with the same text from matching.
					if (!entryTarget.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
						continue;
					}
					
					if (ze.isDirectory()) {
						File unzipTarget = new File(contentDest+ContentDatabase.DATABASE_FOLDER
								+File.separator+ze.getName());
						unzipTarget.mkdirs();
						publishProgress(++unpacked);
					} else if (!ze.getName().endsWith(".DS_Store")){
						BufferedOutputStream dest;
						// The lowercase applies to the whole entry name, folders included;
						// "Ch1/Intro.html" is written as "ch1/intro.html".
						if (ze.getName().endsWith(".html")) {
							dest = new BufferedOutputStream(new FileOutputStream(
									new File(contentDest+ContentDatabase.DATABASE_FOLDER
										+File.separator+ze.getName().toLowerCase())), MAX_BUFFER_SIZE);
						} else {
							dest = new BufferedOutputStream(new FileOutputStream(
									new File(contentDest+ContentDatabase.DATABASE_FOLDER
										+File.separator+ze.getName())), MAX_BUFFER_SIZE);
						}
						byte[] buffer = new byte[MAX_BUFFER_SIZE];
						// A read of -1 marks the end of the current entry, not of the archive;
						// getNextEntry then moves on to the next entry.
						while (!isCancelled() && (bytesRead = zis.read(buffer, 0, MAX_BUFFER_SIZE)) >= 0) {
							dest.write(buffer, 0, bytesRead);
						}
						dest.flush();
						dest.close();
						publishProgress(++unpacked);
					}
				}
				zis.close();
				zf.close();
				// The archive is deleted only after the loop finishes without an exception.
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
				DataManagerLocator.locateDataManager()
						.removeFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
				return false;
			}
			return true;
		}

		protected void onProgressUpdate(Integer... progress) {
			updateUnpackProgress(progress[0], totalFiles);
		}

		protected void onPostExecute(Boolean result) {
			// The result of true is passed on only for form, because onUnpackComplete does not
			// read it.
			if (result)
				onUnpackComplete(result);
			else
				showUnpackError();
		}
	}
}
