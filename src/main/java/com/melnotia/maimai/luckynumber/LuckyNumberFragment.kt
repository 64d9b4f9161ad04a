/*
 * Runs a chatroom betting game: the user drags a seekbar to set a threshold, places chip bets,
 * then rolls a number on the server and wins if it falls below the threshold. All game state lives
 * in LuckyNumberManager.instance.luckyNumberInfo. fetchInfo fills it, postDice adds bets and
 * updates balances, withDraw replaces balance and income, and handleResult clears the bet and sets
 * income; each of these paths ends in updateNumber, which redraws the numbers. A roll runs roll,
 * then showRollAnim, then the roll request, then handleResult once the configured roll time has
 * passed, then the drop animations. isRolling blocks seekbar moves, chip picks, withdrawals and
 * new rolls until rollAnimator ends.
 */
package com.melnotia.maimai.luckynumber

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.luckynumber.api.LuckyNumberRequests
import com.melnotia.maimai.luckynumber.bean.ExtractResult
import com.melnotia.maimai.luckynumber.bean.LuckyNumberChipResult
import com.melnotia.maimai.luckynumber.bean.LuckyNumberInfo
import com.melnotia.maimai.luckynumber.bean.RollResult
import com.melnotia.maimai.luckynumber.dialog.LuckyNumberRankDialog
import com.melnotia.maimai.luckynumber.dialog.LuckyNumberRecordDialog
import com.melnotia.maimai.luckynumber.notify.WinNotify
import com.melnotia.maimai.luckynumber.widget.CoinSelectLayout
import com.melnotia.maimai.luckynumber.widget.NumberAnimator
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.TextFormatUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.RtlUtil

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.android.synthetic.main.luckynumber_fragment.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LuckyNumberFragment : BaseRoomGameFragment() {
    private var contentLayout: View? = null
    /**
     * Created on the main thread in onActivityCreated; every delayed step is posted here, so
     * removeCallbacksAndMessages(null) in onDestroyView drops any pending result or hide step.
     */
    private var handler: Handler? = null

    /**
     * Only this animator's end callback clears isRolling, so cancelling it is how a roll finishes,
     * whether it succeeded or failed.
     */
    private var rollAnimator: ValueAnimator? = null
    /**
     * Counts the profit display up after a winning round; withdrawals are refused while it runs.
     */
    private var increaseIncomeAnimator: ValueAnimator? = null
    /**
     * Holds the endlessly repeating animators from loopTranslationView so onDestroyView can cancel
     * them.
     */
    private val loopAnimators = mutableListOf<ObjectAnimator>()

    /**
     * Set when rollAnimator starts and reset to 0 when it ends; the roll response uses it to work
     * out how long the spin has already shown.
     */
    private var rollTime: Long = 0
    /**
     * Number returned by the server; rollAnimator's end callback shows it on btn_roll when it is
     * above 0, otherwise the roll label.
     */
    private var rollValue: Int = 0

    private var isRolling = false

    /**
     * Kept so a repeated info failure does not stack dialogs, and so a later success can dismiss
     * it.
     */
    private var retryDialog: BaseDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.luckynumber_fragment
    }

    /**
     * handler must exist before initView and initData, because both lead to postDelayed calls;
     * listeners are set before the first fetch fills the data.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        handler = Handler()
        initView()
        initListener()
        initData()
    }

    fun initData() {
        Logger.tag(TAG).info("initData")
        fetchInfo()
    }

    private fun fetchInfo() {
        Logger.tag(TAG).info("fetchInfo")
        addObserver(LuckyNumberRequests.getInfo().subscribeWith(object : HttpResponseObserver<HttpResponse<LuckyNumberInfo>>() {
            override fun onSuccess(response: HttpResponse<LuckyNumberInfo>?) {
                // A successful retry closes the error dialog left by an earlier failure.
                retryDialog?.dismissAllowingStateLoss()
                retryDialog = null
                LuckyNumberManager.instance.luckyNumberInfo = response?.data
                handleDiceInfo()
            }

            override fun onFailure(e: BaseException?) {
                // A visible retry dialog is reused; its retry button calls fetchInfo again, which
                // reaches this branch again if the request fails once more.
                if (retryDialog != null && retryDialog?.isVisible == true) {
                    return
                }
                retryDialog =
                    PTPowerDialog.builder(activity).content(R.string.game_error_try)
                        .cancel(R.string.cancel).sure(R.string.retry) { fetchInfo() }.show()
            }

        }))
    }

    /**
     * Fills the parts of the screen that only change when fresh info arrives, then calls
     * updateNumber for the values that change during play.
     */
    private fun handleDiceInfo() {
        val info = LuckyNumberManager.instance.luckyNumberInfo
        tv_open_time?.text =
            ResourceUtils.getString(
                R.string.dice_open_time,
                info?.startHour.toString(),
                info?.endHour.toString()
            )
        coin_layout?.setData(info?.betGoldList)
        layout_danmu?.setNewInstance(info?.broadcastList)
        // The activity icon and its web link are set only when the info has an icon; otherwise
        // iv_activity keeps its layout visibility.
        if (!TextUtils.isEmpty(info?.icon)) {
            iv_activity?.visibility = View.VISIBLE
            GlideUtils.loadImage(context, iv_activity, info?.icon)
            iv_activity?.setOnClickListener {
                AppRouter.openWeb(activity, "", info?.url)
            }
        }
        updateNumber()
        // The chip guide animation plays one second after load, and only while the game is open.
        info?.apply {
            if (open) {
                handler?.postDelayed({
                    guide_layout?.startAnim(coin_layout?.recyclerView)
                }, 1000)
            }
        }
    }

    /**
     * Redraws every value derived from the seekbar and the shared info; it is called after each
     * change to either of them.
     */
    private fun updateNumber() {
        val info = LuckyNumberManager.instance.luckyNumberInfo
        val winRate = getWinRate()
        // The label shows raw progress, while the win rate is progress minus one. For example,
        // progress 50 shows "50" and a 49 win rate.
        val barProgress = lucky_seekbar?.progress ?: 50
        bar_progress_tv?.text = barProgress.toString()
        progress_tv?.text = ResourceUtils.getString(R.string.x_win, winRate.toString())
        val rate = lucky_seekbar?.progress?.toFloat()?.div(100) ?: 0f
        val width = ResourceUtils.dp2px(325f)
        val slideWidth = layout_slide_progress?.measuredWidth?.toFloat()?.div(2) ?: 0f
        // Places the bubble above the thumb on a 325dp track with a 25dp inset, centred by half
        // its width. For example, progress 40 gives 130dp + 25dp − half width. The offset is
        // negated in RTL.
        val left = width * rate + ResourceUtils.dp2px(25f) - slideWidth
        layout_slide_progress?.translationX = if (RtlUtil.isRtlLayout()) -left else left
        layout_ticket?.apply {
            // The ticket row shows only when the info asks for it; refreshSelect then re-checks
            // the chip selection against the new balances.
            if (info != null && info.showTicket) {
                visibility = View.VISIBLE
                itl_ticket?.setText(TextFormatUtils.formatGroupedNumber(info.ticketBalance))
                coin_layout?.refreshSelect()
            } else {
                visibility = View.GONE
            }
        }
        itl_balance?.setText(TextFormatUtils.formatGroupedNumber(info?.balance ?: 0))
        itl_profit?.setText(info?.income.toString())
        itl_bet?.setText(info?.amount.toString())
        // Bonus = amount × bonusBaseRate (default 0.95) ÷ (win rate / 100), truncated to two
        // places. For example, amount 100 at progress 50 gives 100 × 0.95 / 0.49 = 193.87.
        val winRateDouble = (getWinRate() / 100f).toDouble()
        val base: Double = (info?.amount?.toDouble() ?: 0.0) * (info?.bonusBaseRate ?: 0.95) / winRateDouble
        // With a win rate of 0, the division gives Infinity, BigDecimal throws, and the bonus text
        // is left unchanged.
        try {
            itl_bonus?.setText(BigDecimal(base).setScale(2, RoundingMode.DOWN).toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        contentLayout = findViewById(R.id.layout_luckynumber_content)
        // Colours the green-area phrase where it appears inside the win tip.
        val boldText = ResourceUtils.getString(R.string.green_area)
        val fullText = ResourceUtils.getString(R.string.luckynumber_win_tip, boldText)
        tv_bottom_tip?.text = TextFormatUtils.highlightText(
            fullText, boldText, Color.parseColor("#4DF05E")
        )

        // The left marker swings between 20dp and 10dp and the right one between 112dp and 122dp,
        // both without end.
        loopTranslationView(view_left_draw, ResourceUtils.dp2px(20f).toFloat(), ResourceUtils.dp2px(10f).toFloat())
        loopTranslationView(view_right_draw, ResourceUtils.dp2px(112f).toFloat(), ResourceUtils.dp2px(122f).toFloat())

    }

    /**
     * Values are negated in RTL so the swing mirrors. REVERSE with INFINITE repeats makes each
     * 300ms leg play back and forth.
     */
    private fun loopTranslationView(view: View?, startValue: Float, endValue: Float) {
        ObjectAnimator.ofFloat(
            view, "translationX",
            if (RtlUtil.isRtlLayout()) -startValue else startValue,
            if (RtlUtil.isRtlLayout()) -endValue else endValue
        ).apply {
            duration = 300
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            loopAnimators.add(this)
            start()
        }
    }

    /**
     * Last accepted seekbar value; the seekbar snaps back to it while a roll is running.
     */
    private var lastSeekBarProgress = 50

    private fun initListener() {
        lucky_seekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // During a roll, any drag is undone at once, so the threshold sent with the roll
                // and the one used to judge the result stay the same.
                if (isRolling) {
                    lucky_seekbar?.progress = lastSeekBarProgress; return
                }
                val info = LuckyNumberManager.instance.luckyNumberInfo
                // The allowed range comes from rangeList[0] and rangeList[1], or 2..93 by default.
                // For example, a drag to 1 snaps to 2, and a drag to 95 snaps to 93.
                val minRange = if (info != null && info.rangeList != null) info.rangeList!![0] else 2
                val maxRange = if (info != null && info.rangeList != null) info.rangeList!![1] else 93
                if (progress < minRange) {
                    lucky_seekbar?.progress = minRange
                    lastSeekBarProgress = minRange
                } else if (progress > maxRange) {
                    lucky_seekbar?.progress = maxRange
                    lastSeekBarProgress = maxRange
                } else lastSeekBarProgress = progress
                // Runs for every accepted change, including the snapped values, so the bubble and
                // bonus follow the thumb.
                updateNumber()
            }
        })
        btn_close?.setOnClickListener { onClickOutSide() }
        btn_record?.setOnClickListener { LuckyNumberRecordDialog.show(childFragmentManager) }
        btn_rank?.setOnClickListener { LuckyNumberRankDialog.show(childFragmentManager) }
        coin_layout?.setOnSelectListener(object : CoinSelectLayout.OnSelectListener {
            // Chip selection is refused with a toast when the game is closed, and refused silently
            // while rolling.
            override fun onCheck(): Boolean {
                val info = LuckyNumberManager.instance.luckyNumberInfo
                return if (info != null && !info.open) {
                    ToastUtils.showToast(R.string.game_closed)
                    false
                } else !isRolling
            }

            override fun onSelect(coin: Int) = chipDice()
        })
        btn_withdraw?.setBgGradientColor(
            intArrayOf(
                Color.parseColor("#F7DE4B"),
                Color.parseColor("#FAE07A"),
                Color.parseColor("#FDA649")
            )
        )
        btn_withdraw?.setOnClickListener {
            // Withdrawing during a roll or the profit count-up is ignored, so the shown profit
            // matches the server.
            if (isRolling || increaseIncomeAnimator?.isRunning == true) return@setOnClickListener
            val info = LuckyNumberManager.instance.luckyNumberInfo ?: return@setOnClickListener
            if (LuckyNumberManager.instance.isHideRemindWithDraw()) withDraw()
            else {
                // Income is cut to a whole number for the prompt; for example, 12.75 is shown as
                // "12" and highlighted.
                val text =
                    ResourceUtils.getString(R.string.get_gold_x, info.income.toInt().toString())
                val content = TextFormatUtils.highlightText(
                    text,
                    info.income.toInt().toString(),
                    Color.parseColor("#F2A61C")
                )
                // A 16dp gold icon replaces the "goldicon" placeholder in the prompt text.
                val golds = ResourceUtils.getDrawable(R.drawable.ic_gold)
                golds.setBounds(
                    0,
                    0,
                    ResourceUtils.dp2px(16f),
                    ResourceUtils.dp2px(16f)
                )
                // The lambda receives the checkbox state; when it is true, later withdrawals skip
                // this prompt, and the withdrawal then proceeds.
                PTPowerDialog.builder(activity).content(
                    TextFormatUtils.setImageSpan(
                        content,
                        "goldicon",
                        golds
                    )
                )
                    .checkBox(
                        R.string.dice_hide_reminder,
                        true
                    ) { showAgain ->
                        if (showAgain == true) LuckyNumberManager.instance.hideRemindWithDraw()
                        withDraw()
                    }.cancel(R.string.cancel).sure(R.string.ok).show()
            }
        }
        btn_roll?.setOnClickListener { roll() }
    }

    /**
     * The server returns the new balance and income, which replace the local values rather than
     * being computed here.
     */
    private fun withDraw() {
        addObserver(LuckyNumberRequests.extract().subscribeWith(object : HttpResponseObserver<HttpResponse<ExtractResult>>() {
            override fun onSuccess(response: HttpResponse<ExtractResult>?) {
                super.onSuccess(response)
                val info = LuckyNumberManager.instance.luckyNumberInfo
                info?.balance = response?.data?.balance
                info?.income = response?.data?.income
                updateNumber()
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                ToastUtils.showToast(e?.message)
            }

        }))
    }

    /**
     * Win rate is progress minus one, and 0 when the seekbar is missing or at 0. For example,
     * progress 50 gives 49.
     */
    private fun getWinRate() = if (lucky_seekbar != null && lucky_seekbar.progress != 0) lucky_seekbar.progress - 1 else 0

    /**
     * Checks run in this order: info loaded, game open, a bet placed, no roll already running.
     * Only the closed and no-bet cases show a toast.
     */
    private fun roll() {
        val info = LuckyNumberManager.instance.luckyNumberInfo ?: return
        if (!info.open) {
            ToastUtils.showToast(R.string.game_closed)
            return
        }
        if (info.amount <= 0) {
            ToastUtils.showToast(R.string.please_bet)
            return
        }

        if (isRolling) return
        // The spin starts before the request, so its start time measures the whole wait. The raw
        // seekbar progress, not the win rate, is sent.
        showRollAnim()
        addObserver(LuckyNumberRequests.roll(lucky_seekbar?.progress ?: 0).subscribeWith(object : HttpResponseObserver<HttpResponse<RollResult>>() {
            override fun onStart() {
                super.onStart()
                // Clearing the value here means a failed roll ends showing the roll label instead
                // of an old number.
                rollValue = 0
            }

            override fun onSuccess(dto: HttpResponse<RollResult>?) {
                super.onSuccess(dto)
                val info = LuckyNumberManager.instance.luckyNumberInfo
                // The spin lasts at least countDownConfig.roll, or 3000ms by default. For example,
                // a reply after 1200ms waits a further 1800ms.
                val rollDuration = if (info != null && info.countDownConfig != null) info.countDownConfig!!.roll else 3000L
                rollValue = if (dto != null && dto.data != null) dto.data!!.number else 0
                if (System.currentTimeMillis() - rollTime >= rollDuration) {
                    // cancel runs rollAnimator's end callback at once, which shows rollValue on
                    // the button and clears isRolling; only after that is rollValue reset.
                    rollAnimator?.cancel()
                    rollValue = 0
                    handleResult(dto?.data)
                    return
                }
                // keep the rolling animation running until the configured roll duration has passed
                handler?.postDelayed({
                    rollAnimator?.cancel()
                    rollValue = 0
                    handleResult(dto?.data)
                }, rollDuration - (System.currentTimeMillis() - rollTime))
            }

            // Cancelling with rollValue still 0 ends the spin and restores the roll label.
            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                ToastUtils.showToast(e?.message)
                rollAnimator?.cancel()
            }
        }))
    }

    /**
     * Applies a finished roll: clears the bet, stores the new income, drops the result markers and
     * animates any winnings.
     */
    private fun handleResult(result: RollResult?) {
        val number = result?.number ?: 0
        val roundIncome = result?.roundIncome ?: 0.0
        val income = result?.income ?: 0.0
        // The old profit text is read before updateNumber overwrites it, so the count-up starts
        // from the previous value.
        val preIncome = itl_profit?.getText()
        val info = LuckyNumberManager.instance.luckyNumberInfo
        info?.amount = 0
        info?.income = income
        updateNumber()
        // A second marker follows 40ms later at 0.6 alpha, forming a trailing echo of the first.
        showNumDropAnim(layout_win_num_1, tv_win_tip_1, tv_win_num_1, number, 1)
        handler?.postDelayed({ showNumDropAnim(layout_win_num_2, tv_win_tip_2, tv_win_num_2, number, 2) }, 40)
        if (roundIncome > 0) {
            tv_round_income?.text = "+${result?.roundIncome}"
            // The banner timing uses countDownConfig.showResult, or 2000ms by default. It fades in
            // over 1200ms and out over the rest; for example, 2000 leaves an 800ms fade-out while
            // it rises from 56dp to 36dp.
            val delay = if (info?.countDownConfig != null) info.countDownConfig!!.showResult else 2000L
            ObjectAnimator.ofFloat(tv_round_income, "alpha", 0f, 1f).run {
                duration = 1200
                val alphaAnim = AnimatorSet()
                alphaAnim.playSequentially(this, ObjectAnimator.ofFloat(tv_round_income, "alpha", 1f, 0f).apply {
                    duration = delay - this@run.duration
                })
                val posAnim = ObjectAnimator.ofFloat(tv_round_income, "translationY",
                    ResourceUtils.dp2px(56f).toFloat(), ResourceUtils.dp2px(36f).toFloat()).apply {
                    duration = delay
                }
                AnimatorSet().apply {
                    playTogether(alphaAnim, posAnim)
                    start()
                }
            }
            // Counts the profit from its old text to the new income over the same delay, truncated
            // to two places; the end sets the exact value. If no animator is returned, the text
            // updateNumber set stays.
            increaseIncomeAnimator = NumberAnimator.createAnimator(preIncome, income.toString())?.apply {
                duration = delay
                addUpdateListener {
                    val value = it.animatedValue as BigDecimal
                    itl_profit?.setText(value.setScale(2, RoundingMode.DOWN).toString())
                }
                addListener(object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        itl_profit?.setText(income.toString())
                    }
                })
            }
            increaseIncomeAnimator?.start()
        }
        // Clears the chip selection once the round is settled.
        coin_layout?.reset()
    }

    /**
     * isRolling is set before the request goes out and is cleared only in this animator's end
     * callback.
     */
    private fun showRollAnim() {
        isRolling = true
        // The button counts 1 to 101 and back every 333ms, showing the integer part, until the
        // animator is cancelled.
        rollAnimator = NumberAnimator.createAnimator("1", "101")?.apply {
            duration = 333
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                val value = it.animatedValue as BigDecimal
                btn_roll?.text = value.toInt().toString()
            }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    rollTime = System.currentTimeMillis()
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    btn_roll?.text = if (rollValue > 0) rollValue.toString() else ResourceUtils.getString(R.string.roll)
                    rollTime = 0
                    isRolling = false
                }
            })
        }
        rollAnimator?.start()
    }

    private fun showNumDropAnim(
        numberView: View?,
        tipTv: TextView?,
        numTv: TextView?,
        number: Int,
        seq: Int
    ) {
        numTv?.text = number.toString()

        // The round is a win when the number is below the seekbar progress. For example, with
        // progress 50, a 49 wins and a 50 loses.
        if (number < (lucky_seekbar?.progress ?: 0)) {
            tipTv?.text = ResourceUtils.getString(R.string.you_win)
            tipTv?.setTextColor(Color.parseColor("#6BE74B"))
            numTv?.setTextColor(Color.parseColor("#6BE74B"))
        } else {
            tipTv?.text = ResourceUtils.getString(R.string.you_lose)
            tipTv?.setTextColor(Color.parseColor("#E74B7C"))
            numTv?.setTextColor(Color.parseColor("#E74B7C"))
        }

        // Posted so that measuredWidth is known. The marker sits at 325dp × number/100 + 10dp −
        // half its width, kept between 0 and the content width minus its own width, and mirrored
        // in RTL.
        numberView?.post {
            val width = ResourceUtils.dp2px(325f)
            val fromLeft = ResourceUtils.dp2px(10f)
            val midWidth = numberView.measuredWidth / 2
            val left = width * (number.toFloat() / 100) + fromLeft - midWidth
            val max = (layout_luckynumber_content?.measuredWidth ?: ResourceUtils.dp2px(345f)).toFloat() - numberView.measuredWidth
            numberView.translationX = if (RtlUtil.isRtlLayout()) Math.min(0f, Math.max(-max, -left)) else Math.max(0f, Math.min(max, left))
        }

        // The marker drops from 0 to 317dp over 400ms while fading in, bounces up to 285dp, then
        // settles at 295dp, each bounce leg taking 100ms.
        val start = ResourceUtils.dp2px(317f).toFloat()
        val middle = ResourceUtils.dp2px(285f).toFloat()
        val end = ResourceUtils.dp2px(295f).toFloat()
        val highAnim = ObjectAnimator.ofFloat(numberView, "alpha", 0f, if (seq == 1) 1f else 0.6f)
        val posAnim = ObjectAnimator.ofFloat(numberView, "translationY", 0f, start)
        AnimatorSet().apply {
            playTogether(highAnim, posAnim)
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    ObjectAnimator.ofFloat(numberView, "translationY", start, middle).apply {
                        duration = 100
                        addListener(object : SimpleAnimatorListener() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                ObjectAnimator.ofFloat(numberView, "translationY", middle, end).apply {
                                    duration = 100
                                    addListener(object : SimpleAnimatorListener() {
                                        override fun onAnimationEnd(animation: Animator?) {
                                            super.onAnimationEnd(animation)
                                            // After the showResult delay (default 2000ms) the
                                            // marker hides and the button shows the roll label
                                            // again. The chip guide restarts right after the
                                            // marker settles.
                                            handler?.postDelayed({
                                                numberView?.alpha = 0f
                                                btn_roll?.text = ResourceUtils.getString(R.string.roll)
                                            }, LuckyNumberManager.instance.luckyNumberInfo.let { info ->
                                                if (info != null && info.countDownConfig != null) info.countDownConfig!!.showResult else 2000L
                                            })
                                            guide_layout?.startAnim(coin_layout?.recyclerView)
                                        }
                                    })
                                    start()
                                }
                            }
                        })
                        start()
                    }
                }
            })
            duration = 400
            start()
        }
    }

    /**
     * Bets the selected chip, asking for confirmation first unless the user chose to hide that
     * reminder.
     */
    private fun chipDice() {
        LuckyNumberManager.instance.luckyNumberInfo ?: return
        val select = coin_layout?.select ?: return
        if (LuckyNumberManager.instance.isHideRemindChip()) postDice(select)
        else {
            val content = ResourceUtils.getString(R.string.bet_x_golds, select.toString())
            PTPowerDialog.builder(activity).content(content)
                .checkBox(
                    R.string.dice_hide_reminder,
                    true
                ) { showAgain ->
                    if (showAgain == true) LuckyNumberManager.instance.hideRemindChip()
                    postDice(select)
                }.cancel(R.string.cancel).sure(R.string.ok).show()
        }
    }

    /**
     * Blocks a second bet request until the current one calls onFinish.
     */
    private var isPost = false

    private fun postDice(select: Int) {
        if (isPost) return
        isPost = true
        addObserver(LuckyNumberRequests.bet(select).subscribeWith(object : HttpResponseObserver<HttpResponse<LuckyNumberChipResult>>() {
            override fun onSuccess(dto: HttpResponse<LuckyNumberChipResult>?) {
                val info = LuckyNumberManager.instance.luckyNumberInfo
                // Balances are replaced by the server's values, but the bet amount adds up
                // locally; for example, two 100 chips give an amount of 200.
                info?.balance = if (dto != null && dto.data != null) dto.data!!.balance else null
                info?.ticketBalance = if (dto != null && dto.data != null) dto.data!!.ticketBalance else null
                if (info != null) info.amount += select
                updateNumber()
                guide_layout?.stopAnim()
            }

            override fun onFailure(e: BaseException?) {
                // Error 11000 offers a recharge; any other error shows its message only when that
                // message is not empty.
                if (e?.getmErrCode() == 11000) {
                    PTPowerDialog.builder(activity).content(R.string.not_enough_pay)
                        .cancel(R.string.cancel)
                        .sure(R.string.recharge) { AppRouter.openRecharge(activity) }.show()
                } else if (!TextUtils.isEmpty(e?.message)) ToastUtils.showToast(e?.message)
            }

            override fun onFinish() {
                super.onFinish()
                isPost = false
            }
        }))
    }

    /**
     * Runs on the main thread for each win event and puts the newest winner first in the danmu
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLuckyNumber(winNotify: WinNotify) {
        layout_danmu?.setFirstData(winNotify.activityRank)
    }

    override fun onPause() {
        super.onPause()
        layout_danmu?.pause()
    }

    override fun onResume() {
        super.onResume()
        layout_danmu?.resume()
    }

    /**
     * Stops every animator and drops pending handler tasks, so a delayed handleResult or hide step
     * cannot run after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        layout_danmu?.clearAll()
        rollAnimator?.cancel()
        increaseIncomeAnimator?.cancel()
        loopAnimators.forEach { it.cancel() }
        loopAnimators.clear()
        guide_layout?.stopAnim()
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onClickView(): View? {
        return contentLayout
    }

    /**
     * Closing goes through the manager, both for the close button and for taps outside the
     * content.
     */
    override fun onClickOutSide() {
        LuckyNumberManager.instance.close()
    }

    companion object {
        private const val TAG = "LuckyNumberFragment"
    }
}
