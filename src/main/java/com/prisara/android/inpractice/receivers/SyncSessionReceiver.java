/*
 * Broadcast entry point for uploading sessions. On any intent it asks SyncManager to sync sessions
 * when InstallUtil reports a registered install; otherwise it only logs, so pending sessions wait
 * for a later broadcast.
 */
package com.prisara.android.inpractice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisara.android.inpractice.util.InstallUtil;
import com.prisara.android.inpractice.util.SyncManager;

public class SyncSessionReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("SyncSessionReceiver", "Attempting to sync sessions...");
    // if there is an associated account, synchronize sessions
    if (InstallUtil.isRegistered(context)) {
      SyncManager.syncSessions(context);
    } else {
      Log.d("SyncSessionReceiver", "No user logged in...deferring.");
    }
  }

}
