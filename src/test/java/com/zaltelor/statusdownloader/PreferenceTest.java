/*
 * Robolectric tests of the Preference settings activity: the two mutually exclusive service
 * switches, the feedback and share rows, and the up button. start builds the activity and idles
 * the looper so its framework PreferenceFragment is attached, and fragment fetches it. running
 * fakes the ActivityManager's list of running services that the switch handling consults, and
 * click presses a row through the ListView the way a tap does. Service starts and stops are read
 * back from the shadow application's queues.
 */
package com.zaltelor.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltelor.statusdownloader.Service.AutoDownloadStatusService;
import com.zaltelor.statusdownloader.Service.MediaListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Preference start() {
        Preference activity = Robolectric.buildActivity(Preference.class).setup().get();
        // The idle lets posted work such as the fragment transaction finish before a test looks up
        // the fragment.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private PreferenceFragment fragment(Preference activity) {
        // The fragment is an android.app PreferenceFragment placed at android.R.id.content, so it
        // is found through getFragmentManager, not a support manager.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Marks the given services of this app as running, as ActivityManager reports them. */
    private void running(Class<?>... services) {
        // A new list is built on every call, so after running(MediaListener.class) only
        // MediaListener is reported as running.
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Clicks a row of the settings list as the list delivers it. */
    private static void click(PreferenceFragment fragment, String key) {
        // The row is clicked through performItemClick with the adapter's own view, so the
        // fragment's click handling runs exactly as on a tap. An unknown key fails the test
        // instead of doing nothing.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void switchesExcludeEachOtherAndStartOrStopTheServices() {
        PreferenceFragment fragment = fragment(start());
        SwitchPreference notify = (SwitchPreference) fragment.findPreference("key_show_notify");
        SwitchPreference autoSave = (SwitchPreference) fragment.findPreference("key_auto_save");
        // sdk 35 is above Q: both are shown disabled
        assertFalse(notify.isEnabled());
        // The summary text is checked word for word, so changing the string resource breaks this
        // assertion.
        assertFalse(autoSave.isEnabled());
        assertEquals("This feature not Enable On 11+.", autoSave.getSummary());

        // enabled as on API 29 and below, so a click toggles them
        notify.setEnabled(true);
        autoSave.setEnabled(true);
        autoSave.setChecked(true);
        // Starting state: auto save checked and its service reported running. Clicking notify must
        // check notify, uncheck auto save, stop AutoDownloadStatusService and start MediaListener.
        running(AutoDownloadStatusService.class);
        click(fragment, "key_show_notify");
        assertTrue(notify.isChecked());
        assertFalse(autoSave.isChecked());
        assertEquals(AutoDownloadStatusService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MediaListener.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The reverse: with MediaListener reported running, clicking auto save must uncheck
        // notify, stop MediaListener and start AutoDownloadStatusService.
        running(MediaListener.class);
        click(fragment, "key_auto_save");
        assertFalse(notify.isChecked());
        assertEquals(MediaListener.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AutoDownloadStatusService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void servicesAlreadyInTheWantedStateAreNotStartedOrStoppedAgain() {
        PreferenceFragment fragment = fragment(start());
        fragment.findPreference("key_show_notify").setEnabled(true);
        // MediaListener is already running and AutoDownloadStatusService is not, so turning notify
        // on must start nothing and stop nothing.
        running(MediaListener.class);
        click(fragment, "key_show_notify");
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void feedbackOpensMailChooserWithDeviceBlock() {
        Preference activity = start();
        // The row key lives in a string resource, so it is read with getString rather than written
        // out.
        click(fragment(activity), app.getString(R.string.key_send_feedback));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT. The body must carry both the app
        // version line and a device model line.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("App Version: 1.0") && text.contains("Device Model: "));
    }

    @Test
    public void shareOpensShareChooser() {
        Preference activity = start();
        click(fragment(activity), app.getString(R.string.key_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with "id=" followed by this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void upGoesBack() {
        Preference activity = start();
        // Clicking the home item goes through the activity's menu handling; the test expects that
        // to finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
