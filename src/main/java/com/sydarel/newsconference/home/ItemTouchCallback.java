package com.sydarel.newsconference.home;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag (after a long press, in every direction, as in a grid) and sideways swipe of a list's items,
 * reported to the listener, which moves or removes the item in its data and tells its adapter. The
 * first fixedCount items stay where they are: they can't be dragged or swiped, nor anything dropped
 * among them.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);

        void onItemSwiped(int position, int direction);
    }

    private final ItemMoveListener listener;
    private final int fixedCount;

    public ItemTouchCallback(ItemMoveListener listener, int fixedCount) {
        this.listener = listener;
        this.fixedCount = fixedCount;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getAdapterPosition() < fixedCount) {
            return 0;
        }
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipe = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(drag, swipe);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int to = target.getAdapterPosition();
        if (to < fixedCount) {
            return false;
        }
        listener.onItemMove(viewHolder.getAdapterPosition(), to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition(), direction);
    }
}
