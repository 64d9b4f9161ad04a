/*
 * A linear layout manager whose smoothScrollToPosition uses a scroller with a custom speed. The
 * speed field is set in init to 0.5 times the screen density, and calculateSpeedPerPixel divides
 * it by density again. This gives a fixed time per pixel on any screen.
 */
package com.melnotia.maimai.module.chatroom.rank.home

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class HomeRankLayoutManager(private val context: Context) : LinearLayoutManager(context) {
    /**
     * The 10 is replaced in init before any scroll can read it.
     */
    private var MILLISECONDS_PER_INCH = 10f
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val mSmoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return this@HomeRankLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // With density 3, the field is 1.5, and 1.5 / 3 = 0.5 ms per pixel, as long as
                // both metrics report the same density.
                return MILLISECONDS_PER_INCH / displayMetrics.density
            }
        }
        mSmoothScroller.targetPosition = position
        startSmoothScroll(mSmoothScroller)
    }

    init {
        MILLISECONDS_PER_INCH = 0.5f * context.resources.displayMetrics.density
    }
}
