/*
 * Keeps a chat message list pinned to its newest item while the user is at the bottom, and shows a
 * new-message tip instead once the user has scrolled away. A single flag, scrollToEnd, is written
 * by the scroll listener, the tip's click handler and addDataAndScroll. That same flag decides
 * whether a new message scrolls the list or only reveals the tip. All scrolling goes through
 * scrollToBottomIfSmooth, which posts its work to the list.
 */
package com.melnotia.maimai.module.chatroom

import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.chatui.adapter.ChatAdapter
import com.dallevex.keke.chatui.enity.MessageInfo
import com.melnotia.log.Logger

class BarrageScrollHelper(private var recyclerView: RecyclerView?, private var adapter: ChatAdapter?, private var tipView: View?) {

    companion object {
        private const val TAG = "BarrageScrollHelper"
    }

    /**
     * True while the list should follow new messages; it ends init as true and is cleared by any
     * drag or settle.
     */
    private var scrollToEnd = false
    init {

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Logger.tag(TAG).error("onScrolled dx：$dx , dy：$dy")
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.tag(TAG).error("onScrollStateChanged newState：$newState")
                // On IDLE, a list that is still following is moved to the end; otherwise, reaching
                // the last item by hand turns following back on.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> if (scrollToEnd) {
                        //auto scroll
                        scrollToBottomIfSmooth(true)
                    } else {
                        // Assumes a LinearLayoutManager; any other layout manager throws
                        // ClassCastException here.
                        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                        adapter?.let { adapter ->
                            val lastVisibleItem =
                                    linearLayoutManager.findLastVisibleItemPosition()
                            if (lastVisibleItem == adapter.itemCount - 1) {
                                //reached the end, hide the new message tip
                                scrollToEnd = true
                                showTipView(false)
                            }
                        }
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        //user scroll
                        scrollToEnd = false
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        scrollToEnd = false
                    }
                }
            }
        })

        // Tapping the tip turns following back on and jumps to the last item without animation.
        tipView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                scrollToEnd = true
                showTipView(false)
                scrollToBottomIfSmooth(false)
            }
        })
        scrollToEnd = true //default scroll to end when init
    }

    fun addDataAndScroll(messageInfo: MessageInfo?, needScrollAnim: Boolean) {
       // A null message adds nothing but forces following back on, so the call acts as a plain
       // scroll to the bottom.
       if(messageInfo == null){
           scrollToEnd = true
       }else{
           adapter?.addMessage(messageInfo)
       }

        // When not following, the list stays where it is and the tip is shown.
        if (scrollToEnd) {
            scrollToBottomIfSmooth(needScrollAnim)
        } else {
            showTipView(true)
        }
    }

    private fun showTipView(isShow: Boolean) {
        tipView?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun scrollToBottomIfSmooth(isSmooth: Boolean) {

        recyclerView?.post(Runnable {

            // Checked inside the posted runnable because it runs later; an empty adapter leaves no
            // target position.
            if (adapter == null || adapter!!.itemCount <= 0) {
                return@Runnable
            }

            if (isSmooth) {
                // A smooth request made while the list is still moving is dropped, not queued.
                if (recyclerView != null && recyclerView!!.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    val totalSize = adapter!!.itemCount - 1
                    val distance =
                            totalSize - (recyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Example: with 50 items and item 20 last visible, distance is 29, so the list
                    // first jumps to item 40 and only the last stretch is animated.
                    if (distance > 10) {
                        recyclerView?.scrollToPosition(adapter!!.itemCount - 10)
                    }
                    val linearSmoothScroll : LinearSmoothScroller = object : LinearSmoothScroller(recyclerView?.context) {
                        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                            // 100 ms per inch divided by densityDpi gives ms per pixel, e.g. about
                            // 0.21 ms per pixel at 480 dpi.
                            val MILLISECONDS_PER_INCH = 100f
                            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
                        }
                    }
                    linearSmoothScroll.setTargetPosition(adapter!!.itemCount - 1)
                    recyclerView?.layoutManager?.startSmoothScroll(linearSmoothScroll)
                }
            } else {
                recyclerView?.scrollToPosition(adapter!!.itemCount - 1)

            }
        })
    }
}
