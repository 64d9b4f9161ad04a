/*
 * Shows a dropdown popup listing integers in a RecyclerView and highlights the row equal to the
 * selected value passed in. The initializer does all the setup: it inflates the layout, binds and
 * fills the adapter, and sizes the window from the list length. A row tap goes to the caller's
 * listener and then closes the popup.
 */
package com.melnotia.maimai.bigwinner.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.common.util.ResourceUtils

class SelectNumPop(
    context: Context?,
    selectItem: Int?,
    list: List<Int>?,
    onItemClickListener: OnItemClickListener?,
) : PopupWindow() {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.bigwinner_pop_select_num, null)

        contentView.apply {
            findViewById<RecyclerView>(R.id.rcv_select_num).let { rcv ->
                val listAdapter = object : PTBaseAdapter<Int, BaseViewHolder>(R.layout.bigwinner_item_select_num) {

                    override fun convert(helper: BaseViewHolder?, item: Int?) {
                        super.convert(helper, item)
                        // A null item shows an empty label rather than the text "null".
                        helper?.getViewOrNull<TextView>(R.id.tv_num)?.text = item?.toString() ?: ""
                        // Highlight the currently selected number
                        if (item == selectItem) {
                            helper?.itemView?.setBackgroundColor(Color.parseColor("#FFF3D7"))
                        } else {
                            helper?.itemView?.setBackgroundColor(Color.WHITE)
                        }
                    }
                }
                listAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        onItemClickListener?.onItemClick(adapter, view, position)
                        // Runs convert again on every row once the caller's listener has handled
                        // the tap.
                        listAdapter.notifyDataSetChanged()
                        // Dismissal is posted to the content view's message queue, so it runs
                        // after this click callback and the refresh above have returned.
                        post {
                            dismiss()
                        }
                    }
                })
                listAdapter.bindToRecyclerView(rcv)
                // toMutableList hands the adapter a new list rather than the caller's own list
                // object.
                listAdapter.setNewInstance(list?.toMutableList())
            }
            setContentView(this@apply)
        }
        // Height grows 35dp per row, so five numbers give 175dp in pixels, and an empty or null
        // list gives height 0.
        height = ResourceUtils.dpToPx(context, 35f) * (list?.size ?: 0)
        width = ResourceUtils.dpToPx(98f)
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showDropDown(view: View?) {
        // Does nothing without an anchor or while already showing, so a repeated call cannot show
        // it twice.
        if (view != null && !isShowing) {
            PopupWindowCompat.showAsDropDown(
                this,
                view,
                -(ResourceUtils.dpToPx(19f)),
                ResourceUtils.dpToPx(5f),
                Gravity.START or Gravity.BOTTOM
            )
        }
    }
}
