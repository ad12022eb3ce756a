package com.zaltelor.statusdownloader.Fragments;

import static com.zaltelor.statusdownloader.Fragments.StatusTabs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentStoryFragmentTest {

    @Test
    public void explore() throws Exception {
        statuses(true);
        pickTree();
        HomeActivity home = startHome();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("FRAGS " + home.getSupportFragmentManager().getFragments());
        RecentStoryFragment images = tab(home, 0, RecentStoryFragment.class);
        System.out.println("IMAGES " + images + " grp " + images.getView().findViewById(R.id.txt_grp_msg).getVisibility());
        RecyclerView l0 = images.getView().findViewById(R.id.recyler_category);
        System.out.println("ADAPTER " + l0.getAdapter());
        System.out.println("KEYPATH " + app.util.PrefsHelper.getStatusValue(APP, "key_path"));
        System.out.println("FILES " + java.util.Arrays.toString(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/.Statuses").list()));
        try { APP.getContentResolver().query(android.provider.DocumentsContract.buildDocumentUriUsingTree(TREE, android.provider.DocumentsContract.getTreeDocumentId(TREE)), null, null, null, null); } catch (Exception e) { e.printStackTrace(System.out); }
        System.out.println("CANREAD " + androidx.documentfile.provider.DocumentFile.fromTreeUri(APP, TREE).canRead());
        for (androidx.documentfile.provider.DocumentFile f : androidx.documentfile.provider.DocumentFile.fromTreeUri(APP, TREE).listFiles()) System.out.println("DF " + f.getUri());
        RecyclerView list = list(images, R.id.recyler_category, 2);
        System.out.println("MEDIA " + java.util.Arrays.toString(APP.getExternalMediaDirs()));
        row(list, 0).performLongClick();
        System.out.println("AM " + RecentStoryFragment.actionMode);
        RecentStoryFragment.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(home).getNextStartedActivity();
        System.out.println("SHARE " + share + " " + share.getExtras());
    }
}
