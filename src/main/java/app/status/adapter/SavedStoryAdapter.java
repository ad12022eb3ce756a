/*
 * Feeds a RecyclerView of saved media. Callers fill the path list with addPath, usually after
 * clearPaths. Each bound row loads its path into a thumbnail with Glide, shows a play icon when
 * the name ends in mp4, and shows an overlay when its position is selected. Selection is a set of
 * adapter positions changed by toggleSelection and clearSelection, and both trigger redraws. Row
 * clicks and long clicks reach the listeners given at construction, together with the row's
 * adapter position.
 */
package app.status.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltelor.statusdownloader.R;

import listeners.ItemClickListener;
import listeners.ItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public class SavedStoryAdapter extends RecyclerView.Adapter<SavedStoryAdapter.SavedStoryViewHolder> {
    /**
     * The index of a path in this list is the position used by binding, by selection and by both
     * click callbacks.
     */
    private ArrayList<String> paths;
    /**
     * A key is present only while its position is selected, so size() is the selected count.
     */
    public SparseBooleanArray selectedPositions;
    private Context context;

    public SavedStoryAdapter(ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener , Context context) {
        this.paths = new ArrayList();
        this.selectedPositions = new SparseBooleanArray();
        this.clickListener = itemClickListener;
        this.longClickListener = itemLongClickListener;
        this.context = context;
    }

    public void addPath(String path) {
        this.paths.add(path);
    }

    public void clearPaths() {
        this.paths.clear();
    }

    public void updateEmptyView(View view) {
        // INVISIBLE keeps the empty view's space in the layout; the view shows only when there are
        // no paths.
        view.setVisibility(this.paths.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public ArrayList<String> getPaths() {
        return this.paths;
    }

    public List<Integer> getSelectedPositions() {
        // SparseBooleanArray keeps its keys sorted, so toggling 5 and then 2 yields [2, 5].
        List<Integer> selectedList = new ArrayList(this.selectedPositions.size());
        for (int index = 0; index < this.selectedPositions.size(); index++) {
            selectedList.add(Integer.valueOf(this.selectedPositions.keyAt(index)));
        }
        return selectedList;
    }

    public int getSelectedCount() {
        return this.selectedPositions.size();
    }

    public boolean isSelected(int position) {
        // Rebuilds the whole key list on every call, so each check takes time linear in the number
        // of selected items.
        return getSelectedPositions().contains(position);
    }

    @Override
    public void onBindViewHolder(SavedStoryViewHolder savedStoryViewHolder, int position) {
        // The suffix test has no dot and is case-sensitive: "clip.mp4" shows the icon, while
        // "clip.MP4" and "photo.jpg" do not.
        if (this.paths.get(position).endsWith("mp4")) {
            savedStoryViewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            savedStoryViewHolder.playIcon.setVisibility(View.GONE);
        }
        // DiskCacheStrategy.ALL keeps both the source and the decoded image on disk for later
        // binds of the same path.
        Glide.with(this.context)
                .load(this.paths.get(position))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(savedStoryViewHolder.thumbnail);

        boolean selected = isSelected(position);
        View view = savedStoryViewHolder.selectionOverlay;
        if (selected) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public SavedStoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new SavedStoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_saved_story, viewGroup, false), this.clickListener, this.longClickListener);
    }

    public void clearSelection() {
        this.selectedPositions.clear();
        // Redraws every row, because any number of overlays may need to turn off.
        notifyDataSetChanged();
    }

    public void resetSelectionState() {
        // Swaps in an empty set without notifying, so overlays already on screen stay until their
        // rows rebind.
        this.selectedPositions = new SparseBooleanArray();
    }

    public void toggleSelection(int position) {
        // Example: position 3 is absent and reads false, so it is put and the count goes from 0 to
        // 1; a second call deletes it. Only that row is redrawn.
        if (this.selectedPositions.get(position, false)) {
            this.selectedPositions.delete(position);
        } else {
            this.selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;



    public static class SavedStoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView playIcon;
        ImageView thumbnail;
        private ItemClickListener clickListener;
        private ItemLongClickListener longClickListener;
        RelativeLayout selectionOverlay;

        SavedStoryViewHolder(View view, ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.image_story);
            this.playIcon = (ImageView) view.findViewById(R.id.image_play);
            this.selectionOverlay = (RelativeLayout) view.findViewById(R.id.mselecetor);
            this.clickListener = itemClickListener;
            this.longClickListener = itemLongClickListener;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View view) {
            ItemClickListener itemClickListener = this.clickListener;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click is delivered for it.
            this.longClickListener.onItemLongClick(getAdapterPosition());
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }
}
