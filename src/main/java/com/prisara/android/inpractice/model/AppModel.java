package com.prisara.android.inpractice.model;

public class AppModel {
	
	/** This is the ID for the last search performed */
	public static String lastSearchId = "";
	
	/** This is the ID for the current session */
	public static String currentSessionId = "";

	/**
	 * This is static, so one value is shared by every caller in the process.
	 */
	public static boolean drugDataDownloading = false;

	
	
}
