/*
 * Checks that opening HomeActivity starts and stops background services according to the saved
 * settings. With key_show_notify true, MediaListener must be started; with key_auto_save false and
 * AutoDownloadStatusService reported as running, that service must be stopped and nothing else
 * started.
 */
package com.zaltelor.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;

import com.zaltelor.statusdownloader.Service.AutoDownloadStatusService;
import com.zaltelor.statusdownloader.Service.MediaListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityServicesTest {

    @Test
    public void openingHomeStartsAndStopsServicesFromTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_show_notify", true).putBoolean("key_auto_save", false).commit();
        // The fake running-services list is what lets the activity see AutoDownloadStatusService
        // as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AutoDownloadStatusService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        Robolectric.buildActivity(HomeActivity.class).setup();

        assertEquals(MediaListener.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only one service is started, so the auto-download service is not restarted.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AutoDownloadStatusService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
