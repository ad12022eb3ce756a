/*
 * The subclass constructors pass a channel id, two string resources and a target activity.
 * Construction registers the channel at once. getNotificationBuilder then returns a builder whose
 * alert opens the target, and the caller finishes it and posts it through getNotificationManager.
 * The title string also serves as the channel's user-visible name.
 */
package notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.zaltelor.statusdownloader.R;

/**
 * Android O and later: one notification channel and a builder for its alert, which opens the
 * given screen. StatusNotifier, AutoSaveNotifier and NotificationChannelHelper are its three uses.
 */
@TargetApi(Build.VERSION_CODES.O)
public class ChannelNotifier extends ContextWrapper {
    private final String channelId;
    private final int titleRes;
    private final int textRes;
    private final Class<?> target;
    private NotificationManager manager;

    public ChannelNotifier(Context base, String channelId, int titleRes, int textRes, Class<?> target) {
        super(base);
        this.channelId = channelId;
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.target = target;
        NotificationChannel channel = new NotificationChannel(channelId, getString(titleRes),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel that already exists only updates its name, so registering again on
        // every construction does no harm.
        getNotificationManager().createNotificationChannel(channel);
    }

    public NotificationManager getNotificationManager() {
        // The manager is fetched on first use and cached, and the constructor makes that first
        // call.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public Notification.Builder getNotificationBuilder() {
        // All three subclasses use request code 121. PendingIntent matching also compares the
        // intent's target component, so the different targets get separate intents.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 121, new Intent(this, target), 0);
        // The alert uses the app's channel id, so it appears under this notifier's channel, and
        // auto-cancel removes it once tapped.
        return new Notification.Builder(getApplicationContext(), channelId)
                .setContentTitle(getString(titleRes))
                .setContentText(getString(textRes))
                .setSmallIcon(R.drawable.ic_new)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
    }
}
