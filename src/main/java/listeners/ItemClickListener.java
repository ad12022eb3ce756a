package listeners;

import android.view.View;

/** Receives a tap on a list row, with the row's adapter position. */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
