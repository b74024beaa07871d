package applist;

import androidx.recyclerview.widget.RecyclerView;

/** Called by a list's adapter when a row's drag handle is touched, to start dragging the row. */
public interface ViewHolderBinder {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
