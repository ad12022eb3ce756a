package paths;

import android.content.Context;

import java.io.File;

import app.util.PrefsHelper;

/** The status folder HomeActivity stored in key_path, relative to external storage. */
public class StatusPathProvider {

    private final Context context;

    public StatusPathProvider(Context context) {
        this.context = context;
    }

    /** Ends in a separator, so a file name can be appended to it. */
    public String getStatusPath() {
        String path = PrefsHelper.getStatusValue(context, "key_path");
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
