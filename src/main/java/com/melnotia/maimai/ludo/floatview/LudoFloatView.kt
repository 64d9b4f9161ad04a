/*
 * Shows a single floating Ludo view inside the FloatingWindowImpl layout. show() adds the view
 * once, and remove() takes it off and clears the reference so that a later show() builds a new
 * one. The layout places the view 142dp above the bottom. When the vote float sits in the same
 * corner, the view also moves 85dp in from the start edge. Attach and detach are logged to the
 * Ludo session before they are passed to the parent class.
 */
package com.melnotia.maimai.ludo.floatview

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout
import com.billy.cc.core.component.CC
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingWindowImpl
import com.melnotia.maimai.floatingview.utils.EnContext
import com.melnotia.maimai.ludo.LudoManager
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.utils.RtlUtil

class LudoFloatView : FloatingWindowImpl() {
    companion object {
        const val TAG = "LudoFloatView"
        /**
         * One shared instance is created on first use under a lock, so every caller works on the
         * same magnetView.
         */
        val instance: LudoFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LudoFloatView() }
    }

    override fun remove(): FloatingWindowImpl? {
        parentLayout?.removeView(magnetView)
        magnetView = null
        return this
    }

    override fun show(): FloatingWindowImpl? {
        addMagnetView(EnContext.get())
        return this
    }

    override fun addMagnetView(context: Context) {
        // This guard makes repeated show() calls add nothing while a view already exists.
        if (magnetView != null) {
            return
        }
        val magnetView = LudoFloatInnerView(context.applicationContext)
        this.magnetView = magnetView
        // magnetView is set first because createLayoutParams() reads its context.
        magnetView.layoutParams = createLayoutParams()
        // add magnetView
        addViewToLayout(magnetView)
    }

    override fun attachTo(container: FrameLayout?): FloatingWindowImpl {
        LudoManager.session().log("float attach")
        return super.attachTo(container)
    }

    override fun detachFrom(container: FrameLayout?): FloatingWindowImpl {
        LudoManager.session().log("float detach")
        return super.detachFrom(container)
    }

    override fun createLayoutParams(): FrameLayout.LayoutParams {
        val params = super.createLayoutParams()
        // The vote-rect checks below compare against this same 142dp offset.
        params.bottomMargin = ResourceUtils.dp2px(142f)
        // 避免与投票浮窗重叠
        CC.obtainBuilder("VoteComponent")
            .setActionName("VoteRect")
            .build()
            .call()?.let { result ->
                val rect = result.getDataItem<Rect>("VoteRect")
                // The margin changes only when a view exists and the vote component returned a
                // rect; otherwise params keep the default start margin.
                magnetView?.let { innerView ->
                    rect?.let {
                        // 无论是rtl还是非rtl
                        if (RtlUtil.isRtlLayout()) {
                            // In RTL the start edge is on the right. The vote float counts as
                            // overlapping when its right edge equals the screen width and its
                            // bottom lies exactly dp2px(142) above the screen height, e.g. height
                            // 2000 gives bottom 2000 minus dp2px(142).
                            if (it.right == ScreenUtils.getScreenWidth(innerView.context)) {
                                if (ScreenUtils.getScreenHeight(innerView.context) - it.bottom == ResourceUtils.dp2px(142f)) {
                                    // marginStart follows the layout direction, so the same 85dp
                                    // shift moves the view left in RTL and right in LTR.
                                    params.marginStart = ResourceUtils.dp2px(85f)
                                }
                            }
                        } else {
                            // In LTR the start edge is on the left, so the same check uses a left
                            // edge of 0.
                            if (it.left == 0) {
                                if (ScreenUtils.getScreenHeight(innerView.context) - it.bottom == ResourceUtils.dp2px(142f)) {
                                    params.marginStart = ResourceUtils.dp2px(85f)
                                }
                            }
                        }
                    }
                }
            }
        return params
    }


}
