/*
 * Drives the home screen of MainActivity: a how-to header that shows and hides its content, and a
 * popup menu opened from menuMore. The menu's rows open the store page, start a share chooser,
 * toggle dark mode and show two text dialogs. Each test builds a fresh activity. openMenu clicks
 * the menu button, checks that a popup is showing and returns that popup's content view, on which
 * the rows are looked up.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.zaltelor.statusdownloader.MainActivity;
import com.zaltelor.statusdownloader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private View openMenu(MainActivity activity) {
        activity.findViewById(R.id.menuMore).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Fails at once if the click showed no popup, instead of failing later on a lookup in
        // stale content.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void headerTogglesHowToAndMenuRowsDoTheirWork() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(R.id.contentContainer);
        View header = activity.findViewById(R.id.how_to_parent);
        // Each click flips the content's visibility: the first click shows it and the second hides
        // it again.
        header.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        header.performClick();
        assertEquals(View.GONE, content.getVisibility());

        View menu = openMenu(activity);
        // The rate row and the update row both open this package's market URI and show the same
        // thank-you toast.
        String store = "market://details?id=" + app.getPackageName();
        for (int row : new int[]{R.id.rateUs, R.id.UpdateApp}) {
            menu.findViewById(row).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass of the loop
            // checks the intent from its own click.
            Intent rate = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals(store, rate.getDataString());
            assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        }

        // Sharing starts a chooser that wraps an intent whose text ends with this package's web
        // store link.
        menu.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @After
    public void dayMode() {
        // The night mode setting is static in AppCompatDelegate and outlives the test, so it is
        // set back to following the system after each test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Night mode recreates every AppCompat activity still known, those of earlier tests too, so
     * the looper is not idled here.
     */
    @Test
    public void darkModeSwitchSetsNightModeOnAndOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = openMenu(activity);
        // The switch starts unchecked. Clicking the whole dark_mode row, not only the switch,
        // turns night mode on.
        assertFalse(((SwitchCompat) menu.findViewById(R.id.dark_mode_sw)).isChecked());
        menu.findViewById(R.id.dark_mode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The menu is opened again to get a switch that reflects the night mode now set. Clicking
        // the switch itself turns night mode off.
        SwitchCompat nightSwitch = openMenu(activity).findViewById(R.id.dark_mode_sw);
        assertTrue(nightSwitch.isChecked());
        nightSwitch.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void disclaimerAndPrivacyShowTheirTexts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each entry holds the menu row id, the expected dialog title and the expected dialog
        // message.
        int[][] rows = {{R.id.disclaimer, R.string.disclaimer, R.string.disclaimer_text},
                {R.id.privacy, R.string.privacy_policy, R.string.privacy_policy_text}};
        for (int[] row : rows) {
            // The menu is opened again for every row rather than reusing one popup.
            openMenu(activity).findViewById(row[0]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(row[1]), shadowOf(dialog).getTitle());
            assertEquals(app.getString(row[2]), shadowOf(dialog).getMessage());
        }
    }

    @Test
    public void rateWithoutStoreShowsToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkActivities(true) makes startActivity throw when no activity can handle the intent,
        // as happens without a store app, so the rate row falls back to its toast.
        shadowOf(app).checkActivities(true);
        openMenu(activity).findViewById(R.id.rateUs).performClick();
        assertEquals("Play Store not found", ShadowToast.getTextOfLatestToast());
    }
}
