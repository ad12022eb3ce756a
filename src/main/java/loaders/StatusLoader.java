package loaders;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.status.adapter.StatusVideoAdapter;

import com.zaltelor.statusdownloader.loader.LoaderForRecentStory;

/**
 * The VIDEOS tab's loader: lists the ".mp4" statuses of the folder the same way
 * LoaderForRecentStory lists the images.
 */
public class StatusLoader extends LoaderForRecentStory {

    public StatusLoader(String path, LinearLayout con, SwipeRefreshLayout swipe, StatusVideoAdapter v, RecyclerView re, GridLayoutManager l, Activity a) {
        super(path, con, swipe, v, re, l, a, ".mp4");
    }

    public void load() {
        startLoading();
    }
}
