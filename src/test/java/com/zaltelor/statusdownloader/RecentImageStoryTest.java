/*
 * Robolectric tests of the two status viewers, opened the way a row click in the home screen's
 * lists opens them. The first test steps an image viewer forward and back, then saves the shown
 * status. It checks the copied bytes, the database record, and the saved badge once the list
 * reloads. The second test opens a saved video, checks the play path and share authority, deletes
 * the video, and checks that the saved list empties.
 */
package com.zaltelor.statusdownloader;

import static com.zaltelor.statusdownloader.Fragments.StatusTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.Fragments.RecentStoryFragment;
import com.zaltelor.statusdownloader.Fragments.SavedStoryFragments;
import com.zaltelor.statusdownloader.Utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.status.adapter.StatusImageAdapter;

@RunWith(RobolectricTestRunner.class)
public class RecentImageStoryTest {

    /**
     * The share button starts a chooser whose inner intent carries the stream URI. The tests use
     * that URI to tell which status the viewer is currently showing.
     */
    private static Uri shared(Activity viewer) {
        viewer.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void imageViewerMovesAndSavesTheShownStatusAndTheListShowsItSaved() throws Exception {
        File dir = statuses(true);
        pickTree();
        HomeActivity home = startHome();
        RecentStoryFragment images = tab(home, 0, RecentStoryFragment.class);
        RecyclerView list = list(images, R.id.recyler_category, 2);
        List<String> paths = ((StatusImageAdapter) list.getAdapter()).getPaths();
        // Clearing earlier starts first means the next started activity is exactly the one the row
        // click opened.
        shadowOf(home).clearNextStartedActivities();
        row(list, 0, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        RecentImageStory viewer = Robolectric.buildActivity(RecentImageStory.class, open).setup().get();

        assertEquals(Uri.parse(paths.get(0)), shared(viewer));
        // The list holds two statuses, and the test expects two presses of next to still show the
        // second. Previous then next must also land on the second again.
        viewer.findViewById(R.id.btn_next).performClick();
        viewer.findViewById(R.id.btn_next).performClick();
        assertEquals(Uri.parse(paths.get(1)), shared(viewer));
        viewer.findViewById(R.id.btn_previous).performClick();
        viewer.findViewById(R.id.btn_next).performClick();
        String shown = paths.get(1);
        viewer.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
        // Only one file is expected in the saved folder, so element 0 is the copy just made.
        File copy = saved().listFiles()[0];
        // getLastPathSegment decodes the segment, so it can still contain slashes. replaceAll
        // keeps only what follows the last one, e.g. "x/y/b.jpg" becomes "b.jpg", which names the
        // source file in dir.
        assertEquals(new String(Files.readAllBytes(new File(dir, Uri.parse(shown).getLastPathSegment()
                .replaceAll(".*/", "")).toPath())), new String(Files.readAllBytes(copy.toPath())));
        // The saved record is keyed by the shown status's URI string, the same value the list
        // later checks.
        assertTrue(new DBHelper(home).isSaved(shown));

        // A third status is added before the result arrives, so the reloaded list must show three
        // rows. The badge row is then found by path, because the new file may shift positions.
        write(new File(dir, "d.jpg"), "d");
        // Delivering RESULT_OK to home stands for the viewer returning, and the home screen must
        // reload its list in response.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, null);
        list = list(images, R.id.recyler_category, 3);
        int at = ((StatusImageAdapter) list.getAdapter()).getPaths().indexOf(shown);
        assertEquals(View.VISIBLE, row(list, at, R.id.image_downloaded).getVisibility());
    }

    @Test
    public void savedVideoViewerPlaysSharesAndDeletes() throws Exception {
        statuses(true);
        // The saved video and its record, which maps "/status/y.mp4" to the file's path, are
        // created before home starts, so the saved tab lists exactly one row.
        File video = write(new File(saved(), "y.mp4"), "y");
        new DBHelper(app()).insertRecord("/status/y.mp4", video.getPath());
        HomeActivity home = startHome();
        SavedStoryFragments savedTab = tab(home, 2, SavedStoryFragments.class);
        RecyclerView list = list(savedTab, R.id.recyler_saved, 1);
        shadowOf(home).clearNextStartedActivities();
        row(list, 0, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        RecentVideoStory viewer = Robolectric.buildActivity(RecentVideoStory.class, open).setup().get();

        assertEquals(video.getPath(), shadowOf((VideoView) viewer.findViewById(R.id.story_video)).getVideoPath());
        // The share URI must carry the authority constant used by the status tabs rather than a
        // file path.
        assertEquals(AUTHORITY, shared(viewer).getAuthority());
        Button delete = viewer.findViewById(R.id.btn_save);
        // For a saved item the save button reads Delete. Clicking it must remove both the file and
        // its record, and return RESULT_OK.
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        assertFalse(video.exists());
        assertFalse(new DBHelper(app()).isSaved("/status/y.mp4"));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        shadowOf(home).receiveResult(open, Activity.RESULT_OK, null);
        // After the result arrives, the saved list must reload to zero rows.
        list(savedTab, R.id.recyler_saved, 0);
    }
}
