/*
 * Reads, writes and removes string values in one SharedPreferences file named by PREFS_NAME, using
 * the Context given at construction. Each write or removal is committed synchronously before
 * returning. A read of a missing key gives an empty string, which callers across the app test with
 * equals("").
 */
package com.prisara.android.inpractice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class StoredDataManager {
	public static String PREF_CONTENT_LOCATION = "prefContentLocation";
	public static String PREF_DB_VERSION = "";
	public static String PREF_CONTENT_UPDATE_DATE = "prefContentUpdateDate";
	public static String PREF_LAST_SYNC = "";
	public static String PREF_FIRST_RUN = "";
	public static final String PREF_CCO_USERID = "prefCCOUserId";
	public static final String PREF_CCO_HASH= "prefCCOHash";
	public static final String PREF_DRUG_CONTENT_LOCATION = "prefDrugContentLocation";
	public static final String PREF_DRUG_DATABASE_VERSION = "prefDrugDBVersion";
	
	protected static String PREFS_NAME = "InPractice_Prefs";
	
	protected Context context;
	
	public StoredDataManager(Context context){
		this.context = context;
	}
	
	public void storeToPrefs(String name, String value){
		// Mode 0 is the same value as the MODE_PRIVATE used in getFromPrefs, so all three methods
		// open the same private file.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	public String getFromPrefs(String name){
		// Only the key is logged; stored values may hold credentials
		Log.d("StoredDataManager", name + " requested");
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(name, "");
	}
	
	public void removeFromPrefs(String name){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Only the named key is dropped; a later read of it returns an empty string.
		editor.remove(name);
		editor.commit();
	}
}
