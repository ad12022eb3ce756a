/*
 * Binds each ChatItem of one chat, in list order, to a row_message row with its text and its time
 * formatted by DateFormatter. Taps and long presses go to the two listeners with the row's adapter
 * position. The list is held by reference, so the owner must notify the adapter after changing it.
 */
package chatlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.R;

import app.messages.DateFormatter;
import listeners.ItemClickListener;
import listeners.ItemLongClickListener;
import models.ChatItem;

import java.util.List;

/** The messages of one chat with their times. */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.MessageViewHolder> {
    private ItemClickListener clickListener;
    private List<ChatItem> messages;
    private ItemLongClickListener longClickListener;
    private Context context;

    public ChatListAdapter(ItemClickListener clickListener, List<ChatItem> messages, ItemLongClickListener longClickListener, Context context) {
        this.clickListener = clickListener;
        this.messages = messages;
        this.longClickListener = longClickListener;
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        ChatItem item = messages.get(position);
        holder.message.setText(item.getMessage());
        holder.time.setText(DateFormatter.formatMessageTime(context, item.getTime()));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView message, time;

        MessageViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.txt_message);
            time = view.findViewById(R.id.txt_time);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it follows rows moved since binding. During
            // removal it can be NO_POSITION (-1).
            clickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // The listener's answer is returned to the view. When it is true the long press is
            // consumed and no click follows.
            return longClickListener.onItemLongClick(getAdapterPosition());
        }
    }
}
