/*
 * Gives ChannelNotifier the new_status channel, its title and message strings, and HomeActivity as
 * the screen opened on tap.
 */
package notifications;

import android.content.Context;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;

/** The "new status" notification of MediaListener. */
public class StatusNotifier extends ChannelNotifier {
    public StatusNotifier(Context base) {
        super(base, "new_status", R.string.noti_new_status, R.string.noti_new_status_msg, HomeActivity.class);
    }
}
