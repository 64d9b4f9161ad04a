/*
 * Shows a caller-supplied list of RoomSettingItem rows in a window pinned to the bottom, with each
 * row a centred TextView built in code. newInstance hands in the items and setOnItemClick sets the
 * callback. Both live only in fields, so a dialog recreated from saved state has an empty list and
 * no listener.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog

/**
 * A bottom list of room setting actions (theme, lock, sub-room, exit, ...). Each row shows its
 * label in its own colour; a tap closes the list and hands the chosen item's id to the listener.
 */
class RoomSettingDialog : BaseDialog() {

    private var items: List<RoomSettingItem> = emptyList()
    private var onItemClick: ((RoomSettingItem) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_room_setting

    /**
     * Only the gravity changes here; width and height stay as the base dialog sets them.
     */
    override fun setupLayoutParams(params: android.view.WindowManager.LayoutParams) {
        params.gravity = Gravity.BOTTOM
    }

    fun setOnItemClick(listener: (RoomSettingItem) -> Unit) {
        onItemClick = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.room_setting_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val text = TextView(parent.context)
                text.gravity = Gravity.CENTER
                // Minimum row height of 48 dp, e.g. 144 px at density 3.
                text.minHeight = (48 * parent.resources.displayMetrics.density).toInt()
                text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                return object : RecyclerView.ViewHolder(text) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                val text = holder.itemView as TextView
                text.text = item.name
                text.setTextColor(item.color)
                // The listener is set again on every bind, so a recycled view always acts on the
                // item now bound to it.
                text.setOnClickListener {
                    // The list is dismissed before the callback runs, so it is already closing
                    // when the caller reacts to the chosen id.
                    dismissAllowingStateLoss()
                    onItemClick?.invoke(item)
                }
            }

            override fun getItemCount(): Int = items.size
        }
    }

    companion object {
        /** One row: its label, the id the caller tells rows apart by, and the label colour. */
        class RoomSettingItem @JvmOverloads constructor(val name: String?, val id: Int, val color: Int = Color.parseColor("#333333"))

        /**
         * The list is kept by reference, so the caller should not change it while the dialog
         * shows.
         */
        @JvmStatic
        fun newInstance(items: List<RoomSettingItem>): RoomSettingDialog {
            val dialog = RoomSettingDialog()
            dialog.items = items
            return dialog
        }
    }
}
