/*
 * Drives the on-screen dice round from a DiceInfo: each time info arrives, it works out how many
 * seconds have passed since the round began and picks a phase (betting, shaking, settling, showing
 * the result). It then puts the cover, pedestal, dice and box into the pose or animation for that
 * phase. CountDownRunnable ticks once a second and calls handleDiceInfo again when a phase runs
 * out, so one chain of posts carries the round from phase to phase. diceState is shared by both to
 * decide which transition to animate and which countdown text to update. The box's large and small
 * bounds are captured once after the first layout and are needed before the box can be snapped or
 * scaled between them.
 */
package com.melnotia.maimai.dice.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.melnotia.log.Logger
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.bean.BetDiceConfig
import com.melnotia.maimai.dice.bean.DiceInfo
import com.melnotia.maimai.ui.AnimInterpolators
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.ThreadUtils2
import com.melnotia.maimai.utils.ViewAnimationUtils

class DiceAnimLayout : FrameLayout {

    private var dicingCountDownTimeTv: TextView? = null

    private var settleLayout: View? = null
    private var settleCountDownTimeTv: TextView? = null

    private var boxLayout: View? = null
    private var boxShadowView: View? = null

    private var coverView: View? = null
    private var pedestalView: View? = null

    private var dice0View: View? = null
    private var dice1View: View? = null
    private var dice2View: View? = null

    private var resultBarView: View? = null
    private var resultBarMsgTv: TextView? = null

    /**
     * The private setter gets its own JVM name so it does not clash with the public
     * setDiceInfo(DiceInfo?) signature. Every assignment re-runs handleDiceInfo, even when the
     * same object is assigned again.
     */
    @set:JvmName("updateDiceInfo")
    private var diceInfo: DiceInfo? = null
        set(value) {
            field = value
            handleDiceInfo()
        }

    private var stateListener: OnStateListener? = null

    /**
     * Assigning through the property runs its setter, so this call immediately re-evaluates the
     * phase and restarts the countdown.
     */
    fun setDiceInfo(info: DiceInfo?) {
        diceInfo = info
    }

    fun setStateListener(listener: OnStateListener?) {
        stateListener = listener
    }

    /**
     * 76dp converted to pixels in init. It is the offset the cover drops by and the pedestal rises
     * by in every cover animation.
     */
    private var translationSize = 0f

    /**
     * Local epoch second at which the round started. It is kept across re-entries within a round
     * so each phase boundary is measured from the same anchor.
     */
    private var gameCreateTime: Int = 0

    // 1为等待下注，2为摇骰子，3为结算，4（不算做一个状态，取显示结果的状态）
    private var diceState: Int = 0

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
        LayoutInflater.from(context).inflate(R.layout.dice_layout_anim, this)

        translationSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76f, resources.displayMetrics)

        dicingCountDownTimeTv = findViewById(R.id.dice_countdown_time)

        settleLayout = findViewById(R.id.layout_dice_settle)
        settleCountDownTimeTv = findViewById(R.id.dice_settle_countdown_time)

        resultBarView = findViewById(R.id.dice_result_bar)
        resultBarMsgTv = findViewById(R.id.tv_result_bar_msg)

        boxLayout = findViewById(R.id.layout_dice_box)
        boxShadowView = findViewById(R.id.view_dice_shadow)

        coverView = findViewById(R.id.dice_cover)
        pedestalView = findViewById(R.id.dice_pedestal)

        dice0View = findViewById(R.id.dice_0)
        dice1View = findViewById(R.id.dice_1)
        dice2View = findViewById(R.id.dice_2)

        // Waits for this layout's first pass with a non-zero height, then records its own global
        // rect. Only after that does it register listeners that capture the box's normal and small
        // bounds adjusted by that rect's left/top. Each listener removes itself only once its view
        // has a height, so zero-height passes leave it attached to try again.
        viewTreeObserver?.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (measuredHeight <= 0) {
                    return
                }
                viewTreeObserver?.removeOnGlobalLayoutListener(this)

                val rect = Rect()
                getGlobalVisibleRect(rect)

                boxLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if ((boxLayout?.measuredHeight ?: 0) <= 0) {
                            return
                        }
                        boxLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                        boxNormalRect = Rect()
                        boxLayout?.getGlobalVisibleRect(boxNormalRect)
                        ViewAnimationUtils.offsetRect(boxNormalRect, rect.left, rect.top)
                    }
                })

                // This view is read here only for its bounds, which become the box's shrunken
                // target.
                val boxSmallView = findViewById<View>(R.id.layout_dice_box_small)
                boxSmallView?.viewTreeObserver?.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (boxSmallView.measuredHeight <= 0) {
                            return
                        }
                        boxSmallView.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                        boxSmallRect = Rect()
                        boxSmallView.getGlobalVisibleRect(boxSmallRect)
                        ViewAnimationUtils.offsetRect(boxSmallRect, rect.left, rect.top)
                    }
                })
            }
        })
    }

    /**
     * Both stay null until the listeners in init fire, so any box move started before the first
     * layout has no rects to work with.
     */
    private var boxNormalRect: Rect? = null
    private var boxSmallRect: Rect? = null

    private var shakingAnimator: AnimatorSet? = null

    /**
     * One runnable is reused for every phase; handleDiceInfo resets its time field and reposts it.
     */
    private val countDownRunnable = CountDownRunnable()

    private fun handleDiceInfo() {
        // Cancelling the pending tick first keeps only one countdown chain alive, however often
        // info is reset.
        removeCallbacks(countDownRunnable)
        dicingCountDownTimeTv?.text = ""

        settleLayout?.visibility = View.GONE
        settleCountDownTimeTv?.text = ""

        // On null info or a null config, diceState is left unchanged and the listener is not
        // called.
        if (diceInfo == null) {
            Logger.tag(TAG).info("diceinfo is null")
            return
        }

        if (diceInfo?.countDownConfig == null) {
            return
        }

        diceInfo?.countDownConfig?.let {
            val betTime = it.waitBet
            val shakeTime = it.shake
            val settleTime = it.settle
            val showWinTime = it.showWin

            val curSecond = (System.currentTimeMillis() / 1000).toInt()
            // The anchor is recomputed only when idle or after a result, using the server's
            // elapsed time. For example, with now=1000, serverTime=500 and gameTime=490,
            // gameCreateTime=990, so duration=10. With betTime=15, that is the betting phase with
            // 5s left.
            if (diceState == 0 || diceState == 4) {
                gameCreateTime = curSecond - ((diceInfo?.serverTime ?: 0) - (diceInfo?.gameTime ?: 0))
            }
            val duration = curSecond - gameCreateTime
            // A negative duration posts no countdown, so nothing re-runs until new info is set.
            // The final else after the whole round behaves the same way.
            if (duration < 0) {
                diceState = 0
            } else if (duration < betTime) {
                openCover()

                // Entering betting from idle snaps the box to its small rect without animation. It
                // is posted so it runs after pending layout, and it is skipped if the rects are
                // not captured yet.
                if (diceState == 0) {
                    boxLayout?.post {
                        if (boxNormalRect != null && boxSmallRect != null) {
                            translationBoxImmediately(boxLayout!!, boxNormalRect!!, boxSmallRect!!)
                        }
                    }
                }

                // 阴影消失
                boxShadowView?.alpha = 0f

                diceState = 1

                countDownRunnable.time = betTime - duration
                post(countDownRunnable)

            } else if (duration < betTime + shakeTime) {
                // Only the move from betting to shaking animates the grow and the shake. Joining
                // mid-shake just shows the closed cover.
                if (diceState == 1) {
                    // 放大
                    ViewAnimationUtils.animateBetweenRects(boxLayout, boxSmallRect, boxNormalRect, 1000L, null)

                    // 阴影出现
                    ObjectAnimator.ofFloat(boxShadowView, "alpha", 0f, 1f).setDuration(1000L).start()

                    startShakingAnim()
                } else {
                    // shakingAnimator nulls itself when it ends, so a running instance means the
                    // shake is still playing and must not be snapped over.
                    if (shakingAnimator == null || !shakingAnimator!!.isRunning) {
                        closeCover()
                    }
                }

                diceState = 2

                countDownRunnable.time = betTime + shakeTime - duration
                post(countDownRunnable)

            } else if (duration < betTime + shakeTime + settleTime) {
                // Coming from state 2, the shake already ends in the closed pose, so only a fresh
                // join needs closeCover here.
                if (diceState == 0) {
                    closeCover()
                }

                diceState = 3

                // 结算
                countDownRunnable.time = betTime + shakeTime + settleTime - duration
                post(countDownRunnable)

            } else if (duration < betTime + shakeTime + settleTime + showWinTime) {

                // No countdown is posted in this phase, so the tick chain stops here.
                // hideResultBar later returns the box to its small size.
                if (diceInfo?.result != null) {
                    setResult()

                    startOpenCoverAnim()

                } else {
                    closeCover()
                }

                diceState = 4
            } else {
                diceState = 0
            }

            // Called on every evaluation past the null checks, so the same state can be reported
            // more than once.
            stateListener?.onState(diceState)
        }
    }

    /**
     * Places the view at endRect's size with no animation, scaling about its centre. For example,
     * with measured width 200, startRect width 200 and endRect width 100, the scale is 0.5 and x
     * is moved 50 left. Scaling about the centre pulls each edge in by 50, so the visible left
     * edge lands on endRect.left. The shift is applied only when shrinking.
     */
    private fun translationBoxImmediately(view: View, startRect: Rect, endRect: Rect) {
        view.setPivotX((view.measuredWidth / 2f))
        view.setPivotY((view.measuredHeight / 2f))
        val widthRatio = startRect.width() * 1.0f / view.measuredWidth
        val heightRatio = startRect.height() * 1.0f / view.measuredHeight
        val targetWidthRatio = endRect.width() * 1.0f / view.measuredWidth
        val targetHeightRatio = endRect.height() * 1.0f / view.measuredHeight
        var newEndLeft = endRect.left.toFloat()
        var newEndTop = endRect.top.toFloat()
        if (targetWidthRatio - widthRatio < 0) {
            val diffWidth: Float = (widthRatio - targetWidthRatio) * startRect.width()
            val diffHeight: Float = (heightRatio - targetHeightRatio) * startRect.height()
            newEndLeft -= diffWidth / 2
            newEndTop -= diffHeight / 2
        }
        view.x = newEndLeft
        view.y = newEndTop
        view.scaleX = targetWidthRatio
        view.scaleY = targetHeightRatio
    }

    /**
     * Plays, in order: the cover drops (700ms); the cover and pedestal rise together (400ms),
     * hiding the dice; the box rocks; then both come down (700ms). It ends with the cover at
     * translationSize and the pedestal at 0, the same pose as closeCover.
     */
    fun startShakingAnim() {
        Logger.tag(TAG).info("startShakingAnim")

        openCover()

        val coverDownAnimator = ObjectAnimator.ofFloat(coverView, "translationY", 0f, translationSize)
        coverDownAnimator.duration = 700L
        coverDownAnimator.interpolator = AnimInterpolators.DEFAULT

        val coverUpAnimator = ObjectAnimator.ofFloat(coverView, "translationY", translationSize, 0f)
        coverUpAnimator.duration = 400L
        coverUpAnimator.interpolator = AnimInterpolators.DEFAULT

        val pedestalUpAnimator = ObjectAnimator.ofFloat(pedestalView, "translationY", 0f, -translationSize)
        pedestalUpAnimator.duration = 400L
        pedestalUpAnimator.interpolator = AnimInterpolators.DEFAULT

        // The pivot is at the top centre, so the box swings from its top edge.
        boxLayout?.pivotX = ((boxLayout?.measuredWidth ?: 0) / 2).toFloat()
        boxLayout?.pivotY = 0f
        val boxRotateAnimator = ObjectAnimator.ofFloat(boxLayout, "rotation", 0f, 25f, 0f, -25f, 0f)
        boxRotateAnimator.duration = 200L
        // The fixed segments take 700+400+700 = 1.8s, and the rocking fills the rest of the shake
        // time. For example, with shake=5, (3.2*1000-200)/200 = 15 repeats, which is 16 swings of
        // 200ms = 3.2s, for 5s in total.
        val repeatCount: Int = ((((diceInfo?.countDownConfig?.shake ?: 0) - 1.8f) * 1000 - boxRotateAnimator.duration) / boxRotateAnimator.duration).toInt()
        boxRotateAnimator.repeatCount = repeatCount
        boxRotateAnimator.repeatMode = ObjectAnimator.INFINITE
        boxRotateAnimator.interpolator = LinearInterpolator()

        val pedestalDownAnimator = ObjectAnimator.ofFloat(pedestalView, "translationY", -translationSize, 0f)
        pedestalDownAnimator.duration = 700L
        pedestalDownAnimator.interpolator = AnimInterpolators.DEFAULT

        val coverAndPedestalUpAnimatorSet = AnimatorSet().apply {
            playTogether(coverUpAnimator, pedestalUpAnimator)
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    dice0View?.visibility = View.GONE
                    dice1View?.visibility = View.GONE
                    dice2View?.visibility = View.GONE
                }
            })
        }

        val coverAndPedestalDownAnimatorSet = AnimatorSet().apply {
            playTogether(coverDownAnimator, pedestalDownAnimator)
        }

        shakingAnimator = AnimatorSet().apply {
            playSequentially(coverDownAnimator,
                             coverAndPedestalUpAnimatorSet,
                             boxRotateAnimator,
                             coverAndPedestalDownAnimatorSet)
            // Clearing the field on end is what lets handleDiceInfo tell whether a shake is still
            // playing.
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    shakingAnimator = null
                }
            })
        }
        shakingAnimator?.start()
    }

    /**
     * Jumps to the closed offsets, shows the dice (faces set by setResult beforehand), slides the
     * cover back to 0 over 400ms, and only then shows the result bar.
     */
    fun startOpenCoverAnim() {
        Logger.tag(TAG).info("startOpenCoverAnim")
        pedestalView?.translationY = 0f
        coverView?.translationY = translationSize

        dice0View?.visibility = View.VISIBLE
        dice1View?.visibility = View.VISIBLE
        dice2View?.visibility = View.VISIBLE

        val coverUpAnimator = ObjectAnimator.ofFloat(coverView, "translationY", translationSize, 0f).apply {
            duration = 400L
            interpolator = AnimInterpolators.DEFAULT
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    showResultBar()
                }
            })
        }
        coverUpAnimator.start()
    }

    /**
     * The closed pose: cover offset by translationSize and dice hidden, with the pedestal always
     * reset to 0.
     */
    private fun closeCover() {
        Logger.tag(TAG).info("closeCover")
        pedestalView?.translationY = 0f
        coverView?.translationY = translationSize

        dice0View?.visibility = View.GONE
        dice1View?.visibility = View.GONE
        dice2View?.visibility = View.GONE
    }

    /**
     * The open pose: both offsets at 0 and all three dice shown.
     */
    private fun openCover() {
        Logger.tag(TAG).info("openCover")
        pedestalView?.translationY = 0f
        coverView?.translationY = 0f

        dice0View?.visibility = View.VISIBLE
        dice1View?.visibility = View.VISIBLE
        dice2View?.visibility = View.VISIBLE
    }

    private fun showResultBar() {
        Logger.tag(TAG).info("showResultBar")
        resultBarView?.visibility = View.VISIBLE

        val resultDetail = diceInfo?.result?.resultDetail
        // Result values 1 to 3 pick the bar background and shadow colour. Any other value keeps
        // whatever background and shadow were set before.
        when (resultDetail?.result) {
            1 -> {
                resultBarView?.setBackgroundResource(R.mipmap.ic_dice_result_bar_small)
                resultBarMsgTv?.setShadowLayer(3f, 0f, ResourceUtils.dpToPx(2f).toFloat(), Color.parseColor("#ffed6464"))
            }
            2 -> {
                resultBarView?.setBackgroundResource(R.mipmap.ic_dice_result_bar_big)
                resultBarMsgTv?.setShadowLayer(3f, 0f, ResourceUtils.dpToPx(2f).toFloat(), Color.parseColor("#ff2b4ef3"))
            }
            3 -> {
                resultBarView?.setBackgroundResource(R.mipmap.ic_dice_result_bar_tripple)
                resultBarMsgTv?.setShadowLayer(3f, 0f, ResourceUtils.dpToPx(2f).toFloat(), Color.parseColor("#ffe8bc36"))
            }
        }
        resultBarMsgTv?.text = BetDiceConfig.transferBet(resultDetail).toString()

        ObjectAnimator.ofFloat(resultBarView, "alpha", 0f, 1f).apply {
            duration = 1000L
            interpolator = AnimInterpolators.DEFAULT
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)

                    // The 1s fade counts toward showWin, so the bar stays about showWin seconds.
                    // For example, showWin=4 waits 3000ms after the fade. At 1 or less, it hides
                    // at once.
                    val showWinTime = diceInfo?.countDownConfig?.showWin ?: 0
                    if (showWinTime > 1) {
                        ThreadUtils2.runOnUiThreadDelayed({
                            hideResultBar()
                        }, (showWinTime - 1) * 1000)
                    } else {
                        hideResultBar()
                    }
                }
            })
        }.start()
    }

    /**
     * Reverses the grow from the shaking transition: the box shrinks back to its small rect and
     * the shadow fades out over the same 1000ms.
     */
    private fun hideResultBar() {
        Logger.tag(TAG).info("hideResultBar")
        resultBarView?.visibility = View.GONE

        // 缩小
        ViewAnimationUtils.animateBetweenRects(boxLayout, boxNormalRect, boxSmallRect, 1000L, null)

        // 阴影消失
        ObjectAnimator.ofFloat(boxShadowView, "alpha", 1f, 0f).setDuration(1000L).start()
    }

    private fun setResult() {
        Logger.tag(TAG).info("setResult")
        // Only the first three entries map to dice views; any further entries are ignored.
        diceInfo?.result?.resultDice?.forEachIndexed { index, i ->
            when (index) {
                0 -> setViewPoint(dice0View, i)
                1 -> setViewPoint(dice1View, i)
                2 -> setViewPoint(dice2View, i)
            }
        }
    }

    /**
     * Faces 1 to 6 pick their image; any other value clears the background with resource 0.
     */
    private fun setViewPoint(view: View?, point: Int) {
        when (point) {
            1 -> {
                view?.setBackgroundResource(R.mipmap.ic_dice_1)
            }
            2 -> {
                view?.setBackgroundResource(R.mipmap.ic_dice_2)
            }
            3 -> {
                view?.setBackgroundResource(R.mipmap.ic_dice_3)
            }
            4 -> {
                view?.setBackgroundResource(R.mipmap.ic_dice_4)
            }
            5 -> {
                view?.setBackgroundResource(R.mipmap.ic_dice_5)
            }
            6 -> {
                view?.setBackgroundResource(R.mipmap.ic_dice_6)
            }
            else -> {
                view?.setBackgroundResource(0)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the tick chain so it does not keep reposting while detached.
        removeCallbacks(countDownRunnable)
        super.onDetachedFromWindow()
    }

    /**
     * time holds the seconds left in the current phase. Each tick shows it for betting (1) or
     * settling (3), with no text while shaking, then decrements and reposts after 1s. For example,
     * time=3 shows 3s, 2s and 1s, and the fourth run, at 0, re-evaluates the phase from the clock.
     */
    private inner class CountDownRunnable : Runnable {

        var time: Int = 0

        override fun run() {
            when {
                time == 0 -> {
                    handleDiceInfo()
                }
                else -> {
                    when (diceState) {
                        1 -> {
                            dicingCountDownTimeTv?.text = "${time}s"
                        }
                        3 -> {
                            settleLayout?.visibility = View.VISIBLE
                            settleCountDownTimeTv?.text = "${time}s"
                        }
                    }

                    time--
                    postDelayed(this, 1000)
                }
            }
        }
    }

    /**
     * Receives diceState after each evaluation, using the values described at that field.
     */
    interface OnStateListener {
        fun onState(state: Int)
    }

    companion object {
        private const val TAG = "DiceAnimLayout"
    }
}
