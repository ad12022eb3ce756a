package paths;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

import app.util.PrefsHelper;

/**
 * The status folder HomeActivity stored in key_path, relative to external storage. From API 30
 * key_path holds a tree URI such as primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses,
 * whose folder is given here as a path.
 */
public class StatusPathProvider {

    private final Context context;

    public StatusPathProvider(Context context) {
        this.context = context;
    }

    /** Ends in a separator, so a file name can be appended to it. */
    public String getStatusPath() {
        String path = PrefsHelper.getStatusValue(context, "key_path");
        if (path.startsWith("content:")) {
            String documentId = DocumentsContract.getTreeDocumentId(Uri.parse(path));
            path = File.separator + documentId.substring(documentId.indexOf(':') + 1);
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
