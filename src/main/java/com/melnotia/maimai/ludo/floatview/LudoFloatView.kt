package com.melnotia.maimai.ludo.floatview

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout
import com.billy.cc.core.component.CC
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingView
import com.melnotia.maimai.floatingview.utils.EnContext
import com.melnotia.maimai.ludo.LudoManager
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.utils.RtlUtil

class LudoFloatView : FloatingView() {
    companion object {
        const val TAG = "LudoFloatView"
        val instance: LudoFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LudoFloatView() }
    }

    override fun remove(): FloatingView? {
        // Clearing the reference lets the next add() build a fresh view.
        parentLayout?.removeView(mEnFloatingView)
        mEnFloatingView = null
        return this
    }

    override fun add(): FloatingView? {
        ensureMiniPlayer(EnContext.get())
        return this
    }

    override fun ensureMiniPlayer(context: Context) {
        // Only one inner view may exist; repeated add() calls do nothing.
        if (mEnFloatingView != null) {
            return
        }
        // Application context keeps the view from holding an activity.
        val magnetView = LudoFloatInnerView(context.applicationContext)
        this.mEnFloatingView = magnetView
        // mEnFloatingView is set first because getParams() reads its context.
        magnetView.layoutParams = getParams()
        // add magnetView
        addViewToLayout(magnetView)
    }

    override fun attach(container: FrameLayout?): FloatingView {
        LudoManager.getController().log("float attach")
        return super.attach(container)
    }

    override fun detach(container: FrameLayout?): FloatingView {
        LudoManager.getController().log("float detach")
        return super.detach(container)
    }

    override fun getParams(): FrameLayout.LayoutParams {
        val params = super.getParams()
        params.bottomMargin = ResourceUtils.dp2px(142f)
        // 避免与投票浮窗重叠
        CC.obtainBuilder("VoteComponent")
            .setActionName("VoteRect")
            .build()
            .call()?.let { result ->
                val rect = result.getDataItem<Rect>("VoteRect")
                // Without an inner view, the vote offset is never applied.
                mEnFloatingView?.let { innerView ->
                    rect?.let {
                        // 无论是rtl还是非rtl
                        if (RtlUtil.isRtlLayout()) {
                            if (it.right == ScreenUtils.getScreenWidth(innerView.context)) {
                                // The vote rect shares this corner only when it touches the start
                                // edge and sits at the same 142dp bottom margin; then this view
                                // moves 85dp inward.
                                if (ScreenUtils.getScreenHeight(innerView.context) - it.bottom == ResourceUtils.dp2px(142f)) {
                                    params.marginStart = ResourceUtils.dp2px(85f)
                                }
                            }
                        } else {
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
