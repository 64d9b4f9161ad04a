/*
 * Binds each Long amount to a list row, showing it as text and coloring the row whose value equals
 * the amount fixed at construction.
 */
package com.melnotia.maimai.redpackage.dialog

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.redpackage.R

class AmountAdapter(
    private val selectAmount: Long?,
    layoutResId: Int
) : PTBaseAdapter<Long, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: Long?) {
        super.convert(helper, item)
        val tvPreAmount = helper?.getViewOrNull<TextView>(R.id.tv_item_redpack_amount)
        tvPreAmount?.text = item?.toString()
        // Highlight the currently selected amount
        if (selectAmount == item) {
            helper?.itemView?.setBackgroundColor(Color.parseColor("#3071FF"))
            tvPreAmount?.setTextColor(Color.WHITE)
        } else {
            // Both branches set the background and text color, so a recycled row that was once
            // highlighted is reset to the plain look.
            helper?.itemView?.setBackgroundColor(Color.WHITE)
            tvPreAmount?.setTextColor(Color.parseColor("#8A8787"))
        }
    }
}
