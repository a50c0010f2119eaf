/*
 * Shows one content page in a WebView by first loading a blank asset page and then, when that
 * finishes, the page named by the launching Intent. init builds the content paths and the
 * JavaScript bridge. DummyWebViewClient's onPageFinished then calls loadPage, which resolves the
 * Bookmark, sets the title, records the page in the session and loads the local HTML file. The
 * bookmark field is shared by the menu actions and by LinkHandlerInterface, so they depend on
 * loadPage or onRestoreInstanceState having set it. Clicked links leave the app through
 * PageWebViewClient, while page scripts open other screens through showContent.
 */
package com.prisara.android.inpractice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.model.Bookmark;
import com.prisara.android.inpractice.providers.DrugProvider;
import com.prisara.android.inpractice.services.SyncService;
import com.prisara.android.inpractice.util.AppStorageUtil;
import com.prisara.android.inpractice.util.ConnectivityUtil;
import com.prisara.android.inpractice.util.SessionManager;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PageBrowser extends InPracticeSecureActivity {
	
	protected String contentLocation;
	protected String baseLocation;
	protected WebView webView;
	/**
	 * Page currently shown; null until loadPage or onRestoreInstanceState sets it.
	 */
	private Bookmark bookmark;
	/**
	 * Only created on a fresh start, so it stays null after recreation; hence the null check in
	 * onPageFinished.
	 */
	protected ProgressDialog loadingPageDialog;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.browser);
		menuHelper = new PageMenuHelper(this);
		// Both paths start with the stored content-location preference and end in a separator, so
		// a relative URL can be appended directly; the content path is the base path plus
		// "content".
		contentLocation = DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION) + AppStorageUtil.APP_RELATIVE_PATH + File.separator + "content" + File.separator;
		baseLocation = DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION) + AppStorageUtil.APP_RELATIVE_PATH + File.separator;
		webView = (WebView) findViewById(R.id.browser);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page JavaScript reaches LinkHandlerInterface as the global object "Android", e.g.
		// Android.showContent(path, params).
		webView.addJavascriptInterface(new LinkHandlerInterface(), "Android");
		
		// After recreation, onRestoreInstanceState restores the WebView instead, so no dialog is
		// shown and no new load starts here.
		if (savedInstanceState == null) {
			loadingPageDialog = ProgressDialog.show(this, "", 
	                getString(R.string.loadingPageText), true);
			loadDummyPage();
		}
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		if (webView != null) {
			webView.saveState(outState);
		}
		outState.putString("contentLocation", this.contentLocation);
		outState.putString("baseLocation", this.baseLocation);
		// The bookmark is stored as Serializable so that the menu actions and the bridge still
		// have it after recreation.
		outState.putSerializable("bookmark", bookmark);
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle inState) {
		bookmark = (Bookmark)inState.getSerializable("bookmark");
		contentLocation = inState.getString("contentLocation");
		baseLocation = inState.getString("baseLocation");
		// The title isn't kept in the Bundle, so it is set again from the restored bookmark's
		// chapter.
		webView.restoreState(inState);
		if (bookmark != null) {
			this.setTitle(bookmark.chapter);
		}
	}
	
	// Loads an empty page first; the real page is loaded once it has finished
	protected void loadDummyPage() {
		// The client must be set before loadUrl so that the blank page's finish triggers loadPage;
		// loadPage then installs PageWebViewClient, so later page loads don't call loadPage again.
		webView.setWebViewClient(new DummyWebViewClient());
		webView.loadUrl("file:///android_asset/empty.html");
	}
	
	/**
	 * There are two launch forms: with a data URI naming one page row plus a "chapter" extra (as
	 * PageIndexScreen sends), or with no URI and a serialized "bookmark" extra.
	 */
	protected void loadPage() {
		final Intent i = this.getIntent();
		Uri uri = i.getData();
		if (uri == null) {
			bookmark = (Bookmark)i.getExtras().getSerializable("bookmark");
		}
		else {
			// The bookmark is built from the row's id, title and URL columns, with both URLs
			// lowercased; the chapter comes from the Intent extra.
			Cursor c = managedQuery(uri, null, null, null, null);
			bookmark = new Bookmark(
					c.getString(c.getColumnIndex("id")),
					i.getExtras().getString("chapter"),
					c.getString(c.getColumnIndex("title")),
					c.getString(c.getColumnIndex("localURL")).toLowerCase(),
					c.getString(c.getColumnIndex("remoteURL")).toLowerCase()
							);
			c.close();
		}
		Log.d("PageBrowser", bookmark.toString());
		Log.d("PageBrowser", Integer.toString(bookmark.chapter.indexOf("&#153;")));
		String title;
		// For chapters containing this string, the character just before the colon is dropped and
		// a trademark sign is inserted there. For example, "Foo&#153;: Bar" has its colon at index
		// 9, so substring(0,8) is "Foo&#153", giving "Foo&#153™: Bar". The replace below then
		// removes "&#153", leaving "Foo™: Bar".
		if (bookmark.chapter.indexOf("CCO Oncology inPractice") >= 0) {
			title = 
					bookmark.chapter.substring(0,bookmark.chapter.indexOf(":")-1) + "\u2122" + 
					bookmark.chapter.substring(bookmark.chapter.indexOf(":"));
		}
		else {
			title = bookmark.chapter;
		}
		this.setTitle(title.replace("&#153", ""));
		
		webView.setWebViewClient(new PageWebViewClient());
		
		// Add source page to session
		SessionManager.addPageToSession(getApplicationContext(), bookmark.pageId);
		
		Log.d("PageBrowser", "file://" + contentLocation + bookmark.localUrl);
		// The page is always read from local storage, never from the remote URL.
		webView.loadUrl("file://" + contentLocation + bookmark.localUrl);
	}
	
	/**
	 * Inserts the current bookmark through the content provider with markedForDeletion set to 0
	 * and shows a toast. When a connection is available it also starts SyncBookmarksTask. Any
	 * exception from the insert is shown as a toast with its message, and no sync is started.
	 */
	protected void bookmarkPage() {
		ContentResolver cr = getContentResolver();
		Uri uri = Bookmark.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("pageId", bookmark.pageId);
		values.put("chapter", bookmark.chapter);
		values.put("title", bookmark.pageTitle);
		values.put("localurl", bookmark.localUrl);
		values.put("remoteurl", bookmark.remoteUrl);
		values.put("markedForDeletion", 0);
		try {
			cr.insert(uri, values);
			CharSequence text = getString(R.string.addBookmarkSuccessful);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(getApplicationContext(), text, duration);
			toast.show();
			
			//sync the bookmark that we've just added
			if (ConnectivityUtil.isConnected(getApplicationContext())) {
				// The sync runs in the background; only its success updates the last-sync
				// preference.
				new SyncBookmarksTask().execute();
			}
		}
		catch(Exception e) {
			CharSequence text = e.getMessage();
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(getApplicationContext(), text, duration);
			toast.show();
		}
	}
	
	/**
	 * Builds an HTML email body and subject from the bookmark. The title has bold, italic and
	 * break tags stripped.
	 */
	protected void emailPage() {
		String emailBody = "<p>I thought you would be interested in the following information from the MedRef Learning inPractice resource:</p>" +
				"<p>Title: " + bookmark.pageTitle.replace("<b>", "").replace("</b>", "").replace("<i>", "").replace("</i>", "").replace("<br />", "") + "<br>";
		String remoteURL;
		// Absolute http URLs keep their host, with the numbered "www01"/"www02" prefixes turned
		// into "www". Any other URL loses its first character and is appended to the site's base
		// address. For example, "/a/b.html" becomes the base address plus "a/b.html".
		if (bookmark.remoteUrl.startsWith("http://")) {
			remoteURL = bookmark.remoteUrl.replace("www01", "www").replace("www02", "www");
		}
		else {
			remoteURL = "http://www.medref.example/" + bookmark.remoteUrl.substring(1);
		}
		emailBody += "Web address: <a href='" + remoteURL + "'>" + remoteURL + "</a></p>";
		emailBody += "<p>*MedRef Learning is an independent medical education company that provides state-of-the-art medical information to healthcare professionals through conference coverage and other educational programs.</p>";
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png;text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, bookmark.pageTitle.replace("<b>", "").replace("</b>", "").replace("<i>", "").replace("</i>", "").replace("<br />", ""));
		// Html.fromHtml turns the HTML body into styled text for the send Intent.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
		startActivity(Intent.createChooser(intent, getString(R.string.emailBookmark)));
	}
	
	protected class PageWebViewClient extends WebViewClient {
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("PageBrowser", url);
			Uri uri;
			if (url.startsWith("http://")) {
				uri = Uri.parse(url);
			}
			else if (url.startsWith("file:///")) {
				uri = Uri.parse(url.replace("file:///", "http://www.medref.example/"));
			}
			else {
				uri = Uri.parse("http://www.medref.example/" + url);
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(uri);
			startActivity(i);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("PageBrowser", "PageWebViewClient.onPageFinished()");
			if (loadingPageDialog != null) {
				loadingPageDialog.dismiss();
			}
		}
	}
	
	protected class DummyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("PageBrowser", "DummyWebViewClient.onPageFinished()");
	        loadPage();
	    }
	}
	
	/**
	 * Adds the bookmark and email items from page_menu; any other item id is passed to MenuHelper.
	 */
	private class PageMenuHelper extends MenuHelper {
		
		public PageMenuHelper(Activity activity) {
			super(activity);
		}
		
		@Override
		public boolean createOptionsMenu(Menu menu) {
			activity.getMenuInflater().inflate(R.menu.page_menu, menu);
	        return true;
		}
		
		@Override
		public boolean optionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
	        case R.id.addBookmark:
	            bookmarkPage();
	            break;
	        case R.id.emailPage:
	        	emailPage();
	        	break;
	        default:
	            return super.optionsItemSelected(item);
	        }
	        return true;
		}
	}
	
	/**
	 * Methods called from page JavaScript; params is JSON text that is passed to the target screen
	 * unchanged as the "content" extra.
	 */
	protected class LinkHandlerInterface {
		public void showContent(String path, String params) { //params = JSON data
			Log.d("PageBrowser", "path = " + path);
			if (path.equals("pubmed")) {
				Intent i = new Intent();
				i.putExtra("content", params);
				i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.PubmedScreen");
				startActivity(i);
			}
			else if (path.equals("reference")) {
				Intent i = new Intent();
				i.putExtra("content", params);
				i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.ReferenceScreen");
				startActivity(i);
			}
			else if (path.equals("guideline")) {
				Intent i = new Intent();
				i.putExtra("content", params);
				i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.GuidelineScreen");
				startActivity(i);
			}
			else if (path.equals("/supportingAsset")) {
				Intent i = new Intent();
				i.putExtra("title", bookmark.chapter); 
				i.putExtra("content", params);
				i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.SupportingAssetScreen");
				startActivity(i);
			}
			else if (path.equals("drug")) {
				try {
					JSONObject drugObject = new JSONObject(params);
					String drugName = drugObject.getString("name");
					showDrugPage(drugName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				// Any path not matched above fails with this exception.
				throw new UnsupportedOperationException("Invalid path: " + path);
			}
		}
	}
	
	/**
	 * Opens DrugScreen with the drug name appended to DrugProvider.CONTENT_URI as one encoded path
	 * segment, e.g. name "x" gives CONTENT_URI/x.
	 */
	private void showDrugPage(String drugName) {
		final Uri.Builder builder = DrugProvider.CONTENT_URI.buildUpon();
		builder.appendPath(drugName);
		Intent i = new Intent();
		i.setClassName(getApplicationContext().getPackageName(), "com.prisara.android.inpractice.DrugScreen");
		i.setData(builder.build());
		startActivity(i);
	}
	
	/**
	 * Runs the bookmark sync in doInBackground, off the UI thread; onPostExecute runs on the UI
	 * thread afterwards.
	 */
	private class SyncBookmarksTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			SyncService ss = new SyncService(getApplicationContext());
			return ss.syncBookmarks();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.d("BookmarksScreen", "onPostExecute(" + result + ")");
			// The last-sync preference is written only on success, as local time in "yyyy-MM-dd
			// HH:mm:ss" form; on failure it keeps its previous value.
			if (result == true) {
				//if the sync was successful, update the global "last sync" preference
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date date= new java.util.Date();
				StoredDataManager dm = DataManagerLocator.locateDataManager();
				dm.storeToPrefs(StoredDataManager.PREF_LAST_SYNC, dateFormat.format(date));
			}
		}
	}
}
