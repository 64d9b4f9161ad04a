/*
 * A frame layout that shows dice bet options in a 15-span grid RecyclerView, lets the user pick
 * bets and shows the coin amount placed on each. setData moves the bet-3 config forward, marks the
 * user's existing bets through the adapter's select list, then hands the list to SelectAdapter.
 * Clicks reach OnSelectListener, which can block them through selectEnable. SelectAdapter picks
 * one of two item layouts by bet value; for bet 3 it nests an ItemListAdapter whose rows are
 * horizontal RecyclerViews of die-face images. Selection state lives in both selectList and each
 * config's selectCoin, and clearSelect resets both.
 */
package com.melnotia.maimai.dice.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.bean.BetDiceConfig
import com.melnotia.maimai.dice.bean.UserBetDice
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.RtlUtil

class DiceSelectLayout : PowerFrameLayout {

    /**
     * Created in init and filled with the whole padding-free area minus 10dp margins at the start
     * and end.
     */
    var selectRecyclerView: RecyclerView? = null
    private var onSelectListener: OnSelectListener? = null
    private var selectLayoutManager: GridLayoutManager? = null

    private var selectAdapter: SelectAdapter? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * All three constructors funnel here, so the grid, decoration, adapter and click handling
     * exist before any setData call.
     */
    private fun init(context: Context) {
        selectRecyclerView = RecyclerView(context)
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        lp.marginStart = ResourceUtils.dp(10f)
        lp.marginEnd = ResourceUtils.dp(10f)
        addView(selectRecyclerView, lp)

        // Fifteen spans suit both span sizes set below: three bet-1/2/3 items fill a row at 5
        // spans each, and five other items fill a row at 3 spans each.
        selectLayoutManager = GridLayoutManager(context, 15)
        selectRecyclerView?.layoutManager = selectLayoutManager

        selectRecyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val spanCount = selectLayoutManager?.spanCount ?: 0
                // A single-column grid gets no offsets at all, not even the bottom gap.
                if (spanCount <= 1) {
                    return
                }
                val position = parent.getChildAdapterPosition(view)
                val space = ResourceUtils.dp(10f)

                // With space at 30px, the first item gets 20px on the right, the last item 20px on
                // the left, and every other item 10px per side; integer division rounds down at
                // each step.
                if (position == 0) {
                    outRect.right = space / 3 * 2
                } else if (position == (selectAdapter?.itemCount ?: 0) - 1) {
                    outRect.left = space / 3 * 2
                } else {
                    outRect.left = space / 3
                    outRect.right = space / 3
                }

                outRect.bottom = space

                // Runs last so it acts on the final offsets.
                RtlUtil.mirrorRect(outRect)
            }
        })

        selectAdapter = SelectAdapter()
        selectAdapter?.onAttachedToRecyclerView(selectRecyclerView!!)
        selectRecyclerView?.adapter = selectAdapter
        // Bets 1, 2 and 3 take 5 of the 15 spans and anything else, including a null item, takes
        // 3.
        selectAdapter?.setGridSpanSizeLookup(object : GridSpanSizeLookup{
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                val item = selectAdapter?.getItem(position)
                return when (item?.bet) {
                    1 -> 5
                    2 -> 5
                    3 -> 5
                    else -> 3
                }
            }
        })
        // When the listener says selection is off, the click is dropped; with no listener set,
        // clicks still go through but reach nobody.
        selectAdapter?.setOnItemClickListener { adapter, view, position ->
            if (onSelectListener?.selectEnable() == false) {
                return@setOnItemClickListener
            }
            val betDiceConfig = selectAdapter?.getItem(position)
            if (betDiceConfig != null) {
                onSelectListener?.onSelect(betDiceConfig)
            }
        }
    }

    /**
     * Changes the passed list in place and also adds entries to the adapter's select list, which
     * setData itself never clears first.
     */
    fun setData(data: MutableList<BetDiceConfig>?, userBetList: MutableList<UserBetDice>?) {
        if (!ListUtils.isEmpty(data)) {
            // Move the triple-dice bet to the second position
            for (config in data!!) {
                // Only the first bet-3 config is moved, and only when there are at least three
                // items, so [bet1, bet2, bet3, x] becomes [bet1, bet3, bet2, x].
                if (config.bet != 3) {
                    continue
                }
                if (data.size >= 3) {
                    data.remove(config)
                    data.add(1, config)
                }
                // Leaving the loop right after remove/add also ends the iteration over the list it
                // just changed.
                break
            }
            if (userBetList != null) {
                // Each user bet sets the amount, truncated to Int, on the first config with the
                // same bet value and marks that config selected.
                for (userBetDice in userBetList) {
                    for (config in data) {
                        if (config.bet == userBetDice.betResult) {
                            config.selectCoin = userBetDice.amount.toInt()
                            selectAdapter?.addSelect(config)
                            break
                        }
                    }
                }
            }
        }
        // Runs for an empty or null list too, so the grid shows whatever was passed.
        selectAdapter?.setNewInstance(data)
    }

    fun addSelect(betDiceConfig: BetDiceConfig?) {
        selectAdapter?.addSelect(betDiceConfig)
    }

    /**
     * True when at least one config is in the adapter's select list, whatever its coin amount.
     */
    fun haveSelect(): Boolean {
        return !ListUtils.isEmpty(selectAdapter?.getSelectList())
    }

    /**
     * Clears both pieces of state an item checks before showing its coin badge, then redraws every
     * item.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clearSelect() {
        selectAdapter?.getSelectList()?.clear()
        selectAdapter?.data?.forEach { it.selectCoin = 0 }
        selectAdapter?.notifyDataSetChanged()
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        onSelectListener = listener
    }

    /**
     * Inner class, so it shares the layout's instance; its data list is the same object passed to
     * setData.
     */
    inner class SelectAdapter : BaseDelegateMultiAdapter<BetDiceConfig, BaseViewHolder>(null) {

        /**
         * Membership is checked with indexOf and contains, so it follows BetDiceConfig's equality.
         */
        private val selectList = ArrayList<BetDiceConfig>()

        init {
            val multiTypeDelegate =
                object : BaseMultiTypeDelegate<BetDiceConfig>() {
                    override fun getItemType(
                        data: List<BetDiceConfig>,
                        position: Int
                    ): Int {
                        // getOrNull makes an out-of-range position fall to type 2 rather than
                        // throw.
                        return when (ListUtils.getOrNull(data, position)?.bet) {
                            1 -> 1
                            2 -> 1
                            3 -> 1
                            else -> 2
                        }
                    }
                }
            multiTypeDelegate.addItemType(1, R.layout.dice_item_diceselect)
            multiTypeDelegate.addItemType(2, R.layout.dice_item_diceselect_another)
            setMultiTypeDelegate(multiTypeDelegate)
        }

        override fun convert(holder: BaseViewHolder, item: BetDiceConfig) {
            convertByBet(holder, item)
        }

        fun getSelectList(): ArrayList<BetDiceConfig> {
            return selectList
        }

        /**
         * Duplicates are not added again, but the whole list is still redrawn, so a changed
         * selectCoin on a config that is already selected shows up.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun addSelect(betDiceConfig: BetDiceConfig?) {
            if (betDiceConfig != null) {
                val index = selectList.indexOf(betDiceConfig)
                if (index < 0) {
                    selectList.add(betDiceConfig)
                }
                notifyDataSetChanged()
            }
        }

        protected fun convertByBet(
            holder: BaseViewHolder,
            config: BetDiceConfig
        ) {
            // Bets 1, 2 and 3 use the type-1 layout, so they all go through convertBefore; every
            // other bet uses convertAfter.
            when (config.bet) {
                1 -> convertBefore(holder, config)
                3 -> convertBefore(holder, config)
                2 -> convertBefore(holder, config)
                else -> convertAfter(holder, config)
            }
        }

        /**
         * Holders of type 1 are shared by bets 1, 2 and 3, so every visibility is set on each bind
         * rather than left from the last item.
         */
        private fun convertBefore(holder: BaseViewHolder, config: BetDiceConfig) {
            val tvTimes = holder.getViewOrNull<TextView>(R.id.tv_item_select_times)
            val msgLayout = holder.getViewOrNull<View>(R.id.layout_item_select_msg)
            val tvBetResult = holder.getViewOrNull<TextView>(R.id.tv_item_select_bet_result)
            val tvPointsRule = holder.getViewOrNull<TextView>(R.id.tv_item_select_points_rule)
            val rcvResultList = holder.getViewOrNull<RecyclerView>(R.id.rcv_item_select_resultlist)
            val coinLayout = holder.getViewOrNull<View>(R.id.layout_item_select_coin)
            val itlCoin = holder.getViewOrNull<IconTextLayout>(R.id.itl_item_select_coin)

            tvTimes?.text = ResourceUtils.getString(R.string.dice_1_wins_some, config.times.toString())

            // The badge needs both a place in selectList and a positive amount; a selected config
            // with 0 coins stays hidden.
            if (selectList.contains(config) && config.selectCoin > 0) {
                coinLayout?.visibility = View.VISIBLE
                itlCoin?.setText(config.selectCoin.toString())
            } else {
                coinLayout?.visibility = View.GONE
            }

            // Defaults for bets 1 and 2; only the bet-3 branch swaps them to show the dice list.
            rcvResultList?.visibility = View.GONE
            msgLayout?.visibility = View.VISIBLE
            tvBetResult?.text = BetDiceConfig.transferBet(config.bet)
            when (config.bet) {
                1 -> {
                    tvPointsRule?.text = "4 TO 10"
                }
                3 -> {
                    rcvResultList?.visibility = View.VISIBLE
                    msgLayout?.visibility = View.GONE
                    // A recycled holder keeps its nested adapter, so only a fresh holder creates
                    // and binds a new one.
                    var itemListAdapter = rcvResultList?.adapter as ItemListAdapter?
                    if (itemListAdapter == null) {
                        itemListAdapter = ItemListAdapter()
                        itemListAdapter.bindToRecyclerView(rcvResultList)
                    }
                    // Each entry of resultList becomes one row of dice in the nested list.
                    itemListAdapter.setNewInstance(config.resultList as MutableList<List<Int>>?)
                }
                2 -> {
                    tvPointsRule?.text = "11 TO 17"
                }
            }
        }

        /**
         * Type-2 layout has no rule text or dice list, so only the payout, result label and coin
         * badge are bound.
         */
        private fun convertAfter(holder: BaseViewHolder, config: BetDiceConfig) {
            val tvTimes = holder.getViewOrNull<TextView>(R.id.tv_item_select_times)
            val tvBetResult = holder.getViewOrNull<TextView>(R.id.tv_item_select_bet_result)
            val coinLayout = holder.getViewOrNull<View>(R.id.layout_item_select_coin)
            val itlCoin = holder.getViewOrNull<IconTextLayout>(R.id.itl_item_select_coin)

            tvTimes?.text = ResourceUtils.getString(R.string.dice_1_wins_some, config.times.toString())

            if (selectList.contains(config) && config.selectCoin > 0) {
                coinLayout?.visibility = View.VISIBLE
                itlCoin?.setText(config.selectCoin.toString())
            } else {
                coinLayout?.visibility = View.GONE
            }
            tvBetResult?.text = BetDiceConfig.transferBet(config.bet)
        }
    }

    /**
     * Passes layout id 0 because createBaseViewHolder builds each row view in code instead of
     * inflating one.
     */
    inner class ItemListAdapter() : PTBaseAdapter<List<Int>, BaseViewHolder>(0) {

        override fun convert(holder: BaseViewHolder?, item: List<Int>?) {
            bindTripleDice(holder, item)
        }

        override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): BaseViewHolder {
            // Each row is itself a horizontal, wrap-content RecyclerView that holds the faces of
            // one dice combination.
            val rcv = RecyclerView(mContext)
            rcv.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            rcv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            return super.createBaseViewHolder(rcv)
        }

        /**
         * Sets up the inner adapter and spacing once per row view; later binds only swap in the
         * new values.
         */
        protected fun bindTripleDice(holder: BaseViewHolder?, item: List<Int>?) {
            super.convert(holder, item)
            val rcv = holder?.itemView as RecyclerView?
            var adapter = rcv?.adapter as PTBaseAdapter<Int, BaseViewHolder>?
            if (adapter == null) {
                // Each inner item is one die face drawn from the dice_item_diceselect_tripple
                // layout.
                adapter = object : PTBaseAdapter<Int, BaseViewHolder>(R.layout.dice_item_diceselect_tripple) {
                    override fun convert(holder: BaseViewHolder?, item: Int?) {
                        super.convert(holder, item)
                        val iv = holder?.getViewOrNull<ImageView>(R.id.iv_item_point)
                        // Values 1 to 6 pick the matching face image; any other value, or null,
                        // clears the image with resource 0.
                        when (item) {
                            1 -> iv?.setImageResource(R.mipmap.ic_dice_tripple_1)
                            2 -> iv?.setImageResource(R.mipmap.ic_dice_tripple_2)
                            3 -> iv?.setImageResource(R.mipmap.ic_dice_tripple_3)
                            4 -> iv?.setImageResource(R.mipmap.ic_dice_tripple_4)
                            5 -> iv?.setImageResource(R.mipmap.ic_dice_tripple_5)
                            6 -> iv?.setImageResource(R.mipmap.ic_dice_tripple_6)
                            else -> iv?.setImageResource(0)
                         }
                    }
                }
                adapter.bindToRecyclerView(rcv)
                rcv?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Adding 1 turns the index into a count, so for three dice the first two
                        // get a 4.5dp right gap and the third, where 3 equals itemCount, gets
                        // none.
                        val position = parent.getChildAdapterPosition(view) + 1
                        if (parent.adapter == null || position != parent.adapter?.itemCount) {
                            outRect.right = ResourceUtils.dp(4.5f)
                        }
                        RtlUtil.mirrorRect(outRect)
                    }
                })
            }
            // Copies the row into a new mutable list, so the inner adapter never holds the
            // config's own list.
            adapter.setNewInstance(item?.toMutableList())
        }
    }

    /**
     * selectEnable is asked before each click; onSelect only receives non-null configs.
     */
    interface OnSelectListener {
        fun onSelect(betDiceConfig: BetDiceConfig)

        fun selectEnable(): Boolean
    }
}
