package com.melnotia.maimai.module.main.home2.voice.card;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Lets the top card of a CardLayoutManager stack be swiped left or right. The swiped card's item
 * leaves the adapter, the next card comes to the top, and the listener hears the progress, the
 * swipe and the end of the stack. Swipes are started by ItemTouchHelper.startSwipe (the card view
 * decides when a gesture is a swipe).
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {

    private static final float MAX_ROTATION = 15f;

    private final BaseQuickAdapter adapter;
    private final CardSwipeListener<T> listener;

    /**
     * recyclerView is the stack's list; adapter holds the cards' items.
     */
    public CardItemTouchHelperCallback(RecyclerView recyclerView, BaseQuickAdapter adapter, CardSwipeListener<T> listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only the top card moves, and only sideways.
        int swipeFlags = viewHolder.getAdapterPosition() == 0 ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        List data = adapter.getData();
        if (position < 0 || position >= data.size()) {
            return;
        }
        T item = (T) data.remove(position);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSwiped(viewHolder, item, direction);
            if (data.isEmpty()) {
                listener.onEmpty();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        float threshold = recyclerView.getWidth() * getSwipeThreshold(viewHolder);
        float progress = threshold <= 0 ? 0 : Math.max(-1f, Math.min(1f, dX / threshold));
        viewHolder.itemView.setRotation(progress * MAX_ROTATION);
        if (listener != null) {
            listener.onSwipeProgress(viewHolder, progress, dX < 0 ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setRotation(0f);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.3f;
    }
}
