/*
 * Shows one lucky-gift detail: a header with the featured gift's name, image and grouped amount,
 * and a three-column grid of the rewards it can give. newInstance puts the detail in the arguments
 * bundle, and onCreate reads it back into luckyGiftBean. onActivityCreated then looks up the views
 * and fills them, so the bean is restored before any view is bound. The nested adapter binds each
 * grid cell from one Reward.
 */
package com.melnotia.maimai.module.gifs.lucky

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.net.model.room.LuckyGiftDetail
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.TextFormatUtils

class LuckyGiftFragment : BaseFragment() {

    private var luckyGiftBean: LuckyGiftDetail? = null
    private var luckyGiftAdapter: LuckyGiftAdapter? = null

    private var luckyGiftName: TextView? = null
    private var luckyGiftImage: ImageView? = null
    private var luckyGiftMoney: TextView? = null

    private var luckyGiftRecyclerView: RecyclerView? = null

    companion object {
        private const val KEY_DATA = "LuckyGiftData"

        /**
         * The detail is stored as a Serializable under KEY_DATA, and onCreate reads that same key
         * back, so the two must stay in step.
         */
        fun newInstance(luckyGiftBean: LuckyGiftDetail): LuckyGiftFragment {
            val fragment = LuckyGiftFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_DATA, luckyGiftBean)
            fragment.arguments = bundle
            return fragment
        }

        private class LuckyGiftAdapter :
            PTBaseAdapter<Reward, BaseViewHolder>(R.layout.item_fragment_luckygift) {

            override fun convert(holder: BaseViewHolder?, item: Reward?) {
                bindReward(holder, item)
            }

            /**
             * Fills one cell with the reward's image, falling back to the default gift drawable,
             * its name and its grouped amount, then shows or hides the count line.
             */
            protected fun bindReward(holder: BaseViewHolder?, reward: Reward?) {
                GlideUtils.loadImage(
                    mContext,
                    holder?.getViewOrNull(R.id.iv_lucky_item_image),
                    reward?.img,
                    R.drawable.ic_gift_default
                )
                holder?.setText(R.id.tv_lucky_item_name, reward?.rewardName)
                holder?.getViewOrNull<IconTextLayout>(R.id.itl_lucky_item)
                    ?.setText(reward?.run { TextFormatUtils.formatGroupedNumber(this.amount) })
                val tvNum = holder?.getViewOrNull<TextView>(R.id.tv_lucky_item_nums)
                // The count line shows only when num is above zero and unit is non-empty; for
                // example, num 3 with unit "boxes" shows "3 boxes", while num 0 hides the view
                // with GONE.
                if ((reward?.num ?: 0) > 0 && !TextUtils.isEmpty(reward?.unit)) {
                    tvNum?.visibility = View.VISIBLE
                    tvNum?.text = "${reward?.num} ${reward?.unit}"
                } else {
                    tvNum?.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Without the key, luckyGiftBean stays null, and update passes null values to the
            // header views and the adapter.
            if (containsKey(KEY_DATA)) {
                luckyGiftBean = getSerializable(KEY_DATA) as LuckyGiftDetail?
            }
        }
    }

    private fun initView() {
        // The nullable casts let a missing view stay null, which the ?. calls in update then skip,
        // but a view of another type would still throw.
        luckyGiftRecyclerView = findViewById(R.id.rcv_luckygift_gifts) as RecyclerView?
        luckyGiftName = findViewById(R.id.tv_lucky_dip_name) as TextView?
        luckyGiftImage = findViewById(R.id.iv_lucky_dip_image) as ImageView?
        luckyGiftMoney = findViewById(R.id.tv_lucky_dip_money) as TextView?
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run before update, because update writes through the view fields it sets.
        initView()
        update()
    }

    private fun update() {
        luckyGiftName?.text = luckyGiftBean?.luckyDipGift?.rewardName
        GlideUtils.loadImage(context, luckyGiftImage, luckyGiftBean?.luckyDipGift?.img)
        luckyGiftMoney?.text =
            luckyGiftBean?.luckyDipGift?.run { TextFormatUtils.formatGroupedNumber(this.amount) }
        // Each row holds three rewards.
        val manager = GridLayoutManager(context, 3);
        luckyGiftRecyclerView?.layoutManager = manager
        // A new adapter is made on each call and replaces any earlier one; the grid is filled from
        // luckyGiftList, while luckyDipGift fills only the header.
        luckyGiftAdapter = LuckyGiftAdapter()
        luckyGiftAdapter?.bindToRecyclerView(luckyGiftRecyclerView)
        luckyGiftAdapter?.setNewInstance(luckyGiftBean?.luckyGiftList)
    }

    override fun getLayoutId() = R.layout.fragment_luckygift

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
