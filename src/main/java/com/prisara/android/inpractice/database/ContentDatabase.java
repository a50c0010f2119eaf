package com.prisara.android.inpractice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.util.StoredDataManager;

import java.io.File;

/**
 * Accessor for the InPractice Content Database file
 * Performs a direct query to the database file itself (not via Android's ContentProvider/ContentResolver)
 * Locates the database at the given location, or at the content location stored in the preferences
 *
 */
public class ContentDatabase 
{
	/**
	 * These statics start empty or -1. DATABASE_FOLDER and DATABASE_NAME must be assigned before
	 * the first query, since the file path is built from them.
	 */
	public static String REMOTE_FILE = "";
	
	public static final String CHAPTERS_TABLE = "chapters";
	public static final String SECTIONS_TABLE = "sections";
	public static final String SUB_PAGES_TABLE = "subpages";
	public static final String PAGES_TABLE = "pages";
	
	public static String REMOTE_CONTENT_FILE = "";
	public static String DB_LOCATION = "";

	public static String DATABASE_FOLDER = "";
	public static String DATABASE_NAME = "";
	public static int DATABASE_VERSION = -1;
	public static String DATABASE_UPDATE_DATE = "";

	private SQLiteDatabase database;
	private Context context;
	private String dbLocation;
	
	/**
	 * Creates a new ContentDatabase pointing to the database at dbLocation
	 * @param context Application context
	 * @param dbLocation Location of the database; if null or empty, the content location
	 * stored in the preferences is used
	 */
	public ContentDatabase(Context context, String dbLocation)
	{
		this.context = context;
		this.dbLocation = dbLocation;
	}
	
	/**
	 * Folder "a" and name "b.db" give "a/b.db" with the platform separator. No leading separator
	 * is added.
	 */
	public static String getRelativePath()
	{
		return ContentDatabase.DATABASE_FOLDER + File.separator + ContentDatabase.DATABASE_NAME;
	}
	
	/**
	 * Performs a query using the given query builder
	 * @param builder Query builder describing the tables to query
	 * @param projection Columns to retrieve
	 * @param selection WHERE clause of the query
	 * @param selectionArgs Arguments of the WHERE clause
	 * @param sortOrder Sort order of the result
	 * @return Result of the query
	 */
	public Cursor query(SQLiteQueryBuilder builder, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// An empty location is resolved from preferences once and kept in the field for later
		// queries.
		if (dbLocation == null || dbLocation.equals(""))
			dbLocation = DataManagerLocator.locateDataManager().getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
		
		Log.d("ContentDatabase", dbLocation + ContentDatabase.getRelativePath());
		
		// Opened on first use and reopened if closed. The location is joined without a separator,
		// so it must end with one. Without CREATE_IF_NECESSARY, a missing file throws.
		if (database == null || !database.isOpen())
			database = SQLiteDatabase.openDatabase(dbLocation + ContentDatabase.getRelativePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		Cursor c = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		
		return c;
	}
}
