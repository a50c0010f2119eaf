/*
 * Runs the app's startup flow: a first run goes through the EULA activity, and later runs check
 * install state and connectivity before opening the home screen. When content must be installed or
 * updated, three AsyncTasks run as a chain: database download, then content archive download, then
 * unpack. Each is started from the previous task's onPostExecute on the UI thread, and each
 * reports into its own progress dialog. The shared field destination is set only by the database
 * download and is read by the two later tasks, so that order is required. Every path ends either
 * in finish() through an error dialog or in the home screen after a three-second delay.
 */
package com.prisara.android.inpractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.util.AppStorageUtil;
import com.prisara.android.inpractice.util.ClassLocator;
import com.prisara.android.inpractice.util.ConnectivityUtil;
import com.prisara.android.inpractice.util.InstallUtil;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Implements the startup screen for the app. This screen performs various
 * checks to ensure that the app can be installed, is installed, is correctly
 * installed, and can run. From here, the user is taken to the main screen for
 * the app.
 * 
 */
public class SplashScreen extends Activity {

    private static final String TAG = "SplashScreen";

    protected boolean _active = true;

    /**
     * Request code passed to startActivityForResult in showEULA and matched in onActivityResult;
     * results under any other code are ignored.
     */
    private static final int EULA_REQUEST = 1;

    /**
     * Each dialog is created by its matching show...Progress method, and the update and dismiss
     * methods assume it already exists; showDownloadError checks for null because the content
     * dialog may not have been created yet.
     */
    private ProgressDialog unpackProgressDialog;
    private ProgressDialog downloadDBProgressDialog;
    private ProgressDialog downloadContentProgressDialog;

    /**
     * Delay in milliseconds before the home screen opens; the delay thread sleeps in 100 ms steps,
     * so 3000 means 30 sleeps.
     */
    private final int WAIT_TIME = 3000;
    /**
     * Storage root, assigned only by DownloadDBTask after its space check and null until then; the
     * content and unpack tasks build their file paths from it.
     */
    private String destination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Context c = getApplicationContext();

        // Prepare Application Locators for creating Manager Classes that are
        // separated from common Android Classes
        initAppLocators();

        // A first run shows the EULA and continues in onActivityResult; otherwise the install
        // checks begin at once.
        if (InstallUtil.isFirstRun(c)) {
            showEULA();
        } else {
            startApp();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK continues startup; any other code, including the RESULT_CANCELED that a back
        // press gives, closes the app.
        if (requestCode == SplashScreen.EULA_REQUEST) {
            if (resultCode == RESULT_OK) {
                startApp();
            } else {
                closeApp();
            }
        }
    }

    /**
     * Must be overridden in each app's SplashScreen subclass. The
     * implementation will need to register classes with the appropriate
     * application locators.
     */
    protected void initAppLocators() {
        // The base version always throws, and onCreate calls it before any check, so a subclass
        // that does not override it fails at startup.
        throw new UnsupportedOperationException(
                "You must override this method and register your classes with the appropriate app locators");
    }

    /**
     * Installed and up to date opens the home screen; installed but stale and online offers an
     * update; stale and offline opens the home screen with the existing content; not installed and
     * online offers the install; not installed and offline shows an error that closes the app.
     */
    private void startApp() {
        Context c = getApplicationContext();

        if (InstallUtil.isInstalled(c)) {
            if (InstallUtil.isUpToDate(c)) {
                showDelayedHomeScreen();
            } else if (ConnectivityUtil.isConnected(c)) {
                showUpdateMessage();
            } else {
                showDelayedHomeScreen();
            }
        } else {
            if (ConnectivityUtil.isConnected(c)) {
                showInstallMessage();
            } else {
                showInstallConnectionError();
            }
        }
    }

    private void closeApp() {
        finish();
    }

