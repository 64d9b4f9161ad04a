/*
 * Shows a dialog that lists cumulative recharge reward tiers. Each tier has its progress, a claim
 * button and a grid of rewards, and the dialog also counts down to the offer's end. loadData
 * fetches the data from MaiMaiAgent.getGoldenPackage on each resume, on pull-to-refresh and after
 * a successful claim. setDataForUI then passes the tier list to Adapter and restarts the
 * countdown. Adapter binds each tier and builds a nested Adapter1 grid whose taps open a horse
 * preview or a detail dialog, while setupView and setupRecyclerView run from onViewCreated so the
 * adapter and refresh layout exist before onResume triggers the first load.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.StoreCache
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.GoldenPackage
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.net.model.room.TotalRecharge
import com.melnotia.maimai.net.model.room.UserCumulateRechargeDetail
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class TotalRechargeDialog : BaseDialog() {

    companion object {
        fun create(): TotalRechargeDialog {
            return TotalRechargeDialog()
        }
    }

    /**
     * Milliseconds in one day (86,400,000), used to split the remaining time into whole days for
     * the countdown label.
     */
    val oneDay = 1000 * 60 * 60 * 24L
    /**
     * The running timer, or null; startCountDown and stopCountDown keep at most one alive at a
     * time.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Tier adapter, created in setupRecyclerView; setDataForUI's null-safe call skips the list
     * update while it is still null.
     */
    var adapter: Adapter? = null
    /**
     * Looked up in setupView; loadData's onFinish uses it to end the pull-to-refresh animation.
     */
    var totalSmartRefreshLayout: SmartRefreshLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupRecyclerView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here keeps onTick from writing into a view that has been torn down; the
        // view?. lookup in onTick also tolerates a null view.
        stopCountDown()
    }

    override fun getLayoutId() = R.layout.dialog_total_rechange

    /**
     * Counts down from durationInSecond seconds, ticking once a second. Every reload calls this
     * again, so the previous timer is cancelled first to avoid two timers writing the same label.
     */
    private fun startCountDown(durationInSecond: Long) {
        stopCountDown()
        countDownTimer = object : CountDownTimer(durationInSecond * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var result = DateTimeUtils.formatMillisInZone(millisUntilFinished, "HH:mm:ss", DateTimeUtils.UTC_ZONE)
                // Whole days left. For example, 90,061 seconds is 90,061,000 ms, and 90,061,000 /
                // 86,400,000 = 1, so the single-day label is prefixed to the formatted clock.
                // Under one day, nothing is prefixed.
                val day = millisUntilFinished / oneDay
                if (day == 1L) {
                    result = "1 ${ResourceUtils.getString(R.string.day)} $result"
                } else if (day > 1L) {
                    result = "$day ${ResourceUtils.getString(R.string.days)} $result"
                }
                view?.findViewById<TextView>(R.id.time)?.text = "$result"
            }

            override fun onFinish() {}
        }
        countDownTimer?.start()
    }

    private fun stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    private fun setupRecyclerView() {
        adapter = Adapter()
        // Binds to the layout's recycler_view and registers the status button as a child click
        // target, so the listener below fires only for that view.
        adapter?.bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.recycler_view))
        adapter?.addChildClickViewIds(R.id.status)
        adapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A status tap has three outcomes. An already claimed tier does nothing. A
                // claimable tier calls getRechargeDraw with its configId. Any other tier opens the
                // recharge page.
                val item = adapter.getItem(position) as UserCumulateRechargeDetail
                if (item.hasDraw) return
                if (item.canDraw) {
                    MaiMaiAgent.getRechargeDraw(item.configId).subscribe(object : HttpResponseObserver<HttpResponse<String>>() {
                        override fun onSuccess(data: HttpResponse<String>?) {
                            handleResponse(data)
                        }

                        override fun onFailure(e: BaseException) {
                            ToastUtils.showToast(R.string.failed)
                        }

                        private fun handleResponse(response: HttpResponse<String>?) {
                            // The response may arrive after the dialog has detached; with no
                            // activity, the toast and reload are skipped.
                            if (activity == null) return
                            ToastUtils.showToast(R.string.succeed)
                            // Reloading refreshes every tier's state, so the claimed tier is
                            // redrawn with the taken style.
                            loadData()
                        }
                    })
                } else {
                    // Not enough recharged yet: send the user to the recharge page
                    Navigator.openRecharge(activity, null)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Loads on every resume, so returning from the recharge page shows updated progress.
        loadData()
    }

    private fun loadData() {
        MaiMaiAgent.getGoldenPackage().subscribe(object : HttpResponseObserver<HttpResponse<GoldenPackage>>() {
            override fun onSuccess(data: HttpResponse<GoldenPackage>?) {
                handleResponse(data)
            }

            // Failures are ignored here; onFinish still closes the refresh indicator.
            override fun onFailure(e: BaseException) {
            }

            private fun handleResponse(response: HttpResponse<GoldenPackage>?) {
                if (activity == null) return
                // Only a configType of 1 is shown, and then the entry at index 1 of configs is
                // used. Any other type leaves the current list and timer as they were.
                if (response?.data?.configType == 1) {
                    setDataForUI(response.data.configs[1])
                }
            }

            // Runs after both success and failure, so the refresh spinner is closed either way
            // unless the layout or the activity is gone.
            override fun onFinish() {
                super.onFinish()
                if (totalSmartRefreshLayout == null) return
                if (activity == null) return
                totalSmartRefreshLayout?.finishRefresh()
            }
        })
    }

    private fun setDataForUI(recharge: TotalRecharge?) {
        // Both the tier list and leaveSecond must be present; a null for either throws here.
        adapter?.setNewInstance(recharge?.list!!)
        val leaveSecond = recharge?.leaveSecond ?: throw NullPointerException()
        // With zero or negative time left, no new timer starts and the time text keeps whatever it
        // last showed.
        if (leaveSecond > 0) {
            startCountDown(leaveSecond)
        }
    }

    private fun setupView() {
        totalSmartRefreshLayout = rootView.findViewById<SmartRefreshLayout>(R.id.total_SmartRefreshLayout)
        // Appends ">" and underlines the link. Assigning flags replaces any paint flags already
        // set, which is why anti-aliasing is switched on again afterwards.
        requireView().findViewById<TextView>(R.id.goto_recharge).append(">")
        requireView().findViewById<TextView>(R.id.goto_recharge).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.goto_recharge).paint.isAntiAlias = true
        requireView().findViewById<TextView>(R.id.goto_recharge).setOnClickListener {
            if (activity == null) return@setOnClickListener
            Navigator.openRecharge(activity, null)
        }
        // Pull-to-refresh runs the same load as onResume.
        totalSmartRefreshLayout?.setOnRefreshListener {
            loadData()
        }
        requireView().findViewById<TextView851>(R.id.header_name).typeface = TextView851.loadTypeface(context)

        // The guide overlay is only shown until the user dismisses it once
        if (AppState.firstOpenTotalRecharge.get() as Boolean) {
            // Both the button and a tap anywhere on the overlay hide it and clear the flag, so
            // later openings take the else branch.
            requireView().findViewById<FrameLayout>(R.id.guide_total).visibility = View.VISIBLE
            requireView().findViewById<PowerTextView>(R.id.guide_know).setOnClickListener {
                requireView().findViewById<FrameLayout>(R.id.guide_total).visibility = View.GONE
                AppState.firstOpenTotalRecharge.set(false)
            }
            requireView().findViewById<FrameLayout>(R.id.guide_total).setOnClickListener {
                requireView().findViewById<FrameLayout>(R.id.guide_total).visibility = View.GONE
                AppState.firstOpenTotalRecharge.set(false)
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.guide_total).visibility = View.GONE
        }
    }

    /**
     * Builds a fresh three-column grid adapter for one tier's rewards every time that tier row is
     * bound. The tier's rewardList must be non-null.
     */
    private fun setSubRecyclerView(view: RecyclerView?, detail: UserCumulateRechargeDetail?) {
        val adapter = Adapter1()
        val layoutManager = GridLayoutManager(view?.context, 3)
        view?.layoutManager = layoutManager
        adapter.bindToRecyclerView(view)
        adapter.addData(detail?.rewardList!!)
    }

    /**
     * Binds one tier row: progress as already/required (e.g. "300/500"), the status button, and
     * the nested reward grid.
     */
    inner class Adapter : PTBaseAdapter<UserCumulateRechargeDetail, BaseViewHolder>(R.layout.totol_recharge_item) {
        override fun convert(helper: BaseViewHolder?, item: UserCumulateRechargeDetail?) {
            convertDetail(helper, item)
        }

        private fun convertDetail(helper: BaseViewHolder?, detail: UserCumulateRechargeDetail?) {
            helper?.setText(R.id.getAmount, "${detail?.alreadyAmount}/${detail?.amount}")
            val status = helper?.getViewOrNull<TextView>(R.id.status)
            // The unclaimed "recharge" style is applied in full on every bind. Rows are recycled,
            // so a claimed style from an earlier row would otherwise remain.
            var statusStr = ResourceUtils.getString(R.string.recharge)
            status?.textSize = 10f
            status?.typeface = TextView851.loadTypeface(mContext)
            status?.setBackgroundResource(R.drawable.kedj)
            status?.setTextColor(Color.parseColor("#ffbd4500"))
            // hasDraw takes priority over canDraw. A claimable tier keeps the default background
            // and colour and only gets the larger text.
            if (detail?.hasDraw!!) {
                statusStr = ResourceUtils.getString(R.string.tasks_got)
                status?.textSize = 15f
                status?.setBackgroundResource(R.drawable.bukedj)
                status?.setTextColor(Color.parseColor("#ffffffff"))
            } else if (detail.canDraw) {
                statusStr = ResourceUtils.getString(R.string.tasks_get)
                status?.textSize = 15f
            }
            helper?.setText(R.id.getAmount, "${detail.alreadyAmount}/${detail.amount}")
            helper?.setText(R.id.status, statusStr)

            // The first tier's first reward is shown as the header gift tip
            if (helper?.layoutPosition == 0 && this@TotalRechargeDialog.view?.findViewById<PowerImageView>(R.id.recharge_gift_tips) != null && detail.rewardList.isNotEmpty()) {
                // Only the first row sets the header tip, and only when it has at least one
                // reward. The target view belongs to the dialog, not to the row.
                GlideUtils.loadImage(activity, this@TotalRechargeDialog.view?.findViewById<PowerImageView>(R.id.recharge_gift_tips), detail.rewardList[0].img)
            }

            setSubRecyclerView(helper?.getViewOrNull(R.id.item_recycler_view), detail)
        }
    }

    /**
     * Binds one reward cell: image, amount, name, a type badge and an optional quantity label.
     */
    inner class Adapter1 : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.totol_recharge_item1) {
        override fun convert(helper: BaseViewHolder?, item: Reward?) {
            convertReward(helper, item)
        }

        private fun convertReward(helper: BaseViewHolder?, reward: Reward?) {
            val img = helper?.getViewOrNull<ImageView>(R.id.recharge_gift)
            GlideUtils.loadImage(activity, img, reward?.img)
            // Type 4 rewards open HorsePlayDialog with the horse found by rewardId. All others,
            // including a null reward, open TotalRechargeDetailDialog.
            img?.setOnClickListener {
                if (reward != null && reward.rewardType == 4) {
                    val horse = StoreCache.getHorseInfo(reward.rewardId)
                    HorsePlayDialog.show(childFragmentManager, horse)
                } else {
                    TotalRechargeDetailDialog.create(reward).showAllowingStateLoss(childFragmentManager, "")
                }
            }
            helper?.setText(com.melnotia.kitolite.R.id.recharge_gold, reward?.amount.toString())
            helper?.setText(com.melnotia.kitolite.R.id.name, reward?.rewardName.toString())

            if (reward != null) {
                val typeIcon = helper?.getViewOrNull<ImageView>(R.id.type_icon)

                // Types 10, 2, 4 and 1 each get their own badge drawable. Any other type hides the
                // badge, which also clears a badge left over from a recycled cell.
                when (reward.rewardType) {
                    10 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_bubble)
                    }
                    2 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_headware)
                    }
                    4 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_horse)
                    }
                    1 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_gift)
                    }
                    else -> {
                        typeIcon?.visibility = View.GONE
                    }
                }
            }

            val day = helper?.getViewOrNull<TextView>(com.melnotia.kitolite.R.id.day)
            // A null num counts as zero and hides the label. With num 7 and unit "days" the label
            // reads "7 days"; with an empty unit it reads "x 7".
            if ((reward?.num ?: 0) > 0) {
                day?.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(reward?.unit)) {
                    day?.text = "${reward?.num} ${reward?.unit}"
                } else {
                    day?.text = "x ${reward?.num}"
                }
            } else {
                day?.visibility = View.GONE
            }
        }
    }

    override fun bindMessages(): Boolean = false

    override fun canceledOnTouchOutside() = true

}
