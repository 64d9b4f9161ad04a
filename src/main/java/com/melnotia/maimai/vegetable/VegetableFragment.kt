/*
 * Runs a timed food-betting round game inside a chat room and keeps its screen in step with server
 * state held in VegetableManager.instance. Every data refresh goes through fetchDiceInfoDelay,
 * which posts to fetchResultHandler; the handler calls fetchVegetableInfo, which stores the reply
 * and has handleDiceInfo redraw the views. The animation layout reports state changes to the
 * listener set in initListener. That listener records the state, shows the result dialog, and
 * schedules the next refresh for when the round ends. Tapping a food runs canSelect, then chipDice
 * for an optional confirmation, then postDice for the bet request.
 */
package com.melnotia.maimai.vegetable

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.utils.TextFormatUtils
import com.melnotia.maimai.utils.ThreadUtils2
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.vegetable.api.VegetableApi
import com.melnotia.maimai.vegetable.bean.Vegetable
import com.melnotia.maimai.vegetable.bean.VegetableChipResult
import com.melnotia.maimai.vegetable.bean.VegetableInfo
import com.melnotia.maimai.vegetable.dialog.VegetableRankDialog
import com.melnotia.maimai.vegetable.dialog.VegetableRecordDialog
import com.melnotia.maimai.vegetable.dialog.VegetableResultDialog
import com.melnotia.maimai.vegetable.dialog.VegetableRuleDialog
import com.melnotia.maimai.vegetable.widget.CoinSelectLayout
import com.melnotia.maimai.vegetable.widget.VegetableAnimLayout
import com.melnotia.maimai.vegetable.widget.VegetableGuideLayout
import com.melnotia.maimai.vegetable.widget.VegetableResultLayout
import com.melnotia.maimai.vegetable.widget.VegetableSelectLayout
import kotlinx.android.synthetic.main.vegetable_fragment.*

class VegetableFragment : BaseRoomGameFragment() {
    private var contentLayout: View? = null
    private var roundOfDayTv: TextView? = null
    private var openTimeTv: TextView? = null
    private var balanceLayout: IconTextLayout? = null
    private var incomeLayout: IconTextLayout? = null


    private var selectLayout: VegetableSelectLayout? = null
    private var coinSelectLayout: CoinSelectLayout? = null
    private var resultLayout: VegetableResultLayout? = null
    private var animLayout: VegetableAnimLayout? = null
    private var guidLayout: VegetableGuideLayout? = null
    // Holds the failure prompt so that repeated failures while it is showing do not stack new
    // dialogs; a later successful fetch dismisses it and clears the field.
    private var retryDialog: BaseDialog? = null
    // Set true just before a bet request starts and cleared only in that request's onFinish, so a
    // second tap while one bet is in flight does nothing.
    private var isPost = false

    override fun getLayoutId(): Int {
        return R.layout.vegetable_fragment
    }

