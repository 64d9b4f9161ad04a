/*
 * Shows a cumulative-recharge gold package offer as a dialog: a list of purchasable tiers, each
 * with a grid of rewards, a pull-to-refresh header and a live countdown of the time left. When the
 * view is created, `setupView` and `setupRecyclerView` set up the widgets. `loadData` then runs on
 * every resume, refresh and successful purchase. It stores the fetched package in `AppState` and
 * passes the selected config to `setDataForUI`, which refills the list and restarts the countdown.
 * Tapping a tier's status button can open a confirmation and then call `buy`; tapping a reward
 * image opens a detail or horse preview dialog.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.StoreCache
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.GoldenPackage
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.net.model.room.TotalRecharge
import com.melnotia.maimai.net.model.room.UserCumulateRechargeDetail
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Keeps the outer adapter, the latest config and the running timer as mutable fields. Every
 * network callback and list callback reads these fields.
 */
class GoldPackageDialog : BaseDialog() {

    /**
     * Milliseconds in one day (86,400,000). The countdown divides by it to get the whole-day
     * prefix.
     */
    val oneDay: Long = 1000L * 60 * 60 * 24

    /**
     * Holds at most one live timer. `stopCountDown` cancels it and sets it to null, both before a
     * new timer starts and when the view is destroyed.
     */
    var countDownTimer: CountDownTimer? = null

    companion object {
        /**
         * Plain factory that takes no arguments, so the dialog gets no setup before it is shown.
         */
        fun create(): GoldPackageDialog {
            return GoldPackageDialog()
        }
    }

