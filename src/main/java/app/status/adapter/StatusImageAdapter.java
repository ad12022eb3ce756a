/*
 * Drives a RecyclerView of status images backed by a list of source paths. Each bound row loads
 * its image with Glide and shows a selection overlay when its position is in selectedPositions.
 * The row shows either a download button or a downloaded mark, depending on dbHelper.isSaved for
 * its path. Tapping the button runs saveImage, which copies the file into the status directory,
 * records the source and the copy in the database, and switches the row's icons at once. Row
 * clicks and long clicks go to the listeners supplied at construction.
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

public class StatusImageAdapter extends RecyclerView.Adapter<StatusImageAdapter.ImageViewHolder> implements LoaderForRecentStory.StatusList {
    /**
     * The index of a path in this list is the position used by binding, by selection and by both
     * click callbacks.
     */
    private ArrayList<String> paths = new ArrayList();
    String pendingPath = null;
    private boolean hasPending = false;
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public boolean[] checkedStates;
    private StatusItemBinding binding;

    private Context context;

    Activity activity;

    DBHelper dbHelper;

    public StatusImageAdapter(ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener, Context context, Activity activity) {
        this.clickListener = itemClickListener;
        this.longClickListener = itemLongClickListener;
        this.context = context;
        this.activity = activity;
        // One DBHelper is built per adapter and reused for every isSaved check and every
        // insertRecord.
        this.dbHelper = new DBHelper(context);
    }

    public void addPath(String path) {

        this.paths.add(path);
    }

    public void clearPaths() {
        this.paths.clear();
    }

    public void updateEmptyView(View view) {
        // The view is shown only for an empty list; otherwise it is set to GONE and takes no
        // layout space.
        view.setVisibility(this.paths.size() == 0 ? 0 : 8);
    }

    /**
     * Builds a target name from "STATUS_SAVER", the current millisecond clock and ".jpg"; for
     * example, a clock of 123456789 gives STATUS_SAVER123456789.jpg inside the status directory.
     */
    public void saveImage(int position, final ImageViewHolder imageViewHolder) {
        StatusFileHelper fileHelper = StatusFileHelper.INSTANCE;
        File statusLocation = fileHelper.getStatusDirectory();
        String imgName = "STATUS_SAVER" + System.currentTimeMillis() + ".jpg";
        File file = new File(statusLocation + File.separator + imgName);
        // Copies from the source path at this position. The toast, the database record and the
        // icon switch follow in that order on the calling thread.
        fileHelper.copyFile(this.context, this.paths.get(position), file, false);
        Toast toast = Toast.makeText(this.context, context.getString(R.string.toast_img_saved), Toast.LENGTH_SHORT);
        toast.show();
        // Stores the source path together with the copy's path; the source path is also what
        // onBindViewHolder passes to isSaved when choosing icons.
        this.dbHelper.insertRecord(this.paths.get(position), file.toString());
        // Updates the holder's views directly instead of rebinding the row.
        imageViewHolder.binding.buttonDownload.setVisibility(View.GONE);
        imageViewHolder.binding.imageDownloaded.setVisibility(View.VISIBLE);
        HomeActivity.refreshDownloads();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> selectedList = new ArrayList(this.selectedPositions.size());
        for (int index = 0; index < this.selectedPositions.size(); index++) {
            // Keys come back in ascending order; for example, toggling 5 and then 2 yields [2, 5].
            selectedList.add(this.selectedPositions.keyAt(index));
        }
        return selectedList;
    }

    public ArrayList<String> getPaths() {
        return this.paths;
    }

    public int getSelectedCount() {
        return this.selectedPositions.size();
    }

    public boolean isSelected(int position) {
        // Rebuilds the key list on every call, so each check is linear in the number of selected
        // items.
        return getSelectedPositions().contains(position);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder imageViewHolder, int position) {
        // Uses the holder's adapter position, not the position parameter, to pick the path, check
        // selection and check the saved state.
        Glide.with(this.context)
                .load(this.paths.get(imageViewHolder.getAdapterPosition()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(imageViewHolder.binding.imageStatus);

        if (isSelected(imageViewHolder.getAdapterPosition())) {
            imageViewHolder.binding.selectionOverlay.setVisibility(View.VISIBLE);
        } else {
            imageViewHolder.binding.selectionOverlay.setVisibility(View.GONE);
        }

        // A new listener is set on every bind. It reads the adapter position at tap time, so a
        // recycled holder saves whichever item it shows when tapped.
        imageViewHolder.binding.buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            saveImage(imageViewHolder.getAdapterPosition(), imageViewHolder);
            }
        });

        // Both branches set both views, so a recycled holder does not carry the previous item's
        // icon state.
        if (dbHelper.isSaved(paths.get(imageViewHolder.getAdapterPosition()))) {
            imageViewHolder.binding.buttonDownload.setVisibility(View.GONE);
            imageViewHolder.binding.imageDownloaded.setVisibility(View.VISIBLE);
        }else {
            imageViewHolder.binding.buttonDownload.setVisibility(View.VISIBLE);
            imageViewHolder.binding.imageDownloaded.setVisibility(View.GONE);
        }

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each call inflates a fresh binding; the field ends up holding the most recent one, while
        // each holder keeps its own.
        this.binding = StatusItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        // The play icon is hidden once at creation, and binding never changes it for image rows.
        this.binding.imagePlay.setVisibility(View.GONE);

        return new ImageViewHolder(this.binding, this.clickListener, this.longClickListener);
    }

    public void clearSelection() {
        this.selectedPositions.clear();
        // Redraws all rows, because any number of overlays may need clearing.
        notifyDataSetChanged();
    }

    public void resetSelectionState() {
        // Sizes checkedStates to the current path count and empties the selection without a
        // redraw, so it belongs after the path list has been rebuilt.
        this.checkedStates = new boolean[this.paths.size()];
        this.selectedPositions = new SparseBooleanArray();
    }

    public void reversePaths() {
        // Only the paths move. Selection keys stay as plain numbers, so they now mark the items at
        // those indices in the reversed order.
        Collections.reverse(this.paths);
    }

    public void toggleSelection(int position) {
        // Example: position 3 is absent and reads false, so it is added and getSelectedCount goes
        // from 0 to 1; a second call removes it. Only that row is redrawn.
        if (this.selectedPositions.get(position, false)) {
            this.selectedPositions.delete(position);
        } else {
            this.selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;


    public static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ItemClickListener clickListener;
        private ItemLongClickListener longClickListener;
        private StatusItemBinding binding;

        ImageViewHolder(StatusItemBinding statusItemBinding, ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener) {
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
            // Returning true consumes the long press, so no click follows it.
            this.longClickListener.onItemLongClick(getAdapterPosition());
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }
}
