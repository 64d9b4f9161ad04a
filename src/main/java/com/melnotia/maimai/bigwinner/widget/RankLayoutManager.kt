/*
 * Places every item on each layout pass, not only the visible ones, and scrolls by shifting all
 * attached children. The podium row is as tall as its tallest item, and list rows stack below it.
 * Their total becomes contentHeight, which bounds scrollOffset both on layout and on scroll.
 */
package com.melnotia.maimai.bigwinner.widget

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays out a ranking as a podium: the first three items (ranks 1 to 3) share the top row with
 * rank 1 in the middle, rank 2 left and rank 3 right; every further item takes a full-width
 * row below. Scrolls vertically.
 */
class RankLayoutManager : RecyclerView.LayoutManager() {

    private var scrollOffset = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // All views are scrapped and added again on every layout pass.
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) {
            scrollOffset = 0
            contentHeight = 0
            return
        }
        val podium = minOf(3, itemCount)
        // Each podium item gets a third of the width: a width of 1080 px gives 360 px columns at x
        // 0, 360 and 720.
        val columnWidth = width / 3
        // podium column of rank 1, 2, 3: middle, left, right
        val columns = intArrayOf(1, 0, 2)
        var podiumHeight = 0
        for (i in 0 until podium) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            // Passing width minus one column as widthUsed leaves one column, less padding and
            // margins, to measure in: 1080 minus 720 leaves 360.
            measureChildWithMargins(child, width - columnWidth, 0)
            val left = columns[i] * columnWidth
            val childHeight = getDecoratedMeasuredHeight(child)
            layoutDecorated(child, left, -scrollOffset, left + columnWidth, childHeight - scrollOffset)
            podiumHeight = maxOf(podiumHeight, childHeight)
        }
        // List rows start below the tallest podium item.
        var top = podiumHeight
        for (i in podium until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val childHeight = getDecoratedMeasuredHeight(child)
            layoutDecorated(child, 0, top - scrollOffset, width, top + childHeight - scrollOffset)
            top += childHeight
        }
        contentHeight = top
        // After the data shrinks, the offset is pulled back into range and children are shifted to
        // match: with content 1500, height 1000 and offset 800, the offset clamps to 500 and
        // children move down 300.
        val clamped = scrollOffset.coerceIn(0, maxOf(0, contentHeight - height))
        offsetChildrenVertical(scrollOffset - clamped)
        scrollOffset = clamped
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val maxOffset = maxOf(0, contentHeight - height)
        // Returns only the distance actually scrolled: offset 450, dy 100 and max 500 give 50,
        // which tells RecyclerView the edge was reached.
        val target = (scrollOffset + dy).coerceIn(0, maxOffset)
        val consumed = target - scrollOffset
        scrollOffset = target
        offsetChildrenVertical(-consumed)
        return consumed
    }

    /**
     * RecyclerView runs this layout while measuring, so a wrap_content list takes its size from
     * the laid-out children.
     */
    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

}
