/*
 * Robolectric tests of the app's entry screens. They cover the splash delay and tabs, the storage
 * permission flow with its dialogs, the business-app switch and restart, the drawer items, ad
 * removal through billing callbacks, the remote-config update dialog and the rate dialog's
 * launch-count and date rules. Each test builds its own HomeActivity with startHome, which grants
 * storage first; tests that exercise the permission flow build it without the grant.
 */
package com.zaltelor.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;
import java.util.Collections;

import app.util.AppRater;
import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the property the update test sets, so later tests do not read its config file.
     */
    @After
    public void tearDown() {
        System.clearProperty("remoteconfig.file");
    }

    private HomeActivity startHome() {
        shadowOf(app).grantPermissions(STORAGE);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Registers only the package, with no launcher activity, which is enough for installed-app
     * checks.
     */
    private void install(String pack) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void splashOpensHomeAfterOneSecondWithTheFourTabs() {
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started before the one-second delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        String[] titles = {"IMAGES", "VIDEOS", "SAVED", "TOOLS"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
    }

    @Test
    public void deniedPermissionLeadsToSettingsAndIsCheckedOnReturn() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Without a grant, setup requests storage with code 8000, and the pager stays without an
        // adapter until access is given.
        assertEquals(8000, shadowOf(home).getLastRequestedPermission().requestCode);
        ViewPager2 pager = home.findViewById(R.id.viewPager);
        assertNull(pager.getAdapter());

        home.onRequestPermissionsResult(8000, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_denied_dialog_title), shadowOf(denied).getTitle());
        shadowOf(home).clearNextStartedActivities();
        // With no rationale flagged, a denial shows the denied dialog, whose positive button opens
        // the app's details settings.
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(STORAGE);
        // On resume the activity checks the permission again and now fills the pager.
        controller.pause().resume();
        assertNotNull(pager.getAdapter());
    }

    @Test
    public void rationaleOffersGrantOrClose() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (String permission : STORAGE) {
            // Flagging the rationale makes the same denial show the "Permission Required" dialog
            // instead.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        home.onRequestPermissionsResult(8000, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(rationale).getTitle());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void switchChoosesTheInstalledBusinessAppAndRestarts() {
        HomeActivity home = startHome();
        SwitchCompat business = home.findViewById(R.id.switchWb);
        // With the business app missing, checking the switch only shows a toast and the activity
        // stays open.
        business.setChecked(true);
        assertEquals("Business WhatsApp Not Installed", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Unchecking resets the switch so the next check fires again.
        business.setChecked(false);

        install("com.whatsapp.w4b");
        business.setChecked(true);
        assertEquals("1", PrefsHelper.getStatusValue(home, "key_status_saver"));
        assertTrue(home.isFinishing());
        // The restart intent is started 300 ms after the switch finishes the activity.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

        // The new instance stores the business package and a status path containing the business
        // folder name in URL-encoded form.
        Robolectric.buildActivity(HomeActivity.class, restart).setup();
        assertEquals("com.whatsapp.w4b", PrefsHelper.getStatusValue(home, "reshare_pack"));
        assertTrue(PrefsHelper.getStatusValue(home, "key_path").contains("WhatsApp%20Business"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        HomeActivity home = startHome();
        // Discards any activity started during setup so each click's intent is read on its own.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.drawer_settings).performClick();
        assertEquals(Preference.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.drawer_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.drawer_whatsdelete).performClick();
        assertEquals("com.zaltelor.statusdownloader.whatsDelete.activity.SelectTheApps",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Once the SETUP flag is set, the same drawer item opens UnSeenMessageActivity instead of
        // SelectTheApps.
        app.getSharedPreferences("SETUP", Context.MODE_PRIVATE).edit().putBoolean("setup", true).commit();
        home.findViewById(R.id.drawer_whatsdelete).performClick();
        assertEquals(UnSeenMessageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // No billing service here: the client is never ready, so remove ads buys nothing.
        home.findViewById(R.id.drawer_removeads).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // With activity checking on, starting an intent that nothing resolves throws, so the rate
        // item falls back to the play-store-not-found toast.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.drawer_rate).performClick();
        assertEquals(app.getString(R.string.toast_play_store_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acknowledgedPurchaseRemovesAdsAndIsRestoredAtStart() throws Exception {
        HomeActivity home = startHome();
        LinearLayout adContainer = home.findViewById(R.id.linear2);
        // One child in the ad container means an ad is shown before any purchase.
        assertEquals(1, adContainer.getChildCount());
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // The %s takes the acknowledged flag, giving one unacknowledged and one acknowledged
        // purchase JSON.
        String json = "{\"productId\":\"statussaveradds\",\"purchaseToken\":\"token\",\"purchaseState\":0,"
                + "\"acknowledged\":%s}";

        // Not yet acknowledged: the acknowledgement goes to the (unconnected) client, nothing is recorded.
        home.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(String.format(json, false), "")));
        assertEquals("", AppRater.getSavedString(home, "isPurchased"));
        assertEquals(1, adContainer.getChildCount());

        // Response code 1 with no purchases only shows the canceled toast.
        home.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null);
        assertEquals(app.getString(R.string.toast_canceled), ShadowToast.getTextOfLatestToast());

        // An acknowledged purchase with response 0 saves "true", empties the ad container and
        // hides the remove-ads menu item.
        home.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(String.format(json, true), "")));
        assertEquals("true", AppRater.getSavedString(home, "isPurchased"));
        assertEquals(0, adContainer.getChildCount());
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_removeadds).isVisible());

        // A fresh start reads the saved flag and again shows no ad and no remove-ads item.
        HomeActivity next = startHome();
        assertEquals(0, ((LinearLayout) next.findViewById(R.id.linear2)).getChildCount());
        assertFalse(((NavigationView) next.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_removeadds).isVisible());
    }

    @Test
    public void updateDialogShowsWhenRemoteConfigHasAnotherVersion() throws Exception {
        // The remoteconfig.file property points the app at this properties file, and app.onCreate
        // rereads it.
        File file = File.createTempFile("remote", ".properties");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("isUpdate=true\nversion=9.9\nupdate_url=market://details?id=x\n");
        }
        System.setProperty("remoteconfig.file", file.getPath());
        app.onCreate();
        ShadowLooper.idleMainLooper();
        startHome();
        // With version 9.9 the new-version dialog is shown on start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txt_new_version), shadowOf(dialog).getTitle());

        try (FileWriter writer = new FileWriter(file)) {
            writer.write("isUpdate=true\nversion=1.0\n");
        }
        app.onCreate();
        ShadowLooper.idleMainLooper();
        // Reset so the dialog from the first run cannot satisfy the null check.
        ShadowAlertDialog.reset();
        startHome();
        // With version 1.0 no update dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Returns the first shown appcompat AlertDialog that is still showing, or null, which keeps it
     * apart from platform AlertDialogs.
     */
    private static androidx.appcompat.app.AlertDialog rateDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
                return (androidx.appcompat.app.AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void rateDialogFromTheFifteenthStartTwoDaysAfterTheFirst() {
        android.content.SharedPreferences prefs = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // 86400000 ms is one day, so the first launch lies ten days back, beyond the two-day wait.
        long tenDaysAgo = System.currentTimeMillis() - 10 * 86400000L;
        // Starting at 13 launches, the next start is the 14th and shows nothing, and the one after
        // is the 15th and shows the dialog.
        prefs.edit().putLong("launch_count", 13).putLong("date_firstlaunch", tenDaysAgo).commit();
        startHome();
        assertNull(rateDialog());

        startHome();
        androidx.appcompat.app.AlertDialog rate = rateDialog();
        long later = System.currentTimeMillis();
        // The negative button moves date_firstlaunch to now, so the two-day wait starts over.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getLong("date_firstlaunch", 0) >= later);

        ShadowDialog.reset();
        startHome();
        assertNull(rateDialog());
        // Putting the date back ten days makes the dialog due again.
        prefs.edit().putLong("date_firstlaunch", tenDaysAgo).commit();
        startHome();
        rate = rateDialog();
        shadowOf(app).clearNextStartedActivities();
        // The positive button opens the app's market page and sets dontshowagain, after which no
        // start shows the dialog.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        ShadowDialog.reset();
        startHome();
        assertNull(rateDialog());
    }
}
