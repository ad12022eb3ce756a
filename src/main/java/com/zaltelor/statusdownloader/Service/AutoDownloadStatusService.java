/*
 * Watches the status folder and, if auto-save was on when the service was created, copies each
 * finished .jpg or .mp4 into the app's status directory, records the pair in DBHelper and posts a
 * notification. onCreate reads the preference, builds the helpers and starts the FileObserver.
 * onStartCommand on Android O and later puts the service in the foreground. Observer callbacks hop
 * to the main looper, where the file name picks saveImage or saveVideo. onDestroy stops the
 * observer, broadcasts to BroadCast and leaves the foreground.
 */
package com.zaltelor.statusdownloader.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.Utils.DBHelper;

import app.util.FileCopier;
import app.util.StatusFileHelper;

import notifications.AutoSaveNotifier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import paths.StatusPathProvider;

public class AutoDownloadStatusService extends Service {

    /**
     * Static, so the observer stays reachable while the service lives, because Android stops
     * delivering events from a FileObserver once it is garbage collected. All instances share this
     * field, and onDestroy stops whichever observer was stored last.
     */
    public static FileObserver statusObserver;
    private Context appContext;
    private NotificationManager notificationManager;
    /**
     * Read only in onCreate, so changing the preference later has no effect until the service is
     * created again.
     */
    boolean autoSaveEnabled;
    private DBHelper dbHelper;
    private StatusPathProvider pathProvider;

    List<String> pendingPaths = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        pathProvider = new StatusPathProvider(this);
        autoSaveEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_auto_save", false);
        appContext = this;
        dbHelper = new DBHelper(this);
        watchStatusFolder();
    }

    /**
     * Copies the source under a name made of STATUS_SAVER, the current millisecond clock and .mp4.
     * It then stores the source and copy paths, so DBHelper.isSaved can find the source and
     * deleteRecord can find the copy. The notification comes only after both steps.
     */
    private void saveVideo(String mediaPath){
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyymmddhhmmssms");
        String serialString = df.format(c);
        File sourceFile = new File(mediaPath);
        File saveDir = StatusFileHelper.INSTANCE.getStatusDirectory();
        String fileName = "STATUS_SAVER" + System.currentTimeMillis() + ".mp4";
        File destFile = new File(saveDir + File.separator + fileName);
        FileCopier.copyAndScan(sourceFile, destFile, appContext);
        dbHelper.insertRecord(mediaPath, destFile.toString());
        showSavedNotification();
    }

    /**
     * Follows the same copy, record and notify sequence as saveVideo, but the new name ends in
     * .jpg whatever else the source name contains.
     */
    private void saveImage(String mediaPath){
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyymmddhhmmssms");
        String serialString = df.format(c);
        File destFile;
        File sourceFile = new File(mediaPath);
        File saveDir = StatusFileHelper.INSTANCE.getStatusDirectory();
        String fileName = "STATUS_SAVER" + System.currentTimeMillis() + ".jpg";
        destFile = new File(saveDir + File.separator + fileName);
        FileCopier.copyAndScan(sourceFile, destFile, appContext);
        dbHelper.insertRecord(mediaPath, destFile.toString());
        showSavedNotification();
    }
    /**
     * A random id means each save usually adds its own notification instead of replacing the last
     * one. Any exception is printed and swallowed, so a failed notification never undoes the copy
     * or record made before it.
     */
    private void showSavedNotification() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        int notificationId = new Random().nextInt();
        try {
            if (SDK_INT >= Build.VERSION_CODES.O) {
                AutoSaveNotifier statusNotifier = new AutoSaveNotifier(getBaseContext());
                Notification.Builder nb = statusNotifier.getNotificationBuilder();
                statusNotifier.getNotificationManager().notify(notificationId, nb.build());
            } else {
                Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 121, notificationIntent, 0);

                // The vibration pattern waits 0 ms, vibrates 100 ms, pauses 100 ms and vibrates
                // 100 ms again. Tapping opens HomeActivity and dismisses the notification.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        getBaseContext()).setSmallIcon(R.drawable.ic_new)
                        .setContentTitle(getString(R.string.txt_auto_saved))
                        .setContentText(getString(R.string.noti_autosave_msg)).setShowWhen(true).setAutoCancel(true).setContentIntent(pendingIntent)
                        .setVibrate(new long[]{0, 100, 100, 100});
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, mBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void watchStatusFolder(){
        // Built once. The Runnable below joins each event's file name straight onto this string to
        // form the source path.
        final String WATCH_DIR= Environment.getExternalStorageDirectory().toString()+pathProvider.getStatusPath();
        statusObserver=new FileObserver(WATCH_DIR,FileObserver.ALL_EVENTS) {
            @Override
            public void onEvent(int event, String fileName) {
                // A file is saved once it is written or moved in; the probe file never is
                if ((event == FileObserver.CLOSE_WRITE || event == FileObserver.MOVED_TO)
                        && !fileName.equals(".probe") && autoSaveEnabled){
                    // The save is posted to the main looper, so copying and database writes run on
                    // the main thread, one posted event at a time.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("AUTO_DOWNLOAD_STATUS", " Videos Path : "+fileName+"   Path : "+WATCH_DIR );
                            String file = WATCH_DIR + fileName;
                            // Matched by substring with .jpg checked first. photo.jpg goes to
                            // saveImage and clip.mp4 to saveVideo. A name containing both goes to
                            // saveImage, and one with neither is ignored.
                            if (fileName.contains(".jpg")){
                                saveImage(file);
                            }else if (fileName.contains(".mp4")){
                                saveVideo(file);
                            }
                        }
                    });
                }
            }
        };
        statusObserver.startWatching();
    }

    /**
     * Stops the observer first so later events post no saves, then sends an explicit broadcast to
     * BroadCast and, on O and later, removes the foreground notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusObserver != null) {
            statusObserver.stopWatching();
        }
        sendBroadcast(new Intent(this,BroadCast.class).setAction("com.zaltelor.statusdownloader.Service.AutoDownloadStatusService.onDestroyed"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On O and later, a service started with startForegroundService must call startForeground
        // promptly, so the channel and notification are built on every start. Failures are only
        // printed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try{
                String CHANNEL_ID = "com.storysaver.statusaverforwhatsapp.storydownloader";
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
                        .setContentText(getString(R.string.toast_auto_download_msg))
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setContentIntent(pendingIntent).setPriority(NotificationManager.IMPORTANCE_MIN).build();

                startForeground(170, notification);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
