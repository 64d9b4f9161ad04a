/*
 * Binds each LuckyGoldPack to a list row. The countdown view receives the item and the avatar
 * loads through GlideUtils with a placeholder. The background and status label depend on the
 * item's status. bindToRecyclerView runs the base binding first, then installs an item animator so
 * that packs added to or removed from the list animate.
 */
package com.melnotia.maimai.redpackage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack
import com.melnotia.maimai.redpackage.widget.CountdownRedPackView
import com.melnotia.maimai.ui.glide.GlideUtils

class RedPackageListAdapter :
    PTBaseAdapter<LuckyGoldPack, BaseViewHolder>(R.layout.item_redpack_dialog_list) {
    /**
     * Replaces the RecyclerView's item animator with one that uses 300 ms add and remove
     * animations. When recyclerView is null, only the base binding runs.
     */
    override fun bindToRecyclerView(recyclerView: RecyclerView?) {
        super.bindToRecyclerView(recyclerView)
        val defaultItemAnimator = DefaultItemAnimator()
        defaultItemAnimator.addDuration = 300
        defaultItemAnimator.removeDuration = 300
        recyclerView?.itemAnimator = defaultItemAnimator
    }

    companion object {
        private const val TAG = "RedPackageListAdapter"
    }

    override fun convert(helper: BaseViewHolder?, item: LuckyGoldPack?) {
        super.convert(helper, item)
        val position: Int? = helper?.adapterPosition
        val bgImg = helper?.getViewOrNull<ImageView>(R.id.bg_redpackage_item)
        val headImg = helper?.getViewOrNull<ImageView>(R.id.iv_redpackage_item_avatar)
        val statusTxt = helper?.getViewOrNull<TextView>(R.id.tv_redpack_item_status)
        val countdownTxt = helper?.getViewOrNull<CountdownRedPackView>(R.id.tv_redpack_item_cutdowntime)
        countdownTxt?.setData(item)
        GlideUtils.loadImage(mContext, headImg, item?.avatar, R.drawable.ic_chat_room_user_avatar)
        // Every bind resets the row to the normal background with the status text hidden, because
        // a recycled row may still show the look of an earlier status 2 or 3 item. Status 1, any
        // other value and a null item all keep this reset look.
        bgImg?.setImageResource(R.mipmap.bg_redpackage_normal)
        statusTxt?.visibility = View.GONE

        val status = item?.status
        if (status == 1) {
            // status 1 keeps the normal background and hidden status text
        } else if (status == 2) {
            // Status 2 shows the redpack_got text over the bg_redpackage_none background.
            statusTxt?.visibility = View.VISIBLE
            statusTxt?.text = ResourceUtils.getString(R.string.redpack_got)
            bgImg?.setImageResource(R.mipmap.bg_redpackage_none)
        } else if (status == 3) {
            // Status 3 uses the same bg_redpackage_none background as status 2 but shows the
            // redpack_empty text.
            statusTxt?.visibility = View.VISIBLE
            statusTxt?.text = ResourceUtils.getString(R.string.redpack_empty)
            bgImg?.setImageResource(R.mipmap.bg_redpackage_none)
        }
    }

}
