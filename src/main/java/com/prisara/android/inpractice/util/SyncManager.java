/*
 * Decides when a sync is due, schedules a repeating broadcast to SyncSessionReceiver, and runs
 * bookmark or session syncs through SyncService only while a network is connected. syncNow reads
 * the last sync time from StoredDataManager but never writes it, so whatever performs the sync
 * must store it in yyyy-MM-dd HH:mm:ss form for the interval check to work.
 */
package com.prisara.android.inpractice.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisara.android.inpractice.locators.DataManagerLocator;
import com.prisara.android.inpractice.receivers.SyncSessionReceiver;
import com.prisara.android.inpractice.services.SyncService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SyncManager {

	
	// Automatically sync every 60000 milliseconds (ie. once every minute) if connected
	public static final int AUTO_SYNC_FREQUENCY = 1000 * 60;

	public static boolean syncNow(Context c){

		StoredDataManager dataManager = DataManagerLocator.locateDataManager();
		String lastSyncString = dataManager.getFromPrefs(StoredDataManager.PREF_LAST_SYNC);
		// Default to TRUE because there has never been a sync
		boolean shouldSync = true;

		// Determine if we need to sync
		Calendar nextSync = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		if (!lastSyncString.equals("")){
			
			// Parse the last sync date
			try {
				nextSync.setTime(dateFormat.parse(lastSyncString));
				// Add the sync interval to the last sync date for our next sync
				
				nextSync.add(Calendar.MILLISECOND, AUTO_SYNC_FREQUENCY);
				// Due only once the interval has fully passed: a last sync at 10:00:00 gives a
				// next sync at 10:01:00, so a check at 10:00:30 returns false and one at 10:01:01
				// returns true.
				if (nextSync.getTime().getTime() < now.getTime()){
					// The next sync should have already taken place, so
					// it's time to sync again
					shouldSync = true;
				} else {
					shouldSync = false;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
				// An unreadable last sync counts as no sync
				shouldSync = true;
			}
		}

		return shouldSync;
	}
	
	public static void setSessionSyncAlarm(Context c){
		Log.d("SyncManager", "Setting Sync Alarm");
		Intent alarmIntent = new Intent(c, SyncSessionReceiver.class);
		PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(c, 0, alarmIntent, 0);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, 60);
		
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the matching PendingIntent first means repeated calls replace the alarm
		// rather than adding another.
		am.cancel(pendingAlarmIntent);
		// First fires about 60 seconds from now and then roughly every AUTO_SYNC_FREQUENCY; RTC
		// does not wake a sleeping device.
		am.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AUTO_SYNC_FREQUENCY, pendingAlarmIntent);
	}
	
	public static boolean syncBookmarks(Context c){
		// Offline calls return false without creating a SyncService.
		if (ConnectivityUtil.isConnected(c)){
			return new SyncService(c).syncBookmarks();
		}
		return false;
	}
	public static boolean syncSessions(Context c){
		if (ConnectivityUtil.isConnected(c)){
			return new SyncService(c).syncSessions();
		}
		return false;
	}
}
