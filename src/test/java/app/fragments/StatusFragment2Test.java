/*
 * Drives the videos tab, tab 1 of HomeActivity, over a status folder set up with the StatusTabs
 * helpers. It checks that only mp4 files are listed, that a row opens RecentVideoStory with the
 * tapped position and the path list, and that the action mode shares through the file provider
 * authority and saves a copy recorded in DBHelper. The static StatusFragment2.actionMode holds the
 * running selection mode and is null when none is running.
 */
package app.fragments;

import static com.zaltelor.statusdownloader.Fragments.StatusTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.RecentVideoStory;
import com.zaltelor.statusdownloader.Utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import app.status.adapter.StatusVideoAdapter;

@RunWith(RobolectricTestRunner.class)
public class StatusFragment2Test {

    @Test
    public void videosTabListsMp4sOpensSharesSavesAndRefreshes() throws Exception {
        File dir = statuses(true);
        pickTree();
        HomeActivity home = startHome();
        StatusFragment2 videos = tab(home, 1, StatusFragment2.class);
        RecyclerView list = list(videos, R.id.recyler_category, 1);
        // The first adapter path is the folder's single video, and its row shows the play icon.
        String path = ((StatusVideoAdapter) list.getAdapter()).getPaths().get(0);
        assertTrue(path.endsWith("c.mp4"));
        assertEquals(View.VISIBLE, row(list, 0, R.id.image_play).getVisibility());

        // Activities started while the screen was set up are cleared first, so the next
        // started-for-result intent is the one from this click.
        shadowOf(home).clearNextStartedActivities();
        row(list, 0, 0).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecentVideoStory.class.getName(), viewer.intent.getComponent().getClassName());
        // The viewer receives the tapped index together with the whole list of video paths.
        assertEquals(0, viewer.intent.getIntExtra("VIDEO_POSITION", -1));
        assertEquals(path, viewer.intent.getStringArrayListExtra("VIDEO_POSITION_LIST").get(0));

        // A long click starts selection with the row selected. Sharing sends the selected files as
        // content URIs under the provider authority, not as file paths.
        row(list, 0, 0).performLongClick();
        StatusFragment2.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        idle(0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uris.get(0).getAuthority());

        // Download copies the selected video into the saved folder and records its source path as
        // saved in DBHelper.
        row(list, 0, 0).performLongClick();
        StatusFragment2.actionMode.getMenu().performIdentifierAction(R.id.menu_download, 0);
        idle(0);
        assertEquals(1, saved().list().length);
        assertTrue(new DBHelper(home).isSaved(path));

        // After a second video and an image are added and the list is pulled to refresh, exactly
        // two rows show, so the image stays out of this tab.
        write(new File(dir, "e.mp4"), "e");
        write(new File(dir, "f.jpg"), "f");
        pull(videos);
        list(videos, R.id.recyler_category, 2);
    }

    @Test
    public void withoutAccessMultipleDownloadWaitsAndARefreshLoadsOnceTheFolderIsPicked() throws Exception {
        // No tree has been picked yet, so multiple download must not start selection mode.
        statuses(true);
        HomeActivity home = startHome();
        StatusFragment2 videos = tab(home, 1, StatusFragment2.class);
        shadowOf(home).clickMenuItem(R.id.multiple_download);
        assertNull(StatusFragment2.actionMode);
        // Once the folder is picked, a pull to refresh alone loads the list and hides the
        // setpermission prompt.
        pickTree();
        pull(videos);
        list(videos, R.id.recyler_category, 1);
        assertEquals(View.GONE, videos.getView().findViewById(R.id.setpermission).getVisibility());
    }
}
