/*
 * Robolectric tests of the app's entry screens and the main screen's navigation. They cover the
 * launcher entries and the activities they open, the two-way link between bottom navigation and
 * the pager, the status tabs, and the fragment-to-fragment navigation on the download page. Each
 * test builds a fresh MainActivity through startMain. It idles the main looper after every click,
 * so posted page and fragment changes land before the assertions read them.
 */
package com.zaltelor.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so
     * findViewById works right away.
     */
    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launcherListStartsTheMainAndDirectMessageScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> started = new ArrayList<>();
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            Intent start = new Intent(launcher).setClassName(app, entry.activityInfo.name);
            Activity screen = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), start).setup().get();
            // loadLabel gives the activity's own label when it has one, which is how three entries
            // can show three different names.
            started.add(entry.loadLabel(app.getPackageManager()) + ": " + screen.getClass().getSimpleName());
        }
        Collections.sort(started);
        assertEquals(Arrays.asList("Direct Message: DirectMessageActivity", "Status Downloader: SplashActivity",
                "Status Saver: MainActivity"), started);
    }

    @Test
    public void bottomNavigationAndPagesMoveTogether() {
        MainActivity activity = startMain();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        BottomNavigationView nav = activity.findViewById(R.id.bottomNav);

        // btStatus must select page 2 and btHome page 0. Then moving the pager to page 1 must
        // select btDownload, proving the link runs in both directions.
        activity.findViewById(R.id.btStatus).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());

        activity.findViewById(R.id.btHome).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());

        // Passing false skips the smooth-scroll animation, so the page change happens at once.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.btDownload, nav.getSelectedItemId());
    }

    @Test
    public void statusPageShowsTheStatusTabs() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.btStatus).performClick();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The titles are compared in order, so reordering the tabs fails this test just as
        // renaming one does.
        String[] titles = {"Images", "Videos", "Saved", "Tools"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void firstAndSecondFragmentNavigateToEachOther() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.btDownload).performClick();
        ShadowLooper.idleMainLooper();

        // Clicking button_first must replace the first fragment, so its button is no longer found.
        // The second fragment's button must bring it back.
        activity.findViewById(R.id.button_first).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.button_first));

        activity.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.button));
        assertNotNull(activity.findViewById(R.id.button_first));
    }
}
