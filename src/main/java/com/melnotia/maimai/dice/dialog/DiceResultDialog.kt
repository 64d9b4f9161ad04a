/*
 * Shows one dice round's outcome in a dialog pinned to the bottom of the screen: a missed, won or
 * not-bet message, the coins won, up to three ranked players, and a countdown that dismisses the
 * dialog. show() puts the result and the number of seconds into the arguments, and onCreate reads
 * them back into fields. onActivityCreated then binds the views, fills them and posts the
 * countdown. CountDownRunnable and initData share the showTime field. A separate id-to-view cache
 * is emptied when the view is destroyed.
 */
package com.melnotia.maimai.dice.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.bean.DiceResult
import com.melnotia.maimai.dice.bean.DiceResultRank
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout

/**
 * <pre>
 *     desc   : 骰子结果显示
 * </pre>
 */
class DiceResultDialog : BaseDialog() {

    companion object {

        const val TAG = "DiceResultDialog"

        private const val KEY_TIME = "KEY_TIME"

        private const val KEY_DATA = "KEY_DATA"

        fun show(
            fragmentManager: FragmentManager?,
            diceResult: DiceResult?,
            showTime: Int,
            onDismissListener: DialogInterface.OnDismissListener
        ) {
            // Only a visible dialog with this tag blocks a new one, so repeated calls don't stack
            // dialogs; a hidden fragment with the same tag does not block.
            val findFragment = fragmentManager?.findFragmentByTag(TAG)
            if (findFragment is DiceResultDialog && findFragment.isVisible) {
                return
            }
            val dialog = DiceResultDialog()
            dialog.setOnDismissListener(onDismissListener)
            val bundle = Bundle()
            bundle.putInt(KEY_TIME, showTime)
            // A null result leaves KEY_DATA out of the bundle, so diceResult stays null and only
            // the countdown runs.
            diceResult?.let {
                bundle.putSerializable(KEY_DATA, diceResult)
            }
            dialog.arguments = bundle

            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    private var diceResult: DiceResult? = null

    /**
     * Remaining seconds of the countdown. The runnable lowers it by one on each tick until it is
     * zero.
     */
    private var showTime = 0

    private var msgTv: TextView? = null
    private var coinLayout: IconTextLayout? = null
    private var timeTv: TextView? = null
    private var recyclerView: RecyclerView? = null

    /**
     * One runnable instance re-posts itself, so each tick reuses the same object.
     */
    private val countDownRunnable = CountDownRunnable()

    override fun getLayoutId(): Int {
        return R.layout.dice_dialog_result
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getHeight(): Int {
        // Fixed height of 195.5dp, converted to pixels.
        return ResourceUtils.dp2px(195.5f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey(KEY_DATA) == true) {
            diceResult = arguments?.getSerializable(KEY_DATA) as DiceResult?
        }
        // Without KEY_TIME, showTime stays 0, so the first countdown tick dismisses the dialog at
        // once.
        if (arguments?.containsKey(KEY_TIME) == true) {
            showTime = arguments?.getInt(KEY_TIME) ?: 0
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        // initView must run before initData, because initData writes into the view fields that
        // initView fills.
        initView()
        initData()
    }

    private fun initView() {
        timeTv = findViewById(R.id.tv_result_time)
        msgTv = findViewById(R.id.tv_result_msg)
        coinLayout = findViewById(R.id.itl_result_gold)
        recyclerView = findViewById(R.id.rcv_dice_result_rank)
    }

    private fun initData() {
        diceResult?.let {
            // Not joined shows the not-bet text. Joined with amount 0 or below shows the miss
            // text. A positive amount, for example 50, shows the congratulation text and reveals
            // the coin layout with "50".
            if (it.join) {
                if (it.amount <= 0) {
                    msgTv?.text = ResourceUtils.getString(R.string.dice_sorry_miss)
                } else {
                    msgTv?.text = ResourceUtils.getString(R.string.dice_congratulation_get)
                    coinLayout?.visibility = View.VISIBLE
                    coinLayout?.setText(it.amount.toString())
                }
            } else {
                msgTv?.text = ResourceUtils.getString(R.string.dice_not_bet_round)
            }
            diceResult?.let { data ->
                data.rankList?.let { list ->
                    var rankList: MutableList<DiceResultRank> = list
                    // at most the top three ranks are shown
                    if (rankList.size > 3) {
                        // subList keeps the first three entries in order, so a list of five
                        // becomes ranks 0 to 2.
                        rankList = rankList.subList(0, 3)
                    }
                    if (rankList.size > 0) {
                        // The span count equals the number of ranks, so one to three entries share
                        // a single row in equal columns.
                        recyclerView?.layoutManager =
                            GridLayoutManager(context, rankList.size)
                        val adapter = object : PTBaseAdapter<DiceResultRank, BaseViewHolder>(R.layout.dice_item_dialog_result_rank) {
                            override fun convert(helper: BaseViewHolder?, item: DiceResultRank?) {
                                super.convert(helper, item)
                                // The adapter position picks the medal image. Positions 0, 1 and 2
                                // get ranks 1 to 3. Any other position keeps the flag unchanged,
                                // and the three-item cap means no other position occurs.
                                val position = helper?.adapterPosition
                                val iv_result_rank_avatar =
                                    helper?.getViewOrNull<ImageView>(R.id.iv_result_rank_avatar)
                                val iv_result_rank_name =
                                    helper?.getViewOrNull<TextView>(R.id.iv_result_rank_name)
                                val iv_result_rank_coin =
                                    helper?.getViewOrNull<IconTextLayout>(R.id.layout_result_rank_coin)
                                val iv_result_rank_flag =
                                    helper?.getViewOrNull<ImageView>(R.id.iv_result_rank_flag)
                                GlideUtils.loadCenterCropImage(
                                    mContext,
                                    iv_result_rank_avatar,
                                    item?.headPortrait,
                                    R.drawable.ic_gold
                                )
                                iv_result_rank_name?.text = item?.nickname
                                iv_result_rank_coin?.setText(item?.amount.toString())
                                when (position) {
                                    0 -> {
                                        iv_result_rank_flag?.setImageResource(R.mipmap.ic_dice_result_rank_1)
                                    }
                                    1 -> {
                                        iv_result_rank_flag?.setImageResource(R.mipmap.ic_dice_result_rank_2)
                                    }
                                    2 -> {
                                        iv_result_rank_flag?.setImageResource(R.mipmap.ic_dice_result_rank_3)
                                    }
                                    else -> {

                                    }
                                }
                            }
                        }
                        adapter.bindToRecyclerView(recyclerView)
                        adapter.setNewInstance(rankList)
                    }
                }
            }
        }
        // With no root view nothing can be posted, so the dialog closes at once. Otherwise the
        // first tick runs through the view's message queue.
        if (view == null) {
            dismissAllowingStateLoss()
        } else {
            view?.post(countDownRunnable)
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    /**
     * Created lazily on the first lookup, and emptied by clearViewCache.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from the destroyed hierarchy being returned after the view is
        // recreated.
        clearViewCache()
    }

    /**
     * On a miss, the id is looked up in the root view and the result is stored, even when it is
     * null. A null entry counts as a miss, so it is looked up again next time. The method returns
     * null without caching while no view exists.
     */
    fun getCachedView(id: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = hashMapOf()
            viewCache = cache
        }
        var cachedView = cache[id]
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)
            cache[id] = cachedView
        }
        return cachedView
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Each run shows the remaining seconds, lowers the count and posts itself again one second
     * later. With showTime 3 it shows "(3s)", "(2s)" and "(1s)", then dismisses on the fourth run.
     */
    private inner class CountDownRunnable : Runnable {
        override fun run() {
            if (showTime <= 0) {
                dismissAllowingStateLoss()
            } else {
                timeTv?.text = "(${showTime}s)"
                showTime--
                view?.postDelayed(this, 1000)
            }
        }

    }
}
