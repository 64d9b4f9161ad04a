package com.melnotia.maimai.module.chatroom.dialog

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.ui.glide.GlideUtils

/** The user card's row of medals; each item is a medal image URL. */
class MetalAdapter(data: MutableList<String>?) : PTBaseAdapter<String, BaseViewHolder>(R.layout.item_room_userinfo_metal, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        GlideUtils.loadImage(context, holder.getView<ImageView>(R.id.item_userinfo_metal), item)
    }
}
