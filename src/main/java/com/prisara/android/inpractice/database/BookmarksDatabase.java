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
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

/**
 * Database of all bookmarks
 *
 */
public class BookmarksDatabase 
{
	/**
	 * This is an identity projection map. With a null projection the query builder returns every
	 * column listed here, so a new table column must be added here too.
	 */
	private static HashMap<String,String> columnMap = new HashMap<String,String>();
	private Context context;
	private BookmarksDBHelper dbHelper;
	private String TAG = "BookmarksDatabase";
	
	public static final String DATABASE_NAME = "bookmarks.db";
	public static final String BOOKMARKS_TABLE = "bookmarks";
	/**
	 * Raising this drops and recreates the table, which loses every stored bookmark.
	 */
	public static final int DATABASE_VERSION = 8;
	
	static 
	{
		columnMap.put("_id", "_id");
		columnMap.put("pageId", "pageId");
		columnMap.put("chapter", "chapter");
		columnMap.put("title", "title");
		columnMap.put("localurl", "localurl");
		columnMap.put("remoteurl", "remoteurl");
		columnMap.put("markedForDeletion", "markedForDeletion");
		columnMap.put("lastUpdated", "lastUpdated");
	}
	
	public BookmarksDatabase(Context ctx)
	{
		context = ctx;
		dbHelper = new BookmarksDBHelper(context);
	}
	
	/**
	 * Retrieves all bookmarks which are not marked for deletion (markedForDeletion = 0)
	 * @return Cursor of bookmarks that are not marked for deletion
	 */
	public Cursor getBookmarks()
	{
		// Rows marked for deletion stay in the table so the sync can report them, but they are
		// hidden here.
		String whereClause = "markedForDeletion=?";
		String[] whereArgs = new String[] {"0"};
		return query(whereClause, whereArgs);
	}
	
	/**
	 * Retrieves a bookmark with the given ID and not marked for deletion
	 * @param id ID of the bookmark to retrieve
	 * @return Cursor of bookmarks with the given ID and not marked for deletion
	 */
	public Cursor getBookmark(String id)
	{
		String whereClause = "_id=? AND markedForDeletion=?";
		String[] whereArgs = new String[] {id, "0"};
		return query(whereClause, whereArgs);
	}
	
	/**
	 * Retrieves bookmark with the given <strong>pageId</strong> and that is 
	 * not marked for deletion
	 * @param pageid pageId of bookmarks to retrieve
	 * @return Cursor containing bookmarks with the given <strong>pageId</strong> 
	 * that are not marked for deletion
	 */
	public Cursor getBookmarkByPageId(String pageid)
	{
		String whereClause = "pageId=? AND markedForDeletion=?";
		String[] whereArgs = new String[] {pageid, "0"};
		return query(whereClause, whereArgs);
	}
	
	/**
	 * Perform a query on the bookmarks
	 * @param whereClause WHERE clause of the query
	 * @param args Arguments of the WHERE clause
	 * @return Result of the query
	 */
	public Cursor query(String whereClause, String[] args)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(BOOKMARKS_TABLE);
		builder.setProjectionMap(columnMap);
		
		return builder.query(db, null, whereClause, args, null, null, null);
	}
	
	/**
	 * Adds a new bookmark
	 * @param values Data of the bookmark to add
	 * @return ID of the added bookmark
	 */
	public long addBookmark(ContentValues values)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This is the same object as the argument, so the caller's values also gain lastUpdated.
		ContentValues cv = values;
		
		// Local time with no zone, in a form SQLite's strftime can parse, which the sync
		// comparison relies on.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String formatted = format.format(date);
		cv.put("lastUpdated", formatted);
		
		// Returns -1 if the insert fails.
		return db.insert(BOOKMARKS_TABLE, null, cv);
	}
	
	/**
	 * Marks a bookmark for deletion
	 * @param id ID of the bookmark to mark
	 * @return Number of rows affected (should be 1)
	 */
	public int markBookmarkForDeletion(String id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "_id=?";
		String[] whereArgs = new String[] {id};
		ContentValues cv = new ContentValues();
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String formatted = format.format(date);
		
		// Soft delete. Refreshing lastUpdated puts the row after the last sync, so the deletion is
		// sent.
		cv.put("markedForDeletion", 1);
		cv.put("lastUpdated", formatted);
		return db.update(BOOKMARKS_TABLE, cv, whereClause, whereArgs);
	}
	
	/**
	 * Deletes a bookmark by ID
	 * @param id ID of the bookmark to delete
	 * @return Number of rows deleted
	 */
	public int deleteBookmark(String id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "_id=?";
		String[] whereArgs = new String[] {id};
		return db.delete(BOOKMARKS_TABLE, whereClause, whereArgs);
	}
	
	/**
	 * Retrieves all bookmarks which are dated after the last sync
	 * @return XML string containing the bookmarks to be synced
	 */
	public String getBookmarksToSync()
	{
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		String lastSync = dm.getFromPrefs(StoredDataManager.PREF_LAST_SYNC);
		try
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			XmlSerializer xml = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			String where = null;
			String[] args = null;
			Cursor c;
			
			// An empty last-sync preference selects every row, marked ones included. A null one
			// throws, and the method returns null through the catch.
			if (!lastSync.equals("")) 
			{
				where = "strftime('%s',lastUpdated) > strftime('%s',?)";
				args = new String[] {lastSync};
			}
			
			builder.setTables(BOOKMARKS_TABLE);
			builder.setProjectionMap(columnMap);
			
			c = builder.query(db, null, where, args, null, null, null);
			
			xml.setOutput(writer);
			xml.startTag("", "bookmarkSync");
			
			// User info
			xml.startTag("", "userID");
			xml.text(dm.getFromPrefs("prefCCOUserId"));
			xml.endTag("", "userID");
			xml.startTag("", "hash");
			xml.text(dm.getFromPrefs("prefCCOHash"));
			xml.endTag("", "hash");
			
			while (c.moveToNext()) 
			{
				xml.startTag("", "bookmark");
				
				// Bookmark ID
				xml.startTag("", "id");
				// The id sent is pageId, not the local _id. Deleted is sent as the stored 0 or 1.
				xml.text(c.getString(c.getColumnIndex("pageId")));
				xml.endTag("", "id");
				
				// Marked for deletion?
				xml.startTag("", "deleted");
				xml.text(c.getString(c.getColumnIndex("markedForDeletion")));
				xml.endTag("", "deleted");
				
				xml.endTag("", "bookmark");
			}
			
			xml.endTag("", "bookmarkSync");
			xml.endDocument();
			
			c.close();
			
			return writer.toString();
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * OpenHelper for Bookmarks Database
	 *
	 */
	private class BookmarksDBHelper extends SQLiteOpenHelper
	{

		public BookmarksDBHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Create the bookmarks table
			db.execSQL("CREATE TABLE " + BOOKMARKS_TABLE + " (" +
					"_id INTEGER PRIMARY KEY," +
					"pageId TEXT," +
					"chapter TEXT," +
					"title TEXT," +
					"localurl TEXT," +
					"remoteurl TEXT," +
					"markedForDeletion INTEGER," +
					"lastUpdated TEXT);"
					);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    // Every version change discards all bookmarks, including deletions not yet synced.
		    db.execSQL("DROP TABLE IF EXISTS " + BOOKMARKS_TABLE);
		    onCreate(db);
		}
		
	}
}
