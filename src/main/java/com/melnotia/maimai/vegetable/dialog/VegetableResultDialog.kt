/*
 * Shows a bottom-anchored, transparent dialog with the result of a vegetable round: the winning
 * vegetable's image, the highlighted round number, a message that depends on whether the user
 * joined and won, and up to three ranked players in one row. The companion show packs the
 * countdown seconds and an optional result into the arguments, and onCreate reads them back.
 * onActivityCreated then binds the views before filling them. A runnable posted to the root view
 * counts down once per second and dismisses the dialog at zero.
 */
package com.melnotia.maimai.vegetable.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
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
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.SpanUtils
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.VegetableManager
import com.melnotia.maimai.vegetable.bean.VegetableResult
import com.melnotia.maimai.vegetable.bean.VegetableResultRank

class VegetableResultDialog : BaseDialog() {
    private var vegetableResult: VegetableResult? = null
    /**
     * Seconds left before auto-dismiss; the countdown decrements it. A value of 0 or less
     * dismisses the dialog on the first tick.
     */
    private var showTime = 0
    private var topVegetableIv: ImageView? = null
    private var smallVegetableIv: ImageView? = null
    private var roundTipTv: TextView? = null
    private var msgTv: TextView? = null
    private var timeTv: TextView? = null
    private var recyclerView: RecyclerView? = null
    override fun getLayoutId(): Int {
        return R.layout.vegetable_dialog_result
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Both settings are skipped when the window params are null; the dialog then keeps the
        // base gravity and animation.
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey(KEY_DATA) == true) {
            // The nullable cast lets a null value under the key pass without a ClassCastException.
            vegetableResult = arguments?.getSerializable(KEY_DATA) as VegetableResult?
        }
        if (arguments?.containsKey(KEY_TIME) == true) {
            showTime = arguments?.getInt(KEY_TIME) ?: 0
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        // The order matters because initData writes into the views that initView looks up.
        initView()
        initData()
    }

    private fun initView() {
        topVegetableIv = findViewById(R.id.iv_result_vegetable) as ImageView?
        smallVegetableIv = findViewById(R.id.iv_result_smallvegetable) as ImageView?
        roundTipTv = findViewById(R.id.tv_result_round_tip) as TextView?
        timeTv = findViewById(R.id.tv_result_time) as TextView?
        msgTv = findViewById(R.id.tv_result_msg) as TextView?
        recyclerView = findViewById(R.id.rcv_dice_result_rank) as RecyclerView?
    }

