package com.melnotia.maimai.ui.widget;

/**
 * Told by BaseViewPager about a leftward drag that starts on its last page.
 */
public interface DragListener {

    /**
     * Asked before a drag starts; false keeps the pager scrolling as usual.
     */
    boolean canStartDrag();

    void onDragStart();

    /**
     * @param distance how far the finger has moved left since the drag began, in pixels
     */
    void onDragMove(float distance);

    /**
     * @param distance how far the finger moved left in the whole drag, in pixels
     */
    void onDragEnd(float distance);
}
