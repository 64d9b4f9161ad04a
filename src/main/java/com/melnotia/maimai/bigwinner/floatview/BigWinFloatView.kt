package com.melnotia.maimai.bigwinner.floatview

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout
import com.billy.cc.core.component.CC
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingView
import com.melnotia.maimai.floatingview.utils.EnContext
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.utils.RtlUtil

class BigWinFloatView : FloatingView() {

    companion object {
        const val TAG = "BigWinFloatView"

        /**
         * One shared instance, created on first use under a lock.
         */
        val instance: BigWinFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BigWinFloatView() }
    }

    override fun ensureMiniPlayer(context: Context) {
        // Only one inner view exists; further calls do nothing until remove clears it.
        if (mEnFloatingView != null) {
            return
        }
        // The application context keeps the view from holding an activity.
        mEnFloatingView = BigWinFloatInnerView(context.applicationContext)
        // Assigned before getParams runs, so the vote-rect check can read this view's context.
        mEnFloatingView.layoutParams = getParams()
        addViewToLayout(mEnFloatingView)
    }

    override fun getParams(): FrameLayout.LayoutParams {
        val params = super.getParams()
        params.bottomMargin = ResourceUtils.dpToPx(142f)
        // A null result from the vote component leaves the default margins.
        val rect = CC.obtainBuilder("VoteComponent")
            .setActionName("VoteRect")
            .build()
            .call()?.getDataItem<Rect>("VoteRect")
        // Move aside when the vote view occupies the same bottom corner
        rect?.let {
            // The vote view overlaps when it is flush with the start-side screen edge and its
            // bottom sits 142dp above the screen bottom, matching this view's bottomMargin; then
            // this view moves 85dp inward.
            mEnFloatingView?.let { view ->
                if (RtlUtil.isRtlLayout()) {
                    if (it.right == ScreenUtils.getScreenWidth(view.context)) {
                        if (ScreenUtils.getScreenHeight(view.context) - it.bottom == ResourceUtils.dpToPx(142f)) {
                            params.marginStart = ResourceUtils.dpToPx(85f)
                        }
                    }
                } else {
                    if (it.left == 0) {
                        if (ScreenUtils.getScreenHeight(view.context) - it.bottom == ResourceUtils.dpToPx(142f)) {
                            params.marginStart = ResourceUtils.dpToPx(85f)
                        }
                    }
                }
            }
        }
        return params
    }

    override fun add(): FloatingView? {
        ensureMiniPlayer(EnContext.get())
        return this
    }

    override fun remove(): FloatingView? {
        parentLayout?.removeView(mEnFloatingView)
        // Clearing the field lets the next add create a fresh view.
        mEnFloatingView = null
        return this
    }
}
