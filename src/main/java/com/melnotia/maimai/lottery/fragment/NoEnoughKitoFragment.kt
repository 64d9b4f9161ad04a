/*
 * Shows a transparent dialog with four clickable views, and every click first dismisses the
 * dialog. setupView attaches the listeners once the view exists. It looks each view up through a
 * lazily built id-to-view cache, and onDestroyView empties that cache so a recreated view
 * hierarchy is searched afresh.
 */
package com.melnotia.maimai.lottery.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.events.FlagHolderEvent
import com.melnotia.maimai.lottery.R
import com.melnotia.maimai.lottery.component.AppTaskHelper
import com.melnotia.maimai.lottery.ui.LotteryDialogManager
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

class NoEnoughKitoFragment: BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_no_enought_kito
    }

    companion object {
        fun create(): NoEnoughKitoFragment {
            val fragment = NoEnoughKitoFragment()
            // The Bundle is empty, so the dialog is created without parameters.
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun isTransparent(): Boolean {
        return true
    }



    /**
     * Each id must exist in dialog_no_enought_kito: findCachedView returns null for a missing id,
     * and the non-null cast would then throw.
     */
    private fun setupView() {
        (findCachedView(R.id.go_room) as PowerTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismissAllowingStateLoss()
            }
        })

        (findCachedView(R.id.go_daily_sign) as PowerTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismissAllowingStateLoss()
                // Runs after the dismiss and passes the host activity, which is null if the
                // fragment is already detached.
                AppTaskHelper.startGoTask(activity)
            }
        })

        (findCachedView(R.id.go_daily_task) as PowerTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismissAllowingStateLoss()
                // Also calls dismiss on the LotteryDialogManager singleton and posts a
                // FlagHolderEmpty event through EventBusHelper.
                LotteryDialogManager.getInstance().dismiss()
                EventBusHelper.postMessage(FlagHolderEvent.FlagHolderEmpty())
            }
        })

        (findCachedView(R.id.close) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so keeping them would hand stale views
        // to the next setupView.
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns a cached hit, or else searches the root view and stores the result. A stored null is
     * not a hit, because the null-safe check falls through and the search repeats. Returns null
     * before the view is created or after it is gone.
     */
    fun findCachedView(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        cache[viewId]?.let { return it }
        val view = getView()
        if (view != null) {
            val res = view.findViewById<View?>(viewId)
            cache[viewId] = res
            return res
        }
        return null
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
