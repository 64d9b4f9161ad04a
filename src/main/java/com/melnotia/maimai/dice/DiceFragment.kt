/*
 * Runs a dice betting game inside a chat room: it loads the round's DiceInfo for the current room,
 * renders it, and lets the user bet coins on dice options. Every load goes through
 * fetchDiceInfoDelay, which sends message 1 to fetchResultHandler. The handler calls
 * fetchDiceInfo, and the response flows into handleDiceInfo and then into the select, coin and
 * animation layouts. DiceAnimLayout reports state changes back through a listener, and those
 * callbacks drive the gesture guide, the result dialog and the next timed refetch. Bets go from
 * the select layout through chipDice and an optional confirm dialog to postDice. postDice sends
 * placeBet and patches the balance fields of the shared diceInfo.
 */
package com.melnotia.maimai.dice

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
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.dice.api.DiceRepository
import com.melnotia.maimai.dice.bean.BetDiceConfig
import com.melnotia.maimai.dice.bean.DiceChipResult
import com.melnotia.maimai.dice.bean.DiceInfo
import com.melnotia.maimai.dice.dialog.DiceBetConfirmDialog
import com.melnotia.maimai.dice.dialog.DiceRankDialog
import com.melnotia.maimai.dice.dialog.DiceRecordDialog
import com.melnotia.maimai.dice.dialog.DiceResultDialog
import com.melnotia.maimai.dice.notify.DiceResultNotify
import com.melnotia.maimai.dice.widget.CoinSelectLayout
import com.melnotia.maimai.dice.widget.DiceAnimLayout
import com.melnotia.maimai.dice.widget.DiceGestureGuideLayout
import com.melnotia.maimai.dice.widget.DiceResultLayout
import com.melnotia.maimai.dice.widget.DiceSelectLayout
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.TextView851
import com.melnotia.maimai.utils.TextFormatUtils
import com.melnotia.maimai.utils.ThreadUtils2
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiceFragment : BaseRoomGameFragment() {
    /**
     * The state values are compared with the Int that DiceAnimLayout passes to onState, so they
     * must match its numbering: DEFAULT 0, DICING 1, SHAKING 2, CALCULATING 3, RESULT 4.
     */
    companion object {
        private const val TAG: String = "DiceFragment"
        const val STATE_DEFAULT: Int = 0
        const val STATE_SHAKING: Int = 2
        const val STATE_CALCULATING: Int = 3
        const val STATE_DICING: Int = 1
        const val STATE_RESULT: Int = 4
    }

    override fun getLayoutId(): Int = R.layout.dice_fragment

    override fun onClickView(): View? {
        return this.contentLayout
    }

    override fun onClickOutSide() {
        DiceManager.instance.close()
    }

    /**
     * Views must be found before listeners are attached, and both must exist before the first
     * fetch, because handleDiceInfo writes straight into those fields.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.initView()
        this.initListener()
        this.initData()
    }

    fun initData() {
        Logger.tag(TAG).info("initData")
        this.fetchDiceInfoDelay(0L)
    }

    /**
     * Requests DiceInfo for the current room id and stores it in diceInfo before rendering. A
     * failure leaves the previous diceInfo as it was and offers a retry, which goes back through
     * the handler.
     */
    private fun fetchDiceInfo() {
        Logger.tag(TAG).info("fetchDiceInfo")
        this.addObserver(
            DiceRepository.fetchDiceInfo(
                    RoomManagerUtils.getRoomId()
                )
                .subscribeWith(object : HttpResponseObserver<Any?>() {
                    private fun handleResponse(response: HttpResponse<DiceInfo?>?) {
                        diceInfo = response?.data
                        handleDiceInfo()
                    }

                    override fun onSuccess(o: Any?) {
                        // The observer is typed Any?, so the payload is cast here to the DiceInfo
                        // response before use.
                        this.handleResponse(o as HttpResponse<DiceInfo?>?)
                    }

                    override fun onFailure(e: BaseException?) {
                        PTPowerDialog.builder(this@DiceFragment.activity)
                            .content(R.string.game_error_try)
                            .cancel(R.string.cancel)
                            .sure(R.string.retry, object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    fetchDiceInfoDelay(0L)
                                }
                            }).show()
                    }
                })
        )
    }

    /**
     * Holds the latest server snapshot. postDice also changes its balance and ticketBalance in
     * place between fetches.
     */
    private var diceInfo: DiceInfo? = null

    private var contentLayout: View? = null

    private var roundOfDayTv: TextView? = null
    private var openTimeTv: TextView? = null

    /**
     * Set before placeBet is sent and cleared in onFinish, so while it is true a second tap on an
     * option sends nothing.
     */
    private var isPost: Boolean = false

    /**
     * A missing round is shown as 0. The round digits inside the localized text are coloured and
     * given the 851 typeface. For example, with round 5 and text "Round 5 today", startIndex is 6
     * and the span covers index 6 to 7. indexOf takes the first match of the digits in the
     * formatted string.
     */
    private fun handleDiceInfo() {
        val round = diceInfo?.round ?: 0
        val roundDayStr = ResourceUtils.getString(R.string.dice_round_of_day, round.toString())
        val startIndex = roundDayStr.indexOf(round.toString(), 0, false)
        val spannableRoundStr = SpannableString(roundDayStr);
        spannableRoundStr.setSpan(object : ForegroundColorSpan(Color.parseColor("#FAF7A0")) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val typeFace = TextView851.loadTypeface(this@DiceFragment.context)
                if (null != typeFace) {
                    ds.typeface = typeFace
                }
            }
        }, startIndex, startIndex + round.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.roundOfDayTv?.text = spannableRoundStr
        this.openTimeTv?.text =
            ResourceUtils.getString(
                R.string.dice_open_time,
                this.diceInfo?.startHour.toString(),
                this.diceInfo?.endHour.toString()
            )
        // The activity image is only shown, loaded and made clickable when an icon is present;
        // clicking it opens diceInfo.url in the web router.
        if (!TextUtils.isEmpty(this.diceInfo?.icon)) {
            this.view?.findViewById<SafeImageView>(R.id.iv_activity)?.visibility = View.VISIBLE
            GlideUtils.loadImage(
                this.context,
                this.view?.findViewById<SafeImageView>(R.id.iv_activity),
                this.diceInfo?.icon
            )
            this.view?.findViewById<SafeImageView>(R.id.iv_activity)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppRouter.openWeb(this@DiceFragment.activity, "", this@DiceFragment.diceInfo?.url)
                }
            })
        }
        this.diceSelectLayout?.setData(this.diceInfo?.betDiceNumList, this.diceInfo?.userBetList)
        this.diceCoinSelectLayout?.setData(this.diceInfo, this.diceInfo?.betGoldList)
        // The result layout receives diceState as it stands now, which can still be the value from
        // the previous round.
        this.diceResultLayout?.setData(this.diceInfo, this.diceState)

        //  update number to ui
        this.updateNumber()
        // Each handled fetch uses up any pending result notification. Only a new DiceResultNotify
        // sets the flag again.
        this.needFetchResult = false
        // The animation layout is given data only when the game is open, so no state callbacks are
        // expected from a new round while it is closed.
        if (this.diceInfo?.open == true) {
            this.diceAnimLayout?.setDiceInfo(this.diceInfo)
        } else {
            //  the game isn't opened
            Logger.tag(TAG).info("the game isn't opened")
        }
    }

    /**
     * A missing balance, income or ticketBalance is shown as 0. The ticket row is hidden unless
     * showTicket is true, and it is only touched when the layout contains it.
     */
    private fun updateNumber() {
        //  update ticket
        if (view?.findViewById<FrameLayout>(R.id.layout_ticket) != null) {
            var ticketVisibility: Int = View.GONE
            if (diceInfo?.showTicket == true) {
                ticketVisibility = View.VISIBLE
                view?.findViewById<IconTextLayout>(R.id.itl_ticket)?.setText(TextFormatUtils.formatGroupedNumber(diceInfo?.ticketBalance ?: 0L))
            }
            view?.findViewById<FrameLayout>(R.id.layout_ticket)?.visibility = ticketVisibility
        }

        //  update balance
        this.balanceLayout?.setText(TextFormatUtils.formatGroupedNumber(diceInfo?.balance ?: 0L))
        //  update income
        this.incomeLayout?.setText(TextFormatUtils.formatGroupedNumber(diceInfo?.income ?: 0L))
        // The coin selection is cleared on every refresh, including after each successful bet.
        // chipDice returns when no coin is selected, so the user must pick a coin again before the
        // next bet.
        this.diceCoinSelectLayout?.clearSelect()
    }

    private fun showResultDialog() {
        val loseIngTime = this.diceInfo?.countDownConfig?.waitBet ?: 0
        val shakeTime = this.diceInfo?.countDownConfig?.shake ?: 0
        val settleTime = this.diceInfo?.countDownConfig?.settle ?: 0
        val showTime = this.diceInfo?.countDownConfig?.showWin ?: 0
        val serverTime: Int = this.diceInfo?.serverTime ?: 0
        val beginShowResultTime = this.diceInfo?.gameTime ?: 0
        // Seconds left until the result display ends: the round's total phase time minus the time
        // already elapsed since gameTime. For example, waitBet 10, shake 3, settle 2 and showWin 5
        // give 20; serverTime 1000 with gameTime 992 gives 8 elapsed, so delaySeconds is 12.
        val delaySeconds: Int = (loseIngTime + shakeTime + settleTime + showTime) - (serverTime - beginShowResultTime)
        // The refetch runs 300 ms after the display should end, 12300 ms in the example. It is
        // posted as a Runnable, not as message 1, so hasMessages(1) in onDiceResultNotify does not
        // see it.
        this.fetchResultHandler.postDelayed(object : Runnable {
            override fun run() {
                fetchDiceInfoDelay(0L)
            }
        }, (delaySeconds * 1000 + 300).toLong())
        // The dialog receives the same delaySeconds, so it closes on the timing the refetch uses.
        DiceResultDialog.show(
            this@DiceFragment.activity?.supportFragmentManager,
            this.diceInfo?.result,
            delaySeconds,
            DialogInterface.OnDismissListener { }
        )
    }

    private var needFetchResult = false
    /**
     * Starts as DICING, so canSelect allows bets before the animation layout reports its first
     * state, provided the game is not marked closed.
     */
    private var diceState: Int = STATE_DICING

    /**
     * A notify only forces an immediate fetch when a fetch is already queued, such as the 1000 ms
     * retry, and that queued fetch is cancelled. Otherwise it only sets the flag that the next
     * RESULT or DEFAULT callback reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiceResultNotify(resultNotify: DiceResultNotify) {
        needFetchResult = true
        if (this.fetchResultHandler.hasMessages(1)) {
            this.fetchResultHandler.removeMessages(1)
            Logger.tag(TAG).info("hasMessages, go fetch now")
            this.fetchDiceInfoDelay(0L)
        }
    }

    /**
     * A delay of zero or less sends the message at once; any positive delay queues it.
     */
    private fun fetchDiceInfoDelay(delay: Long) {
        if (delay <= 0L) {
            this.fetchResultHandler.sendEmptyMessage(1)
        } else {
            this.fetchResultHandler.sendEmptyMessageDelayed(1, delay)
        }
    }

    /**
     * Created with the default constructor while the fragment is built, so it runs on that
     * thread's looper. It ignores msg.what, so any message it receives starts a fetch.
     */
    private val fetchResultHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            this@DiceFragment.fetchDiceInfo()
        }
    }

    private fun initView() {
        this.contentLayout = findViewById<View>(R.id.layout_dice_content)
        this.roundOfDayTv = findViewById<TextView>(R.id.tv_dice_roud_of_day)
        this.openTimeTv = findViewById<TextView>(R.id.tv_dice_open_time)
        this.diceAnimLayout = findViewById<DiceAnimLayout>(R.id.layout_dice_anim)
        this.diceResultLayout = findViewById(R.id.layout_dice_result)
        this.diceSelectLayout = findViewById(R.id.layout_dice_select)
        this.diceCoinSelectLayout = findViewById<CoinSelectLayout>(R.id.layout_dice_coinselect)
        this.diceGuideLayout = findViewById(R.id.layout_dice_gesture_guide)
        this.balanceLayout = findViewById<IconTextLayout>(R.id.itl_dice_balance)
        this.incomeLayout = findViewById<IconTextLayout>(R.id.itl_dice_income)

        val screenWidth: Int = ScreenUtils.getScreenWidth(this.context)
        val screenHeight: Int = ScreenUtils.getScreenHeight(this.context)
        // Wide screens drop the content's bottom margin. For example, 1080x1600 gives 0.675, which
        // is at least 0.6, so the margin becomes 0. 1080x2340 gives about 0.46 and keeps the
        // margin from the layout file.
        if ((screenWidth.toFloat() / screenHeight) >= 0.6F) {
            // This cast expects the content view's parent to be a RelativeLayout.
            val params = this.contentLayout?.layoutParams as RelativeLayout.LayoutParams?
            params?.bottomMargin = 0
            this.contentLayout?.layoutParams = params
        }
    }

    private var diceAnimLayout: DiceAnimLayout? = null
    private var diceResultLayout: DiceResultLayout? = null

    private var diceSelectLayout: DiceSelectLayout? = null
    private var diceCoinSelectLayout: CoinSelectLayout? = null
    private var diceGuideLayout: DiceGestureGuideLayout? = null

    private var balanceLayout: IconTextLayout? = null
    private var incomeLayout: IconTextLayout? = null

    private fun initListener() {
        this.diceAnimLayout?.setStateListener(object :DiceAnimLayout.OnStateListener {
            override fun onState(state: Int) {
                // The state is stored before branching, so canSelect and the result layout see the
                // new state right away.
                diceState = state
                when (state) {
                    // During betting the gesture guide points at the option list until the user
                    // has made a selection.
                    STATE_DICING -> {
                        if (null != diceSelectLayout && diceSelectLayout!!.haveSelect()) {
                            diceGuideLayout?.stopAnim()
                        } else {
                            diceGuideLayout?.startAnim(diceSelectLayout?.selectRecyclerView)
                        }
                    }
                    STATE_SHAKING, STATE_CALCULATING -> {
                        diceGuideLayout?.stopAnim()
                    }
                    // With a result, the selections are cleared and the timed result dialog opens.
                    // Without one, a fetch runs at once if a result notification has already
                    // arrived; otherwise it polls again after 1000 ms.
                    STATE_DEFAULT, STATE_RESULT -> {
                        diceGuideLayout?.stopAnim()
                        if (diceInfo?.result != null) {
                            diceSelectLayout?.clearSelect()
                            Logger.tag(TAG).info("showResultDialog")
                            showResultDialog()
                        } else {
                            Logger.tag(TAG).info("state callback no result")
                            if (needFetchResult) {
                                fetchDiceInfoDelay(0L)
                            } else {
                                fetchDiceInfoDelay(1000L)
                            }
                        }
                    }
                }
            }
        })

        this.diceSelectLayout?.setOnSelectListener(object : DiceSelectLayout.OnSelectListener {
            override fun selectEnable(): Boolean {
                return this@DiceFragment.canSelect()
            }

            override fun onSelect(betInfo: BetDiceConfig) {
                this@DiceFragment.chipDice(betInfo)
            }
        })

        // Picking a coin needs no action here; chipDice and postDice read the selection when a bet
        // is made.
        this.diceCoinSelectLayout?.setOnSelectListener(object : CoinSelectLayout.OnSelectListener {
            override fun onSelect(gold: Int) {
            }
        })
        this.findViewById<View>(R.id.btn_dice_record)?.setOnClickListener { view ->
            DiceRecordDialog.show(this.childFragmentManager)
        }
        this.findViewById<View>(R.id.iv_dice_close)?.setOnClickListener { view ->
            onClickOutSide()
        }
        this.findViewById<View>(R.id.btn_dice_rank)?.setOnClickListener { view ->  DiceRankDialog.show(this.childFragmentManager)
        }
    }

    /**
     * Betting is allowed only in the DICING state and when open is not false; a null open value
     * passes.
     */
    private fun canSelect(): Boolean {
        if (this@DiceFragment.diceState != STATE_DICING) {
            Logger.tag(TAG).info("cannot select, Wait for result...")
            return false
        }
        if (diceInfo?.open == false) {
            Logger.tag(TAG).info("cannot select, the game is not open")
            return false
        }
        return true
    }

    private fun chipDice(betInfo: BetDiceConfig) {
        // Skips the confirm dialog when reminders are hidden. Otherwise it asks for confirmation
        // with the selected coin amount, and nothing happens when no coin is selected.
        if (DiceManager.instance.isHideRemind()) {
            postDice(betInfo)
        } else {
            val gold = this@DiceFragment.diceCoinSelectLayout?.select ?: return
            DiceBetConfirmDialog.show(
                this@DiceFragment.childFragmentManager,
                gold,
                object : DiceBetConfirmDialog.OnClickListener {
                    override fun onCancel() {

                    }

                    override fun onConfirm() {
                        postDice(betInfo)
                    }
                })
        }
    }

    private fun postDice(betInfo: BetDiceConfig) {
        // Checked again because the confirm dialog can be accepted after the state has left
        // DICING.
        if (!this@DiceFragment.canSelect()) {
            return
        }

        if (this@DiceFragment.isPost) {
            //  is posting, no need repeat post again
            return
        }

        // The coin amount is read again at send time, so a change made while the dialog was open
        // is the amount that gets sent.
        val gold: Int = this@DiceFragment.diceCoinSelectLayout?.select ?: return
        this@DiceFragment.isPost = true
        this@DiceFragment.addObserver(DiceRepository.placeBet(
            gold,
            betInfo.bet
        ).subscribeWith(object : HttpResponseObserver<Any?>() {
            // Balances come from the bet response. A null data sets them to null, which
            // updateNumber shows as 0.
            private fun handleResponse(response: HttpResponse<DiceChipResult?>?) {
                this@DiceFragment.diceGuideLayout?.stopAnim()
                this@DiceFragment.diceInfo?.balance = response?.data?.balance
                this@DiceFragment.diceInfo?.ticketBalance = response?.data?.ticketBalance
                //  update number to ui
                this@DiceFragment.updateNumber()
                //  update select
                betInfo.selectCoin += gold
                this@DiceFragment.diceSelectLayout?.addSelect(betInfo)
            }

            override fun onFailure(e: BaseException?) {
                // Error code 11000 offers a recharge dialog instead of a toast. Other errors show
                // their message only if it is not empty.
                if (e?.getmErrCode() == 11000) {
                    PTPowerDialog.builder(this@DiceFragment.activity)
                        .content(R.string.not_enough_pay)
                        .cancel(R.string.cancel)
                        .sure(R.string.recharge, object : View.OnClickListener {
                            public override fun onClick(v: View?) {
                                AppRouter.openRecharge(this@DiceFragment.activity)
                            }
                        }).show()
                    return
                }
                if (!TextUtils.isEmpty(e?.message)) {
                    ToastUtils.showToast(e?.message)
                }
            }

            // isPost is cleared in onFinish, so a new bet can only be sent after this callback.
            override fun onFinish() {
                super.onFinish()
                this@DiceFragment.isPost = false
            }

            override fun onSuccess(o: Any?) {
                this.handleResponse(o as HttpResponse<DiceChipResult?>?)
            }
        }))
    }

    override fun onDestroyView() {
        // Clears both queued fetch messages and the posted result Runnable, so no fetch starts
        // after the view is gone.
        this.fetchResultHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
