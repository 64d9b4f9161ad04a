/*
 * Shows the outcome of a gold draw in a BottomDialog subclass: one grid for the lucky rewards, a
 * second grid under its own header for the other rewards, and a button to draw again at the same
 * tier. Callers build it through newInstance, which sets the tier, the lottery info and both
 * reward lists as plain fields before the view exists. onViewCreated then reads those fields once
 * to set visibility, fill both grids and price the repeat draw. The tier constants 1, 10 and 100
 * pick entry 0, 1 or 2 of the info's draw counts and the button's colour scheme.
 */
package com.melnotia.maimai

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.model.gd.GoldLotteryInfo
import com.melnotia.maimai.net.model.gd.RewardItem
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

/**
 * 奖励界面
 */
class ResultFragment : BottomDialog() {
    //5连   50连  500连
    var type = type_5
    var info: GoldLotteryInfo? = null
    /**
     * Fills recycler_view2; a null or empty list hides the doubloP block.
     */
    var result: List<RewardItem>? = null
    /**
     * Fills recycler_view1; a null or empty list hides that grid.
     */
    var luckyRewards: List<RewardItem>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dialog_result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Visibility is decided from list sizes before the grids are filled, so an empty list
        // hides its section even though setupRecyclerView then attaches no adapter.
        if ((luckyRewards?.size ?: 0) < 1) {
            requireView().findViewById<RecyclerView>(R.id.recycler_view1).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycler_view1).visibility = View.VISIBLE
        }
        if ((result?.size ?: 0) < 1) {
            requireView().findViewById<LinearLayout>(R.id.doubloP).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.doubloP).visibility = View.VISIBLE
        }
        val recyclerView1 = requireView().findViewById<RecyclerView>(R.id.recycler_view1)
        luckyRewards?.let { setupRecyclerView(recyclerView1, it) }
        if (result != null) {
            val recyclerView2 = requireView().findViewById<RecyclerView>(R.id.recycler_view2)
            setupRecyclerView(recyclerView2, result!!)
        }
        if (type == type_5) {
            // Tier 1 reads lotteryTimes[0], tier 10 reads [1], anything else reads [2], so
            // lotteryTimes must hold at least as many entries as the index used. A null info or
            // null list skips the price and colour setup.
            val lotteryTime = info?.lotteryTimes?.get(0)
            if (lotteryTime != null) {
                requireView().findViewById<TextView>(R.id.again_txt).text = getString(R.string.Draw_again, "" + lotteryTime)
                // Cost is price times draw count, e.g. price 20 and count 5 shows "100"; a null
                // price counts as 0.
                requireView().findViewById<TextView>(R.id.gold).text = "" + ((info?.lotteryPrice ?: 0) * lotteryTime)
                requireView().findViewById<LinearLayout>(R.id.again).setBackgroundResource(R.drawable.blue)
                requireView().findViewById<TextView>(R.id.again_txt).setShadowLayer(3f, 0f, 1f, Color.parseColor("#FF0662D1"))
            }
        } else if (type == type_50) {
            val lotteryTime = info?.lotteryTimes?.get(1)
            if (lotteryTime != null) {
                requireView().findViewById<TextView>(R.id.again_txt).text = getString(R.string.Draw_again, "" + lotteryTime)
                requireView().findViewById<TextView>(R.id.gold).text = "" + ((info?.lotteryPrice ?: 0) * lotteryTime)
                requireView().findViewById<LinearLayout>(R.id.again).setBackgroundResource(R.drawable.red)
                requireView().findViewById<TextView>(R.id.again_txt).setShadowLayer(3f, 0f, 1f, Color.parseColor("#FFD10655"))
            }
        } else {
            val lotteryTime = info?.lotteryTimes?.get(2)
            if (lotteryTime != null) {
                requireView().findViewById<TextView>(R.id.again_txt).text = getString(R.string.Draw_again, "" + lotteryTime)
                requireView().findViewById<TextView>(R.id.gold).text = "" + ((info?.lotteryPrice ?: 0) * lotteryTime)
                requireView().findViewById<LinearLayout>(R.id.again).setBackgroundResource(R.drawable.gold)
                requireView().findViewById<TextView>(R.id.again_txt).setShadowLayer(3f, 0f, 1f, Color.parseColor("#FFD16506"))
            }
        }
        requireView().findViewById<PowerTextView>(R.id.ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }

        })
        requireView().findViewById<LinearLayout>(R.id.again).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (parentFragment as GoldDrawFragment).gogogo(type)
                dismissAllowingStateLoss()
            }

        })

        // Vertical gradient from y = 0 to 17dp; CLAMP keeps the end colours beyond that height.
        // invalidate forces a redraw so the new shader takes effect.
        var lin = LinearGradient(0f, 0f, 0f, ResourceUtils.dp(17f).toFloat(), Color.parseColor("#FFFAB887"), Color.parseColor("#FFF44F4F"), Shader.TileMode.CLAMP)
        var textView851 = requireView().findViewById<TextView851>(R.id.cong)
        textView851.paint.shader = lin
        textView851.invalidate()

        var lin1 = LinearGradient(0f, 0f, 0f, ResourceUtils.dp(17f).toFloat(), Color.parseColor("#FFEDEB38"), Color.parseColor("#FFFAA53F"), Shader.TileMode.CLAMP)
        var textView8512 = requireView().findViewById<TextView851>(R.id.doublo)
        textView8512.paint.shader = lin1
        textView8512.invalidate()
    }

    /**
     * Chooses the adapter by comparing the given view with recycler_view1, so the lucky grid uses
     * ResultAdapter and any other view uses ResultAdapter1.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView, list: List<RewardItem>) {
        // An empty list leaves the grid without an adapter or layout manager.
        if (list.isNullOrEmpty()) return
        var baseQuickAdapter: PTBaseAdapter<Any, BaseViewHolder>? = null
        if (recyclerView == requireView().findViewById<RecyclerView>(R.id.recycler_view1)) {
            baseQuickAdapter = ResultAdapter()
        } else {
            baseQuickAdapter = ResultAdapter1()
        }
        val items = list
        // Columns equal the item count, capped at 4: 2 items give 2 columns, and 7 items give 4
        // columns over two rows.
        val i = if (items.size < 4) items.size else 4
        recyclerView.layoutManager = GridLayoutManager(getContext(), i)
        recyclerView.adapter = baseQuickAdapter
        // The adapter receives a mutable copy of the list.
        baseQuickAdapter.setNewInstance(items.toMutableList())
    }

    inner class ResultAdapter : PTBaseAdapter<Any, BaseViewHolder>(R.layout.fragment_dialog_result_item) {
        override fun convert(holder: BaseViewHolder, item: Any) {
            // Items are typed Any in the adapter, so anything other than a RewardItem in its data
            // throws here.
            convertItem(holder, item as RewardItem)
        }

        fun convertItem(holder: BaseViewHolder?, item: RewardItem) {
            // Both branches set visibility because recycled holders keep the previous item's rare
            // badge state.
            if (item.rare) {
                holder?.setVisible(R.id.result_img_rare, true)
            } else {
                holder?.setVisible(R.id.result_img_rare, false)
            }
            GlideUtils.loadImage(activity, holder?.getViewOrNull<ImageView>(R.id.result_img), item.reward.img)
            holder?.setText(R.id.result_name, item.reward.rewardName.toString())
            holder?.setText(R.id.result_num, "* " + item.reward.num)
        }

    }

    inner class ResultAdapter1 : PTBaseAdapter<Any, BaseViewHolder>(R.layout.fragment_dialog_result_item) {
        override fun convert(holder: BaseViewHolder, item: Any) {
            convertItem(holder, item as RewardItem)
        }

        fun convertItem(holder: BaseViewHolder?, item: RewardItem) {
            if (item.rare) {
                holder?.setVisible(R.id.result_img_rare, true)
            } else {
                holder?.setVisible(R.id.result_img_rare, false)
            }
            var imageView = holder?.getViewOrNull<ImageView>(R.id.result_img)
            GlideUtils.loadImage(activity, imageView, item.reward.img)
            // Differs from ResultAdapter only by this background behind the reward image.
            imageView?.setBackgroundResource(R.drawable.yell_item);
            holder?.setText(R.id.result_name, item.reward.rewardName.toString())
            holder?.setText(R.id.result_num, "* " + item.reward.num)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Values match draw counts of 1, 10 and 100 and are compared by value in onViewCreated.
         */
        val type_5 = 1
        val type_50 = 10
        val type_500 = 100

        @JvmStatic
        fun newInstance(type: Int, info: GoldLotteryInfo?, data: List<RewardItem>?, luckyRewards: List<RewardItem>?) =
                ResultFragment().apply {
                    this.type = type
                    this.luckyRewards = data
                    this.info = info
                    this.result = luckyRewards
                }
    }
}
