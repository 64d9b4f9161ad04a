/*
 * Shows each Int as a row's number and highlights the row whose adapter position equals
 * selectPosition. setSelect stores a new position and rebinds the whole list, so the old row and
 * the new row are both repainted.
 */
package com.melnotia.maimai.redpackage.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout

class RedPackagePeopleAdapter : PTBaseAdapter<Int, BaseViewHolder>(R.layout.item_redpack_dialog_create) {
    /**
     * Adapter position of the highlighted row. It starts at 0, so the first row is highlighted
     * until setSelect is called.
     */
    var selectPosition = 0

    override fun convert(helper: BaseViewHolder?, item: Int?) {
        super.convert(helper, item)
        val position = helper?.adapterPosition
        val numTxt = helper?.getViewOrNull<TextView>(R.id.tv_item_redpack_create_people)
        val itemView = helper?.itemView

        // Colours are applied only when the row's root is a PowerFrameLayout; otherwise only the
        // text is set. Both branches set border, background and text colour, so a recycled row
        // never keeps the highlight.
        if (itemView is PowerFrameLayout) {
            if (position == selectPosition) {
                itemView.setBorderColor(Color.parseColor("#04DEC8"))
                itemView.setBgColor(Color.parseColor("#1a00dfc8"))
                numTxt?.setTextColor(Color.parseColor("#04DEC8"))
            } else {
                itemView.setBorderColor(Color.parseColor("#E4E6E7"))
                itemView.setBgColor(Color.WHITE)
                numTxt?.setTextColor(Color.parseColor("#8A8787"))
            }
        }
        numTxt?.text = item?.toString()
    }

    fun setSelect(position: Int) {
        selectPosition = position
        // Rebinding every row is what clears the old highlight. For example, setSelect(2) after 0
        // repaints row 0 in the plain colours and row 2 in the highlight colours.
        notifyDataSetChanged()
    }
}