    private fun initData() {
        vegetableResult?.run {
            val info = VegetableManager.instance.findVegetableById(foodId)
            ImageLoader.loadImage(context, topVegetableIv, info?.img)
            ImageLoader.loadImage(context, smallVegetableIv, info?.img)
            // The same string is passed to the format and to the highlighter, so exactly the round
            // number inside the sentence gets coloured.
            val currentRound = VegetableManager.instance.vegetableInfo?.round.toString()
            val roundText: String = ResourceUtils.getString(R.string.result_of_x_round, currentRound)
            roundTipTv?.text = SpanUtils.highlightText(roundText, currentRound, Color.parseColor("#6FF8FF"))
            // Not joined shows the not-bet text. Joined with an amount of 0 or less shows the miss
            // text. A positive amount such as 50 shows congratulations.
            if (join) {
                if (amount <= 0) {
                    msgTv?.text = ResourceUtils.getString(R.string.dice_sorry_miss)
                } else {
                    msgTv?.text = ResourceUtils.getString(R.string.congratulations)
                }
            } else {
                msgTv?.text = ResourceUtils.getString(R.string.dice_not_bet_round)
            }

            vegetableResult?.rankList?.run {
                var ranks = this
                // Only the top three ranks are shown
                if (ranks.size > 3) {
                    // For example, five ranks become indices 0, 1 and 2. subList is a view over
                    // the original list.
                    ranks = ranks.subList(0, 3)
                }
                if (ranks.size > 0) {
                    // Setting the span count to the number of ranks puts them all in one row, for
                    // example two ranks fill two equal columns.
                    val layoutManager =
                        GridLayoutManager(
                            context,
                            ranks.size
                        )
                    recyclerView?.layoutManager = layoutManager
                    object :
                        PTBaseAdapter<VegetableResultRank, BaseViewHolder>(R.layout.vegetable_item_dialog_result_rank) {
                        override fun convert(helper: BaseViewHolder?, item: VegetableResultRank?) {
                            convertRank(helper, item)
                        }

                        /**
                         * This calls the base convert first and then fills the avatar, nickname,
                         * coin amount and rank flag for one item.
                         */
                        protected fun convertRank(helper: BaseViewHolder?, item: VegetableResultRank?) {
                            super.convert(helper, item)

                            val avatarIv: ImageView? = helper?.getViewOrNull(R.id.iv_result_rank_avatar)
                            val nameTv: TextView? = helper?.getViewOrNull(R.id.iv_result_rank_name)
                            val coinLayout: IconTextLayout? = helper?.getViewOrNull(R.id.layout_result_rank_coin)
                            val rankIv: TextView? = helper?.getViewOrNull(R.id.iv_result_rank_flag)
                            ImageLoader.loadCenterCropImage(mContext, avatarIv, item?.headPortrait, R.drawable.ic_gold)
                            nameTv?.text = item?.nickname
                            coinLayout?.setText(item?.amount.toString())
                            // The rank label is the 1-based position, so the first cell shows "1".
                            // If helper is null the position falls back to 0 and the label reads
                            // "1".
                            rankIv?.text =
                                ((helper?.adapterPosition ?: 0) + 1).toString()
                        }
                    }.run {
                        // The adapter is attached to the recycler before its data is set, so the
                        // ranks render through it.
                        bindToRecyclerView(this@VegetableResultDialog.recyclerView)
                        setNewInstance(ranks)
                    }
                }
            }
        }
        val view = view
        // With no root view there is nothing to post the countdown on, so the dialog closes at
        // once instead of staying open with no timer.
        if (view == null) {
            dismissAllowingStateLoss()
        } else {
            view.post(countDownRunnable)
        }
    }

    private val countDownRunnable = CountDownRunnable()
    /**
     * Together with setCancelable(true), a tap outside or the back key closes the dialog before
     * the countdown ends.
     */
    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    // Shows the remaining seconds once per second and dismisses the dialog when time runs out
    private inner class CountDownRunnable : Runnable {
        override fun run() {
            // Trace for showTime 3: the text shows (3s), (2s) and (1s) about one second apart, and
            // the fourth run dismisses the dialog.
            if (showTime <= 0) {
                dismissAllowingStateLoss()
            } else {
                timeTv?.text = "($showTime" + "s)"
                // The runnable reposts itself on the view. It stops only when it reaches the
                // dismiss branch, or when the view is gone and the null-safe post does nothing.
                showTime--
                view?.postDelayed(this, 1000)
            }
        }
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    companion object {
        const val TAG = "VegetableResultDialog"
        private const val KEY_DATA = "KEY_DATA"
        private const val KEY_TIME = "KEY_TIME"

        fun show(
            fragmentManager: FragmentManager?,
            diceResult: VegetableResult?,
            showTime: Int,
            onDismissListener: DialogInterface.OnDismissListener
        ) {
            val fragment = fragmentManager?.findFragmentByTag(TAG)
            // A new dialog is skipped only when the one under the tag is visible. An added but
            // hidden instance does not block another show.
            if (fragment is VegetableResultDialog && fragment.isVisible) {
                return
            }
            val dialog = VegetableResultDialog()
            dialog.setOnDismissListener(onDismissListener)
            val bundle = Bundle()
            bundle.putInt(KEY_TIME, showTime)
            // The result is optional. Without it, onCreate leaves vegetableResult null and
            // initData sets up only the countdown.
            if (diceResult != null) {
                bundle.putSerializable(KEY_DATA, diceResult)
            }
            dialog.arguments = bundle
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
