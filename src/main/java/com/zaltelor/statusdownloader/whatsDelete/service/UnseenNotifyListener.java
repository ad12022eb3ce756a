package com.zaltelor.statusdownloader.whatsDelete.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.database.ChatRepository;
import app.messages.DeletedMessageChecker;

/**
 * Receives every posted notification once notification access is on, and hands those of the
 * chosen apps to DeletedMessageChecker.
 */
public class UnseenNotifyListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pack = sbn.getPackageName();
        if (!new ChatRepository(this).getPackageNames().contains(pack)) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (title == null || text == null) {
            return;
        }
        // A group summary stands for several messages: its non-null event type makes
        // SaveMessageTask skip it.
        String eventType = (sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0 ? "group_summary" : null;
        new DeletedMessageChecker(this, title.toString(), text.toString(), pack, eventType);
    }
}
