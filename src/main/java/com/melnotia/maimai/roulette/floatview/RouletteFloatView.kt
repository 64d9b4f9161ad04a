/*
 * Holds one floating window that puts a RouletteView into the parent layout, with the bottom
 * margin set from ResourceUtils.dp(142f). show() adds the view using the context from EnContext.
 * remove() detaches the view and forgets it, so a later show() builds a new one.
 */
package com.melnotia.maimai.roulette.floatview

import android.content.Context
import android.widget.FrameLayout
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingWindowImpl
import com.melnotia.maimai.floatingview.utils.EnContext

class RouletteFloatView : FloatingWindowImpl() {
    /**
     * Clearing magnetView matters: addMagnetView returns early while it is non-null, so without
     * this a later show() would add nothing.
     */
    override fun remove(): FloatingWindowImpl {
        parentLayout?.removeView(magnetView)
        magnetView = null
        return this
    }

    override fun show(): FloatingWindowImpl {
        addMagnetView(EnContext.get())
        return this
    }

    override fun createLayoutParams(): FrameLayout.LayoutParams {
        // Keeps every setting from the base params and changes only bottomMargin.
        val params = super.createLayoutParams()
        params.bottomMargin = ResourceUtils.dp(142f)
        return params
    }

    override fun addMagnetView(context: Context) {
        if (magnetView != null) {
            return
        }
        // The view gets the application context, so it does not hold a reference to an activity.
        magnetView = RouletteView(context.applicationContext)
        magnetView.layoutParams = createLayoutParams()
        addViewToLayout(magnetView)
    }

    companion object {
        const val TAG = "RouletteFloatView"
        /**
         * Created once, on first access, with creation guarded by a lock.
         */
        val instance: RouletteFloatView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RouletteFloatView() }
    }
}
