package com.melnotia.maimai.vote.float_

import android.content.Context
import android.widget.FrameLayout
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingView
import com.melnotia.maimai.floatingview.util.EnContext

class VoteFloatView : FloatingView() {

    companion object {
        const val TAG = "VoteFloatView"

        /**
         * Created once on first access; the lock makes concurrent first calls get the same object.
         */
        val instance: VoteFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VoteFloatView()
        }
    }

    override fun ensureMiniPlayer(context: Context) {
        // Repeated add() calls reuse the existing view instead of adding a second one.
        if (mEnFloatingView != null) {
            return
        }

        // Built on the application context, so the view keeps no activity alive.
        mEnFloatingView = VoteView(context.applicationContext)
        mEnFloatingView.layoutParams = getParams()
        addViewToLayout(mEnFloatingView)
    }

    override fun getParams(): FrameLayout.LayoutParams {
        return super.getParams().apply {
            bottomMargin = ResourceUtils.dp2px(142f)
        }
    }

    override fun add(): FloatingView? {
        val context =
            EnContext.get()
        ensureMiniPlayer(context)
        return this
    }

    override fun remove(): FloatingView? {
        if (parentLayout != null) {
            parentLayout?.removeView(mEnFloatingView)
        }
        // Cleared so the next add() builds a new view through ensureMiniPlayer.
        mEnFloatingView = null
        return this
    }
}
