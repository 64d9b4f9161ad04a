/*
 * Binds RankingConfig entries to one of two row layouts: type 6 gets a two-avatar layout, and
 * every other type gets a single-avatar layout whose background depends on the type. The delegate
 * built in init picks the layout per position, and convert routes to the matching binder using the
 * same type check, so the two checks must stay in step. onCreateViewHolder stores the parent's
 * context, which both binders pass to GlideUtils; a holder is created before it is bound, so the
 * context is set by then.
 */
package com.melnotia.maimai.module.chatroom.rank.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.net.model.rank.RankingConfig
import com.melnotia.maimai.ui.glide.GlideUtils

class HomeRankAdapter : BaseDelegateMultiAdapter<RankingConfig, BaseViewHolder>(null), LoadMoreModule {

    private var mContext: Context? = null
    /**
     * Used both as the immediate reset image and as the Glide placeholder for avatars.
     */
    private val defaultId = R.color.white

    init {
        val multiTypeDelegate = object : BaseMultiTypeDelegate<RankingConfig>() {
            // CP rankings (type 6) use the two-avatar layout
            override fun getItemType(data: List<RankingConfig>, position: Int): Int {
                // A null item fails the type-6 check, so it falls back to layout 1.
                val item = ListUtils.getOrNull(data, position)
                return if (item?.type ==6)2 else 1
            }
        }
        multiTypeDelegate.addItemType(1, R.layout.item_homerank_top3)
        multiTypeDelegate.addItemType(2, R.layout.item_homerank_cp)
        setMultiTypeDelegate(multiTypeDelegate)
    }

    override fun convert(helper: BaseViewHolder, item: RankingConfig){
        if (item.type ==6){
            convertCP(helper,item)
        }else{
            convertTop3(helper,item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Kept because the binders only receive the holder and item but need a context for
        // GlideUtils.
        mContext = parent.context
        return super.onCreateViewHolder(parent, viewType)
    }

    private fun convertTop3(helper: BaseViewHolder?, item: RankingConfig?){
        val ivBg = helper?.getViewOrNull<ImageView>(R.id.iv_item_bg)
        val tvName = helper?.getViewOrNull<TextView>(R.id.tv_item_name)
        val ivAvatar1 = helper?.getViewOrNull<ImageView>(R.id.iv_item_avatar)

        // Picks the background by type, for example type 2 gives the charm background; unlisted
        // types get the generic top background. Type 6 never arrives here through convert.
        val imgId = when(item?.type){
            1 -> {
                R.drawable.bg_rank_wealth
            }
            2 -> {
                R.drawable.bg_rank_charm
            }
            5 -> {
                R.drawable.bg_rank_family
            }
            9 -> {
                R.drawable.bg_rank_pk
            }
            else -> R.drawable.bg_rank_top
        }
        GlideUtils.loadView(mContext, ivBg as View?, GlideUtils.getDrawableUri(imgId))
        tvName?.setText(item?.name)
        // Reset before any load so a recycled row never shows a previous ranking's avatar,
        // including when users is empty.
        ivAvatar1?.setImageResource(defaultId)
        // A null users list counts as zero, so no image is requested and the white default stays.
        val userNum = item?.users?.size ?: 0
        if (userNum > 0){
            GlideUtils.loadImageWithPlaceholder(mContext, ivAvatar1, item?.users?.get(0)?.headPortrait, defaultId)
        }

    }

    private fun convertCP(helper: BaseViewHolder?, item: RankingConfig?){
        val ivBg = helper?.getViewOrNull<ImageView>(R.id.iv_item_bg)
        val tvName = helper?.getViewOrNull<TextView>(R.id.tv_item_name)
        val ivAvatar1 = helper?.getViewOrNull<ImageView>(R.id.iv_item_avatar_1)
        val ivAvatar2 = helper?.getViewOrNull<ImageView>(R.id.iv_item_avatar_2)

        GlideUtils.loadView(mContext, ivBg as View?, GlideUtils.getDrawableUri(R.drawable.bg_rank_cp))
        tvName?.setText(item?.name)
        // Both avatars are reset because either may be left unloaded when there are fewer than two
        // users.
        ivAvatar1?.setImageResource(defaultId)
        ivAvatar2?.setImageResource(defaultId)
        val userNum = item?.users?.size ?: 0
        if (userNum > 0){
            GlideUtils.loadImageWithPlaceholder(mContext, ivAvatar1, item?.users?.get(0)?.headPortrait, defaultId)
        }
        val userNum1 = item?.users?.size ?: 0
        // With exactly one user, only the first avatar loads and the second keeps the white
        // default.
        if (userNum1 > 1){
            GlideUtils.loadImageWithPlaceholder(mContext, ivAvatar2, item?.users?.get(1)?.headPortrait, defaultId)
        }

    }



}
