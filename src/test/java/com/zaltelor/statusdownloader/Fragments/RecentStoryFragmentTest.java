/*
 * Drives the images tab, tab 0 of HomeActivity, through the StatusTabs helpers. It runs both with
 * a picked tree URI and with SDK_INT lowered below 30, and checks the access prompt, the listing
 * of a.jpg and b.jpg, the saved mark on rows, selection, sharing, saving, refresh and the app
 * buttons. The static RecentStoryFragment.actionMode holds the running selection mode and is null
 * outside it.
 */
package com.zaltelor.statusdownloader.Fragments;

import static com.zaltelor.statusdownloader.Fragments.StatusTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.Utils.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.fragments.StatusFragment2;
import app.status.adapter.StatusImageAdapter;
import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RecentStoryFragmentTest {

    @After
    public void restoreSdk() {
        // One test lowers SDK_INT through reflection, so it is set back to 35 after every test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * Paths are either file paths or tree document URIs. A document's last path segment still
     * holds slashes from its document id, so everything up to the last slash is dropped to leave
     * the file name.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (String path : ((StatusImageAdapter) list.getAdapter()).getPaths()) {
            names.add(Uri.parse(path).getLastPathSegment().replaceAll(".*/", ""));
        }
        // Sorting makes the comparison independent of the order in which the folder is listed.
        names.sort(null);
        return names;
    }

    @Test
    public void imagesOfTheTreeShowOnceTheFolderIsPicked() throws Exception {
        statuses(true);
        HomeActivity home = startHome();
        // Starting up with no tree picked opens the system tree picker for a result with request
        // code 789.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(789, picker.requestCode);

        RecentStoryFragment images = tab(home, 0, RecentStoryFragment.class);
        // Without access the tab shows txt_grp_msg and a dialog. The dialog's Allow button closes
        // it and opens the picker again.
        assertEquals(View.VISIBLE, images.getView().findViewById(R.id.txt_grp_msg).getVisibility());
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btnAllow).performClick();
        assertFalse(prompt.isShowing());
        picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(789, picker.requestCode);

        // Returning the tree as an OK result grants access. The tab, looked up again, then hides
        // its message and lists both images.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TREE));
        idle(200);
        images = tab(home, 0, RecentStoryFragment.class);
        assertEquals(View.GONE, images.getView().findViewById(R.id.txt_grp_msg).getVisibility());
        assertEquals(List.of("a.jpg", "b.jpg"), names(list(images, R.id.recyler_category, 2)));
    }

    @Test
    public void belowApi30TheRowSavesAndStaysDownloadedAfterARefresh() throws Exception {
        // With SDK_INT at 29, the images list without any tree being picked.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        File dir = statuses(false);
        HomeActivity home = startHome();
        SavedStoryFragments saved = tab(home, 2, SavedStoryFragments.class);
        // The saved tab starts empty, which is the baseline for the save below.
        list(saved, R.id.recyler_saved, 0);
        RecentStoryFragment images = tab(home, 0, RecentStoryFragment.class);
        RecyclerView list = list(images, R.id.recyler_category, 2);
        assertEquals(List.of("a.jpg", "b.jpg"), names(list));
        String path = ((StatusImageAdapter) list.getAdapter()).getPaths().get(0);

        // The download button saves the row at once: the path is recorded in DBHelper, the row
        // shows image_downloaded, and the saved tab gains one item.
        row(list, 0, R.id.button_download).performClick();
        assertTrue(new DBHelper(home).isSaved(path));
        assertEquals(View.VISIBLE, row(list, 0, R.id.image_downloaded).getVisibility());
        list(saved, R.id.recyler_saved, 1);

        // After a new image and a refresh the order may change, so the saved row is found again by
        // its path. It keeps its mark and hides the button, while the next row, (at + 1) % 3
        // wrapping within the three rows, still offers download.
        write(new File(dir, "d.jpg"), "d");
        pull(images);
        list = list(images, R.id.recyler_category, 3);
        int at = ((StatusImageAdapter) list.getAdapter()).getPaths().indexOf(path);
        assertEquals(View.VISIBLE, row(list, at, R.id.image_downloaded).getVisibility());
        assertEquals(View.GONE, row(list, at, R.id.button_download).getVisibility());
        assertEquals(View.VISIBLE, row(list, (at + 1) % 3, R.id.button_download).getVisibility());
    }

    @Test
    public void longPressSelectsThenSelectAllTogglesSharesAndSaves() throws Exception {
        statuses(true);
        pickTree();
        HomeActivity home = startHome();
        RecyclerView list = list(tab(home, 0, RecentStoryFragment.class), R.id.recyler_category, 2);
        // A long click on row 1 starts selection with one row. Select all then selects both, and a
        // second press clears the selection.
        row(list, 1, 0).performLongClick();
        assertEquals("1 selected", RecentStoryFragment.actionMode.getTitle().toString());
        RecentStoryFragment.actionMode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals("2 selected", RecentStoryFragment.actionMode.getTitle().toString());
        RecentStoryFragment.actionMode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals("0 selected", RecentStoryFragment.actionMode.getTitle().toString());

        // In selection mode a click selects row 0 again. Sharing ends the action mode and sends
        // the image as a content URI under the provider authority.
        row(list, 0, 0).performClick();
        shadowOf(home).clearNextStartedActivities();
        RecentStoryFragment.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        idle(0);
        assertNull(RecentStoryFragment.actionMode);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uris.get(0).getAuthority());

        // A long click starts selection again, the click adds row 1, and download copies both
        // images into the saved folder and records every path.
        row(list, 0, 0).performLongClick();
        row(list, 1, 0).performClick();
        RecentStoryFragment.actionMode.getMenu().performIdentifierAction(R.id.menu_download, 0);
        idle(0);
        assertEquals(2, saved().list().length);
        for (String path : ((StatusImageAdapter) list.getAdapter()).getPaths()) {
            assertTrue(new DBHelper(home).isSaved(path));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyTabOpensTheChosenApp() throws Exception {
        statuses(true);
        // With the business app installed and key_status_saver set to 1, every open-app action on
        // every tab must launch that package.
        install("com.whatsapp.w4b");
        PrefsHelper.putString(app(), "key_status_saver", "1");
        HomeActivity home = startHome();
        Class<?>[] tabs = {RecentStoryFragment.class, StatusFragment2.class, SavedStoryFragments.class};
        for (int i = 0; i < tabs.length; i++) {
            Fragment page = tab(home, i, (Class<Fragment>) tabs[i]);
            shadowOf(home).clearNextStartedActivities();
            // The toolbar item opens the app from any tab. Tabs that also have a whtsappbtn button
            // open it a second time, so two started intents are checked there and one elsewhere.
            shadowOf(home).clickMenuItem(R.id.whatsView);
            View button = page.getView().findViewById(R.id.whtsappbtn);
            if (button != null) {
                button.performClick();
            }
            for (int n = button != null ? 2 : 1; n > 0; n--) {
                // The tab class is the failure message, so a failure names the tab that broke.
                assertEquals(tabs[i] + "", "com.whatsapp.w4b",
                        shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
            }
        }
    }

    @Test
    public void withoutAccessMultipleDownloadWaitsAndARefreshLoadsOnceTheFolderIsPicked() throws Exception {
        statuses(true);
        HomeActivity home = startHome();
        RecentStoryFragment images = tab(home, 0, RecentStoryFragment.class);
        // Before a tree is picked, multiple download does nothing. Picking the tree later and
        // pulling to refresh is enough to load the images and hide the message.
        shadowOf(home).clickMenuItem(R.id.multiple_download);
        assertNull(RecentStoryFragment.actionMode);
        pickTree();
        pull(images);
        assertEquals(List.of("a.jpg", "b.jpg"), names(list(images, R.id.recyler_category, 2)));
        assertEquals(View.GONE, images.getView().findViewById(R.id.txt_grp_msg).getVisibility());
    }

    @Test
    public void aRefreshChangesTheShownListOnlyOnTheMainThread() throws Exception {
        File dir = statuses(true);
        pickTree();
        HomeActivity home = startHome();
        RecentStoryFragment images = tab(home, 0, RecentStoryFragment.class);
        RecyclerView list = list(images, R.id.recyler_category, 2);
        write(new File(dir, "d.jpg"), "d");
        pull(images);
        Thread.sleep(500); // the loader's thread lists the folder meanwhile, the main thread waits
        // While the main looper has not run, the adapter still shows two rows. The third row
        // appears only once list lets the main thread apply the reload.
        assertEquals(2, list.getAdapter().getItemCount());
        list(images, R.id.recyler_category, 3);
    }

    @Test
    public void aSaveEndingAfterTheScreenIsGoneKeepsItsCopy() throws Exception {
        statuses(true);
        pickTree();
        HomeActivity home = startHome();
        RecentStoryFragment images = tab(home, 0, RecentStoryFragment.class);
        // The save is started and the fragment removed before any looper task runs, and the copy
        // must still be written once the fragment is gone.
        row(list(images, R.id.recyler_category, 2), 0, 0).performLongClick();
        RecentStoryFragment.actionMode.getMenu().performIdentifierAction(R.id.menu_download, 0);
        home.getSupportFragmentManager().beginTransaction().remove(images).commitNow();
        idle(0);
        assertEquals(1, saved().list().length);
    }
}
