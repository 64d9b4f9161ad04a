package com.melnotia.maimai.roulette.floatview

import android.content.Context
import android.widget.FrameLayout
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingView
import com.melnotia.maimai.floatingview.utils.EnContext

class RouletteFloatView : FloatingView() {
    override fun remove(): FloatingView {
        parentLayout?.removeView(mEnFloatingView)
        mEnFloatingView = null
        return this
    }

    override fun add(): FloatingView {
        ensureMiniPlayer(EnContext.get())
        return this
    }

    override fun getParams(): FrameLayout.LayoutParams {
        val params = super.getParams()
        params.bottomMargin = ResourceUtils.dp(142f)
        return params
    }

    override fun ensureMiniPlayer(context: Context) {
        // Keeps a single roulette view; repeated add() calls return here instead of stacking a
        // second one.
        if (mEnFloatingView != null) {
            return
        }
        // Built on the application context so the view does not hold on to an activity.
        mEnFloatingView = RouletteView(context.applicationContext)
        mEnFloatingView.layoutParams = getParams()
        addViewToLayout(mEnFloatingView)
    }

    companion object {
        const val TAG = "RouletteFloatView"
        val instance: RouletteFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RouletteFloatView() }
    }
}
