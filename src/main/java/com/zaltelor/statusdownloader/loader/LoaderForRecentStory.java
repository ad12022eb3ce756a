/*
 * Lists status files from a folder on a background thread, then hands their paths to a list
 * adapter on the UI thread. On API 30 and above, folderPath is parsed as a tree document URI and
 * each child's URI string is filtered. Below that, folderPath is appended to the external storage
 * root, and the files are sorted by modification time and filtered by name suffix. run builds a
 * local list, clears the adapter, adds each path, and then refreshView attaches the adapter, stops
 * the refresh spinner and updates the empty view.
 */
package com.zaltelor.statusdownloader.loader;

import app.status.adapter.StatusImageAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("StaticFieldLeak")
public class LoaderForRecentStory implements Runnable {

    /** What the loader needs from the image and the video list adapters. */
    public interface StatusList {
        void addPath(String path);

        void clearPaths();

        void reversePaths();

        void updateEmptyView(View view);
    }

    private String folderPath;
    private LinearLayout container;
    private SwipeRefreshLayout swipeRefresh;
    private StatusList adapter;
    private String extension;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Context context;
    private Activity activity;

    /**
     * The StatusImageAdapter passed here fills the StatusList slot, and the extension defaults to
     * ".jpg".
     */
    public LoaderForRecentStory(String path, LinearLayout con, SwipeRefreshLayout swipe, StatusImageAdapter v, RecyclerView re, GridLayoutManager l, Activity a) {
        this(path, con, swipe, v, re, l, a, ".jpg");
    }

    /** Lists the files whose names end with the given extension, such as ".mp4". */
    protected LoaderForRecentStory(String path, LinearLayout con, SwipeRefreshLayout swipe, StatusList v, RecyclerView re, GridLayoutManager l, Activity a, String ext) {
        extension = ext;
        folderPath = path;
        adapter = v;
        recyclerView = re;
        container = con;
        swipeRefresh = swipe;
        layoutManager = l;
        activity = a;
        context = a;
    }

    // Newest file first
    private static int compareByModified(File o1, File o2) {
        // For example, with times 100 and 200, compare(100-file, 200-file) returns
        // Long.compare(200, 100) = 1, so the file modified at 100 sorts after the one at 200.
        return Long.compare(o2.lastModified(), o1.lastModified());
    }

    private void refreshView() {
        adapter.reversePaths();
        // The cast requires the StatusList implementation to also be a RecyclerView.Adapter, or
        // this throws ClassCastException.
        recyclerView.setAdapter((RecyclerView.Adapter<?>) adapter);
        recyclerView.scheduleLayoutAnimation();
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh.setRefreshing(false);
        adapter.updateEmptyView(container);
    }

    public void startLoading() {
        // Each call builds a new pool for a single task, and shutdown only stops new submissions,
        // so the queued run still completes.
        ExecutorService service = Executors.newFixedThreadPool(5);
        service.execute(this);
        service.shutdown();
    }

    @Override
    public void run() {
        // Collected here and handed to the adapter on the UI thread, which the shown list reads.
        List<String> paths = new ArrayList<>();
        File[] files;
        if (Build.VERSION.SDK_INT > 29) {
            // On API 30+ the folder path is a document URI
            DocumentFile documentFileCompat = DocumentFile.fromTreeUri(activity.getApplication(), Uri.parse(folderPath));
            // Children are taken in the order listFiles returns them, with no modification-time
            // sort in this branch.
            for (DocumentFile allFile : documentFileCompat.listFiles()) {
                String absolutePath = allFile.getUri().toString();
                // This tests the whole URI string, so the extension or ".nomedia" anywhere in it counts.
                if (!absolutePath.contains((".nomedia")) && !(allFile.getUri().toString().equals(""))) {
                    // This branch stores content URI strings rather than file system paths, so the
                    // adapter receives URIs on API 30 and above.
                    if (absolutePath.contains((extension))) {
                        paths.add(allFile.getUri().toString());
                    }
                }
            }
        } else {
            // The path is built by plain string concatenation, so folderPath must start with a
            // separator; for example, root plus "/X" gives root/X.
            files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folderPath).listFiles();
            // Sorting is skipped for a missing or empty folder, and a failed sort is only printed,
            // leaving the array in its original order.
            if (files != null && files.length >= 1) {
                try {
                    Arrays.sort(files, (o1, o2) -> compareByModified(o1, o2));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("Check_Files", "IS EMPTY");
            }


            // listFiles returns null for a missing or unreadable folder, so paths stays empty and
            // the UI step clears the list.
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(extension)) {
                        if (!file.getName().equals((".nomedia"))) {
                            paths.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        // The adapter's list is only changed inside this block, on the UI thread, so each load
        // fully replaces what was shown.
        activity.runOnUiThread(() -> {
            adapter.clearPaths();
            for (String path : paths) {
                adapter.addPath(path);
            }
            refreshView();
        });
    }


}
