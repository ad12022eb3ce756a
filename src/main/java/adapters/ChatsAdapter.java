/*
 * Binds each ChatItem2 of a shared list to a row_chat row with the chat name, last message and
 * formatted time, and passes taps and long presses on to the two listeners with the row's adapter
 * position. Selection is a sparse set of row positions. startSelectionMode only raises the flag,
 * so rows turn grey only when they are bound again, as toggleSelection's notifyItemChanged does.
 * endSelectionMode clears the set and rebinds every row. The list is held by reference, and
 * selected positions are plain indexes that are not remapped when the list changes.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltelor.statusdownloader.R;

import app.messages.DateFormatter;
import listeners.ItemClickListener;
import listeners.ItemLongClickListener;
import models.ChatItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats of one app (ChatItem2 rows) with their last message and its time; in selection mode
 * the selected rows are highlighted.
 */
public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatViewHolder> {
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private List<Object> chats;
    private Context context;
    /**
     * Keys are the positions of selected rows, and a key exists only while its row is selected, so
     * size() equals the number selected.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private boolean selectionMode;

    public ChatsAdapter(ItemClickListener clickListener, List<Object> chats, ItemLongClickListener longClickListener, Context context) {
        this.clickListener = clickListener;
        this.chats = chats;
        this.longClickListener = longClickListener;
        this.context = context;
    }

    /**
     * Nothing is rebound here, so rows already on screen keep their colour until their next bind.
     */
    public void startSelectionMode() {
        selectionMode = true;
    }

    public void endSelectionMode() {
        selectionMode = false;
        // Clearing before the notify makes every rebind see isSelected false and paint the row
        // transparent.
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // A selected position is deleted rather than set to false, which keeps getSelectedCount
        // exact. Example: toggling 3 twice leaves the array empty and the count at 0.
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<Integer> getSelectedPositions() {
        // SparseBooleanArray keeps its keys sorted, so the list comes back in ascending order.
        // Selecting 5 and then 2 gives [2, 5].
        List<Integer> selected = new ArrayList<>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++) {
            selected.add(selectedPositions.keyAt(i));
        }
        return selected;
    }

    public boolean isSelected(int position) {
        return selectedPositions.get(position, false);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // The list is typed Object, so every element must be a ChatItem2 or this cast throws.
        // ChatRepository.getChats builds a list of that kind.
        ChatItem2 chat = (ChatItem2) chats.get(position);
        holder.name.setText(chat.getName());
        holder.message.setText(chat.getMessage());
        holder.time.setText(DateFormatter.formatMessageTime(context, chat.getTime()));
        // Both colours are set on every bind because holders are recycled. A position still in the
        // set is painted transparent once selection mode is off.
        holder.itemView.setBackgroundColor(selectionMode && isSelected(position) ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView name, message, time;

        ChatViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_name);
            message = view.findViewById(R.id.txt_message);
            time = view.findViewById(R.id.txt_time);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time. It can be NO_POSITION (-1) while the row is being
            // removed, and the listener receives it unchanged.
            clickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            return longClickListener.onItemLongClick(getAdapterPosition());
        }
    }
}
