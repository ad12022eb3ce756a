/*
 * Exercises the saved tab end to end under Robolectric. Three files are written into the saved
 * folder with staggered timestamps and recorded in DBHelper, then HomeActivity is opened on tab 2.
 * The test checks the list's order, the play badge, the viewer intents, selection, sharing and
 * deletion. StatusTabs.statuses must run before startHome so storage and the documents provider
 * exist, and list() must lay the rows out before row() can find their view holders.
 */
package com.zaltelor.statusdownloader.Fragments;

import static com.zaltelor.statusdownloader.Fragments.StatusTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.RecentImageStory;
import com.zaltelor.statusdownloader.RecentVideoStory;
import com.zaltelor.statusdownloader.Utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.status.adapter.SavedStoryAdapter;

@RunWith(RobolectricTestRunner.class)
public class SavedStoryFragmentsTest {

    @Test
    public void savedTabOpensSharesAndDeletesWhatWasSaved() throws Exception {
        statuses(true);
        DBHelper db = new DBHelper(app());
        long time = System.currentTimeMillis();
        // Each pass subtracts a minute before stamping, so x.jpg is one minute old, y.mp4 two and
        // z.jpg three; the list is expected newest first, giving x, y, z at positions 0, 1, 2.
        for (String name : new String[]{"x.jpg", "y.mp4", "z.jpg"}) {
            File file = write(new File(saved(), name), name);
            file.setLastModified(time -= 60000);
            // The record keys the saved copy by its status path, and isSaved is later queried with
            // that same path.
            db.insertRecord("/status/" + name, file.getPath());
        }
        HomeActivity home = startHome();
        SavedStoryFragments fragment = tab(home, 2, SavedStoryFragments.class);
        RecyclerView list = list(fragment, R.id.recyler_saved, 3);
        List<String> paths = ((SavedStoryAdapter) list.getAdapter()).getPaths();
        assertTrue(paths.get(2).endsWith("z.jpg"));
        // Row 1 is the video y.mp4, so its play icon must be visible.
        assertEquals(View.VISIBLE, row(list, 1, R.id.image_play).getVisibility());

        // Drops activities started during setup so the next read returns the click's intent.
        shadowOf(home).clearNextStartedActivities();
        row(list, 2, 0).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecentImageStory.class.getName(), viewer.intent.getComponent().getClassName());
        // Index 1 pointing at z.jpg shows the image viewer gets only the images, x.jpg then z.jpg,
        // with the video left out.
        assertEquals(1, viewer.intent.getIntExtra("IMAGE_POSITION", -1));
        assertEquals(paths.get(2), viewer.intent.getStringArrayListExtra("IMAGE_POSITION_LIST").get(1));
        assertTrue(viewer.intent.getBooleanExtra("isSaved", false));
        row(list, 1, 0).performClick();
        viewer = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecentVideoStory.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(List.of(paths.get(1)), viewer.intent.getStringArrayListExtra("VIDEO_POSITION_LIST"));

        row(list, 0, 0).performLongClick();
        // Select all toggles: the first call selects all three rows and the second clears them, as
        // the titles show.
        SavedStoryFragments.actionMode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals("3 selected", SavedStoryFragments.actionMode.getTitle().toString());
        SavedStoryFragments.actionMode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals("0 selected", SavedStoryFragments.actionMode.getTitle().toString());
        // With the action mode open, a plain click selects row 0 and does not open a viewer.
        row(list, 0, 0).performClick();
        SavedStoryFragments.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        // Runs the main-looper tasks due now so the share intent has been started before it is
        // read.
        idle(0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Shared files must be exposed through the app's FileProvider, not as raw file paths.
        assertEquals(AUTHORITY, uris.get(0).getAuthority());

        String gone = paths.get(0);
        // The long click selects row 0 (x.jpg) for the delete that follows.
        row(list, 0, 0).performLongClick();
        SavedStoryFragments.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        idle(0);
        assertFalse(new File(gone).exists());
        // Deleting removes the database record as well as the file, and leaves other records
        // alone.
        assertFalse(db.isSaved("/status/x.jpg"));
        assertTrue(db.isSaved("/status/y.mp4"));
        // Fails unless the list reloads to two rows within the wait.
        list(fragment, R.id.recyler_saved, 2);
    }
}
