/*
 * Shows one VoteView as a floating window. The shared instance builds the view with a 142dp bottom
 * margin when show() is called. remove() detaches the view and forgets it, so a later show()
 * creates a fresh one.
 */
package com.melnotia.maimai.vote.float_

import android.content.Context
import android.widget.FrameLayout
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingWindowImpl
import com.melnotia.maimai.floatingview.utils.EnContext

class VoteFloatView : FloatingWindowImpl() {

    companion object {
        const val TAG = "VoteFloatView"

        /**
         * One process-wide instance, created on first access under a lock so that concurrent first
         * calls all get the same object.
         */
        val instance: VoteFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VoteFloatView()
        }
    }

    override fun addMagnetView(context: Context) {
        // Repeated show() calls do nothing while a view already exists.
        if (magnetView != null) {
            return
        }

        // Builds the view with the application context rather than the passed context, so the view
        // holds no reference to that context.
        magnetView = VoteView(context.applicationContext)
        magnetView.layoutParams = createLayoutParams()
        addViewToLayout(magnetView)
    }

    override fun createLayoutParams(): FrameLayout.LayoutParams {
        return super.createLayoutParams().apply {
            bottomMargin = ResourceUtils.dp2px(142f)
        }
    }

    override fun show(): FloatingWindowImpl? {
        val context =
            EnContext.get()
        addMagnetView(context)
        return this
    }

    override fun remove(): FloatingWindowImpl? {
        if (parentLayout != null) {
            parentLayout?.removeView(magnetView)
        }
        // Cleared so the next add() builds a new view through addMagnetView.
        magnetView = null
        return this
    }
}
