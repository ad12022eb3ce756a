/*
 * Static helpers that build a fake device for the status tab tests and then drive HomeActivity.
 * statuses() resets shared static state, installs WhatsApp, mounts primary storage with the
 * documents provider and fills a status folder. startHome() grants storage and launches the
 * activity, tab() shows a pager page and returns its fragment, list() waits for the fragment's
 * loader and lays the rows out, and row() reads one laid-out row. Tests call them in that order,
 * because row() needs the layout list() performs.
 */
package com.zaltelor.statusdownloader.Fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.externalstorage.ExternalStorageProvider;
import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.fragments.StatusFragment2;

/** Shared setup of the status tab tests: the device's storage and apps, and HomeActivity. */
public final class StatusTabs {
    /**
     * Tree URI of the status folder as the documents provider names it; pickTree grants the
     * persisted read on exactly this URI.
     */
    public static final Uri TREE = Uri.parse("content://com.android.externalstorage.documents/tree/"
            + "primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses");
    /**
     * FileProvider authority that the URIs in share intents are expected to carry.
     */
    public static final String AUTHORITY = "com.zaltelor.statusdownloader.provider";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Where saved statuses go. */
    public static File saved() {
        // It lies under the same external storage root that statuses() sets up.
        return new File(Environment.getExternalStorageDirectory(), "Download/Status Downloader");
    }

    private StatusTabs() {
    }

    /**
     * WhatsApp installed, primary storage with the documents provider, and a status folder (API 30+:
     * under Android/media, else the old path) holding a.jpg, b.jpg and c.mp4.
     */
    public static File statuses(boolean api30) throws Exception {
        // The three fragments keep their action mode in static fields, so it is cleared to stop
        // selection state from an earlier test leaking in.
        RecentStoryFragment.actionMode = StatusFragment2.actionMode = SavedStoryFragments.actionMode = null;
        // Any AsyncTask body then runs directly on the thread that executes it instead of on a
        // background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.whatsapp");
        // Registers a mounted, emulated primary volume rooted at the external storage directory,
        // so the documents provider set up next has a primary root to resolve tree URIs against.
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
        // FileProvider keeps the roots of earlier tests' storage folders
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // One storage root, as on a phone: public directories and the app's media dir live in it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The flag picks between the Android/media location and the older top-level WhatsApp
        // folder.
        File dir = new File(Environment.getExternalStorageDirectory(),
                api30 ? "Android/media/com.whatsapp/WhatsApp/Media/.Statuses" : "WhatsApp/Media/.Statuses");
        // Each file's content is its own name, for example a.jpg holds the bytes of "a.jpg".
        for (String name : new String[]{"a.jpg", "b.jpg", "c.mp4"}) {
            write(new File(dir, name), name);
        }
        return dir;
    }

    /**
     * Creates missing parent folders, then writes the text in the platform default charset,
     * replacing any existing file.
     */
    public static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    /** What the user does in the tree picker: the status folder gets a persisted read grant. */
    public static void pickTree() {
        app().getContentResolver().takePersistableUriPermission(TREE, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Makes an app of the package with a launcher activity. */
    public static void install(String pack) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The MAIN/LAUNCHER filter lets launch-intent lookups for the package resolve to this
        // activity.
        ComponentName main = new ComponentName(pack, pack + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public static HomeActivity startHome() {
        // Granting before setup keeps HomeActivity from requesting permissions, which would leave
        // the pager without an adapter.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Shows the tab and returns its (newest) fragment. */
    public static <T extends Fragment> T tab(HomeActivity home, int position, Class<T> type) {
        ((ViewPager2) home.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        // Lets ViewPager2 create and attach the page's fragment before the fragment manager is
        // searched.
        ShadowLooper.idleMainLooper();
        T found = null;
        // Keeps the last matching fragment that has a view, so a newer instance wins over an older
        // one; returns null if none matches.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /** The fragment's list, laid out, once its loader has filled it with count items. */
    public static RecyclerView list(Fragment fragment, int id, int count) {
        RecyclerView list = fragment.getView().findViewById(id);
        // Fails the test if the adapter does not reach exactly count items within the wait.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        sleep(100); // the loader hands its list over right after filling it
        ShadowLooper.idleMainLooper();
        // Measuring and laying out at a fixed 1080 by 1920 makes RecyclerView bind view holders,
        // which row() depends on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static View row(RecyclerView list, int position, int id) {
        // An id of 0 returns the whole item view; the view holder is null, and this throws, if the
        // position was not laid out.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    /** Pulls to refresh. */
    public static void pull(Fragment fragment) {
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swifeRefresh);
        // Calls the listener stored in the layout's private field directly, with no touch gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    public static void idle(long millis) {
        // Runs main-looper tasks due within the given time; 0 runs only those due now.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static void waitUntil(BooleanSupplier condition) {
        // Polls at most 300 times, idling the main looper and sleeping 10 ms each round, so it
        // gives up after about three seconds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
        // The final check turns a timeout into a test failure.
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown as an AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
