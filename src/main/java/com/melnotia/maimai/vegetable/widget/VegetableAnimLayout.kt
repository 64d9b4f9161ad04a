/*
 * Shows a rounded status panel for a timed betting round, switching between a default view, a
 * betting countdown and a settling countdown. Setting the round info works out when the round
 * started, picks a state by comparing elapsed seconds with the wait, settle and show-win
 * durations, and reports that state to the listener. A single runnable reposts itself each second
 * to tick the visible countdown, and it rechecks the state when the count reaches zero. While
 * settling, a timer task steps the adapter's highlighted index around eight slots until the index
 * passed to cancelSettleTaskWithResult comes up.
 */
package com.melnotia.maimai.vegetable.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.melnotia.log.Logger
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.SimpleTimerTask
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.adapter.VegetableAdapter
import com.melnotia.maimai.vegetable.bean.VegetableInfo
import java.util.Timer

class VegetableAnimLayout : PowerFrameLayout {

    companion object {
        private const val TAG = "DiceAnimLayout"
    }

    private var defaultLayout: View? = null
    private var waitLayout: View? = null
    private var waitCountDownTimeTv: TextView? = null
    private var settleLayout: View? = null
    private var settleCountDownTimeTv: TextView? = null
    var vegetableAdapter: VegetableAdapter? = null
    private var gameCreateTime = 0  //游戏开始时间（秒）
    private var settleTimer: Timer? = null
    /**
     * Kept as one instance so removeCallbacks can drop any pending tick before a new chain starts.
     */
    private val countDownRunnable = CountDownRunnable()
    /**
     * The private setter gets its own JVM name, so it does not clash with the public
     * setVegetableInfo method, which has the same JVM signature.
     */
    @set:JvmName("updateVegetableInfo")
    private var vegetableInfo: VegetableInfo? = null
        set(value) {
            field = value
            handleDiceInfo()
        }
    private var diceState = 0        // 状态 0:初始，1：开始等待押注，2：结算等待中，3：展示结果
    private var stateListener: OnStateListener? = null

    fun setVegetableInfo(info: VegetableInfo?) {
        vegetableInfo = info
    }

    fun setStateListener(listener: OnStateListener?) {
        stateListener = listener
    }
    /**
     * -1 means no result yet, and it is reset to -1 each time settling starts.
     */
    private var finishIndex = -1

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.vegetable_layout_anim, this)
        defaultLayout = findViewById(R.id.layout_anim_default)
        waitLayout = findViewById(R.id.layout_anim_wait)
        waitCountDownTimeTv = findViewById(R.id.tv_wait_countdown_time)
        settleLayout = findViewById(R.id.layout_anim_settle)
        settleCountDownTimeTv = findViewById(R.id.tv_settle_countdown_time)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Half the height gives pill-shaped ends; this is skipped while the height is still zero.
        if (measuredHeight > 0) {
            setRoundRadius(measuredHeight / 2)
        }
    }

    private fun handleDiceInfo() {
        // Any queued tick is dropped first, so only one countdown chain ever runs.
        removeCallbacks(countDownRunnable)
        defaultLayout?.visibility = View.VISIBLE
        waitLayout?.visibility = View.GONE
        settleLayout?.visibility = View.GONE
        if (vegetableInfo == null) {
            Logger.tag(TAG).info("vegetableInfo is null")
            return
        }
        val waitCountDownTime = vegetableInfo?.countDownConfig?.waitBet ?: return
        val settleCountDownTime = vegetableInfo?.countDownConfig?.settle ?: return
        val showWinTime = vegetableInfo?.countDownConfig?.showWin ?: return
        val nowTime = (System.currentTimeMillis() / 1000).toInt()
        // The start is only re-anchored in states 0 and 3. In states 1 and 2 the old start is
        // kept, so the recheck at zero moves on to the next phase. Example: server 1000, game 990,
        // now 5000 gives a start of 4990.
        if (diceState == 0 || diceState == 3) {
            gameCreateTime = nowTime - ((vegetableInfo?.serverTime ?: 0) - (vegetableInfo?.gameTime ?: 0))
        }
        // With wait 15, settle 5 and showWin 3: elapsed 10 gives state 1 with 5s left, 17 gives
        // state 2 with 3s left, 21 gives state 3, and 24 returns to state 0.
        val elapsedSeconds = nowTime - gameCreateTime
        if (elapsedSeconds < 0) {   //未开奖,不显示动画
            cancelSettleTask()
            diceState = 0
        } else if (elapsedSeconds < waitCountDownTime) {
            cancelSettleTask()
            diceState = 1
            countDownRunnable.time = waitCountDownTime - elapsedSeconds
            post(countDownRunnable)
        } else if (elapsedSeconds < (waitCountDownTime + settleCountDownTime)) {
            diceState = 2
            countDownRunnable.time = waitCountDownTime + settleCountDownTime - elapsedSeconds
            post(countDownRunnable)
            // Stops any earlier timer and clears the adapter's index before the new rotation
            // starts.
            cancelSettleTask()
            finishIndex = -1
            settleTimer = Timer()
            // Starts with no delay and steps every 100 ms.
            settleTimer?.scheduleAtFixedRate(SettleTask(), 0, 100)
        } else if (elapsedSeconds < (waitCountDownTime + settleCountDownTime + showWinTime)) {
            // No countdown is posted here, so the state stays at 3 until new info is set.
            diceState = 3
        } else {
            cancelSettleTask()
            diceState = 0
        }
        stateListener?.onState(diceState)
    }

    private fun cancelSettleTask() {
        settleTimer?.cancel()
        settleTimer?.purge()
        settleTimer = null
        vegetableAdapter?.clearIndex()
    }

    /**
     * Only stores the target. The settle task stops itself once its rotation reaches this index,
     * which it can only do for values 0 to 7.
     */
    fun cancelSettleTaskWithResult(index: Int) {
        finishIndex = index
    }

    /**
     * Stops both the per-second ticks and the settle timer so neither runs after detach.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(countDownRunnable)
        cancelSettleTask()
        super.onDetachedFromWindow()
    }

    private inner class CountDownRunnable : Runnable {
        var time = 0

        override fun run() {
            // At zero the state is rechecked instead of shown, and handleDiceInfo starts the next
            // phase's countdown if there is one.
            if (time == 0) {
                handleDiceInfo()
                return
            }
            when (diceState) {
                1 -> {
                    waitLayout?.visibility = View.VISIBLE
                    settleLayout?.visibility = View.GONE
                    defaultLayout?.visibility = View.GONE
                    waitCountDownTimeTv?.text = "${time}s"
                }
                2 -> {
                    waitLayout?.visibility = View.GONE
                    settleLayout?.visibility = View.VISIBLE
                    defaultLayout?.visibility = View.GONE
                    settleCountDownTimeTv?.text = "${time}s"
                }
            }
            time--
            postDelayed(this, 1000)
        }
    }

    private inner class SettleTask : SimpleTimerTask() {
        private var tick = 0

        override fun onSuccess() {
            // Cycles through 0 to 7 in order.
            val index = tick % 8
            vegetableAdapter?.setSettleIndex(index)
            // On a match, the timer stops without clearing the adapter, so the highlight stays on
            // the result slot.
            if (finishIndex >= 0 && finishIndex == index) {
                settleTimer?.cancel()
                settleTimer?.purge()
                settleTimer = null
            } else {
                ++tick
            }
        }
    }

    interface OnStateListener {
        fun onState(state: Int)
    }
}
