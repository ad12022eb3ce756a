package com.zaltelor.statusdownloader.whatsDelete.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.UnSeenMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.ChatRepository;
import constants.WhatsAppPackages;
import models.ChatItem;

@RunWith(RobolectricTestRunner.class)
public class UnseenNotifyListenerTest {
    private static final String WA = WhatsAppPackages.WHATSAPP_PACKAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private UnseenNotifyListener listener;
    private int refreshes;
    private int id;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new ChatRepository(app).savePackageNames(Collections.singletonList(WA));
        listener = Robolectric.buildService(UnseenNotifyListener.class).create().get();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes++;
            }
        }, new IntentFilter("refresh"));
    }

    /** Posts one notification to the listener as the system does. */
    private void post(String pack, String title, String text, boolean groupSummary) {
        Notification notification = new Notification.Builder(app, "chats")
                .setSmallIcon(R.drawable.ic_new)
                .setContentTitle(title)
                .setContentText(text)
                .setGroup("chats")
                .setGroupSummary(groupSummary)
                .build();
        listener.onNotificationPosted(new StatusBarNotification(pack, pack, ++id, null, 1000, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
    }

    private List<String> messages(String title, String pack) {
        List<String> texts = new ArrayList<>();
        for (ChatItem item : new ChatRepository(app).getChatMessages(title, pack)) {
            texts.add(item.getMessage());
        }
        return texts;
    }

    @Test
    public void keepsEachNewMessageOfAChosenAppOnceAndAnnouncesIt() {
        post(WA, "Mom's phone", "Dinner at 8", false);
        assertEquals(Collections.singletonList("Dinner at 8"), messages("Mom's phone", WA));
        assertEquals(1, refreshes);

        // The same message again, a group summary, a "new messages" count and an app not chosen
        // keep nothing and announce nothing.
        post(WA, "Mom's phone", "Dinner at 8", false);
        post(WA, "Bob", "Hello", true);
        post(WA, "Ann", "3 new messages", false);
        post(WhatsAppPackages.BUSINESS_PACKAGE, "Client", "Invoice", false);
        assertEquals(Collections.singletonList("Dinner at 8"), messages("Mom's phone", WA));
        assertEquals(1, new ChatRepository(app).getChats(WA).size());
        assertTrue(new ChatRepository(app).getChats(WhatsAppPackages.BUSINESS_PACKAGE).isEmpty());
        assertEquals(1, refreshes);
    }

    @Test
    public void deletedMessagePlaceholderPostsTheDeletedMessageAlert() {
        post(WA, "Mom", "This message was deleted", false);
        assertTrue(new ChatRepository(app).getChats(WA).isEmpty());
        assertEquals(0, refreshes);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> alerts = shadowOf(manager).getAllNotifications();
        assertEquals(1, alerts.size());
        Notification alert = alerts.get(0);
        assertEquals(app.getString(R.string.deleted_msg_found), alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.tap_to_check_delete_msg), alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(UnSeenMessageActivity.class.getName(),
                shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
