package com.prisara.android.inpractice.locators;

import com.prisara.android.inpractice.util.StoredDataManager;

/**
 * Holds one StoredDataManager for the whole process. locateDataManager returns null until
 * registerDataManager runs, and a later call replaces the earlier instance.
 */
public class DataManagerLocator {
	
	private static StoredDataManager dataManager = null;
	
	/**
	 * Register the StoredDataManager with the locator class
	 * 
	 * @param storedDataManager
	 */
	public static void registerDataManager(StoredDataManager storedDataManager){
		dataManager = storedDataManager;
	}
	
	/**
	 * Get the instance of the StoredDataManager hosted at the locator
	 * 
	 * @return StoredDataManager
	 */
	public static StoredDataManager locateDataManager() {
		return dataManager;
	}

}
