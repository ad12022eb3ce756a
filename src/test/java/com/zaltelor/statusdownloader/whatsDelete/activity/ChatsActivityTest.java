package com.zaltelor.statusdownloader.whatsDelete.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.database.ChatRepository;
import app.messages.DateFormatter;
import app.messages.UnseenDeleteDialog;
import constants.WhatsAppPackages;

@RunWith(RobolectricTestRunner.class)
public class ChatsActivityTest {
    private static final String WA = WhatsAppPackages.WHATSAPP_PACKAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChatRepository repository = new ChatRepository(app);
    private final long now = System.currentTimeMillis() / 1000;
    private ActivityController<ChatsActivity> controller;
    private ChatsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        repository.saveMessage("Ann", WA, "first", now - 60, now - 60);
        repository.saveMessage("Bob", WA, "other", now - 30, now - 30);
        repository.saveMessage("Ann", WA, "second", now, now);
        repository.saveMessage("Ann", WA, "\uD83D\uDCF7 Photo", now, now);
        Intent intent = new Intent(app, ChatsActivity.class).putExtra("tv_Name", "Ann").putExtra("pack", WA);
        controller = Robolectric.buildActivity(ChatsActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list = activity.findViewById(R.id.recyclerView);
    }

    private String text(int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private UnseenDeleteDialog longPress(int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        return (UnseenDeleteDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheChatsMessagesOldestFirstWithTimes() {
        assertEquals("Ann", ((Toolbar) activity.findViewById(R.id.toobar_menu)).getTitle().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("first", text(0, R.id.txt_message));
        assertEquals("second", text(1, R.id.txt_message));
        assertEquals(DateFormatter.formatMessageTime(app, now - 60), text(0, R.id.txt_time));
    }

    @Test
    public void longPressCopiesOrRemovesTheMessage() {
        // The photo placeholder opens no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        UnseenDeleteDialog dialog = longPress(1);
        assertEquals("second", ((TextView) dialog.findViewById(R.id.text_msg)).getText().toString());
        dialog.findViewById(R.id.ln_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());

        dialog = longPress(1);
        dialog.findViewById(R.id.ln_remove).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, repository.getChatMessages("Ann", WA).size());
        assertEquals("first", repository.getChatMessages("Ann", WA).get(0).getMessage());
        assertEquals(1, repository.getChatMessages("Bob", WA).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedChatNoLongerReloadsOnRefresh() {
        controller.pause().stop().destroy();
        repository.saveMessage("Ann", WA, "third", now, now);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh").putExtra("refresh", "refresh"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, activity.chatList.size());
    }
}
