/*
 * Lists bookmarks queried from the content URI in the launching intent, opens a tapped bookmark in
 * PageBrowser, and offers deletion from a long-press menu. init builds the list and, when the
 * device is online, starts a background bookmark sync. A successful sync stores the sync time in
 * preferences and re-queries the list. A delete removes the row through the ContentResolver,
 * starts a sync and re-queries at once, so the row disappears without waiting for the sync.
 */
package com.prisara.android.inpractice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.model.Bookmark;
import com.prisara.android.inpractice.services.SyncService;
import com.prisara.android.inpractice.util.ConnectivityUtil;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookmarksScreen extends InpracticeSecureListActivity {
	
	/**
	 * Reads the tapped row straight from the adapter's cursor, so these five column names must
	 * exist in the cursor returned by the query in populateBookmarks.
	 */
	private AdapterView.OnItemClickListener bookmarkClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Cursor c = (Cursor)parent.getItemAtPosition(position);
			
			Bookmark b = new Bookmark(
				c.getString(c.getColumnIndex("pageId")),
				c.getString(c.getColumnIndex("chapter")),
				c.getString(c.getColumnIndex("title")),
				c.getString(c.getColumnIndex("localurl")),
				c.getString(c.getColumnIndex("remoteurl"))
			);
			
			Intent i = new Intent();
			// The target screen is named by class string inside this package, and the Bookmark
			// travels as the "bookmark" extra.
			i.setClassName(BookmarksScreen.this.getApplicationContext().getPackageName(), "com.prisara.android.inpractice.PageBrowser");
			i.putExtra("bookmark", b);
			BookmarksScreen.this.startActivity(i);
		}
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		// The whole screen is rebuilt through init instead of calling super. That recreates the
		// adapter and listener, and another sync may start.
		init();
	}
	
	@Override
	protected void init()
	{
		setContentView(R.layout.bookmark_list);
        populateBookmarks();
        
        // The list gets the tap listener and is registered for the delete context menu.
        ListView listView = getListView();
		listView.setOnItemClickListener(bookmarkClickListener);
		registerForContextMenu(listView);
		
		// Do bookmark sync if possible
		if (ConnectivityUtil.isConnected(getApplicationContext())) {
			syncBookmarks();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderIcon(R.drawable.search_textbook);
		// The menu is built only for the bookmark list. Its header is the long-pressed row's
		// "title" column.
		if (v == getListView()) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.bookmarks_context_menu, menu);
			AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
			ListView listView = (ListView)v;
			Cursor c = (Cursor) listView.getItemAtPosition(info.position);
			menu.setHeaderTitle(c.getString(c.getColumnIndex("title")));
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
		ContentResolver cr = getContentResolver();
		// The item URI is CONTENT_ITEM_URI with the row id appended as the last path segment, e.g.
		// id 7 becomes ".../7".
		Uri.Builder builder = Bookmark.CONTENT_ITEM_URI.buildUpon();
		ContentUris.appendId(builder, info.id);
		
		switch (item.getItemId()) {
		case R.id.deleteBookmark:
			// Deleting first means the sync sees the change, and populateBookmarks refreshes the
			// list immediately.
			cr.delete(builder.build(), null, null);
			syncBookmarks();
			populateBookmarks();
			handled = true;
			break;
        default:
        	handled = super.onContextItemSelected(item);
        	break;
		}
		return handled;
	}

	/**
	 * doInBackground runs the sync off the UI thread. onPostExecute runs on the UI thread, so it
	 * may touch preferences and the list.
	 */
	private class SyncBookmarksTask extends AsyncTask<Void, Void, Boolean> {
		 
		protected Boolean doInBackground(Void... v) {
			return new SyncService(getApplicationContext()).syncBookmarks();
		}
		
		protected void onPostExecute(Boolean result) {
			Log.d("BookmarksScreen", "onPostExecute(" + result + ")");
			if (result) {
				// The last-sync time is stored as a yyyy-MM-dd HH:mm:ss string in the device's
				// default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				StoredDataManager manager = DataManagerLocator.locateDataManager();
				manager.storeToPrefs(StoredDataManager.PREF_LAST_SYNC, dateFormat.format(date));
			}
			notifySyncComplete(result);
		}
	}
	
	private void syncBookmarks() {
		new SyncBookmarksTask().execute();
	}
	
	private void populateBookmarks()
	{
		// The query URI comes from the launching intent's data, so this screen must be started
		// with a bookmarks content URI. managedQuery ties the cursor to the activity lifecycle.
		Uri uri = getIntent().getData();
		Cursor c = managedQuery(uri, null, null, null, null);
		ListAdapter adapter = new SimpleCursorAdapter(
				this,
				R.layout.bookmark_item,
				c,
				new String[] { "title", "chapter" },
				new int[] { R.id.bookmarkTitleText, R.id.bookmarkChapterText });
		
		// Each call installs a new adapter over a fresh cursor, which is how both delete and sync
		// refresh the screen.
		setListAdapter(adapter);
	}
	
	/**
	 * A failed sync leaves the current list untouched.
	 */
	private void notifySyncComplete(boolean result) {
		if (result) {
			populateBookmarks();
		}
	}
}
