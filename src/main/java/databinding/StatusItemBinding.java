/*
 * Inflates status_item and finds its five child views once, so a list row can reuse the references
 * on every bind instead of searching the tree again. The root is a RelativeLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.zaltelor.statusdownloader.R;

/** View binding of layout status_item. */
public final class StatusItemBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final ImageView buttonDownload;

    public final ImageView imageDownloaded;

    public final ImageView imagePlay;

    public final ImageView imageStatus;

    public final View selectionOverlay;

    /**
     * The lookups run once, in the constructor. An id that is missing from the layout leaves its
     * field null.
     */
    private StatusItemBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.buttonDownload = rootView.findViewById(R.id.button_download);
        this.imageDownloaded = rootView.findViewById(R.id.image_downloaded);
        this.imagePlay = rootView.findViewById(R.id.image_play);
        this.imageStatus = rootView.findViewById(R.id.image_status);
        this.selectionOverlay = rootView.findViewById(R.id.selection_overlay);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static StatusItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and attached by hand only on request, so getRoot is
        // always the RelativeLayout. With attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.status_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new StatusItemBinding((RelativeLayout) root);
    }
}
