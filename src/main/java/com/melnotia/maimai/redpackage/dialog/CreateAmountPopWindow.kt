/*
 * Shows a popup list of amounts, dropped down below an anchor view, with the preselected amount
 * highlighted. A tapped row is forwarded to the caller's listener, and then the popup closes. The
 * constructor builds the content, adapter and size once. The show method only positions the
 * window, so it must be called after construction.
 */
package com.melnotia.maimai.redpackage.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.redpackage.R

class CreateAmountPopWindow(
    context: Context,
    selectAmount: Long?,
    amounts: List<Long>?,
    listener: OnItemClickListener?
) : PopupWindow(context) {

    init {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.popwindow_redpack_amount, null)
        val rcvAmount = rootView.findViewById<RecyclerView>(R.id.rcv_redpack_amount)
        val amountAdapter = AmountAdapter(selectAmount, R.layout.item_redpack_popwindow_amount)
        amountAdapter.bindToRecyclerView(rcvAmount)
        // The caller's listener runs first and the popup then closes itself, so the listener needs
        // no dismiss call; a null listener still closes it.
        amountAdapter.setOnItemClickListener { adapter, view, position ->
            listener?.onItemClick(adapter, view, position)
            dismiss()
        }
        amountAdapter.setNewInstance(amounts?.toMutableList())
        contentView = rootView
        width = ResourceUtils.dp2px(context, 280f)
        height = ResourceUtils.dp2px(context, 140f)
        // Being focusable and outside-touchable with a background set lets a tap outside the popup
        // dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(destView: View) {
        // Drops 4 dp below the anchor with no horizontal offset, aligned to the anchor's start
        // edge.
        PopupWindowCompat.showAsDropDown(
            this,
            destView,
            0,
            ResourceUtils.dp2px(destView.context, 4f),
            Gravity.TOP or Gravity.START
        )
    }
}
