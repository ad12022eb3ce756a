/*
 * Starts one of the app's launcher activities under Robolectric with both storage permissions
 * granted. It then follows each activity that the current screen starts, until a screen starts
 * none, and prints the last screen's visible text and tab titles. launch chooses the entry by
 * manifest order, matching it against the launcher query, and builds each screen in turn. It hands
 * the final decor view to print, which walks the view tree depth first.
 */
package com.zaltelor.statusdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts one of the app's launcher activities as the launcher does
 * (storage permission granted), follows the screens it opens and prints the last one and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any activity is built, so screens that check them
        // find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // -Dlaunch=NAME starts the launcher entry of that class name, otherwise the first in the
        // manifest, as the launcher's icon for it does.
        String name = System.getProperty("launch");
        PackageManager packages = app.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // entries collects the class names that answer a MAIN/LAUNCHER intent in this package. The
        // loop below walks the manifest's activity list instead, so without -Dlaunch the first
        // launcher entry in declaration order wins, not the first in query order.
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : packages.queryIntentActivities(launcher, 0)) {
            entries.add(entry.activityInfo.name);
        }
        Intent intent = null;
        for (ActivityInfo activity : packages.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // intent == null keeps the first match. endsWith("." + name) matches the simple class
            // name: -Dlaunch=MainActivity matches com.zaltelor.statusdownloader.MainActivity but
            // not com.zaltelor.statusdownloader.XMainActivity.
            if (intent == null && entries.contains(activity.name) && (name == null || activity.name.endsWith("." + name))) {
                intent = new Intent(launcher).setClassName(app, activity.name);
            }
        }
        // No match, either from a wrong -Dlaunch name or from no launcher entries, fails with the
        // list of names that would have worked.
        if (intent == null) {
            throw new IllegalArgumentException("No launcher entry " + name + "; there are " + entries);
        }
        Activity screen = null;
        // The first intent has an explicit component, so the body runs at least once and screen is
        // never null afterwards. The loop stops when a screen starts nothing or starts an intent
        // with no component, which can't be turned into a class.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Opened " + type.getSimpleName());
            // Idling two seconds runs delayed posts, such as a timed hand-off to the next screen,
            // before the started activity is read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * Each level of nesting adds two spaces of indent. A view that is not VISIBLE is skipped
     * together with all its children.
     */
    private static void print(View view, String indent) {
        // The drawer is closed, so its NavigationView shows nothing.
        if (view.getVisibility() != View.VISIBLE || view instanceof NavigationView) {
            return;
        }
        // A TabLayout prints as one line, e.g. "Tabs: Images, Videos", and returns without
        // visiting its children, so the tab labels aren't printed a second time.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
            }
            System.out.println(indent + "Tabs: " + titles);
            return;
        }
        // TextViews with empty text are skipped. A view that is both a TextView and a ViewGroup
        // would still have its children walked below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
