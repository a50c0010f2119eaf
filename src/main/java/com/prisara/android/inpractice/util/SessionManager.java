/*
 * Records page views and searches as rows for the current session through content providers. A
 * session row is created on the first record while AppModel.currentSessionId is empty, and its id
 * stays in AppModel for later records. Each search stores its new id in AppModel.lastSearchId, so
 * later page rows link back to the most recent search.
 */
package com.prisara.android.inpractice.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prisara.android.inpractice.model.AppModel;
import com.prisara.android.inpractice.model.Session;
import com.prisara.android.inpractice.model.SessionPage;
import com.prisara.android.inpractice.model.SessionSearch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class SessionManager {

	public static void addPageToSession(Context c, String pageId) {
		
		if (AppModel.currentSessionId.equals("")) {
			startNewSession(c);
		}
		
		
		// Get current time/date
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		Date date = new Date();
		
		// Store to database
		ContentValues values = new ContentValues();
		values.put("pageID", pageId);
		values.put("UUID", UUID.randomUUID().toString());
		values.put("created", dateFormat.format(date));
		values.put("sessionId", AppModel.currentSessionId);
		
		//Add searchId if we have one
		if (AppModel.lastSearchId.equals("")) {
			// With no search yet, the literal text NULL is stored rather than a database null.
			values.put("searchId", "NULL");
		} else {
			values.put("searchId", AppModel.lastSearchId);
		}
		
		c.getContentResolver().insert(SessionPage.CONTENT_URI, values);
	}
	
	public static void addSearchToSession(Context c, String term) {
		
		if (AppModel.currentSessionId.equals("")) {
			startNewSession(c);
		}
		
		// Get current time/date
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		Date date = new Date();
		
		// Store to database
		ContentValues values = new ContentValues();
		// Set before the insert so that this search id is the one later page views are tagged
		// with.
		AppModel.lastSearchId = UUID.randomUUID().toString();
		values.put("searchId", AppModel.lastSearchId);
		values.put("term", term);
		values.put("createdOn", dateFormat.format(date));
		values.put("sessionId", AppModel.currentSessionId);
		c.getContentResolver().insert(SessionSearch.CONTENT_URI, values);
	}
	
	private static void startNewSession(Context c) {

		// Create a new session in the db
		Uri sessionUri = c.getContentResolver().insert(Session.CONTENT_URI, null);
		// The URI returned by the provider ends with the new row id, which is used to read the row
		// back.
		long rowId = Long.parseLong(sessionUri.getLastPathSegment());
		
		// Get the id for the session from the added row
		String selection = "_id=?";
		String[] selectionArgs = { Long.toString(rowId) };
		Cursor cursor = c.getContentResolver().query(sessionUri, null, selection, selectionArgs, null);
		if (cursor.moveToFirst()) {
			// The session id is read from the id column, not _id; if no row comes back,
			// currentSessionId keeps its old value.
			AppModel.currentSessionId = cursor.getString(cursor.getColumnIndex("id"));
		}
		cursor.close();
	}
	
	
	
}