    var adapter: Adapter? = null;
    /**
     * The config last given to `setDataForUI`. It is assigned before the null checks there run.
     */
    var data: TotalRecharge? = null;
    var totalSmartRefreshLayout: SmartRefreshLayout? = null
    /**
     * Header title view. It is filled from the config name only when that name is not empty.
     */
    private var titleNameTv: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `setupView` runs first because it sets up `totalSmartRefreshLayout` and `titleNameTv`,
        // which later callbacks use.
        setupView()
        setupRecyclerView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the timer so its `onTick` no longer runs after the view is gone.
        stopCountDown()
    }

    /**
     * 倒计时时分秒转换
     */
    private fun startCountDown(durationInSecond: Long) {
        // Cancels any earlier timer, because each reload calls this again.
        stopCountDown();
        // Ticks once per second over `durationInSecond * 1000` ms. `onTick` receives the
        // milliseconds remaining.
        countDownTimer = object : CountDownTimer(durationInSecond * 1000, 1000) {
            override fun onTick(l: Long) {
                // Formats the remaining time with the pattern HH:mm:ss in the UTC zone. Whole days
                // are not part of this pattern, so they are added as a separate prefix below.
                val todayDate = DateTimeUtils.formatMillisInZone(l, "HH:mm:ss", DateTimeUtils.UTC_ZONE)
                // Whole days left, using integer division. For example, l = 90,061,000 gives day =
                // 1, so the text becomes "1 <day> " followed by the HH:mm:ss part.
                val day = l / oneDay
                var finalDate = todayDate
                // Exactly one day uses the singular `R.string.day`, more than one uses
                // `R.string.days`, and under one day shows only the time.
                if (day == 1L) {
                    finalDate = "1 ${ResourceUtils.getString(R.string.day)} $todayDate"
                } else if (day > 1) {
                    finalDate = "$day ${ResourceUtils.getString(R.string.days)} $todayDate"
                }
                // Looks up the view on every tick. The safe call skips the update when the
                // fragment has no view.
                view?.findViewById<TextView>(R.id.time)?.text = "$finalDate"
            }

            override fun onFinish() {
            }
        }
        countDownTimer!!.start()
    }

    private fun stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }


    /**
     * adapter
     */
    private fun setupRecyclerView() {
        adapter = Adapter()
        // Binds the outer list to `R.id.recycler_view` with a linear layout manager.
        adapter!!.bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById(R.id.recycler_view))

        // Registers `R.id.status` for child clicks; clicks on the rest of the row are not handled
        // here.
        adapter!!.addChildClickViewIds(R.id.status)
        adapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                val item: UserCumulateRechargeDetail = adapter.getItem(position) as UserCumulateRechargeDetail
                if (item.canBuy) {
                    // If the saved don't-ask flag is set, the purchase starts at once. Otherwise
                    // the user must confirm in an `OKDialog` first.
                    if (AppState.buyNotTips.get()) {
                        buy(item)
                    } else {
                        val amount = item.buyAmount.toString()
                        val sourceContent = ResourceUtils.getString(R.string.spend_golds_buy_package, amount);
                        // Finds where the amount first appears inside the formatted message, so
                        // the gold icon can be placed next to it.
                        val start = sourceContent.indexOf(amount)
                        val spannableString = SpannableString(sourceContent)
                        val drawable = ResourceUtils.getDrawable(R.drawable.ic_gold)
                        drawable.setBounds(0, 0,
                                ResourceUtils.dpToPx(16f),
                                ResourceUtils.dpToPx(16f))
                        // The image span covers the single character just before the amount, so
                        // that character is drawn as the 16dp gold icon at baseline alignment.
                        spannableString.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start - 1, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        val okDialog: OKDialog = OKDialog.create(1, spannableString)
                        okDialog.showAllowingStateLoss(childFragmentManager, "OKDialog")
                        // The callback is set after the dialog is shown. It ignores `id` and
                        // `callBackTag`, so any callback from the dialog starts `buy`.
                        okDialog.setOnCallback { id, callBackTag -> buy(item) }
                    }


                }
            }

        })
    }

    /**
     * Sends a purchase for the tier's `configId`. On success it shows the result dialog, shows a
     * toast and reloads the data so the bought counts update.
     */
    private fun buy(item: UserCumulateRechargeDetail) {
        MaiMaiAgent.goldenPurchase(item.configId).subscribeWith(object : HttpResponseObserver<HttpResponse<RoomChatStatus>>() {
            override fun onSuccess(response: HttpResponse<RoomChatStatus>?) {
                GoldPackageResultDialog.create(item).showAllowingStateLoss(childFragmentManager, "GoldPackageResultDialog")
                ToastUtils.showToast(R.string.succeed)
                loadData()
            }

            override fun onFailure(e: BaseException?) {
                e!!.run {
                    when {
                        // Error code 11000 opens a prompt whose confirm button goes to the
                        // recharge screen.
                        getmErrCode() == 11000 -> {
                            PTPowerDialog.builder(mActivity).content(R.string.insufficient_golds_recharge_now)
                                    .cancel(R.string.cancel)
                                    .sure(R.string.recharge, object : View.OnClickListener {
                                        override fun onClick(p0: View?) {
                                            AppRouter.openRecharge(mActivity)
                                        }
                                    }).show()
                        }
                        // Any other error shows its message as a toast only when `showServerMsg()`
                        // is false; otherwise nothing is shown here.
                        !e.showServerMsg() -> {
                            ToastUtils.showToast(e.message)
                        }
                        else -> {}
                    }
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from the recharge screen shows fresh data.
        loadData()
    }


    /**
     * 重新加载接口
     */
    private fun loadData() {
        // The subscription is passed to `addObserver` of the base dialog.
        addObserver(MaiMaiAgent.getGoldenPackage()
                .subscribeWith(object : HttpResponseObserver<HttpResponse<GoldenPackage>>() {
                    override fun onSuccess(response: HttpResponse<GoldenPackage>?) {
                        // Skips the whole update once the dialog is detached, including the
                        // `AppState` write.
                        if (activity == null) {
                            return
                        }
                        // Stores the package globally, even when its type is not the one this
                        // dialog shows.
                        AppState.goldenPackage = response?.data
                        response?.data?.let {
                            if (it.configType == 2) {     // configType 2: 累充配置
                                // Takes the config at index 2 of `configs` and shows it.
                                setDataForUI(it.configs.get(2))
                            }
                        }
                    }

                    // Closes the pull-to-refresh indicator when the request finishes, if the
                    // layout exists and the dialog is attached.
                    override fun onFinish() {
                        super.onFinish()
                        if (totalSmartRefreshLayout != null && activity != null)
                            totalSmartRefreshLayout?.finishRefresh()
                    }

                    override fun onFailure(e: BaseException?) {

                    }
                }))
    }

    /**
     * `recharge`, its `list` and its `leaveSecond` must not be null, because the non-null
     * assertions throw otherwise.
     */
    private fun setDataForUI(recharge: TotalRecharge?) {
        data = recharge
        // Replaces the adapter's whole list rather than adding to it.
        adapter?.setNewInstance(recharge?.list!!)
        // 刷新剩余时间
        val left = recharge?.leaveSecond!!
        // A value of zero or less leaves the current timer as it is.
        if (left > 0) {
            startCountDown(left)
        }

        if (!TextUtils.isEmpty(recharge?.name)) {
            titleNameTv?.text = recharge?.name
        }

    }

    private fun setupView() {
        // Looks up the refresh layout and the title through `rootView`. The rest of this method
        // uses `requireView()`.
        totalSmartRefreshLayout = rootView.findViewById(R.id.total_SmartRefreshLayout)
        titleNameTv = rootView.findViewById(com.melnotia.kitolite.R.id.header_name)

        // Adds ">" to the link text, then underlines it and turns on anti-aliasing.
        requireView().findViewById<TextView>(R.id.goto_recharge).append(">")
        requireView().findViewById<TextView>(R.id.goto_recharge).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        requireView().findViewById<TextView>(R.id.goto_recharge).getPaint().setAntiAlias(true); //抗锯齿


        requireView().findViewById<TextView>(R.id.goto_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignores taps once the dialog is detached, because `Navigator.openRecharge` needs
                // the activity.
                if (activity == null) {
                    return
                }
                Navigator.openRecharge(activity as Activity?, null)
            }
        })

        // Pull-to-refresh reuses `loadData`. Its `onFinish` ends the refresh animation.
        totalSmartRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadData()
            }

        })

        requireView().findViewById<TextView851>(R.id.header_name).setTypeface(TextView851.loadTypeface(context))
    }

    /**
     * Binds one recharge tier per row: the struck-through original price, the gold price, the
     * status button and a nested reward grid.
     */
    inner class Adapter : PTBaseAdapter<UserCumulateRechargeDetail, BaseViewHolder>(R.layout.gold_package_item) {

        override fun convert(helper: BaseViewHolder?, item: UserCumulateRechargeDetail?) {

            var mOldPrice = helper?.getViewOrNull<TextView>(R.id.getAmountOld)
            mOldPrice?.setText(item?.amount.toString())
            mOldPrice?.getPaint()?.setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG);
            helper?.setText(R.id.getAmount, item?.buyAmount.toString())

            //购买按钮
            var statusTv = helper?.getViewOrNull<TextView>(R.id.status)
            // Resets size, typeface, background and color on every bind, so a recycled row does
            // not keep the sold-out style.
            statusTv?.setTextSize(12f)
            statusTv?.setTypeface(TextView851.loadTypeface(mContext))

            statusTv?.setBackgroundResource(R.drawable.kedj);
            statusTv?.setTextColor(Color.parseColor("#ffffff"));
            var key = ResourceUtils.getString(R.string.room_frenzy_buy);


            // A positive limit switches on the counter. For example, limit 10 with 3 bought shows
            // "key(3/10)" on `kedj1`, and 10 of 10 shows `bukedj1` in the sold-out color. A limit
            // of 0 keeps the plain label on `kedj`.
            if (item?.limitQuantity!! > 0) {
                //已售完 10/10 这种格式
                if (item != null && (item?.limitQuantity == item?.boughtQuantity)) {
                    statusTv?.setBackgroundResource(R.drawable.bukedj1);
                    statusTv?.setTextColor(Color.parseColor("#FFFFF9EF"));
                } else { //可购买 白色 3/10 这种格式
                    statusTv?.setBackgroundResource(R.drawable.kedj1);
                    statusTv?.setTextColor(Color.parseColor("#ffffff"));
                }
                key = "$key(${item?.boughtQuantity}/${item?.limitQuantity})"
            }

            helper?.setText(R.id.status, key)

            // Builds a new inner adapter and grid each time a row is bound.
            setSubRecyclerView(helper?.getViewOrNull(R.id.item_recycler_view), item)
        }
    }

    /**
     * Sets a 3-column grid on the row's nested list and fills it with the tier's `rewardList`,
     * which must not be null.
     */
    private fun setSubRecyclerView(view: RecyclerView?, item: UserCumulateRechargeDetail?) {
        var adapter1 = Adapter1()
        var gridLayoutManager = GridLayoutManager(view?.context, 3)
        view?.layoutManager = gridLayoutManager
        adapter1.bindToRecyclerView(view)
        adapter1.addData(item?.rewardList!!)
    }

    /**
     * Binds one reward cell: image, amount, name, a type badge and a quantity label.
     */
    inner class Adapter1 : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.gold_package_item1) {

        override fun convert(helper: BaseViewHolder?, reward: Reward?) {

            var houserGuardImageView = helper?.getViewOrNull<ImageView>(R.id.recharge_gift)
            //加载图片
            GlideUtils.loadImage(activity, houserGuardImageView, reward?.img)

            houserGuardImageView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Rewards of type 4 look up horse info by `rewardId` and play a preview. Every
                    // other type, including a null reward, opens the reward detail dialog.
                    if (reward != null && reward.rewardType == 4) { //骑行gift
                        val horseInfo = StoreCache.getHorseInfo(reward.rewardId)
                        HorsePlayDialog.show(childFragmentManager, horseInfo)
                    } else {
                        TotalRechargeDetailDialog.create(reward).showAllowingStateLoss(childFragmentManager, "")
                    }
                }

            })

            //价格
            helper?.setText(com.melnotia.kitolite.R.id.recharge_gold, reward?.amount.toString())

            //奖励名称
            helper?.setText(com.melnotia.kitolite.R.id.name, reward?.rewardName.toString())

            if (reward != null) {
                // Types 1, 2, 4 and 10 show the gift, headwear, horse and bubble badges. Any other
                // type hides the badge. A null reward leaves the badge as it is.
                when (reward.rewardType) {
                    2 -> {
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setVisibility(View.VISIBLE)
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setImageResource(R.drawable.ic_item_type_headware)
                    }
                    4 -> {
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setVisibility(View.VISIBLE)
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setImageResource(R.drawable.ic_item_type_horse)
                    }
                    1 -> {
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setVisibility(View.VISIBLE)
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setImageResource(R.drawable.ic_item_type_gift)
                    }
                    10 -> {
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setVisibility(View.VISIBLE)
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setImageResource(R.drawable.ic_item_type_bubble)
                    }
                    else -> {
                        helper?.getViewOrNull<ImageView>(R.id.type_icon)?.setVisibility(View.GONE)
                    }
                }
            }
            //显示天数
            val day = helper?.getViewOrNull<TextView>(com.melnotia.kitolite.R.id.day)
            // A null or zero `num` hides the label. For example, num 7 with unit "days" shows "7
            // days", and num 7 with no unit shows "x 7".
            if ((reward?.num ?: 0) > 0) {
                day?.setVisibility(View.VISIBLE)
                if (!TextUtils.isEmpty(reward?.unit)) {
                    day?.text = "${reward?.num} ${reward?.unit}"
                } else {
                    day?.text = "x ${reward?.num}"
                }
            } else {
                day?.setVisibility(View.GONE)
            }
        }

    }


    override fun bindMessages(): Boolean {
        // Returns false for the `bindMessages` hook of the base dialog.
        return false
    }

    override fun canceledOnTouchOutside(): Boolean {
        // Lets a tap outside the dialog close it.
        return true
    }

    override fun getLayoutId(): Int {
        // Layout that must contain every view ID this class looks up.
        return R.layout.dialog_golden_package
    }
}
