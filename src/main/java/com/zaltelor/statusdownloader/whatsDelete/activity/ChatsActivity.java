/*
 * Shows the messages of one chat, identified by the "tv_Name" and "pack" intent extras.
 * ChatRepository loads them on an AsyncTask, and the result is bound to a RecyclerView that stacks
 * from the bottom. A local "refresh" broadcast starts a fresh load; its receiver lives between
 * onCreate and onDestroy. Long-pressing a message opens UnseenDeleteDialog unless its text is the
 * fixed photo label.
 */
package com.zaltelor.statusdownloader.whatsDelete.activity;

import app.messages.UnseenDeleteDialog;

import listeners.ItemClickListener;
import listeners.ItemLongClickListener;

import chatlist.ChatListAdapter;

import app.database.ChatRepository;

import models.ChatItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatsActivity extends androidx.appcompat.app.AppCompatActivity implements ItemClickListener, ItemLongClickListener {
    private Toolbar toolbar;
    List<ChatItem> chatList;
    RecyclerView recyclerView;
    String chatName, packageName;
    private ChatListAdapter chatAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        chatName = getIntent().getStringExtra("tv_Name");
        packageName = getIntent().getStringExtra("pack");
        // Every "refresh" broadcast received until onDestroy reloads the whole chat list.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
        // The load starts before recyclerView is assigned below, but onPostExecute runs later on
        // the main thread, after onCreate has returned, so the field is set by then.
        new ChatLoadTask(new WeakReference<>(this)).execute(chatName, packageName);
        toolbar = (Toolbar) findViewById(R.id.toobar_menu);
        toolbar.setTitle(chatName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_white_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatsActivity.this.finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end fills the list from the bottom, so the last messages are visible
        // first.
        mLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onItemLongClick(int position) {

        // Items exist only after onPostExecute has set both chatList and the adapter from the same
        // result, so position indexes the list being shown.
        if (!chatList.get(position).getMessage().equals("\uD83D\uDCF7 Photo")) {
            UnseenDeleteDialog dialog = new UnseenDeleteDialog(ChatsActivity.this, chatList.get(position).getMessage(), chatName, packageName, this);
            dialog.show();
        }
        // Returning true consumes the long click even when no dialog is shown.
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate; otherwise later "refresh"
        // broadcasts would keep starting loads for a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
    private class ChatLoadTask extends AsyncTask<String, Void, List<ChatItem>> {
        WeakReference<ChatsActivity> activityRef;

        private ChatLoadTask(WeakReference<ChatsActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public List<ChatItem> doInBackground(String... url) {
            // The arguments arrive as chat name then package name, the same order both execute
            // calls pass them.
            return new ChatRepository(activityRef.get().getApplicationContext()).getChatMessages(url[0], url[1]);
        }

        @Override
        public void onPostExecute(List<ChatItem> result) {
            super.onPostExecute(result);
            // Any exception while binding is only printed, leaving the previous list and progress
            // bar state as they were.
            try {
                chatList = result;
                activityRef.get().findViewById(R.id.progressBar).setVisibility(View.GONE);
                // A new adapter is created on each load, so every refresh rebuilds the whole list.
                chatAdapter = new ChatListAdapter(ChatsActivity.this, result, ChatsActivity.this, activityRef.get().getApplicationContext());
                activityRef.get().recyclerView.setAdapter(chatAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onreceivelog", intent.getStringExtra("refresh"));
            // Each broadcast starts a separate task, so overlapping loads each replace the adapter
            // when they finish, and the last one to finish wins.
            new ChatLoadTask(new WeakReference<>(ChatsActivity.this)).execute(chatName, packageName);
        }
    };
}
