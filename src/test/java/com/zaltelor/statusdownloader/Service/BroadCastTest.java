/*
 * Robolectric tests of what the app does when BOOT_COMPLETED arrives. boot stores the two switch
 * settings and sets the SETUP flag, then sends the broadcast and idles the looper so the receiver
 * runs. startedService reads the single service that was started. The tests cover which service
 * starts for each combination of settings, and whether setup_init survives.
 */
package com.zaltelor.statusdownloader.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BroadCastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void boot(boolean showNotify, boolean autoSave) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_show_notify", showNotify).putBoolean("key_auto_save", autoSave).commit();
        // setup_init is set to true before every boot, so the no-setting test can show that the
        // receiver writes it back to false.
        app.getSharedPreferences("SETUP", 0).edit().putBoolean("setup_init", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
    }

    private String startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // A second queued start fails the test, so exactly one service may start per boot.
        assertNull(shadowOf(app).getNextStartedService());
        return started.getComponent().getClassName();
    }

    @Test
    public void bootStartsAutoSaveServiceWhenOnlyAutoSaveIsOn() {
        boot(false, true);
        assertEquals(AutoDownloadStatusService.class.getName(), startedService());
        assertTrue(app.getSharedPreferences("SETUP", 0).getBoolean("setup_init", false));
    }

    @Test
    public void notifySettingTakesPrecedenceOnBoot() {
        // With both switches on, only MediaListener starts.
        boot(true, true);
        assertEquals(MediaListener.class.getName(), startedService());
    }

    @Test
    public void bootWithNoSettingClearsSetupInit() {
        boot(false, false);
        // Reading with a default of true proves setup_init was stored as false, not merely left
        // absent.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(app.getSharedPreferences("SETUP", 0).getBoolean("setup_init", true));
    }
}
