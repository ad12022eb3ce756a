/*
 * Lists saved files in the app's folder under Download on external storage, newest first, on a
 * background thread. Names containing ".temp" are skipped. The collected paths then replace the
 * adapter's contents on the UI thread, before the list view is wired up and the empty-state text
 * updated.
 */
package com.zaltelor.statusdownloader.loader;

import app.status.adapter.SavedStoryAdapter;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaltelor.statusdownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SavedStoryLoader implements Runnable {

    private String folderPath;
    private SavedStoryAdapter adapter;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private Activity activity;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;

    public SavedStoryLoader(String rootPath, TextView tv, SavedStoryAdapter adapter, RecyclerView re, GridLayoutManager l, SwipeRefreshLayout swipe, Activity a) {

        folderPath = rootPath;
        this.emptyText = tv;
        this.adapter = adapter;
        recyclerView = re;
        layoutManager = l;
        swipeRefresh = swipe;
        activity = a;
    }

    private void refreshView() {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize(true) tells RecyclerView that its own size does not change with the
        // adapter's contents.
        recyclerView.setHasFixedSize(true);
        swipeRefresh.setRefreshing(false);
        adapter.updateEmptyView(emptyText);

    }
    public void startLoading() {
        // A new single-task pool is created per call, and shutdown lets the already-queued run
        // finish.
        ExecutorService service = Executors.newFixedThreadPool(5);
        service.execute(this);
        service.shutdown();
    }

    @Override
    public void run() {
        Log.d("Check_Files", "executed" + Environment.getExternalStorageDirectory().getAbsolutePath() + folderPath);
        // Collected here and handed to the adapter on the UI thread, which the shown list reads.
        List<String> paths = new ArrayList<>();
        File[] files;
        // The listed directory is Download/ plus the app_name string under the external storage
        // root, independent of folderPath.
        files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + activity.getString(R.string.app_name)).listFiles();
        // Sorting happens only when at least one file exists, and any sort exception is printed
        // while the unsorted array is still used.
        if (files != null && files.length >= 1) {
            try {
                // Newest file first
                Arrays.sort(files, new Comparator<File>() {

                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o2.lastModified(), o1.lastModified());
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (files != null) {
            for (File file : files) {
                // This is a substring test, so a name like "a.temp.mp4" is skipped as well as
                // "a.temp".
                if (!file.getName().contains((".temp"))) {
                    paths.add(file.getAbsolutePath());
                }

                // The interrupt check comes after the current file is handled, and paths gathered
                // before the break are still posted to the UI.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            }
        }

        // Clearing first means a refresh replaces the shown list instead of appending duplicates.
        activity.runOnUiThread(() -> {
            adapter.clearPaths();
            for (String path : paths) {
                adapter.addPath(path);
            }
            refreshView();
        });
    }

}
