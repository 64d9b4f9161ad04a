/*
 * Reads the HostPriceConfig that create stored in the arguments, then adds one clickable row to
 * host_price_list for each entry in priceList. Each row's colour depends on whether its price
 * equals config.price. A click sends that row's price to the parent fragment and closes the
 * dialog. The window sits at the bottom of the screen.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.model.live.HostPriceConfig

/**
 * Lets a host pick the price per minute of a 1v1 call from the config's choices (the current one
 * highlighted). The choice goes to the parent fragment's OnPriceSelectListener.
 */
class HostPriceDialog : BaseDialog() {

    interface OnPriceSelectListener {
        fun onSelectPrice(price: Long)
    }

    companion object {
        private const val KEY_CONFIG = "config"

        /**
         * The config goes into the arguments Bundle as a Serializable, so the FragmentManager
         * restores it when it re-creates the dialog.
         */
        fun create(config: HostPriceConfig): HostPriceDialog {
            return HostPriceDialog().apply {
                arguments = Bundle().apply { putSerializable(KEY_CONFIG, config) }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_host_price
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments or no config, the method returns before adding any row, so the list
        // stays empty.
        val config = arguments?.getSerializable(KEY_CONFIG) as HostPriceConfig? ?: return
        val list = view.findViewById<LinearLayout>(R.id.host_price_list)
        // Every row has the same fixed height of 48dp, converted to pixels once.
        val height = ResourceUtils.dpToPx(context, 48f)
        // A null priceList adds no rows.
        for (price in config.priceList ?: emptyList<Long>()) {
            val item = TextView(context)
            item.gravity = Gravity.CENTER
            item.textSize = 16f
            item.text = ResourceUtils.getString(R.string.x_per_minute, "$price")
            // Kotlin == compares the values, so only a row whose price equals config.price gets
            // the highlight colour.
            item.setTextColor(if (price == config.price) Color.parseColor("#FF04DEC8") else Color.parseColor("#FF333333"))
            item.setOnClickListener {
                (parentFragment as? OnPriceSelectListener)?.onSelectPrice(price)
                dismissAllowingStateLoss()
            }
            list.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        }
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.BOTTOM
    }
}
