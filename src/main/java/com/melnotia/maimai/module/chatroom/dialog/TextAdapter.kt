package com.melnotia.maimai.module.chatroom.dialog

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter

/** The user card's text actions (lock or free the mic, remove, kick, ...), one label a row. */
class TextAdapter(layoutResId: Int) : PTBaseAdapter<SeatFunction, BaseViewHolder>(layoutResId, null) {
    override fun convert(holder: BaseViewHolder, item: SeatFunction) {
        holder.setText(R.id.item_userinfo_text, item.text)
    }
}
