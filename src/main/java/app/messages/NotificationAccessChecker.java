/*
 * Reports whether this app's package name appears in the secure setting that lists enabled
 * notification listeners.
 */
package app.messages;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class NotificationAccessChecker {
    private Context context;


    public NotificationAccessChecker(Activity activity) {
        this.context = activity;
    }


    public boolean isListenerEnabled() {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            // A plain substring match on the package name; an empty or missing setting counts as
            // not enabled.
            return flat.contains(pkgName);
        }
        return false;
    }
}
