/*
 * Drives a RecyclerView of status videos from a list of source paths. Each row shows a
 * Glide-loaded preview, a play icon, an overlay when its position is in selectedPositions, and
 * either a download button or a downloaded mark chosen by dbHelper.isSaved. The download button
 * calls saveVideo, which copies the file into the status directory as an mp4, records the source
 * and the copy, and switches the row's icons on the spot. Clicks and long clicks are forwarded
 * with the row's adapter position; selection is changed through toggleSelection, clearSelection
 * and resetSelectionState.
 */
package app.status.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltelor.statusdownloader.HomeActivity;
import com.zaltelor.statusdownloader.R;
import com.zaltelor.statusdownloader.Utils.DBHelper;
import com.zaltelor.statusdownloader.loader.LoaderForRecentStory;

import app.util.StatusFileHelper;
import databinding.StatusItemBinding;
import listeners.ItemClickListener;
import listeners.ItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusVideoAdapter extends RecyclerView.Adapter<StatusVideoAdapter.VideoViewHolder> implements LoaderForRecentStory.StatusList {
    /**
     * Positions in this list are shared by binding, selection keys and the click callbacks.
     */
    private ArrayList<String> paths = new ArrayList();
    String pendingPath = null;
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public boolean[] checkedStates;
    private StatusItemBinding binding;
    private Context context;

    Activity activity;

    DBHelper dbHelper;

    public StatusVideoAdapter(ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener, Context context, Activity activity) {
        this.clickListener = itemClickListener;
        this.longClickListener = itemLongClickListener;
        this.context = context;
        // A single DBHelper from the given context serves every isSaved lookup and every
        // insertRecord.
        this.dbHelper = new DBHelper(context);
        this.activity = activity;
    }

    public void addPath(String path) {
        this.paths.add(path);
    }

    public void clearPaths() {
        this.paths.clear();
    }

    public void updateEmptyView(View view) {
        // Visible only when no paths are loaded; otherwise GONE, so the view takes no space.
        view.setVisibility(this.paths.size() == 0 ? 0 : 8);
    }

    /**
     * The copy is named "STATUS_SAVER" plus the millisecond clock plus ".mp4"; for example, a
     * clock of 987654321 gives STATUS_SAVER987654321.mp4 in the status directory.
     */
    private void saveVideo(int position, final VideoViewHolder videoViewHolder) {
        StatusFileHelper fileHelper = StatusFileHelper.INSTANCE;
        File statusLocation = fileHelper.getStatusDirectory();
        String imgName = "STATUS_SAVER" + System.currentTimeMillis() + ".mp4";
        File file = new File(statusLocation + File.separator + imgName);
        // The copy runs first, then the toast and the database record, all on the calling thread.
        fileHelper.copyFile(this.context, this.paths.get(position), file, false);
        Toast toast = Toast.makeText(this.context, context.getString(R.string.toast_video_saved), Toast.LENGTH_SHORT);
        toast.show();
        // The key is the source path, the same value onBindViewHolder hands to isSaved when
        // deciding which icon to show.
        this.dbHelper.insertRecord(this.paths.get(position), file.toString());
        // Switches the icons on this holder directly, without a rebind.
        videoViewHolder.binding.buttonDownload.setVisibility(View.GONE);
        videoViewHolder.binding.imageDownloaded.setVisibility(View.VISIBLE);
        HomeActivity.refreshDownloads();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> selectedList = new ArrayList(this.selectedPositions.size());
        for (int index = 0; index < this.selectedPositions.size(); index++) {
            // Keys come out in ascending order whatever the toggle order was; for example, 7 and
            // then 1 gives [1, 7].
            selectedList.add(this.selectedPositions.keyAt(index));
        }
        return selectedList;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public int getSelectedCount() {
        return this.selectedPositions.size();
    }

    public boolean isSelected(int position) {
        // Each call rebuilds the list of keys, so the cost grows with the number of selected
        // items.
        return getSelectedPositions().contains(position);
    }


    @Override
    public void onBindViewHolder(final VideoViewHolder videoViewHolder, int position) {
        // The adapter position read from the holder is used for the path, the selection test and
        // the saved test, rather than the position argument.
        Glide.with(this.context)
                .load(this.paths.get(videoViewHolder.getAdapterPosition()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(videoViewHolder.binding.imageStatus);


        // A fresh listener is attached on each bind. It reads the adapter position when tapped, so
        // after recycling it saves whatever item the holder then shows.
        videoViewHolder.binding.buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               saveVideo(videoViewHolder.getAdapterPosition(), videoViewHolder);
            }
        });

        if (isSelected(videoViewHolder.getAdapterPosition())) {
            videoViewHolder.binding.selectionOverlay.setVisibility(View.VISIBLE);
        } else {
            videoViewHolder.binding.selectionOverlay.setVisibility(View.GONE);
        }

        // Every branch sets both the button and the mark, so no state leaks from a holder's
        // earlier item.
        if (dbHelper.isSaved(paths.get(videoViewHolder.getAdapterPosition()))) {
            videoViewHolder.binding.buttonDownload.setVisibility(View.GONE);
            videoViewHolder.binding.imageDownloaded.setVisibility(View.VISIBLE);
        }else {
            videoViewHolder.binding.buttonDownload.setVisibility(View.VISIBLE);
            videoViewHolder.binding.imageDownloaded.setVisibility(View.GONE);
        }

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A new binding is inflated per holder; the field only retains the latest one.
        this.binding = StatusItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        // The play icon is made visible once at creation; binding never hides it, so every row in
        // this adapter shows it.
        this.binding.imagePlay.setVisibility(View.VISIBLE);

        return new VideoViewHolder(this.binding, this.clickListener, this.longClickListener);
    }

    public void clearSelection() {
        this.selectedPositions.clear();
        // All rows are redrawn, because the cleared overlays can be anywhere.
        notifyDataSetChanged();
    }

    public void resetSelectionState() {
        // Resizes checkedStates to the path count and drops the selection with no redraw, so it
        // fits after the paths are refilled.
        this.checkedStates = new boolean[this.paths.size()];
        this.selectedPositions = new SparseBooleanArray();
    }

    public void reversePaths() {
        // Reverses only the paths. Selection keys keep their numeric values and so now refer to
        // the items at those indices after reversal.
        Collections.reverse(this.paths);
    }

    public void toggleSelection(int position) {
        // Example: an unselected position 4 reads false and is added, raising the count from 0 to
        // 1; calling again deletes it. Only row 4 is redrawn.
        if (this.selectedPositions.get(position, false)) {
            this.selectedPositions.delete(position);
        } else {
            this.selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;


    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ItemClickListener clickListener;
        private ItemLongClickListener longClickListener;
        private StatusItemBinding binding;

        VideoViewHolder(StatusItemBinding statusItemBinding, ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener) {
            super(statusItemBinding.getRoot());
            this.clickListener = itemClickListener;
            this.longClickListener = itemLongClickListener;
            this.binding = statusItemBinding;
            statusItemBinding.getRoot().setOnClickListener(this);
            statusItemBinding.getRoot().setOnLongClickListener(this);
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
            // Returning true marks the long press as handled, so no ordinary click is also sent.
            this.longClickListener.onItemLongClick(getAdapterPosition());
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }
}
