/*
 * Drives the chat list pages of UnSeenMessageActivity over messages saved through ChatRepository.
 * setUp saves four messages and then keeps the page whose packName is the regular package, so
 * every test works on the page that lists Zed and Ann but not Bea, whose message is under the
 * business package. A local broadcast whose action and extra are both "refresh" makes the page
 * reload from the repository. A long click starts a selection mode kept in the static
 * ChatListFragment.activeActionMode, whose title shows the selected count and whose menu acts on
 * the adapter's selection.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.UnSeenMessageActivity;
import com.zaltelor.statusdownloader.UnSeenMessageActivityTest;
import com.zaltelor.statusdownloader.whatsDelete.activity.ChatsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.ChatRepository;
import app.messages.DateFormatter;
import constants.WhatsAppPackages;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
    private static final String WA = WhatsAppPackages.WHATSAPP_PACKAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChatRepository repository = new ChatRepository(app);
    /**
     * Kept in seconds to match DateFormatter.formatMessageTime. Message times are offsets from it,
     * so the order of the chats does not depend on when the test runs.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private UnSeenMessageActivity activity;
    private ChatListFragment fragment;

    @Before
    public void setUp() {
        // Runs the background part of each AsyncTask directly on the calling thread instead of on
        // a pool, so tests never have to wait on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Zed's messages are at -300 and -100 and Ann's is at -200, so when sorted by latest
        // message Zed comes first. Bea's message belongs to the business package and must not
        // appear on this page.
        repository.saveMessage("Zed", WA, "z1", now - 300, now - 300);
        repository.saveMessage("Ann", WA, "a1", now - 200, now - 200);
        repository.saveMessage("Zed", WA, "z2", now - 100, now - 100);
        repository.saveMessage("Bea", WhatsAppPackages.BUSINESS_PACKAGE, "b1", now, now);
        activity = UnSeenMessageActivityTest.startWithAccess();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager is cast to ChatListFragment, so a fragment of any
            // other type here would throw ClassCastException.
            if (WA.equals(((ChatListFragment) page).packName)) {
                fragment = (ChatListFragment) page;
            }
        }
    }

    private void idle() {
        // Runs the main looper tasks due within the next 100 ms, so posted reloads and deletions
        // take effect before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int row, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so these
        // helpers only read rows already on screen.
        RecyclerView.ViewHolder holder = fragment.recyclerView.findViewHolderForAdapterPosition(row);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names are read in adapter order, so each comparison checks the order as well as the
        // content.
        for (int i = 0; i < fragment.recyclerView.getAdapter().getItemCount(); i++) {
            names.add(text(i, R.id.txt_name));
        }
        return names;
    }

    @Test
    public void listsChatsNewestFirstReloadsOnRefreshAndOpensAChat() {
        // Only the two regular-package chats are shown, newest last message first. Each row shows
        // that chat's latest message and its time as formatted by DateFormatter.
        assertEquals(Arrays.asList("Zed", "Ann"), names());
        assertEquals("z2", text(0, R.id.txt_message));
        assertEquals(DateFormatter.formatMessageTime(app, now - 100), text(0, R.id.txt_time));

        // Ann's new message at now is newer than Zed's latest at now - 100, so after the broadcast
        // and idle Ann moves to the top and shows a2.
        repository.saveMessage("Ann", WA, "a2", now, now);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh").putExtra("refresh", "refresh"));
        idle();
        assertEquals(Arrays.asList("Ann", "Zed"), names());
        assertEquals("a2", text(0, R.id.txt_message));

        // Row 1 is now Zed. Clicking it opens ChatsActivity with the chat name in tv_Name and the
        // package in pack.
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Zed", open.getStringExtra("tv_Name"));
        assertEquals(WA, open.getStringExtra("pack"));
    }

    @Test
    public void selectionModeSelectAllTogglesAndDeleteRemovesTheSelectedChats() {
        // A long click starts selection with that row already selected, so the title is 1 followed
        // by the txt_selected string.
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("1" + app.getString(R.string.txt_selected), ChatListFragment.activeActionMode.getTitle().toString());
        Menu menu = ChatListFragment.activeActionMode.getMenu();

        // Select all toggles. With one of the two rows selected it selects both, and pressed again
        // with all selected it clears the selection.
        menu.performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals(2, fragment.adapter.getSelectedCount());
        menu.performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals(0, fragment.adapter.getSelectedCount());

        // Nothing selected: delete only asks for a selection.
        menu.performIdentifierAction(R.id.menu_delete, 0);
        assertEquals(app.getString(R.string.toast_select_atleast_one_item), ShadowToast.getTextOfLatestToast());

        // In selection mode a plain click toggles the row instead of opening the chat. Row 1 is
        // Ann, so the delete removes only her messages.
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("1" + app.getString(R.string.txt_selected), ChatListFragment.activeActionMode.getTitle().toString());
        menu.performIdentifierAction(R.id.menu_delete, 0);
        idle();
        // Finishing the action mode after a delete sets the static field back to null.
        assertNull(ChatListFragment.activeActionMode);
        assertEquals(app.getString(R.string.Delete_Successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Zed"), names());
        assertEquals(0, repository.getChatMessages("Ann", WA).size());
        // Zed keeps both of his messages, so the delete removed whole chats only for the selected
        // names.
        assertEquals(2, repository.getChatMessages("Zed", WA).size());
    }

    @Test
    public void deletingEveryChatLeavesNoRowsAndANewChatHidesTheEmptyText() {
        // With every chat selected and deleted, the empty text txtn shows and the fragment's chats
        // list is emptied as well.
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Menu menu = ChatListFragment.activeActionMode.getMenu();
        menu.performIdentifierAction(R.id.menu_select_all, 0);
        menu.performIdentifierAction(R.id.menu_delete, 0);
        idle();
        View empty = fragment.getView().findViewById(R.id.txtn);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, fragment.recyclerView.getAdapter().getItemCount());
        assertTrue(fragment.chats.isEmpty());

        // A new chat followed by a refresh broadcast hides the empty text again and lists only
        // that chat.
        repository.saveMessage("Cy", WA, "c1", now, now);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh").putExtra("refresh", "refresh"));
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(Arrays.asList("Cy"), names());
    }

    @Test
    public void aRemovedListNoLongerReloadsOnRefresh() {
        // Once the page is removed, a refresh broadcast no longer reloads it. Its chats list still
        // holds the two chats from before Cy's message was saved.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        repository.saveMessage("Cy", WA, "c1", now, now);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh").putExtra("refresh", "refresh"));
        idle();
        assertEquals(2, fragment.chats.size());
    }
}
