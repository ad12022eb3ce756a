/*
 * Posts a notification about a found deleted message, built differently by Android version. On O
 * and later the builder comes from NotificationChannelHelper; below O a compat builder creates one
 * that opens UnSeenMessageActivity. Any exception is caught and printed, so the caller never sees
 * a failure.
 */
package app.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zaltelor.statusdownloader.R;

import app.notifications.NotificationChannelHelper;
import com.zaltelor.statusdownloader.UnSeenMessageActivity;

import java.util.Random;

public class NotificationHelper {
    public void showNotification(Context context, String title, String text) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
                NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(context);
                Notification.Builder builder = notificationChannelHelper.getNotificationBuilder();
                Notification notification = builder.build();
                // A random id keeps each notification separate instead of replacing the previous
                // one; only an id collision would replace an earlier notification.
                notificationChannelHelper.getManager().notify(new Random().nextInt(), notification);
            } else {

                Intent notificationIntent = new Intent(context, UnSeenMessageActivity.class);
                // Tapping opens UnSeenMessageActivity, and auto-cancel removes the notification
                // once it is tapped.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 121, notificationIntent, 0);

                // The vibrate pattern alternates off and on durations in milliseconds: no delay,
                // 100 on, 100 off, 100 on.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_new)
                        .setContentTitle(context.getString(R.string.deleted_msg_found))
                        .setContentText(context.getString(R.string.tap_to_check_delete_msg))
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setVibrate(new long[]{0, 100, 100, 100});

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(new Random().nextInt(), builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
