/*
 * Handles the boot-completed broadcast by starting at most one service: MediaListener if the
 * show-notify preference is on, otherwise AutoDownloadStatusService if auto-save is on. If neither
 * is on, it clears the setup_init flag in the SETUP preferences.
 */
package com.zaltelor.statusdownloader.Service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class BroadCast extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean showNotify= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_show_notify",false);
        boolean autoSave=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_auto_save", false);
        Intent di;
        // Branch order sets priority, so with both preferences on only MediaListener starts. Any
        // other action matches no branch and does nothing.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)&&(showNotify)){
            di= new Intent(context,MediaListener.class);
            ContextCompat.startForegroundService(context, di);
        }else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)&&autoSave){
            di= new Intent(context,AutoDownloadStatusService.class);
            ContextCompat.startForegroundService(context, di);
        }else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            Log.d("BTCMPCHCK","Switch or rebot the device");
            // Reached only when both preferences are off.
            SharedPreferences preferences=context.getSharedPreferences("SETUP",Context.MODE_PRIVATE);
            preferences.edit().putBoolean("setup_init",false).apply();
        }

    }
}
