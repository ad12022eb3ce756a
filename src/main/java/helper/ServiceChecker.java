/*
 * Asks ActivityManager for running services and reports whether any one matches both this app's
 * package and the full name of the given class.
 */
package helper;

import android.app.ActivityManager;
import android.content.Context;

/** Tells whether a service of this app is running. */
public class ServiceChecker {

    private final Context context;

    public ServiceChecker(Context context) {
        this.context = context;
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no cap on the count. From Android O this deprecated call returns
        // only the caller's own services, and that is enough for this check.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getPackageName().equals(context.getPackageName())
                    && service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }
}