    // The order matters: views must be found and listeners attached before the first fetch,
    // because its reply writes straight into those views.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        initData()
    }

    fun initData(){
        Logger.tag(TAG).info("initData")
        // A zero delay still goes through the handler, so the first fetch runs on a later pass of
        // the message loop, not inside onActivityCreated.
        fetchDiceInfoDelay(0L)
    }

    /**
     * 获取游戏信息
     */
    private fun fetchVegetableInfo() {
        Logger.tag(TAG).info("fetchVegetableInfo")
        addObserver(
            VegetableApi.getInfo()
            .subscribeWith(object : HttpResponseObserver<HttpResponse<VegetableInfo>>() {
            override fun onSuccess(response: HttpResponse<VegetableInfo>?) {
                retryDialog?.dismissAllowingStateLoss()
                retryDialog = null
                // A reply with no data stores null, so every view below falls back to its empty
                // values, such as round 0 and a balance of 0.
                val vegetableInfo = response?.data
                VegetableManager.instance.vegetableInfo =vegetableInfo
                handleDiceInfo()
            }

            override fun onFailure(e: BaseException?) {
                // A dialog that exists but is no longer visible is replaced by a new one.
                if (retryDialog != null && retryDialog!!.isVisible) {
                    return
                }
                retryDialog = PTPowerDialog.builder(activity)
                    .content(R.string.game_error_try)
                    .cancel(R.string.cancel)
                    .sure(R.string.retry, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //重试
                            fetchDiceInfoDelay(0L)
                        }
                    }).show()
            }
        }))
    }

    private fun handleDiceInfo() {
        val info = VegetableManager.instance.vegetableInfo
        // The span covers the first place the round digits appear in the formatted text; for round
        // 7 it colours and re-fonts the single character where "7" first occurs.
        val round = "${info?.round ?: 0}"
        val roundDayStr = ResourceUtils.getString(R.string.dice_round_of_day, round)
        val index: Int = roundDayStr.indexOf(round)
        val spanStr = SpannableString(roundDayStr)
        // This subclass changes the typeface in updateDrawState as well as the colour, so the
        // round number uses the TextView851 font when that font loads and the default one
        // otherwise.
        spanStr.setSpan(object : ForegroundColorSpan(Color.parseColor("#5E3BF4")) {
            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                val typeface = TextView851.loadTypeface(context)
                if (typeface != null) {
                    textPaint.typeface = typeface
                }
            }
        }, index, index + round.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        roundOfDayTv?.setText(spanStr)
        openTimeTv?.setText(
            ResourceUtils.getString(
                R.string.dice_open_time,
                VegetableManager.instance.vegetableInfo?.startHour.toString(),
                VegetableManager.instance.vegetableInfo?.endHour.toString()
            )
        )
        // The activity icon and its web link are set up only when the server sends a non-empty
        // icon.
        if (!TextUtils.isEmpty(info?.icon)) {
            iv_activity?.setVisibility(View.VISIBLE)
            GlideUtils.loadImage(context, iv_activity, info?.icon)
            iv_activity?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppRouter.openWeb(activity, "", info?.url)
                }
            })
        }

        selectLayout?.setData(info?.foodConfigList, info?.foodList)
        coinSelectLayout?.setData(info?.betGoldList)
        resultLayout?.setData(info, VegetableManager.instance.vegetableState)
        updateNumber()
        // The animation layout is given the select layout's adapter, so the animation and the
        // state callback's result search read the same list of items in the same order.
        animLayout?.vegetableAdapter=selectLayout?.selectAdapter
        // The round animation, which drives the state callback, starts only when info exists and
        // is marked open.
        if (info != null && info.open) {
            animLayout?.setVegetableInfo(info)
        } else {
            Logger.tag(TAG).info("The game isn't opened")
        }
    }

    /**
     * 更新余额、金币收益等信息
     */
    private fun updateNumber() {
        // layout_ticket and itl_ticket come from the synthetic layout import; the ticket row is
        // shown only when the server sets showTicket.
        if (layout_ticket != null) {
            val info = VegetableManager.instance.vegetableInfo
            if (info != null && info.showTicket) {
                itl_ticket?.setText(
                    TextFormatUtils.formatGroupedNumber(
                        VegetableManager.instance.vegetableInfo?.ticketBalance ?: 0L
                    )
                )
                layout_ticket?.apply {
                    setVisibility(
                        View.VISIBLE
                    )
                }
            } else {
                layout_ticket?.apply {
                    setVisibility(
                        View.GONE
                    )
                }
            }
        }

        balanceLayout?.setText(TextFormatUtils.formatGroupedNumber(VegetableManager.instance.vegetableInfo?.balance ?: 0L))
        incomeLayout?.setText(TextFormatUtils.formatGroupedNumber(VegetableManager.instance.vegetableInfo?.income ?: 0L))

        // This runs on every refresh, including after each successful bet, so the coin picker is
        // reset each time.
        coinSelectLayout?.reset()
    }

    /**
     * 显示结果转盘
     */
    private fun showResultDialog() {
        val vegetableInfo = VegetableManager.instance.vegetableInfo
        //总等待时间 = "等待下注时间" + "开奖时间" + "展示中奖名单时间"
        val showWaitTime: Int =
            (vegetableInfo?.countDownConfig?.waitBet ?: 0) +
            (vegetableInfo?.countDownConfig?.settle ?: 0) +
            (vegetableInfo?.countDownConfig?.showWin ?: 0)
        // Seconds already spent in the round according to the server clock; serverTime 1010 and
        // gameTime 1000 give 10.
        val currentTime = (vegetableInfo?.serverTime ?: 0) - (vegetableInfo?.gameTime ?: 0)   //转换到自身时间

        // With the numbers above, leftTime is 30 - 10 = 20 seconds, and the dialog is given that
        // value.
        val leftTime = showWaitTime - currentTime//展示转盘时间=总等待时间-已等待时间(差值)

        //延迟 fetchDiceInfo
        fetchResultHandler.postDelayed(object : Runnable {
            override fun run() {
                fetchDiceInfoDelay(0)
            }
        }, (leftTime * 1000 + 200).toLong())
        VegetableResultDialog.show(activity?.supportFragmentManager, vegetableInfo?.result, leftTime, DialogInterface.OnDismissListener { })
    }

    /**
     * 延迟刷新数据
     * @param delayTime long
     */
    private fun fetchDiceInfoDelay(delayTime: Long) {
        // All fetches use message 1, and handleMessage ignores the message code, so any queued
        // message causes one fetch.
        if (delayTime <= 0) {
            fetchResultHandler.sendEmptyMessage(1)
        } else {
            fetchResultHandler.sendEmptyMessageDelayed(1, delayTime)
        }
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        contentLayout = findViewById(R.id.layout_dice_content)
        roundOfDayTv = findViewById(R.id.tv_dice_roud_of_day)
        openTimeTv = findViewById(R.id.tv_dice_open_time)
        balanceLayout = findViewById(R.id.itl_dice_balance)
        incomeLayout = findViewById(R.id.itl_dice_income)
        animLayout = findViewById(R.id.layout_vegetable_anim)
        selectLayout = findViewById(R.id.layout_vegetable_select)
        coinSelectLayout = findViewById(R.id.layout_vegetable_coinselect)
        resultLayout = findViewById(R.id.layout_vegetable_result)
        guidLayout = findViewById(R.id.layout_vegetable_guide)

        // The quotient is a float division. For example, 1080 by 1920 gives 0.5625 and keeps the
        // bottom margin, while 1080 by 1620 gives about 0.667 and sets it to zero.
        if (ScreenUtils.getScreenWidth(context)
                .toFloat() / ScreenUtils.getScreenHeight(context) >= 0.60f
        ) {
            //全面屏处理
            val params = contentLayout?.getLayoutParams() as RelativeLayout.LayoutParams?
            params?.bottomMargin = 0
            contentLayout?.setLayoutParams(params)
        }
        GlideUtils.loadView(context, findViewById<View>(R.id.iv_vegetable_bg), GlideUtils.getMipmapUri(R.mipmap.bg_vegetable))
        GlideUtils.loadView(context, findViewById<View>(R.id.iv_vegetable_frame), GlideUtils.getMipmapUri(R.mipmap.bg_vegetable_frame))
    }

    /**
     * 绑定监听
     */
    private fun initListener() {
        animLayout?.setStateListener(object : VegetableAnimLayout.OnStateListener{
            override fun onState(state: Int) {
                // The state is saved before anything else so that canSelect, which reads this
                // shared value, sees the new state at once.
                VegetableManager.instance.vegetableState = state
                when (state) {
                    // States 0 and 3 both close the round: they stop the guide animation and
                    // either show the result or fetch it.
                    0, 3 -> {

                        guidLayout?.stopAnim()

                        val info = VegetableManager.instance.vegetableInfo
                        val hasReuslt = info?.result != null
                        // With no result yet, the code refetches and returns without clearing the
                        // selections; the fetched info sets up the animation again, which can call
                        // back here with the result.
                        if (!hasReuslt) {
                            Logger.tag(TAG).info("state callback no result")
                            //请求结果
                            fetchDiceInfoDelay(0)
                            return
                        }
                        // Selections are cleared only once a result is known, just before the
                        // dialog opens.
                        selectLayout?.resetSelect()
                        Logger.tag(TAG).info("showResultDialog")
                        //弹出转盘弹窗
                        showResultDialog()

                        val selectAdapter = selectLayout?.selectAdapter
                        if (selectAdapter != null && selectAdapter.data != null) {
                            val resultId = VegetableManager.instance.vegetableInfo?.result?.foodId
                            val list = selectAdapter.data
                            // The first adapter item whose foodId equals the result's foodId
                            // supplies the index given to cancelSettleTaskWithResult; if none
                            // matches, the animation is not told an index.
                            for (i in list.indices) {
                                val id = list[i].foodId
                                //如果结果id等于当前id
                                if (resultId == id) {
                                    Logger.tag(TAG).info("Result：${list[i].name} , Index：${i}")
                                    animLayout?.cancelSettleTaskWithResult(i)
                                    break
                                }
                            }
                        }
                    }

                    2 ->{
                        guidLayout?.stopAnim()
                    }
                    // Only state 1 starts the guide over the food list, and canSelect allows
                    // betting only in this state.
                    1 ->{
                        guidLayout?.startAnim(selectLayout?.selectRecyclerView)
                    }
                }
            }
        })
        //注册选择监听
        selectLayout?.setOnSelectListener(object : VegetableSelectLayout.SelectListener {

            override fun canSelect(): Boolean {
                return this@VegetableFragment.canSelect()
            }

            override fun onSelect(vegetable: Vegetable) {
                chipDice(vegetable)
            }
        })
        findViewById<View>(R.id.iv_dice_close)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The close button uses the same path as tapping outside the content view.
                onClickOutSide()
            }
        })

        findViewById<View>(R.id.btn_vegetable_record)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                VegetableRecordDialog.show(childFragmentManager)
            }
        })
        findViewById<View>(R.id.btn_vegetable_rule)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                VegetableRuleDialog.show(childFragmentManager)
            }
        })
        findViewById<View>(R.id.btn_vegetable_rank)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                VegetableRankDialog.show(childFragmentManager)
            }
        })

        coinSelectLayout?.setOnSelectListener(object : CoinSelectLayout.SelectListener {
            // Picking a coin does nothing here; chipDice reads the picked value directly from
            // coinSelectLayout.select.
            override fun onSelect(selected: Int) {
            }
        })
    }

    private fun canSelect(): Boolean {
        // Betting is allowed only in state 1, the value the animation callback last stored.
        if (VegetableManager.instance.vegetableState != 1) {
            Logger.tag(TAG).info("cannot select, Wait for result...")
            return false
        }
        val isOpen = VegetableManager.instance.vegetableInfo?.open
        // Only an explicit false blocks here; when no info has loaded, open is null and this check
        // passes.
        if (isOpen == false) {
            Logger.tag(TAG).info("cannot select, the game is not open")
            return false
        }
        return true
    }

    /**
     * 已选择
     */
    private fun chipDice(vegetable: Vegetable) {
        // With no coin picked, the tap is dropped silently and no request or dialog follows.
        val coinSelected = coinSelectLayout?.select
            ?: //未选择筹码
            return
        // Once the user has asked to hide the reminder, bets go straight to postDice with no
        // confirmation.
        if (VegetableManager.instance.isHideRemind()) {
            postDice(vegetable, coinSelected)
        } else {
            val contentRaw =
                ResourceUtils.getString(R.string.bet_x_gold_on_vegetable, coinSelected.toString(), vegetable.name)
            // The coin amount is highlighted in the confirmation text, and the "goldicon" text is
            // passed to setImageSpan together with a 16 dp gold icon.
            val content: SpannableString = TextFormatUtils.highlightText(
                contentRaw,
                coinSelected.toString(),
                Color.parseColor("#F2A61C")
            )
            val goldIcon = ResourceUtils.getDrawable(R.drawable.ic_gold)
            goldIcon.setBounds(0, 0, ResourceUtils.dpToPx(16f), ResourceUtils.dpToPx(16f))
            PTPowerDialog.builder(activity)
                .content(
                    TextFormatUtils.setImageSpan(
                        content,
                        "goldicon",
                        goldIcon
                    )
                )
                .checkBox(R.string.dice_hide_reminder,
                    true,
                    object : PTPowerDialog.OnCheckBoxListener {
                        override fun onCheck(isChecked: Boolean?) {
                            // The hide-reminder choice is stored only when the box reports true,
                            // and the bet is posted from this callback either way.
                            if (isChecked == true) {
                                VegetableManager.instance.hideRemind()
                            }
                            postDice(vegetable, coinSelected)
                        }
                    })
                .cancel(R.string.cancel)
                .sure(R.string.ok)
                .show()
        }
    }

    /**
     * 请求下注
     */
    private fun postDice(vegetable: Vegetable, coinSelect: Int) {
        // canSelect is checked again because the state may have changed while the confirmation
        // dialog was open.
        if (canSelect() && !isPost) {
            isPost = true
            addObserver(VegetableApi.placeBet(vegetable.foodId, coinSelect)
                .subscribeWith(object :
                    HttpResponseObserver<HttpResponse<VegetableChipResult>>() {
                    override fun onSuccess(response: HttpResponse<VegetableChipResult>?) {
                        val info = VegetableManager.instance.vegetableInfo
                        // The balances come from the bet reply, not from a new fetch, and
                        // updateNumber shows them at once.
                        info?.balance = response?.data?.balance
                        info?.ticketBalance = response?.data?.ticketBalance
                        updateNumber()
                        // Stakes add up per food; a bet of 100 and then one of 500 on the same
                        // item leave selectCoin at 600.
                        vegetable.selectCoin += coinSelect
                        selectLayout?.addSelect(vegetable)
                    }

                    override fun onFailure(e: BaseException?) {
                        val code = e?.getmErrCode() ?: 0
                        // Error code 11000 brings up a recharge prompt; any other error shows its
                        // message as a toast, or nothing when the message is empty.
                        if (code == 11000) {
                            PTPowerDialog.builder(activity)
                                .content(R.string.not_enough_pay)
                                .cancel(R.string.cancel)
                                .sure(R.string.recharge, object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        AppRouter.openRecharge(activity)
                                    }
                                })
                                .show()
                        } else {
                            if (!TextUtils.isEmpty(e?.message)) {
                                ToastUtils.showToast(e?.message)
                            }
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        isPost = false
                    }
                }))
        }
    }

    // Created with the no-argument constructor, so it uses the Looper of the thread that builds
    // the fragment; delayed result refreshes are posted on this same handler.
    private val fetchResultHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            fetchVegetableInfo()
        }
    }

    override fun onClickView(): View? {
        return contentLayout
    }

    override fun onClickOutSide() {
        VegetableManager.instance.close()
    }

    override fun onDestroyView() {
        // Pending fetch messages and delayed runnables are removed before the views go away, so no
        // fetch or result refresh runs after the view is destroyed.
        fetchResultHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    companion object {
        /**
         * Tag used by every Logger call in this class.
         */
        private const val TAG = "VegetableFragment"

        const val STATE_DEFAULT = 0
        const val STATE_RESULT = 1
        const val STATE_WAIT_CHIP = 2
        const val STATE_WAIT_RESULT = 3

    }

}
