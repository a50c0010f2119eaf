/*
 * Records app usage in a local SQLite database with three tables: sessions, search terms and page
 * views. startSession writes a session row with a random UUID and a timestamp, and addToSession
 * inserts caller-built rows into any of the tables. markSessionsForSync reads every row of the
 * three tables, writes them into one XML document and sets markForDeletion = 1 on each row it
 * writes. clearSessionData then deletes the flagged rows. Calling it before a sync deletes nothing
 * new, because rows are only flagged during markSessionsForSync.
 */
package com.prisara.android.inpractice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.util.Xml;

import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.model.Session;
import com.prisara.android.inpractice.model.SessionPage;
import com.prisara.android.inpractice.model.SessionSearch;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

/**
 * Stores sessions, search terms and drill down page history
 *
 */
public class SessionDatabase {
	public static final String DATABASE_NAME = "session.db";
	/**
	 * Changing this number makes onUpgrade drop and recreate all three tables, so any rows not yet
	 * synced are lost.
	 */
	public static final int DATABASE_VERSION = 36;
	
	/**
	 * The helper creates or opens the database file the first time a readable or writable database
	 * is requested.
	 */
	private SessionDBHelper dbHelper;
	private Context context;
	private String TAG = "SessionDatabase";
	
	public SessionDatabase(Context c)
	{
		context = c;
		dbHelper = new SessionDBHelper(context);
	}
	
	/**
	 * Returns the new row's _id, or -1 if the insert fails, not the UUID. The UUID is stored in
	 * the "id" column, and that is the value sent as the session ID in the sync XML.
	 * markForDeletion is left NULL.
	 */
	public long startSession()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues session = new ContentValues();
		// The Z pattern adds the zone offset, such as -0400, so sync readers can compare times
		// across devices.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		Date date = new Date();
		final String created = format.format(date);
		
