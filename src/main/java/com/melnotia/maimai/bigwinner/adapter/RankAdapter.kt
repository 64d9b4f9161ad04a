/*
 * Shows a leaderboard of BigWinnerRank entries in a RecyclerView, with two row layouts. A type
 * delegate set up in init picks the layout for each position from the item's rank. convert then
 * fills the matching views through convertItem. The context captured when a view holder is created
 * is later handed to GlideUtils to load avatars.
 */
package com.melnotia.maimai.bigwinner.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout

class RankAdapter : BaseDelegateMultiAdapter<BigWinnerRank,BaseViewHolder>(null){

    private var mContext: Context? = null

    init {
        // ranks 1-3 use the "three" layout, everything else the "other" layout
        val multiTypeDelegate = object : BaseMultiTypeDelegate<BigWinnerRank>(){
            // A position past the end of the list, a null rank or any rank other than 1 to 3 all
            // give type 1. For example, rank 2 gives type 0 and rank 7 gives type 1.
            override fun getItemType(data: List<BigWinnerRank>, position: Int): Int {
                val rank = ListUtils.getOrNull(data, position)?.rank
                return if (rank == 1 || rank == 2 || rank == 3){
                    0
                } else {
                    1
                }
            }
        }
        // The numbers passed here must match the values returned by getItemType, or the rows get
        // the wrong layout.
        multiTypeDelegate.addItemType(0, R.layout.bigwin_rank_type_three)
        multiTypeDelegate.addItemType(1,R.layout.bigwin_rank_type_other)
        setMultiTypeDelegate(multiTypeDelegate)
    }

    override fun convert(holder: BaseViewHolder, item: BigWinnerRank) {
        convertItem(holder,item)
    }

    /**
     * mContext is stored here because convert only runs after a view holder exists, so the Glide
     * calls below get a non-null context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        mContext = parent.context
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * The rank must be non-null, because !! throws on null; a value of 3 or less takes the
     * top-three branch.
     */
    protected fun convertItem(helper: BaseViewHolder, item: BigWinnerRank) {
        if (item.rank!! <= 3){
            convertTopThree(helper,item)
        } else {
            convertTopOther(helper,item)
        }
    }

    /**
     * Views are fetched with getViewOrNull, so any view missing from the inflated layout is simply
     * skipped.
     */
    private fun convertTopThree(holder: BaseViewHolder?, rank: BigWinnerRank?) {
        val iv_bg : ImageView? = holder?.getViewOrNull(R.id.iv_bg)
        val iv_avatar : ImageView? = holder?.getViewOrNull(R.id.iv_avatar)
        val tv_name : TextView? =  holder?.getViewOrNull(R.id.tv_name)
        val tv_gold : IconTextLayout? = holder?.getViewOrNull(R.id.itl_gold)

        // Only ranks 1, 2 and 3 set a background image; any other value leaves whatever image the
        // recycled view already had.
        when(rank?.rank){
            1 ->  iv_bg?.setImageResource(R.mipmap.bigwin_ic_rank1)
            2 ->  iv_bg?.setImageResource(R.mipmap.bigwin_ic_rank2)
            3 ->  iv_bg?.setImageResource(R.mipmap.bigwin_ic_rank3)
        }
        GlideUtils.loadImage(mContext, iv_avatar, rank?.avatar)
        tv_name?.text = rank?.nickname.toString()
        tv_gold?.setText(rank?.amount.toString())
    }

    /**
     * Unlike the top-three rows, these rows have no medal background and show the rank number as
     * text instead.
     */
    private fun convertTopOther(holder: BaseViewHolder?, rank: BigWinnerRank?) {
        val iv_avatar : ImageView? = holder?.getViewOrNull(R.id.iv_avatar)
        val tv_name : TextView? =  holder?.getViewOrNull(R.id.tv_name)
        val tv_gold : IconTextLayout? = holder?.getViewOrNull(R.id.itl_gold)
        val tv_rank : TextView? = holder?.getViewOrNull(R.id.tv_rank)

        tv_rank?.text = rank?.rank.toString()
        GlideUtils.loadImage(mContext, iv_avatar, rank?.avatar)
        tv_name?.text = rank?.nickname.toString()
        tv_gold?.setText(rank?.amount.toString())
    }




}
