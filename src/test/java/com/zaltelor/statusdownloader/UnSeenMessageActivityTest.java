/*
 * Robolectric tests of UnSeenMessageActivity, which shows one tab and chat list per chosen
 * messaging app. startWithAccess is public and static. It grants notification-listener access in
 * Secure settings, installs both WhatsApp packages, saves the chosen package list, and builds the
 * activity. The tests check the toast and restart panel when access is missing, and the tabs,
 * pages, progress bar and rebind request when it is present. setUp makes AsyncTask work run
 * inline, so loading completes during the looper idles.
 */
package com.zaltelor.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zaltelor.statusdownloader.whatsDelete.activity.SelectTheAppsTest;
import com.zaltelor.statusdownloader.whatsDelete.service.UnseenNotifyListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.ChatRepository;
import app.fragments.ChatListFragment;
import app.fragments.RestartServiceFragment;
import constants.WhatsAppPackages;

@RunWith(RobolectricTestRunner.class)
public class UnSeenMessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Notification access on, both apps installed and chosen with any more packages; the activity
     * after its posted setup.
     */
    public static UnSeenMessageActivity startWithAccess(String... more) {
        Application app = RuntimeEnvironment.getApplication();
        // The value uses the package/class form that enabled_notification_listeners holds for an
        // enabled listener, naming this app's UnseenNotifyListener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + UnseenNotifyListener.class.getName());
        // The labels given here are the ones the tests later expect as tab titles.
        SelectTheAppsTest.install(WhatsAppPackages.WHATSAPP_PACKAGE, "WhatsApp");
        SelectTheAppsTest.install(WhatsAppPackages.BUSINESS_PACKAGE, "WA Business");
        List<String> packages = new ArrayList<>(Arrays.asList(WhatsAppPackages.WHATSAPP_PACKAGE, WhatsAppPackages.BUSINESS_PACKAGE));
        // Extra packages go after the two installed ones, so their tabs come last.
        packages.addAll(Arrays.asList(more));
        new ChatRepository(app).savePackageNames(packages);
        UnSeenMessageActivity activity = Robolectric.buildActivity(UnSeenMessageActivity.class).setup().get();
        // Idling 100 ms runs the setup that the activity posts after it is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Before
    public void setUp() {
        // Runnable::run makes AsyncTask background work run at once on the calling thread, so
        // loading is done when a test reads the views.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void withoutAccessShowsToastAndRestartPanelWhoseButtonOpensListenerSettings() {
        // No access is granted here, so the activity must show the disabled toast and put a
        // RestartServiceFragment in restart_alertView.
        UnSeenMessageActivity activity = Robolectric.buildActivity(UnSeenMessageActivity.class).setup().get();
        assertEquals(app.getString(R.string.toast_nottification_disabled), ShadowToast.getTextOfLatestToast());
        Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.restart_alertView);
        assertTrue(panel instanceof RestartServiceFragment);

        panel.getView().findViewById(R.id.btn_restart).performClick();
        // The panel's restart button must open the notification-listener settings screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withAccessShowsATabAndChatListPerChosenApp() {
        UnSeenMessageActivity activity = startWithAccess();
        assertNull(ShadowToast.getLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.restart_alertView));
        // With access held, the activity must ask exactly once for the listener to be rebound.
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());

        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("WhatsApp", tabs.getTabAt(0).getText().toString());
        assertEquals("WA Business", tabs.getTabAt(1).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Selecting the second tab must move the pager to page 1. The idle then lets the pager
        // attach that page's fragment.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> pages = new ArrayList<>();
        // Each attached fragment is cast to ChatListFragment, and packName must follow the chosen
        // package order.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            pages.add(((ChatListFragment) page).packName);
        }
        assertEquals(Arrays.asList(WhatsAppPackages.WHATSAPP_PACKAGE, WhatsAppPackages.BUSINESS_PACKAGE), pages);
    }

    @Test
    public void anUninstalledAppKeepsATabNamedByItsPackage() {
        // An uninstalled package still gets a tab and a page, titled by its package name, and
        // loading still finishes.
        UnSeenMessageActivity activity = startWithAccess("com.example.gone");
        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("com.example.gone", tabs.getTabAt(2).getText().toString());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
    }
}
