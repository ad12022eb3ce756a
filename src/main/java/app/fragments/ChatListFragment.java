/*
 * Shows the stored chats for one package, given as the "pack" argument, in a RecyclerView list
 * that can mix chat rows with AdView entries, and lets the user open a chat or select several and
 * delete them. ChatRepository supplies the list on a background task, and each load swaps the
 * chats list and builds a fresh ChatsAdapter over it. A long click starts an action mode whose
 * callback puts the adapter into selection mode; clicks then toggle rows until the mode ends. A
 * local "refresh" broadcast, registered from onCreate to onDetach, triggers a reload. The AdView
 * entries in chats are paused, resumed and destroyed along with the fragment's own lifecycle.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.whatsDelete.activity.ChatsActivity;

import listeners.ItemClickListener;
import listeners.ItemLongClickListener;
import adapters.ChatsAdapter;
import app.database.ChatRepository;
import models.ChatItem2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends Fragment implements ItemClickListener, ItemLongClickListener {
    /**
     * Static, so every instance of this fragment shares it; set in onCreateActionMode and cleared
     * in onDestroyActionMode. The click handlers treat a non-null value as "selection mode is on".
     */
    public static ActionMode activeActionMode;
    /**
     * Read from the "pack" argument in onCreate; it is sent on to ChatsActivity and used with the
     * chat name as the key for deletes.
     */
    public String packName;
    /**
     * Taken in onCreate and kept for registering and unregistering the receiver and for building
     * the repository.
     */
    public Context context;
    /**
     * Replaced by every load; a null or empty result leaves it empty.
     */
    public List<Object> chats;
    public RecyclerView recyclerView;
    /**
     * Rebuilt by each showChats call, so selections held in the adapter do not carry over a
     * reload.
     */
    ChatsAdapter adapter;
    private ChatListFragment self;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;

    /**
     * Created in onCreateView before the first loadChats, whose background task reads it.
     */
    private ChatRepository chatRepository;

    /**
     * Registered for the "refresh" action; any such broadcast reloads the whole list.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onreceivelog", intent.getStringExtra("refresh"));
            loadChats();
        }
    };

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void reloadChats() {
        loadChats();
    }

    /**
     * Runs on the DeleteChatsTask background thread; position indexes the current chats list, and
     * the chat is deleted by its name within packName.
     */
    private void deleteChat(Integer position) {
        // Select all also selects AdView entries, which hold no chat to delete.
        if (!(chats.get(position) instanceof ChatItem2)) {
            return;
        }
        ChatItem2 chat = (ChatItem2) chats.get(position);
        chatRepository.deleteChat(chat.getName(), packName);
    }

    /**
     * The pack string goes into the arguments bundle so onCreate and every load can read it back
     * with getArguments().
     */
    public static ChatListFragment newInstance(String pack) {
        ChatListFragment frag = new ChatListFragment();
        Bundle args = new Bundle();
        args.putString("pack", pack);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onPause() {
        // Pauses every AdView entry, then finishes any open action mode; finishing runs
        // onDestroyActionMode, which ends the adapter's selection mode and clears
        // activeActionMode.
        if (chats != null && chats.size() > 0) {
            for (Object obj : chats) {
                if (obj instanceof AdView) {
                    ((AdView) obj).pause();
                }
            }
        }
        if (activeActionMode != null) {
            activeActionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (chats != null && chats.size() > 0) {
            for (Object obj : chats) {
                if (obj instanceof AdView) {
                    ((AdView) obj).resume();
                }
            }
        }

        super.onResume();
    }

    @SuppressLint("StaticFieldLeak")
    public void loadChats() {
        // The AdView entries of the current list are visited by onDestroy before a new result can replace
        // chats.
        onDestroy();
        // The repository query runs off the main thread; onPostExecute runs back on the main
        // thread, where chats and the views can be changed.
        new AsyncTask<Void, Void, List<Object>>() {
            @Override
            public List<Object> doInBackground(Void... voids) {
                // Reads the pack from the arguments rather than packName; both come from the same
                // "pack" entry.
                return chatRepository.getChats(getArguments().getString("pack"));
            }

            @Override
            public void onPostExecute(List<Object> localChats) {
                super.onPostExecute(localChats);
                if (localChats != null && localChats.size() > 0) {
                    Log.d("Vhshd", "sizis" + localChats.size());
                    chats = localChats;
                    showChats(localChats);
                } else {
                    chats = new ArrayList<>();
                    showChats(chats);
                    // Must come after showChats, because showChats hides the empty view.
                    showEmptyView();
                }
            }
        }.execute();
    }

    public void showChats(List<Object> message) {
        // A new ChatsAdapter is built over the given list on every call and replaces the previous
        // one on the RecyclerView.
        adapter = new ChatsAdapter(this, message, this, getActivity());
        recyclerView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        ChatItem2 chat = (ChatItem2) chats.get(position);
        // In selection mode a click toggles the row; if that leaves nothing selected the mode is
        // finished, otherwise the title shows the count, for example 3 followed by the
        // txt_selected string, and invalidate asks the callback to prepare again.
        if (activeActionMode != null) {
            adapter.toggleSelection(position);
            int size = adapter.getSelectedCount();
            if (size == 0) {
                activeActionMode.finish();
            } else {
                activeActionMode.setTitle(size + getString(R.string.txt_selected));
                activeActionMode.invalidate();
            }
        } else {
            // Outside selection mode the chat's name and packName go to ChatsActivity as the
            // "tv_Name" and "pack" extras.
            Intent intent = new Intent(getActivity(), ChatsActivity.class);
            intent.putExtra("tv_Name", chat.getName());
            intent.putExtra("pack", packName);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // startActionMode calls the callback's onCreateActionMode, which stores the mode in
        // activeActionMode and starts selection in the adapter, so the check below sees it and
        // toggles the long-pressed row as the first selection.
        requireActivity().startActionMode(new ActionModeCallback());
        if (activeActionMode != null) {
            adapter.toggleSelection(position);
            int size = adapter.getSelectedCount();
            if (size == 0) {
                activeActionMode.finish();
            }
            activeActionMode.setTitle(size + getString(R.string.txt_selected));
            activeActionMode.invalidate();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        packName = getArguments().getString("pack");
        // Uses the same context as the unregister call in onDetach, so the pair matches.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(refreshReceiver, new IntentFilter("refresh"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        recyclerView = view.findViewById(R.id.recyler_chats);
        emptyView = view.findViewById(R.id.txtn);
        chatRepository = new ChatRepository(context);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        self = this;
        // The first load starts only after recyclerView, emptyView and chatRepository are set,
        // since the task reads the repository and its result goes to these views.
        loadChats();

        return view;
    }

    @Override
    public void onDestroy() {

        // Destroys every AdView entry in chats; loadChats also reaches this before each load.
        if (chats != null && chats.size() > 0) {
            for (Object obj : chats) {
                if (obj instanceof AdView) {
                    ((AdView) obj).destroy();
                }
            }
        }
        super.onDestroy();
    }

    /** Unregistered here, not in onDestroy, because loadChats calls onDestroy on every load. */
    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDetach();
    }

    private class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Stored first so onItemLongClick, which runs right after startActionMode returns,
            // finds the mode.
            activeActionMode = actionMode;
            adapter.startSelectionMode();

            actionMode.getMenuInflater().inflate(R.menu.menu_select, menu);

            MenuItem downLoadButton = menu.findItem(R.id.menu_download);
            MenuItem shareButton = menu.findItem(R.id.menu_share);
            // menu_select also carries download and share items; this list offers only delete and
            // select all.
            downLoadButton.setVisible(false);
            shareButton.setVisible(false);

            actionMode.setTitle(getString(R.string.txt_selected_0));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was not changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_delete:

                    // With nothing selected, delete only shows a toast and the mode stays open.
                    if (adapter.getSelectedCount() > 0) {
                        new DeleteChatsTask().execute();
                    } else
                        Toast.makeText(getActivity(), getString(R.string.toast_select_atleast_one_item), Toast.LENGTH_SHORT).show();
                    break;

                case R.id.menu_select_all:
                    // count is the adapter's full item count, which can include AdView rows;
                    // deleteChat skips those when deleting.
                    int count = adapter.getItemCount();
                    int i = 0;

                    // If all items are already selected, de-select all
                    if (count == adapter.getSelectedCount()) {
                        Log.d("test", "De-select All items");
                        for (i = 0; i < count; i++) {
                            if (adapter.isSelected(i)) {
                                adapter.toggleSelection(i);
                            }
                        }
                    }

                    // The de-select loop leaves i at count, so this loop runs only when not
                    // everything was selected: with 5 of 5 selected all five are cleared and the
                    // title shows 0; with 2 of 5 selected the other 3 are toggled on and the title
                    // shows 5.
                    for (; i < count; i++) {
                        if (!adapter.isSelected(i)) {
                            adapter.toggleSelection(i);
                        }
                    }


                    Log.d("ESTAct", "Exement" + i);
                    activeActionMode.setTitle(adapter.getSelectedCount() + getString(R.string.txt_selected));

                    break;

            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs whenever the mode ends, for example on finish() from onPause, the click
            // handlers or DeleteChatsTask.
            adapter.endSelectionMode();
            activeActionMode = null;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {

        }
    }

    private class DeleteChatsTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            // Positions are taken from the adapter when the task runs; the list is reloaded only
            // after all deletes, so they still index the same chats entries.
            List<Integer> selectedItemPositions = adapter.getSelectedPositions();

            for (Integer pos : selectedItemPositions) {

                deleteChat(pos);

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Finishing the mode ends selection in the adapter before reloadChats replaces it with
            // a new one.
            if (activeActionMode != null) {
                activeActionMode.finish();
            }

            Toast.makeText(getActivity(), getString(R.string.Delete_Successful), Toast.LENGTH_SHORT).show();
            reloadChats();
        }
    }
}
