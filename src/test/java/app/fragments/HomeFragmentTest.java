package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;

import com.zaltelor.statusdownloader.MainActivity;
import com.zaltelor.statusdownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private View openMenu(MainActivity activity) {
        activity.findViewById(R.id.menuMore).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void headerTogglesHowToAndMenuRowsDoTheirWork() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(R.id.contentContainer);
        View header = activity.findViewById(R.id.how_to_parent);
        header.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        header.performClick();
        assertEquals(View.GONE, content.getVisibility());

        View menu = openMenu(activity);
        menu.findViewById(R.id.dark_mode).performClick();
        assertTrue(((SwitchCompat) menu.findViewById(R.id.dark_mode_sw)).isChecked());

        String store = "market://details?id=" + app.getPackageName();
        for (int row : new int[]{R.id.rateUs, R.id.UpdateApp}) {
            menu.findViewById(row).performClick();
            Intent rate = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals(store, rate.getDataString());
            assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        }

        menu.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void rateWithoutStoreShowsToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).checkActivities(true);
        openMenu(activity).findViewById(R.id.rateUs).performClick();
        assertEquals("Play Store not found", ShadowToast.getTextOfLatestToast());
    }
}
