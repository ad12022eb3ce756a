/*
 * Reads a list of file paths or content URIs and a start index from the intent, under the keys
 * "<extra>_POSITION_LIST" and "<extra>_POSITION", and steps through the list with previous and
 * next buttons. The subclass constructor supplies the extra prefix, layout, file extension and
 * MIME type, and showStory is the hook that draws one item. Saving copies the shown item into the
 * status directory and records both paths in DBHelper. In saved mode the same button deletes the
 * file and its record.
 */
package com.zaltelor.statusdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.zaltelor.statusdownloader.Utils.DBHelper;

import app.util.StatusFileHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one status of a list (file paths or content URIs) and moves through the list. A status
 * that is not saved yet can be saved; a saved one can be deleted. Either ends with RESULT_OK so the
 * list reloads.
 */
public class RecentImageStory extends AppCompatActivity {
    private final String extra;
    private final int layout;
    private final String extension;
    private final String type;
    private ArrayList<String> paths;
    private int position;
    private boolean isSaved;

    /**
     * The system creates the activity through this no-argument constructor, which picks the image
     * settings.
     */
    public RecentImageStory() {
        this("IMAGE", R.layout.activity_recent_image_story, ".jpg", "image/*");
    }

    protected RecentImageStory(String extra, int layout, String extension, String type) {
        this.extra = extra;
        this.layout = layout;
        this.extension = extension;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Without the list extra, paths is null and showStory's get below throws. The start
        // position must also lie inside the list.
        paths = getIntent().getStringArrayListExtra(extra + "_POSITION_LIST");
        position = getIntent().getIntExtra(extra + "_POSITION", 0);
        isSaved = getIntent().getBooleanExtra("isSaved", false);
        Button save = findViewById(R.id.btn_save);
        // The label is set once and stays the same while the user moves through the list.
        save.setText(isSaved ? "Delete" : "Save");
        save.setOnClickListener(v -> saveOrDelete());
        findViewById(R.id.btn_share).setOnClickListener(v -> share());
        findViewById(R.id.btn_previous).setOnClickListener(v -> moveTo(position - 1));
        findViewById(R.id.btn_next).setOnClickListener(v -> moveTo(position + 1));
        showStory(paths.get(position));
    }

    private void moveTo(int newPosition) {
        // Moves out of range are ignored, so previous on the first item and next on the last do
        // nothing.
        if (newPosition >= 0 && newPosition < paths.size()) {
            position = newPosition;
            showStory(paths.get(position));
        }
    }

    protected void showStory(String path) {
        Glide.with(this).load(path).into((ImageView) findViewById(R.id.story_image));
    }

    private void saveOrDelete() {
        String path = paths.get(position);
        DBHelper dbHelper = new DBHelper(this);
        if (isSaved) {
            new File(path).delete();
            dbHelper.deleteRecord(path);
            Toast.makeText(this, getString(R.string.Delete_Successful), Toast.LENGTH_SHORT).show();
        } else {
            // The name is STATUS_SAVER, the current milliseconds and the extension. At 123456 ms
            // an image becomes STATUS_SAVER123456.jpg.
            File file = new File(StatusFileHelper.INSTANCE.getStatusDirectory() + File.separator + "STATUS_SAVER" + System.currentTimeMillis() + extension);
            StatusFileHelper.INSTANCE.copyFile(this, path, file, false);
            dbHelper.insertRecord(path, file.toString());
            Toast.makeText(this, getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
            // HomeActivity reloads its downloads after the new copy exists.
            HomeActivity.refreshDownloads();
        }
        // RESULT_OK is set on both branches, so the opening screen reloads after a save or a
        // delete.
        setResult(RESULT_OK);
        finish();
    }

    private void share() {
        String path = paths.get(position);
        Uri uri = path.startsWith("content://") ? Uri.parse(path)
                : FileProvider.getUriForFile(this, "com.zaltelor.statusdownloader.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
