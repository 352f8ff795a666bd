package com.quaravio.timebox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag a row up or down to reorder the list, swipe it sideways to open the delete/edit dialog.
 */
public class TouchHelperCallback extends ItemTouchHelper.Callback {

    public interface TouchHelperAdapter {
        void onItemMove(int fromPos, int targetPos);
        void onItemDismiss(int pos);
    }

    private final TouchHelperAdapter adapter;
    /**
     * The list row height. A sideways move of one row height counts as a swipe.
     */
    private final float height;
    private final MainActivity activity;
    /**
     * Raised by a drag that moved a row, so the order is stored once when that drag ends.
     */
    private boolean isMoved = false;

    public TouchHelperCallback(TouchHelperAdapter adapter, float height, MainActivity activity) {
        this.adapter = adapter;
        this.height = height;
        this.activity = activity;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        isMoved = true;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return height / viewHolder.itemView.getWidth();
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if(isMoved) {
            isMoved = false;
            activity.ChangeAllPosition();
        }
    }
}
