/*
 * Answers install, version and registration questions from values kept by the StoredDataManager
 * that DataManagerLocator returns, and deletes installed content. Missing preferences come back as
 * empty strings, so most checks treat an empty value as not set. The install checks also require
 * the database file to exist under the stored folder.
 */
package com.prisara.android.inpractice.util;

import android.content.Context;

import com.prisara.android.inpractice.database.ContentDatabase;
import com.prisara.android.inpractice.database.DrugDatabase;
import com.prisara.android.inpractice.locators.DataManagerLocator;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class InstallUtil {
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	
	public static boolean isFirstRun(Context c){
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		String firstRun = dm.getFromPrefs(StoredDataManager.PREF_FIRST_RUN);
		// True until something has been stored under the first-run key.
		return firstRun.equals("");
	}
	
	public static boolean isInstalled(Context c){
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		String dbVersion = dm.getFromPrefs(StoredDataManager.PREF_DB_VERSION);
		String dbLocation = dm.getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
		// All three must hold: a stored version, a stored folder, and the content database file at
		// that folder plus ContentDatabase's relative path.
		return (!dbVersion.equals("") && !dbLocation.equals("") && new File(dbLocation + ContentDatabase.getRelativePath()).exists());
	}
	
	public static boolean isUpToDate(Context c){
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		String dbVersion = dm.getFromPrefs(StoredDataManager.PREF_DB_VERSION);
		return (Integer.parseInt(dbVersion) == ContentDatabase.DATABASE_VERSION);
	}
	
	public static boolean isDrugContentInstalled(Context c){
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		String dbVersion = dm.getFromPrefs(StoredDataManager.PREF_DRUG_DATABASE_VERSION);
		String dbLocation = dm.getFromPrefs(StoredDataManager.PREF_DRUG_CONTENT_LOCATION);
		return (!dbVersion.equals("") && !dbLocation.equals("") && new File(dbLocation + DrugDatabase.getRelativePath()).exists());
	}
	
	public static boolean isDrugContentUpToDate(Context c){
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		String dbVersion = dm.getFromPrefs(StoredDataManager.PREF_DRUG_DATABASE_VERSION);
		// The installed check runs first and short-circuits, so parseInt is reached only when a
		// drug version has been stored.
		return (isDrugContentInstalled(c) && Integer.parseInt(dbVersion) == 8);
	}
	
	public static void removeContent(Context c){
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		String location = dm.getFromPrefs(StoredDataManager.PREF_CONTENT_LOCATION);
		File toDelete = new File(location + ContentDatabase.DATABASE_FOLDER);
		if (toDelete.exists()){
			try {
				// Removes the content folder and everything in it; an IOException is only printed,
				// so callers get no sign of a failed delete.
				FileUtils.deleteDirectory(toDelete);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isRegistered(Context c){
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		String ccoId = dm.getFromPrefs(StoredDataManager.PREF_CCO_USERID);
		String ccoHash = dm.getFromPrefs(StoredDataManager.PREF_CCO_HASH);
		// Registered means both the user id and hash preferences are non-empty.
		return (!ccoId.equals("") && !ccoHash.equals(""));
	}
	
	public static void setRegistration(Context c, String username, String password){
		StoredDataManager dm = DataManagerLocator.locateDataManager();
		// Values go under the USERNAME and PASSWORD keys declared above.
		dm.storeToPrefs(USERNAME, username);
		dm.storeToPrefs(PASSWORD, password);
	}
	
	
}
