/*
 * Gives ChannelNotifier the deleted_message channel, its title and text strings, and
 * UnSeenMessageActivity as the screen opened on tap. The parent constructor registers the channel.
 */
package app.notifications;

import android.app.NotificationManager;
import android.content.Context;

import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.UnSeenMessageActivity;

import notifications.ChannelNotifier;

/** The "deleted message found" notification of NotificationHelper. */
public class NotificationChannelHelper extends ChannelNotifier {
    public NotificationChannelHelper(Context base) {
        super(base, "deleted_message", R.string.deleted_msg_found, R.string.tap_to_check_delete_msg,
                UnSeenMessageActivity.class);
    }

    /**
     * Returns the same cached manager as getNotificationManager.
     */
    public NotificationManager getManager() {
        return getNotificationManager();
    }
}
