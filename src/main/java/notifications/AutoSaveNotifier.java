/*
 * Gives ChannelNotifier the auto_saved channel, its title and message strings, and HomeActivity as
 * the screen opened on tap.
 */
package notifications;

import android.content.Context;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;

/** The "auto saved" notification of AutoDownloadStatusService. */
public class AutoSaveNotifier extends ChannelNotifier {
    public AutoSaveNotifier(Context base) {
        super(base, "auto_saved", R.string.txt_auto_saved, R.string.noti_autosave_msg, HomeActivity.class);
    }
}