    /**
     * OK starts the download chain through userReadyHandler, and CANCEL finishes the activity
     * because nothing is installed to fall back on.
     */
    private void showInstallMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.installMessage)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        userReadyHandler();
                    }
                })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                closeApp();
                            }
                        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Same layout as the install prompt, but declining goes on to the home screen with the content
     * already installed.
     */
    private void showUpdateMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.updateContentMessage)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        userReadyHandler();
                    }
                })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                showDelayedHomeScreen();
                            }
                        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Not cancelable, so OK is the only way out, and it finishes the activity.
     */
    private void showInstallConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.installNoConnectionMessage)
                .setTitle(R.string.error)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        closeApp();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * The horizontal style defaults to a maximum of 100, which matches the percentages
     * DownloadDBTask publishes.
     */
    private void showDownloadDBProgress() {
        downloadDBProgressDialog = new ProgressDialog(this);

        downloadDBProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDBProgressDialog.setMessage(getString(R.string.downloadDBText));
        downloadDBProgressDialog.show();
    }

    private void showDownloadContentProgress() {
        downloadContentProgressDialog = new ProgressDialog(this);

        downloadContentProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadContentProgressDialog
                .setMessage(getString(R.string.downloadContentText));
        downloadContentProgressDialog.show();
    }

    /**
     * The maximum is reset on every update to the archive's entry count, so this bar counts
     * entries rather than percent.
     */
    private void showUnpackProgress() {
        unpackProgressDialog = new ProgressDialog(this);

        unpackProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        unpackProgressDialog.setMessage(getString(R.string.installText));
        unpackProgressDialog.show();
    }

    /**
     * Reached from both download tasks for a result of zero or less; either dialog may be open at
     * that point, so each one is dismissed if it exists.
     */
    private void showDownloadError(long result) {
        if (downloadDBProgressDialog != null) {
            downloadDBProgressDialog.dismiss();
        }
        if (downloadContentProgressDialog != null) {
            downloadContentProgressDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A negative result shows the lost-connection text: -1 from a caught exception, or -1
        // returned by getContentLength when no length is sent. Zero shows the general install
        // error: a non-2xx reply, no storage space, or an empty body.
        if (result < 0) {
            builder.setMessage(R.string.installLostConnectionMessage)
                    .setTitle(R.string.error)
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                    closeApp();
                                }
                            });
        } else {
            builder.setMessage(R.string.installErrorMessage)
                    .setTitle(R.string.error)
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                    closeApp();
                                }
                            });
        }

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Only reached from UnpackContentTask, after showUnpackProgress has created the dialog.
     */
    private void showUnpackError() {
        unpackProgressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.installErrorMessage)
                .setTitle(R.string.error).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        closeApp();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * The EULA activity is addressed by class name inside this package, and its result returns
     * under EULA_REQUEST.
     */
    private void showEULA() {
        Intent i = new Intent();

        i.setClassName(getApplicationContext().getPackageName(),
                "com.prisara.android.inpractice.EulaScreen");
        startActivityForResult(i, EULA_REQUEST);
    }

    /**
     * finish() is called first so the splash screen is not left on the back stack; the target is
     * whatever class ClassLocator returns for the HomeScreen name.
     */
    private void showHomeScreen() {
        finish();

        Intent i = new Intent();

        i.setClassName(getApplicationContext().getPackageName(),
                ClassLocator
                        .locateImplementationClass("com.prisara.android.inpractice.HomeScreen"));
        startActivity(i);
    }

    /**
     * The wait runs on a separate thread so the UI thread stays free; showHomeScreen sits in
     * finally, so an interrupt cuts the wait short but still opens the home screen, from this
     * worker thread.
     */
    private void showDelayedHomeScreen() {
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                int waited = 0;
                try {
                    while (waited < WAIT_TIME) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    showHomeScreen();
                }
            }
        };
        splashThread.start();
    }

    /**
     * Start of the install chain: DB download, then onDownloadDBComplete, then content download,
     * then onDownloadContentComplete, then unpack, then onUnpackComplete. The dialog is shown
     * before execute so that the first onProgressUpdate finds it.
     */
    private void userReadyHandler() {
        showDownloadDBProgress();
        (new DownloadDBTask()).execute();
    }

    /**
     * Saves the chosen root in preferences; every task failure removes this key again.
     */
    private void setStorageLocation(String dest) {
        StoredDataManager dataManager = DataManagerLocator.locateDataManager();

        dataManager.storeToPrefs(StoredDataManager.PREF_CONTENT_LOCATION, dest);
    }

    /**
     * Stored as its decimal string, for example 3 becomes "3".
     */
    private void setDatabaseVersion(int version) {
        StoredDataManager dataManager = DataManagerLocator.locateDataManager();

        dataManager.storeToPrefs(StoredDataManager.PREF_DB_VERSION,
                Integer.toString(version));
    }

    private void updateDownloadDBProgress(int progress) {
        downloadDBProgressDialog.setProgress(progress);
    }

    private void updateDownloadContentProgress(int progress) {
        downloadContentProgressDialog.setProgress(progress);
    }

    /**
     * For example, 12 of 40 entries puts the bar at 12 with a maximum of 40.
     */
    private void updateUnpackProgress(int progress, int total) {
        unpackProgressDialog.setMax(total);
        unpackProgressDialog.setProgress(progress);
    }

    /**
     * Called on the UI thread with a positive byte count; it swaps the DB dialog for the content
     * dialog and starts the next task.
     */
    private void onDownloadDBComplete(long bytesDownloaded) {
        downloadDBProgressDialog.dismiss();
        showDownloadContentProgress();
        (new DownloadContentTask()).execute();
    }

    private void onDownloadContentComplete(long bytesDownloaded) {
        downloadContentProgressDialog.dismiss();
        showUnpackProgress();
        (new UnpackContentTask()).execute();
    }

    /**
     * Version and update date are written only here, after all three tasks have succeeded, so a
     * failed install leaves the stored values unchanged.
     */
    private void onUnpackComplete(boolean result) {
        unpackProgressDialog.dismiss();
        setDatabaseVersion(ContentDatabase.DATABASE_VERSION);
        Log.d(TAG, ContentDatabase.DATABASE_UPDATE_DATE);
        DataManagerLocator
                .locateDataManager()
                .storeToPrefs(StoredDataManager.PREF_CONTENT_UPDATE_DATE,
                        ContentDatabase.DATABASE_UPDATE_DATE);
        showDelayedHomeScreen();
    }

    /**
     * Fetches the archive named by REMOTE_CONTENT_FILE into the folder under destination. It
     * returns bytes written, 0 for a non-2xx reply, the reported length when it is below 1, or -1
     * on any exception.
     */
    public class DownloadContentTask extends AsyncTask<Void, Integer, Long> {
        private static final int MAX_BUFFER_SIZE = 1024;

        @Override
        protected Long doInBackground(Void... v) {
            long downloaded = 0;

            try {
                URL url = new URL(ContentDatabase.REMOTE_CONTENT_FILE);
                // The local name is the text after the last slash, so "a/b/c.zip" gives "c.zip";
                // with no slash, lastIndexOf gives -1 and the whole string is kept.
                String remoteFilename = ContentDatabase.REMOTE_CONTENT_FILE
                        .substring(ContentDatabase.REMOTE_CONTENT_FILE
                                .lastIndexOf("/") + 1);
                Log.d(TAG, "content url = " + url.toString());
                long total = 0;
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();

                // downloaded is still 0 here, so the request always asks for the body from byte 0.
                connection.setRequestProperty("Range", "bytes=" + downloaded
                        + "-");
                connection.connect();

                // expect a 2xx response, so we don't mistakenly save an error
                // report instead of the file
                if (connection.getResponseCode() / 100 != 2) {
                    return 0l;
                } else {
                    // getContentLength gives -1 when the length is unknown, so the check below
                    // returns both unknown and empty bodies, and onPostExecute treats each as
                    // failure.
                    total = connection.getContentLength();

                    if (total < 1) {
                        return total;
                    } else {
                        File dir = new File(destination
                                + ContentDatabase.DATABASE_FOLDER);

                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    }
                }

                // Mode "rw" creates the file if it does not exist.
                RandomAccessFile file = new RandomAccessFile(destination
                        + ContentDatabase.DATABASE_FOLDER + File.separator
                        + remoteFilename, "rw");
                // A longer file left from before keeps no bytes past the new end.
                file.setLength(0);
                InputStream stream = connection.getInputStream();
                int bufSize = 0;
                byte[] buffer = new byte[MAX_BUFFER_SIZE];

                // Stops at end of stream, where read returns -1, or on cancellation; the bytes
                // written up to then still count as the result.
                while (!isCancelled()
                        && ((bufSize = stream.read(buffer)) >= 0)) {
                    file.write(buffer, 0, bufSize);
                    downloaded += bufSize;
                    // For example, 512 of 2048 bytes gives 0.25, which becomes a progress of 25.
                    double pct = (double) downloaded / (double) total;
                    int progress = (int) Math.round(pct * 100);
                    this.publishProgress(progress);
                }
                file.close();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();

                // Any failure clears the stored content location and returns -1, which shows the
                // lost-connection dialog.
                StoredDataManager dataManager = DataManagerLocator
                        .locateDataManager();

                dataManager
                        .removeFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);

                return -1l;
            }

            return downloaded;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.e(TAG, "pct = " + progress[0]);

            // onProgressUpdate runs on the UI thread, so the dialog can be changed here.
            updateDownloadContentProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.e(TAG, "result = " + result + " bytes.");

            // Zero or less means failure; a positive byte count moves on to unpacking.
            if (result == null || result <= 0) {
                showDownloadError(result);
            } else {
                onDownloadContentComplete(result);
            }
        }
    }

    /**
     * Fetches the database file. It also checks external storage room for the reported length and
     * fixes destination, which both later tasks use. Its return values mean the same as in
     * DownloadContentTask.
     */
    public class DownloadDBTask extends AsyncTask<Void, Integer, Long> {
        private static final int MAX_BUFFER_SIZE = 1024;

        @Override
        protected Long doInBackground(Void... v) {
            long downloaded = 0;

            try {
                URL url = new URL(ContentDatabase.REMOTE_FILE);

                long total = 0;
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();

                connection.setRequestProperty("Range", "bytes=" + downloaded
                        + "-");
                connection.connect();

                // expect a 2xx response, so we don't mistakenly save an error
                // report instead of the file
                if (connection.getResponseCode() / 100 != 2) {
                    return 0l;
                } else {
                    total = connection.getContentLength();

                    if (total < 1) {
                        return total;
                    }

                    // Not enough room returns 0, which shows the general install error.
                    if (!AppStorageUtil.sdCardAvailable(total)) {
                        return 0l;
                    } else {

                        // The only place destination is assigned; the value is also saved to
                        // preferences.
                        destination = AppStorageUtil.EXTERNAL_LOCATION;
                        setStorageLocation(destination);
                    }

                    File dir = new File(destination
                            + ContentDatabase.DATABASE_FOLDER);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }

                // The database path is the storage root, a separator and
                // ContentDatabase.getRelativePath().
                RandomAccessFile file = new RandomAccessFile(destination
                        + File.separator + ContentDatabase.getRelativePath(),
                        "rw");
                // A longer file left from before keeps no bytes past the new end.
                file.setLength(0);
                InputStream stream = connection.getInputStream();
                int bufSize = 0;
                byte[] buffer = new byte[MAX_BUFFER_SIZE];

                while (!isCancelled()
                        && ((bufSize = stream.read(buffer)) >= 0)) {
                    file.write(buffer, 0, bufSize);
                    downloaded += bufSize;
                    // Same percentage as the content download: bytes so far over the reported
                    // length, times 100, rounded.
                    double pct = (double) downloaded / (double) total;
                    int progress = (int) Math.round(pct * 100);
                    this.publishProgress(progress);
                }
                file.close();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();

                // Failure clears the stored location and returns -1, the lost-connection case.
                StoredDataManager dataManager = DataManagerLocator
                        .locateDataManager();

                dataManager
                        .removeFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);

                return -1l;
            }

            return downloaded;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.e(TAG, "pct = " + progress[0]);

            updateDownloadDBProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.e(TAG, "result = " + result + " bytes.");

            // A positive count moves on to the content archive download.
            if (result == null || result <= 0) {
                showDownloadError(result);
            } else {
                onDownloadDBComplete(result);
            }
        }
    }

    /**
     * Extracts the downloaded archive into the content folder and deletes the archive when every
     * entry succeeds. A ZipFile is opened only to count entries for the progress maximum, while a
     * ZipInputStream does the reading in entry order.
     */
    public class UnpackContentTask extends AsyncTask<Void, Integer, Boolean> {
        private static final int MAX_BUFFER_SIZE = 1024;
        /**
         * Set before the first publishProgress, so every onProgressUpdate has the maximum.
         */
        private int totalFiles = 0;

        /**
         * Canonical paths resolve ".." segments, so base "/a/c" with the name "../b" gives "/a/b",
         * which fails the prefix test and throws. That IOException ends the whole unpack as a
         * failure. The separator appended to the prefix keeps a sibling such as "/a/cc" from
         * passing.
         */
        private File entryFile(String base, String name) throws IOException {
            String basePath = new File(base).getCanonicalPath();
            File target = new File(base + File.separator + name);
            String targetPath = target.getCanonicalPath();

            if (!targetPath.equals(basePath)
                    && !targetPath.startsWith(basePath + File.separator)) {
                throw new IOException("Entry outside content folder: " + name);
            }
            return target;
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            try {
                int numUnpacked = 0;
                String remoteFilename = ContentDatabase.REMOTE_CONTENT_FILE
                        .substring(ContentDatabase.REMOTE_CONTENT_FILE
                                .lastIndexOf("/") + 1);
                File f = new File(destination + ContentDatabase.DATABASE_FOLDER
                        + File.separator + remoteFilename);

                ZipFile zf = new ZipFile(f);

                // Counts every entry, including directories and skipped ones, so the bar can end
                // short of its maximum.
                totalFiles = zf.size();

                ZipInputStream zis = new ZipInputStream(
                        new BufferedInputStream(new FileInputStream(destination
                                + ContentDatabase.DATABASE_FOLDER
                                + File.separator + remoteFilename)));
                ZipEntry ze;

                while ((ze = zis.getNextEntry()) != null) {
                    Log.d(TAG, "Unpacking " + ze.getName());

                    // Directory entries are created here. File entries below open their output
                    // without creating folders, so a file's folder must already exist, or the open
                    // throws and the unpack fails.
                    if (ze.isDirectory()) {
                        File dir = entryFile(destination
                                + ContentDatabase.DATABASE_FOLDER, ze.getName());

                        dir.mkdirs();

                        publishProgress(++numUnpacked);
                    } else if (!ze.getName().endsWith(".DS_Store")) {

                        // Entries whose names end in ".DS_Store" are neither written nor counted.
                        BufferedOutputStream os;
                        // For ".html" entries the whole relative name is lowercased, so
                        // "Ch1/Intro.html" is written as "ch1/intro.html"; other files keep their
                        // case.
                        if (ze.getName().endsWith(".html"))
                            os = new BufferedOutputStream(
                                    new FileOutputStream(
                                            entryFile(destination
                                                    + ContentDatabase.DATABASE_FOLDER,
                                                    ze.getName().toLowerCase())),
                                    MAX_BUFFER_SIZE);
                        else
                            os = new BufferedOutputStream(
                                    new FileOutputStream(
                                            entryFile(destination
                                                    + ContentDatabase.DATABASE_FOLDER,
                                                    ze.getName())),
                                    MAX_BUFFER_SIZE);

                        byte[] buffer = new byte[MAX_BUFFER_SIZE];
                        int count;

                        // Reads until the end of the current entry; cancelling stops the copy, but
                        // the file is still closed and counted.
                        while (!isCancelled()
                                && (count = zis.read(buffer, 0, MAX_BUFFER_SIZE)) != -1) {
                            os.write(buffer, 0, count);
                        }

                        os.flush();
                        os.close();
                        publishProgress(++numUnpacked);
                    }
                }

                zis.close();
                zf.close();
                // The archive is removed only after every entry is written; on failure it stays in
                // place.
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();

                // Failure clears the stored location and returns false, which leads to
                // showUnpackError.
                StoredDataManager dataManager = DataManagerLocator
                        .locateDataManager();

                dataManager
                        .removeFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);

                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Passes totalFiles as the maximum on each update.
            updateUnpackProgress(progress[0], totalFiles);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // true goes to onUnpackComplete, which records the version and opens the home screen.
            if (result) {
                onUnpackComplete(result);
            } else {
                showUnpackError();
            }
        }
    }
}
