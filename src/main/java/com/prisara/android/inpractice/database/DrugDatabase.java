package com.prisara.android.inpractice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.prisara.android.inpractice.locators.DataManagerLocator;

import java.io.File;

/**
 * Raw-SQL access to the drug database file, opened directly from the stored location.
 */
public class DrugDatabase 
{
	public static final String DATABASE_FOLDER = "drugs";
	public static final String DATABASE_NAME = "drugs.sqlite3";
	public static final int DATABASE_VERSION = 8;
	public static final String DATABASE_UPDATE_DATE = "May 24, 2011";
	public static final String REMOTE_FILE = "http://s3.amazonaws.com/CCOAndroid/drugs.sqlite3";

	public static final String DB_DESTINATION_SDCARD = Environment.getExternalStorageDirectory() + File.separator + "inpractice" + File.separator;
	public static final String DB_DESTINATION_INTERNAL = Environment.getDataDirectory() + File.separator + "data" + File.separator + "com.prisara.android.inpractice" + File.separator + "databases" + File.separator;
	public static final long DB_SIZE = 1023557632;
	private static final String TAG = "DrugDatabase";
	
	public static final String IMAGES = "Images";
	public static final String ADVERSE_EFFECTS = "AdverseEffects";
	public static final String DISEASE_INTERACTONS = "DrugDiseaseInteractions";
	public static final String DOSAGE = "Dosage";
	public static final String DRUG_INTERACTIONS = "DrugDrugInteractions";
	public static final String PHARMACOLOGY = "Pharmacology";
	public static final String WARNINGS = "Warnings";
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_TEXT = "text";
	
	private SQLiteDatabase database;
	private String dbLocation;
	private Context context;
	
	/**
	 * databaseLocation must not be null. An empty string means the preference location is used.
	 */
	public DrugDatabase(Context ctx, String databaseLocation)
	{
		this.dbLocation = databaseLocation;
		this.context = ctx;
	}
	
	public static String getRelativePath()
	{
		return DrugDatabase.DATABASE_FOLDER + File.separator + DrugDatabase.DATABASE_NAME;
	}
	
	/**
	 * Retrieves the full drug page for the given drug name
	 * @param drugName drug name to search (e.g., "atavstatin")
	 * @return Cursor containing all sections of the full drug page
	 */
	public Cursor getDrug(String drugName)
	{
		// The drug name is bound as an argument, so no quoting is needed. Rows come back in the
		// pages' sortOrder.
		String query = "SELECT p.Id as id, p.Name as name, p.Title as title, d.Text as text FROM CcoDrugPage p, DetailText d WHERE " +
				"p.TextId = d.Id AND p.DrugName = ? AND PrototypeSuffix like 'iPadDrug%%' ORDER BY p.sortOrder";
		Log.d(TAG, query);
		return query(query, new String[] {drugName});
	}
	
	/**
	 * Retrieves a particular section of the specified drug, if it exists
	 * @param drugName drug name to search (e.g., "atavstatin")
	 * @param section Section name to search for (e.g., "Dosage," "Warnings," "Pharmacology")
	 * @return Cursor containing the section for the specified drug name
	 */
	public Cursor getDrug(String drugName, String section)
	{
		// Same as the single-argument query, narrowed to the page whose Name equals section.
		String query = "SELECT p.Id as id, p.Name as name, p.Title as title, d.Text as text FROM CcoDrugPage p, DetailText d WHERE " +
			"p.TextId = d.Id AND p.DrugName = ? AND p.Name = ? AND PrototypeSuffix like 'iPadDrug%%' ORDER BY p.sortOrder";
		Log.d(TAG, query);
		return query(query, new String[] {drugName, section});
	}
	
	/**
	 * Query the drugs database
	 * @param query Query to perform against the database
	 * @param args Arguments bound to the query
	 * @return Cursor containing the results of the query
	 */
	private Cursor query(String query, String[] args)
	{
		// Only empty is checked, so a null location throws here.
		if (dbLocation.equals(""))
			dbLocation = DataManagerLocator.locateDataManager().getFromPrefs("prefDrugContentLocation");
		
		// Opened on the first query and reused. This object never closes it, and never reopens a
		// closed one.
		if (database == null) 
		{
			// A separator is inserted, so location "/x/inpractice" gives
			// "/x/inpractice/drugs/drugs.sqlite3".
			database = SQLiteDatabase.openDatabase(dbLocation + File.separator + DrugDatabase.getRelativePath(), 
					null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		
		// The caller owns the cursor and must close it.
		return database.rawQuery(query, args);
	}
}
