package com.melnotia.maimai.module.main.home2.voice.card;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hears the swipes of a card stack run by CardItemTouchHelperCallback. direction is
 * ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT.
 */
public interface CardSwipeListener<T> {

    /**
     * progress runs from -1 (far left) to 1 (far right) while the top card is dragged.
     */
    void onSwipeProgress(RecyclerView.ViewHolder viewHolder, float progress, int direction);

    /**
     * The card was swiped off the stack; item is the data it showed.
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, T item, int direction);

    /**
     * The last card was swiped off.
     */
    void onEmpty();
}
