/*
 * Inflates second_fragment and keeps its LinearLayout root and its one button, so callers reach
 * the button without a lookup of their own.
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
 * View binding of layout second_fragment, as the view binding compiler generates it.
 */
public final class SecondFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button button;

    private SecondFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button button) {
        this.rootView = rootView;
        this.button = button;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SecondFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding by hand keeps getRoot on the inflated layout. A
        // null parent is allowed only when attachToParent is false.
        View root = inflater.inflate(R.layout.second_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        Button button = root.findViewById(R.id.button);
        // This cast depends on second_fragment having a LinearLayout as its root.
        return new SecondFragmentBinding((LinearLayout) root, button);
    }
}
