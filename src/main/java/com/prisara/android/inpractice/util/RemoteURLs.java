/*
 * Holds the base addresses for remote content and the app's website.
 */
package com.prisara.android.inpractice.util;

public class RemoteURLs {

	public static final String REMOTE_URL = "http://s3.amazonaws.com/example-bucket";
	public static final String WEBSITE_URL = "http://www.medref.example/";
	
}
