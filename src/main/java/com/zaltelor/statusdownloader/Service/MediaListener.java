/*
 * Runs as a service that watches the status folder and, if the show-notify preference was on at
 * creation, posts a new-status notification for each file written or moved in there, except the
 * probe file. onCreate reads the preference and starts the observer. onStartCommand on Android O
 * and later puts the service in the foreground, and onDestroy stops the observer and broadcasts to
 * BroadCast. Unlike AutoDownloadStatusService, it copies and records nothing.
 */
package com.zaltelor.statusdownloader.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;

import notifications.StatusNotifier;

import java.util.Random;

import paths.StatusPathProvider;

public class MediaListener extends Service {
    /**
     * Read only in onCreate, so a later change to the preference is seen only after the service is
     * recreated.
     */
    boolean showNotify;
    private NotificationManager notificationManager;
    /**
     * This static field is separate from AutoDownloadStatusService's, so both services can watch
     * the same folder at once. Holding the reference keeps the observer from being garbage
     * collected, which would stop its events.
     */
    public static FileObserver statusObserver;
    private StatusPathProvider pathProvider;
    /**
     * Returns null, so the service is only ever started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pathProvider = new StatusPathProvider(this);
        showNotify = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_show_notify", false);
        watchStatusFolder();
    }


    /**
     * Each call gets a random id, so new files usually stack as separate notifications. On O and
     * later the builder comes from StatusNotifier; otherwise one is built here. Any exception is
     * printed and dropped.
     */
    private void showNewStatusNotification() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        int notificationId = new Random().nextInt();
        try {
            if (SDK_INT >= Build.VERSION_CODES.O) {
                StatusNotifier statusNotifier = new StatusNotifier(getBaseContext());
                Notification.Builder nb = statusNotifier.getNotificationBuilder();
                statusNotifier.getNotificationManager().notify(notificationId, nb.build());
            } else {

                Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 121, notificationIntent, 0);

                // The vibration pattern is no delay, 100 ms on, 100 ms off, 100 ms on.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        getBaseContext()).setSmallIcon(R.drawable.ic_new)
                        .setContentTitle(getString(R.string.noti_new_status))
                        .setContentText(getString(R.string.noti_new_status_msg)).setShowWhen(true).setAutoCancel(true).setContentIntent(pendingIntent)
                        .setVibrate(new long[]{0, 100, 100, 100});
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                notificationManager.notify(notificationId, mBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void watchStatusFolder(){
        // From API 30 pathProvider gives the folder of the stored tree URI, as FileObserver needs a path.
        String WATCH_DIR= Environment.getExternalStorageDirectory().toString()+pathProvider.getStatusPath();
        // Events arrive on the observer's thread; each finished or moved-in file posts its own
        // notification to the main looper.
        statusObserver=new FileObserver(WATCH_DIR,FileObserver.ALL_EVENTS) {
            @Override
            public void onEvent(int event, String fileName) {
                // A file counts once it is written or moved in; the probe file never counts
                if ((event == FileObserver.CLOSE_WRITE || event == FileObserver.MOVED_TO)
                        && !fileName.equals(".probe") && showNotify){
                   new Handler(Looper.getMainLooper()).post(new Runnable() {
                       @Override
                       public void run() {
                           // The file name is not used, so a burst of ten new files gives ten
                           // notifications.
                           showNewStatusNotification();
                       }
                   });
                }
            }
        };
        // Events start arriving only after this call, which onDestroy undoes.
        statusObserver.startWatching();
    }

    /**
     * Stops the stored observer and sends BroadCast an explicit broadcast naming this service's
     * destruction. On O and later it also drops the foreground notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusObserver != null) {
            statusObserver.stopWatching();
        }
        sendBroadcast(new Intent(this,BroadCast.class).setAction("com.zaltelor.statusdownloader.Service.MediaListener.onDestroyed"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Building the channel and calling startForeground on every start meets the O rule that a
        // service launched with startForegroundService must enter the foreground promptly. Errors
        // are only printed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try{
                // This channel id differs from AutoDownloadStatusService's, so the two services
                // keep separate channels with the same visible name.
                String CHANNEL_ID = "com.zaltelor.statusdownloader";
                String CHANNEL_NAME = "Status Saver";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_NONE);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 142, notificationIntent, 0);
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setCategory("service")
                        .setSmallIcon(R.drawable.ic_new)
                        .setContentText("Notified when a new status is available!")
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setContentIntent(pendingIntent).setPriority(NotificationManager.IMPORTANCE_MIN).build();

                // Id 170 is also used for AutoDownloadStatusService's foreground notification.
                startForeground(170, notification);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


}
