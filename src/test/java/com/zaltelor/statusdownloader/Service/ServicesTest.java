/*
 * Robolectric tests of the two status-folder services, MediaListener and
 * AutoDownloadStatusService, each read through its static statusObserver. start stores the folder
 * in key_path, creates and starts a service, and checks that it went to the foreground. The tests
 * then call onEvent directly with chosen FileObserver events. They read results from posted
 * notifications, files in the Downloads "Status Downloader" folder, and DBHelper. watched inspects
 * Robolectric's FileObserver shadow to see which folders an observer really watches, including
 * after its service is destroyed.
 */
package com.zaltelor.statusdownloader.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.preference.PreferenceManager;

import com.zaltelor.statusdownloader.Utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The path is relative to external storage, and the same string is stored in key_path, so the
     * service and statusFile agree on the folder.
     */
    private static final String STATUS_PATH = "/WhatsApp/Media/.Statuses/";
    private final Application app = RuntimeEnvironment.getApplication();

    private void setting(String key) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
    }

    /**
     * A real file in the status folder HomeActivity stores in key_path, made before the service
     * starts watching, so only the event the test delivers reaches the observer.
     */
    private File statusFile(String name, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + STATUS_PATH, name);
        file.getParentFile().mkdirs();
        // The stream is closed before the service starts, so the file is complete when an event
        // names it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    private <T extends Service> T start(Class<T> service) {
        PrefsHelper.putString(app, "key_path", STATUS_PATH);
        // startCommand(0, 1) passes no flags and start id 1. Some tests call start a second time
        // after changing a setting, then read statusObserver again.
        T started = Robolectric.buildService(service).create().startCommand(0, 1).get();
        // from Android O the service runs in the foreground
        assertNotNull(shadowOf(started).getLastForegroundNotification());
        return started;
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Titles come from EXTRA_TITLE, so count matches notifications by their title text only.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    private static File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Status Downloader").listFiles();
        // File.listFiles returns null when the folder doesn't exist, which happens when nothing
        // was ever saved. An empty array keeps the length checks simple.
        return files == null ? new File[0] : files;
    }

    private long count(String title) {
        return notificationTitles().stream().filter(title::equals).count();
    }

    /** The folders an observer watches for real, read off Robolectric's FileObserver shadow. */
    @SuppressWarnings("unchecked")
    private static Set<String> watched(FileObserver observer) {
        Object shadow = Shadow.extract(observer);
        // The field names belong to Robolectric's shadow. A null watcherRunnable is treated as not
        // watching, so the empty set is returned instead of leftover keys.
        if (ReflectionHelpers.getField(shadow, "watcherRunnable") == null) {
            return Collections.emptySet();
        }
        return ((Map<String, ?>) ReflectionHelpers.getField(shadow, "watchedDirectories")).keySet();
    }

    /**
     * On API 35 key_path holds the tree URI HomeActivity stores, and the service watches its folder;
     * a file written there gives one notification, not one per write event.
     */
    @Test
    public void mediaListenerNotifiesNewStatusOnce() {
        setting("key_show_notify");
        // The tree URI's document id names the same folder built under external storage on the
        // next lines, and the observer must be watching exactly that path.
        PrefsHelper.putString(app, "key_path", "content://com.android.externalstorage.documents"
                + "/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses");
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        folder.mkdirs();
        Robolectric.buildService(MediaListener.class).create();
        assertEquals(Collections.singleton(folder.getPath()), watched(MediaListener.statusObserver));
        // One written file raises CREATE, MODIFY and CLOSE_WRITE. The three events together must
        // produce exactly one notification.
        for (int event : new int[]{FileObserver.CREATE, FileObserver.MODIFY, FileObserver.CLOSE_WRITE}) {
            MediaListener.statusObserver.onEvent(event, "a.jpg");
        }
        // The idle runs any posted notification work before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("New status"));
    }

    @Test
    public void mediaListenerIgnoresOtherEventsTheProbeAndTheSettingOff() throws IOException {
        setting("key_show_notify");
        File image = statusFile("a.jpg", "image");
        File probe = statusFile(".probe", "");
        start(MediaListener.class);
        // OPEN, CREATE and MODIFY on their own, and MOVED_TO for the .probe file, must post
        // nothing. After the setting is switched off and the service restarted, even CLOSE_WRITE
        // must post nothing.
        MediaListener.statusObserver.onEvent(FileObserver.OPEN, image.getName());
        MediaListener.statusObserver.onEvent(FileObserver.CREATE, image.getName());
        MediaListener.statusObserver.onEvent(FileObserver.MODIFY, image.getName());
        MediaListener.statusObserver.onEvent(FileObserver.MOVED_TO, probe.getName());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_show_notify", false).commit();
        start(MediaListener.class);
        MediaListener.statusObserver.onEvent(FileObserver.CLOSE_WRITE, image.getName());
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("New status"));
    }

    @Test
    public void autoDownloadSavesImagesAndVideosAndNotifies() throws IOException {
        setting("key_auto_save");
        File image = statusFile("s1.jpg", "image");
        File video = statusFile("s2.mp4", "video");
        File other = statusFile("s3.txt", "text");
        start(AutoDownloadStatusService.class);
        // The .txt file gets the same event, but only the .jpg and .mp4 may be copied.
        for (File file : Arrays.asList(image, video, other)) {
            AutoDownloadStatusService.statusObserver.onEvent(FileObserver.CLOSE_WRITE, file.getName());
        }
        ShadowLooper.idleMainLooper();

        File[] saved = saved();
        // The test expects the .jpg copy first after sorting, and each copy to hold its source's
        // bytes.
        Arrays.sort(saved);
        assertEquals(2, saved.length);
        assertTrue(saved[0].getName().matches("STATUS_SAVER\\d+\\.jpg"));
        assertArrayEquals("image".getBytes(), Files.readAllBytes(saved[0].toPath()));
        assertTrue(saved[1].getName().matches("STATUS_SAVER\\d+\\.mp4"));
        assertArrayEquals("video".getBytes(), Files.readAllBytes(saved[1].toPath()));
        DBHelper db = new DBHelper(app);
        // DBHelper records the save under the source file's full path.
        assertTrue(db.isSaved(image.getPath()));
        assertTrue(db.isSaved(video.getPath()));
        assertEquals(2, count("Status auto saved"));
    }

    @Test
    public void autoDownloadSavesAWrittenFileOnceAndNothingWhenTheSettingIsOff() throws IOException {
        setting("key_auto_save");
        File image = statusFile("s1.jpg", "image");
        start(AutoDownloadStatusService.class);
        // CREATE, MODIFY and CLOSE_WRITE on one file must give exactly one copy. With auto save
        // off, neither CLOSE_WRITE nor MOVED_TO may add a second.
        for (int event : new int[]{FileObserver.CREATE, FileObserver.MODIFY, FileObserver.CLOSE_WRITE}) {
            AutoDownloadStatusService.statusObserver.onEvent(event, image.getName());
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_auto_save", false).commit();
        start(AutoDownloadStatusService.class);
        AutoDownloadStatusService.statusObserver.onEvent(FileObserver.CLOSE_WRITE, image.getName());
        AutoDownloadStatusService.statusObserver.onEvent(FileObserver.MOVED_TO, image.getName());
        ShadowLooper.idleMainLooper();
        assertEquals(1, saved().length);
    }

    @Test
    public void stoppedServicesNoLongerWatchTheStatusFolder() {
        PrefsHelper.putString(app, "key_path", STATUS_PATH);
        new File(Environment.getExternalStorageDirectory(), STATUS_PATH).mkdirs();
        ServiceController<MediaListener> listener = Robolectric.buildService(MediaListener.class).create();
        // Each observer is captured right after its service is created, so the checks after
        // destroy look at the same objects.
        FileObserver listenerObserver = MediaListener.statusObserver;
        ServiceController<AutoDownloadStatusService> autoDownload = Robolectric.buildService(AutoDownloadStatusService.class).create();
        FileObserver autoDownloadObserver = AutoDownloadStatusService.statusObserver;
        assertFalse(watched(listenerObserver).isEmpty());
        assertFalse(watched(autoDownloadObserver).isEmpty());
        listener.destroy();
        autoDownload.destroy();
        // Destroying each service must leave its observer watching no folder.
        assertTrue(watched(listenerObserver).isEmpty());
        assertTrue(watched(autoDownloadObserver).isEmpty());
    }
}
