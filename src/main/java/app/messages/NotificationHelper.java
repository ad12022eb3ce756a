package app.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.q_2;

import com.zaltelor.statusdownloader.R;

import app.notifications.NotificationChannelHelper;
import app.ui.NotificationTargetActivity;

import java.util.Random;

public class NotificationHelper {
    public void showNotification(Context context, String title, String text) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            // Oreo and later need a notification channel, so the builder comes from
            // NotificationChannelHelper.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
                NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(context);
                Notification.Builder builder = notificationChannelHelper.getNotificationBuilder();
                Notification notification = builder.build();
                // A random id posts each alert separately instead of replacing the previous one;
                // an equal id would replace it.
                notificationChannelHelper.getManager().notify(new Random().nextInt(), notification);
            } else {

                Intent notificationIntent = new Intent(context, NotificationTargetActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 121, notificationIntent, 0);

                // This branch runs only below Oreo, so no channel is set on the builder.
                q_2.d_2 builder = new q_2.d_2(context)
                        .r(R.drawable.ic_new)
                        .k(context.getString(R.string.deleted_msg_found))
                        .j(context.getString(R.string.tap_to_check_delete_msg))
                        .q(true)
                        .e(true)
                        .i(contentIntent)
                        .u(new long[]{0, 100, 100, 100});

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(new Random().nextInt(), builder.b());
            }
        } catch (Exception e) {
            // Any failure is only logged, so callers never see an exception from here.
            e.printStackTrace();
        }
    }
}
