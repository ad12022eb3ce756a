/*
 * Copies one file to another in 1024-byte chunks, then broadcasts a media-scanner request so the
 * copy is indexed. A source or destination that can't be opened is only logged; any other I/O
 * error also deletes the partial destination.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {

    public static void copyAndScan(File file, File destFile, Context context) {
        // The source opens first, so a missing source throws before the destination file is
        // created.
        try (FileInputStream headerstream = new FileInputStream(file);
             FileOutputStream toStream = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            while (true) {
                int c = headerstream.read(buf);
                // read returns -1 at end of stream, which ends the loop.
                if (c <= 0) {
                    break;
                }
                toStream.write(buf, 0, c);
            }
            toStream.flush();
            // The scan request is sent only after a full copy, because any exception skips this
            // line.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile));
            context.sendBroadcast(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A copy cut short is not kept.
            destFile.delete();
        }
    }
}
