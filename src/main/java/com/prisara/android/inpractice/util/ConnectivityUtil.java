/*
 * Reports network state from the active network of the system ConnectivityManager; both checks
 * return false when there is no active network.
 */
package com.prisara.android.inpractice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {
	public static boolean isConnected(Context c){
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}
	public static boolean isWifiConnected(Context c){
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the type of the active network is compared here, not whether it is connected.
		return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
	}
}
