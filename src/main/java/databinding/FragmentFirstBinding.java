/*
 * Inflates fragment_first and holds its LinearLayout root and button_first, so callers reach the
 * button without findViewById.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zaltelor.statusdownloader.R;

/**
 * View binding of layout fragment_first, as the view binding compiler generates it.
 */
public final class FragmentFirstBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonFirst;

    private FragmentFirstBinding(@NonNull LinearLayout rootView, @NonNull Button buttonFirst) {
        this.rootView = rootView;
        this.buttonFirst = buttonFirst;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated detached and added by hand only when asked. The returned
        // root is therefore the layout itself, never the parent, and parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_first, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        Button buttonFirst = root.findViewById(R.id.button_first);
        // This cast holds only while fragment_first's root element is a LinearLayout.
        return new FragmentFirstBinding((LinearLayout) root, buttonFirst);
    }
}