		Log.d(TAG, "startSession()");
		session.put("createdOn", created);
		session.put("id", UUID.randomUUID().toString());
		return db.insert("session", null, session);
	}
	
	/**
	 * Inserts the given values as they are. No timestamp or flag is added, so the caller must
	 * supply columns that match the table, and markForDeletion starts as NULL.
	 */
	public long addToSession(String table, ContentValues values)
	{
		Log.d(TAG, "addToSession(" + table + ")");
		return dbHelper.getWritableDatabase().insert(table, null, values);
	}
	
	/**
	 * Deletes only rows flagged 1 by markSessionsForSync, so rows added after the last sync stay.
	 * The result is the sum across the three tables: for example, 1 session, 3 searches and 8
	 * pages give 12.
	 */
	public int clearSessionData()
	{
		int rows = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "markForDeletion = ?";
		String[] whereArgs = new String[] {"1"};
		rows += db.delete("session", whereClause, whereArgs);
		rows += db.delete("sessionSearch", whereClause, whereArgs);
		rows += db.delete("sessionPage", whereClause, whereArgs);
		
		return rows;
	}
	
	/**
	 * Returns a cursor of the given column map from the passed table, with an optional where clause and args
	 * @param table Table or SQL join to query
	 * @param columnMap Map of columns to retrieve
	 * @param whereClause (Optional) where clause for the query
	 * @param whereArgs (Optional) arguments for the where clause
	 * @return Cursor with the result of the query
	 */
	public Cursor query(String table, HashMap<String,String> columnMap, String whereClause, String[] whereArgs)
	{
		// The projection is null, so the builder returns every column named in the projection map.
		// The map also rewrites column names to their mapped expressions.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);
		builder.setProjectionMap(columnMap);
		return builder.query(db, null, whereClause, whereArgs, null, null, null);
	}
	
	/**
	 * Generates XML of all stored sessions, searches and pages to send to the
	 * sync server and marks them for deletion
	 * @return XML with all sessions/searches/pages, or null if there are none
	 */
	public String markSessionsForSync()
	{
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		Log.d("SessionDatabase", "markSessionsForSync()");
		try 
		{
			// Both values are read once and repeated in every element. The hash goes only into
			// session elements, while userID goes into sessions, searches and pages.
			final String userID = dm.getFromPrefs("prefCCOUserId");
			final String hash = dm.getFromPrefs("prefCCOHash");
			// A writable handle is needed because each row is updated inside the read loops below.
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			final SQLiteQueryBuilder sessionQueryBuilder = new SQLiteQueryBuilder();
			final SQLiteQueryBuilder searchQueryBuilder = new SQLiteQueryBuilder();
			final SQLiteQueryBuilder pageQueryBuilder = new SQLiteQueryBuilder();
			final XmlSerializer xml = Xml.newSerializer();
			
			final StringWriter writer = new StringWriter();
			Cursor sessionCursor, searchCursor, pageCursor;
			
			sessionQueryBuilder.setTables("session");
			sessionQueryBuilder.setProjectionMap(Session.columnMap);
			
			searchQueryBuilder.setTables("sessionSearch");
			searchQueryBuilder.setProjectionMap(SessionSearch.columnMap);
			
			pageQueryBuilder.setTables("sessionPage");
			pageQueryBuilder.setProjectionMap(SessionPage.columnMap);
			
			// None of the three queries has a WHERE clause, so rows flagged by an earlier call are
			// read and sent again until clearSessionData removes them.
			sessionCursor = sessionQueryBuilder.query(db, null, null, null, null, null, null);
			searchCursor = searchQueryBuilder.query(db, null, null, null, null, null, null);
			pageCursor = pageQueryBuilder.query(db, null, null, null, null, null, null);
			
			// If all three tables are empty, the cursors are closed and null is returned. No XML
			// is built, so callers can treat null as nothing to sync.
			if (sessionCursor.getCount() == 0 && searchCursor.getCount() == 0 && pageCursor.getCount() == 0)
			{
				sessionCursor.close();
				searchCursor.close();
				pageCursor.close();
				return null;
			}
			
			xml.setOutput(writer);
			xml.startTag("", "pageViewSync");
				xml.startTag("", "app");
				xml.text(Session.APP);
				xml.endTag("", "app");
			
				// Each session is written out and then flagged by its _id while the cursor is
				// still open. The serializer and the updates share the same loop pass.
				while (sessionCursor.moveToNext()) 
				{
					xml.startTag("", "session");
						xml.startTag("", "ID");
						xml.text(sessionCursor.getString(sessionCursor.getColumnIndex("id")));
						xml.endTag("", "ID");
						
						xml.startTag("", "created");
						xml.text(sessionCursor.getString(sessionCursor.getColumnIndex("createdOn")));
						xml.endTag("", "created");
						
						xml.startTag("", "userID");
						xml.text(userID);
						xml.endTag("", "userID");
						
						xml.startTag("", "hash");
						xml.text(hash);
						xml.endTag("", "hash");
					xml.endTag("", "session");
					
					ContentValues values = new ContentValues();
					String where = "_id = ?";
					// The integer primary key is read as a long and turned into a string, because
					// update only accepts string bind arguments.
					String[] args = new String[] {Long.toString(sessionCursor.getLong(sessionCursor.getColumnIndex("_id")))};
					values.put("markForDeletion", 1);
					db.update("session", values, where, args);
				}
				
				// Search elements use the stored searchId rather than _id, and link back to their
				// session through sessionId.
				while (searchCursor.moveToNext()) 
				{
					xml.startTag("", "search");
					xml.startTag("", "ID");
					xml.text(searchCursor.getString(searchCursor.getColumnIndex("searchId")));
					xml.endTag("", "ID");
					
					xml.startTag("", "created");
					xml.text(searchCursor.getString(searchCursor.getColumnIndex("createdOn")));
					xml.endTag("", "created");
					
					xml.startTag("", "term");
					xml.text(searchCursor.getString(searchCursor.getColumnIndex("term")));
					xml.endTag("", "term");
					
					xml.startTag("", "userID");
					xml.text(userID);
					xml.endTag("", "userID");
					
					xml.startTag("", "sessionID");
					xml.text(searchCursor.getString(searchCursor.getColumnIndex("sessionId")));
					xml.endTag("", "sessionID");
				
					xml.endTag("", "search");
					
					ContentValues values = new ContentValues();
					String where = "_id = ?";
					String[] args = new String[] {Long.toString(searchCursor.getLong(searchCursor.getColumnIndex("_id")))};
					values.put("markForDeletion", 1);
					db.update("sessionSearch", values, where, args);
				}
				
				// Page elements use the UUID column as their ID and carry both sessionId and
				// searchId, so the receiver can link a page view to its session and search.
				while (pageCursor.moveToNext()) 
				{
					xml.startTag("", "page");
					xml.startTag("", "ID");
					xml.text(pageCursor.getString(pageCursor.getColumnIndex("UUID")));
					xml.endTag("", "ID");
					
					xml.startTag("", "pageID");
					xml.text(pageCursor.getString(pageCursor.getColumnIndex("pageID")));
					xml.endTag("", "pageID");
					
					xml.startTag("", "created");
					xml.text(pageCursor.getString(pageCursor.getColumnIndex("created")));
					xml.endTag("", "created");
					
					xml.startTag("", "userID");
					xml.text(userID);
					xml.endTag("", "userID");
					
					xml.startTag("", "sessionID");
					xml.text(pageCursor.getString(pageCursor.getColumnIndex("sessionId")));
					xml.endTag("", "sessionID");
					
					xml.startTag("", "searchID");
					xml.text(pageCursor.getString(pageCursor.getColumnIndex("searchId")));
					xml.endTag("", "searchID");
				
					xml.endTag("", "page");
					
					ContentValues values = new ContentValues();
					String where = "_id = ?";
					String[] args = new String[] {Long.toString(pageCursor.getLong(pageCursor.getColumnIndex("_id")))};
					values.put("markForDeletion", 1);
					db.update("sessionPage", values, where, args);
				}
			
			xml.endTag("", "pageViewSync");
			xml.endDocument();
			
			// The cursors are closed only on this success path and the empty path above. If an
			// exception is thrown, the catch block skips this.
			sessionCursor.close();
			searchCursor.close();
			pageCursor.close();
			
			return writer.toString();
		}
		catch (Exception e) 
		{
			// Any exception is printed and null is returned. Rows updated before the exception
			// keep markForDeletion = 1.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sets up and updates the Session Database
	 *
	 */
	private class SessionDBHelper extends SQLiteOpenHelper
	{
		public SessionDBHelper(Context context)
		{
			// The version passed here is compared with the one stored in the file, and a higher
			// value triggers onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Each table has an integer _id primary key, which markSessionsForSync uses to flag
			// rows one at a time. The markForDeletion column is what clearSessionData filters on.
			db.execSQL("CREATE TABLE session (" + 
					"_id INTEGER PRIMARY KEY," + 
					"id TEXT," + 
					"createdOn TEXT," + 
					"markForDeletion INTEGER);");
			
			db.execSQL("CREATE TABLE sessionSearch (" +
					"_id INTEGER PRIMARY KEY," +
					"searchId TEXT," +
					"term TEXT," +
					"sessionId TEXT," +
					"createdOn TEXT," +
					"markForDeletion INTEGER);");
			
			db.execSQL("CREATE TABLE sessionPage (" +
					"_id INTEGER PRIMARY KEY," +
					"UUID TEXT," +
					"pageID TEXT," +
					"searchId TEXT," +
					"sessionId TEXT," +
					"created TEXT," +
					"markForDeletion INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// There is no migration: all three tables are dropped and recreated empty, whatever
			// the old version was.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    db.execSQL("DROP TABLE IF EXISTS session;");
		    db.execSQL("DROP TABLE IF EXISTS sessionPage;");
		    db.execSQL("DROP TABLE IF EXISTS sessionSearch;");
		    onCreate(db);
		}
	}
}
