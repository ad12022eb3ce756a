/*
 * Storage, picking, copying and sharing helpers for saved status media, used through the single
 * INSTANCE. The two pickers open the system folder picker on the WhatsApp or WhatsApp Business
 * .Statuses folder and return the result under request code 789. copyFile then copies a chosen
 * status, reading from a content URI on API 30 and above or from a file path below that, and asks
 * the media scanner to index the copy. The share methods pass files to other apps through a
 * chooser, using FileProvider URIs from API 24.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zaltelor.statusdownloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StatusFileHelper {

    public static final StatusFileHelper INSTANCE = new StatusFileHelper();

    public File getStatusDirectory() {
        // Public Downloads/Status Downloader folder; mkdirs creates any missing parents on first
        // use.
        File src = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Status Downloader").toString());

        if (!src.exists()) {
            src.mkdirs();
        }
        return src;
    }

    public File getTempDirectory(Context context) {
        // Uses the first external media folder whose name contains the package name and returns
        // its ".temp" child. Returns null when no folder matches.
        for (File mediaDir : context.getExternalMediaDirs()) {
            if (mediaDir.getName().contains(context.getPackageName())) {
                File file = new File(mediaDir.getAbsolutePath() + "/.temp");
                if (!file.exists()) {
                    file.mkdir();
                }
                return new File(mediaDir.getAbsolutePath() + "/.temp");
            }
        }
        return null;
    }

    public final void openWhatsAppTreePicker(Activity activity) {
        // Does nothing when WhatsApp is not installed.
        if (isPackageInstalled(activity, "com.whatsapp")) {
            Intent intent = null;

            try {
                // StorageVolume.createOpenDocumentTreeIntent exists from API 29.
                if (Build.VERSION.SDK_INT >= 29) {
                    StorageManager storageManager = (StorageManager) activity.getApplicationContext().getSystemService("storage");
                    // The intent carries the volume root as INITIAL_URI. The next statement swaps
                    // its /root/ segment for /document/ and appends the URL-encoded path
                    // ":Android/media/com.whatsapp/WhatsApp/Media/.Statuses", so the picker opens
                    // on that folder.
                    intent = storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                }
                // Start the picker inside the WhatsApp statuses folder
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(intent.getParcelableExtra("android.provider.extra.INITIAL_URI").toString().replace("/root/", "/document/") + "%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses"));
                // Asks for read and write access that can be made persistent and covers every
                // document under the chosen tree.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                // Both pickers use request code 789, so the activity's result handler gets either
                // choice under the same code.
                activity.startActivityForResult(intent, 789);
            } catch (Exception e) {
                // Any failure here, including having no app that can handle the intent, ends in
                // this toast instead of a crash.
                Toast.makeText(activity, "can't find an app to select media, please active your 'Files' app and/or update your phone Google play services", Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void openBusinessTreePicker(Activity activity) {
        // Same flow as the WhatsApp picker, but with the Business package and folder.
        if (isPackageInstalled(activity, "com.whatsapp.w4b")) {
            try {
                Intent createOpenDocumentTreeIntent = null;

                if (Build.VERSION.SDK_INT >= 29) {
                    createOpenDocumentTreeIntent = ((StorageManager) activity.getApplicationContext().getSystemService(Context.STORAGE_SERVICE)).getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                }

                // Here the appended path is ":Android/media/com.whatsapp.w4b/WhatsApp
                // Business/Media/.Statuses", with the space encoded as %20.
                createOpenDocumentTreeIntent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(createOpenDocumentTreeIntent.getParcelableExtra("android.provider.extra.INITIAL_URI").toString()
                        .replace("/root/", "/document/") + "%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp%20Business%2FMedia%2F.Statuses"));
                createOpenDocumentTreeIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                createOpenDocumentTreeIntent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                createOpenDocumentTreeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                createOpenDocumentTreeIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                activity.startActivityForResult(createOpenDocumentTreeIntent, 789);
            } catch (Exception e) {
                Toast.makeText(activity, "can't find an app to select media, please active your 'Files' app and/or update your phone Google play services", Toast.LENGTH_LONG).show();
            }
        }
    }

    public final boolean isPackageInstalled(Activity activity, String packagename) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it can't find, which is
            // reported as not installed.
            activity.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final void shareFileToPackage(Context context, File path, String type, String packageTo) {
        Intent shareIntent;
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent = new Intent("android.intent.action.SEND");
            photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", path);
            shareIntent.setType(type);
            // Limits the share to the given package, though it still goes through a chooser.
            shareIntent.setPackage(packageTo);
            shareIntent.putExtra("android.intent.extra.STREAM", photoURI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType(type);
            shareIntent.setPackage(packageTo);
            shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(path));
        }
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }

    public final void copyFile(Context context, String filename, File destFile, boolean isgif) {
        int version = Build.VERSION.SDK_INT;
        try {
            // Above 29, filename is parsed as a content URI string; on API 29 and below it is
            // opened as a filesystem path.
            if (version > 29) {
                // The input opens first, so a missing source throws before the destination file is
                // created.
                try (InputStream headerstream = context.getContentResolver().openInputStream(Uri.parse(filename));
                     FileOutputStream toStream = new FileOutputStream(destFile)) {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int c = headerstream.read(buf);
                        if (c <= 0) {
                            break;
                        }
                        toStream.write(buf, 0, c);
                    }
                    toStream.flush();
                }
                // GIF copies skip the scan on this branch, while the path branch always scans.
                if (!isgif) {
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile));
                    context.sendBroadcast(intent);
                }
            } else {
                try (InputStream headerstream = new FileInputStream(filename);
                     FileOutputStream toStream = new FileOutputStream(destFile)) {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int c = headerstream.read(buf);
                        if (c <= 0) {
                            break;
                        }
                        toStream.write(buf, 0, c);
                    }
                    toStream.flush();
                }
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile));
                context.sendBroadcast(intent);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Reached for errors after both streams opened, so a partly written file can exist at
            // this point.
            e.printStackTrace();
            // A copy cut short is not kept as a saved status.
            destFile.delete();
        }
    }

    /**
     * Same as shareFileToPackage, but the chooser lists every app that accepts the type.
     */
    public final void shareFile(Context context, File path, String type) {
        Intent shareIntent;
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent = new Intent("android.intent.action.SEND");
            photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", path);
            shareIntent.setType(type);
            shareIntent.putExtra("android.intent.extra.STREAM", photoURI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType(type);
            shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(path));
        }
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }

    public final void shareMultipleFiles(Context context, ArrayList uriList, String type) {
        // A null list does nothing. The list's items go out as parcelable stream extras.
        if (uriList != null) {
            Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            shareIntent.setType(type);
            shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uriList);
            // setFlags replaces every other flag with NEW_TASK, which lets a non-activity context
            // start the share; no chooser is wrapped around it.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        }
    }
}
