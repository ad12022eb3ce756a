package listeners;

/** Receives a long press on a list row; returns whether it was consumed. */
public interface ItemLongClickListener {
    boolean onItemLongClick(int position);
}
