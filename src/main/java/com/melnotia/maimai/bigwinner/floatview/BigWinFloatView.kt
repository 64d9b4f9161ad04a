/*
 * Keeps one process-wide floating view that is created lazily under synchronization. show attaches
 * a single inner view, and remove detaches it and clears the reference so the next show builds a
 * fresh one. The layout sits 142dp above the bottom and shifts 85dp along the start edge when
 * another component reports a view in that corner.
 */
package com.melnotia.maimai.bigwinner.floatview

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout
import com.billy.cc.core.component.CC
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingWindowImpl
import com.melnotia.maimai.floatingview.utils.EnContext
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.utils.RtlUtil

class BigWinFloatView : FloatingWindowImpl() {

    companion object {
        const val TAG = "BigWinFloatView"

        val instance: BigWinFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BigWinFloatView() }
    }

    override fun addMagnetView(context: Context) {
        // Prevents a second inner view from being attached while one is present.
        if (magnetView != null) {
            return
        }
        magnetView = BigWinFloatInnerView(context.applicationContext)
        // magnetView is assigned before createLayoutParams runs, which the corner check there
        // needs; when it is null, that check is skipped.
        magnetView.layoutParams = createLayoutParams()
        addViewToLayout(magnetView)
    }

    override fun createLayoutParams(): FrameLayout.LayoutParams {
        val params = super.createLayoutParams()
        params.bottomMargin = ResourceUtils.dpToPx(142f)
        // Asks VoteComponent through CC for its on-screen Rect; a null result keeps the default
        // start margin.
        val rect = CC.obtainBuilder("VoteComponent")
            .setActionName("VoteRect")
            .build()
            .call()?.getDataItem<Rect>("VoteRect")
        // Move aside when the vote view occupies the same bottom corner
        rect?.let {
            magnetView?.let { view ->
                if (RtlUtil.isRtlLayout()) {
                    if (it.right == ScreenUtils.getScreenWidth(view.context)) {
                        // This needs an exact pixel match: on a 2000px-tall screen where 142dp is
                        // 426px, the rect's bottom must be exactly 1574.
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

    override fun show(): FloatingWindowImpl? {
        addMagnetView(EnContext.get())
        return this
    }

    override fun remove(): FloatingWindowImpl? {
        parentLayout?.removeView(magnetView)
        magnetView = null
        return this
    }
}
