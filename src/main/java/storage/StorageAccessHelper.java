package storage;

import android.app.Activity;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.util.PrefsHelper;
import app.util.StatusFileHelper;

/**
 * Asks for the chosen app's status folder (API 30 and up): while the tree in key_path is not
 * readable, the tree picker opens with request 789.
 */
public class StorageAccessHelper {
    private final Activity activity;

    public StorageAccessHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestAccess() {
        Uri tree = Uri.parse(PrefsHelper.getStatusValue(activity, "key_path"));
        if (DocumentFile.fromTreeUri(activity, tree).canRead()) {
            return;
        }
        if (PrefsHelper.getStatusValue(activity, "key_status_saver").equals("0")) {
            StatusFileHelper.INSTANCE.openWhatsAppTreePicker(activity);
        } else {
            StatusFileHelper.INSTANCE.openBusinessTreePicker(activity);
        }
    }
}
