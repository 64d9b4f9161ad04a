/*
 * Animates a card game table inside a FrameLayout. setupGame receives a round state with a
 * countdown and drives a CountDownTimer, the dealing animations, the point display and the
 * winners' mask, reporting progress through the stored callback with numeric codes. Cards are
 * inflated into the cardcontent container and kept in leftCardList (player) and rightCardList
 * (banker), whose indices map to three fixed slots per side. Dealing reads these lists by index,
 * so addCards must run before dispath, dispathLast or positionCard, and clear must empty them
 * before the next round. Animation timing is built from nested postDelayed calls in milliseconds
 * measured from each method's call, while countdowns are given in seconds.
 */
package com.melnotia.maimai.baijia.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.melnotia.log.Logger
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.floatingview.FloatingEnv.ScreenUtils
import com.melnotia.maimai.net.model.bj.BaijiaCard
import com.melnotia.maimai.net.model.bj.BaijiaInfo
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.SimpleAnimatorListener

import eu.davidea.flipview.FlipView

class BaijiaView : FrameLayout {

    companion object {
        /**
         * Sentinel passed as the second callback argument when a countdown finishes. Tick values
         * are remaining milliseconds and never negative, so -1 cannot match a tick; every state
         * handler in setupGame compares against it to tell the end from a tick.
         */
        var onFinish = -1;
    }

    /**
     * Screen width is read once at construction; the right-side slots below are measured back from
     * it, so they do not follow later width changes.
     */
    var sreenWidth = ScreenUtils.getScreenWidth(context)
    /**
     * Shared top edge for laid-out cards on both sides; dispatchCard, positionCard and
     * addCardToMask all move cards to this y.
     */
    var topY: Int = ResourceUtils.dp(105f)
    /**
     * Player slots for the first, second and third card. Each step adds 19 to the dp argument, so
     * the cards overlap in a fan. Any index past 2 falls back to x 0 in the when blocks that use
     * these slots.
     */
    var left1: Int = ResourceUtils.dp(39f)
    var left2: Int = ResourceUtils.dp(58f)
    var left3: Int = ResourceUtils.dp(77f)
    /**
     * Banker slots, mirrored from the right edge: screen width minus dp(128), dp(109) and dp(90).
     * They are again 19 dp steps apart and move toward the edge.
     */
    var right1: Int = sreenWidth - ResourceUtils.dp(128f)
    var right2: Int = sreenWidth - ResourceUtils.dp(109f)
    var right3: Int = sreenWidth - ResourceUtils.dp(90f)

    /**
     * Player card views in deal order; index i is the card drawn for slot i. The list is filled by
     * addCards and emptied only by clear.
     */
    var leftCardList: MutableList<View> = ArrayList()
    /**
     * Banker card views, indexed the same way as leftCardList.
     */
    var rightCardList: MutableList<View> = ArrayList()

    /**
     * Set by setupGame. showPoint and dispathCards report code 3 through it when the point display
     * for a dealt round is over.
     */
    var callback: Callback<Int, BaijiaInfo>? = null
    /**
     * At most one timer is kept; startCountDown cancels the previous one before creating another.
     */
    var countDownTimer: CountDownTimer? = null


    /**
     * time is the remaining milliseconds from a timer tick, shown as whole seconds: 9400 ms
     * becomes "9s" because integer division drops the remainder. The waiting panel is also made
     * visible here in case it was hidden.
     */
    fun setWaitBetCountDown(time: Int) {
        findViewById<FrameLayout>(R.id.waitingbetparent)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView?>(R.id.waitingbet)?.apply {
            text = ResourceUtils.getString(R.string.Countdown) + "\n ${time / 1000}s"
        }
    }


    /**
     * Animated path for state 3. After 800 ms the card machine slides down (500 ms), then cards
     * are created at the stacked start point and dispath deals them one by one. For a four-card
     * round the point display ends about 800 + 500 + 2500 + 3500 + 2000 = 9300 ms after this call,
     * inside the 10 s that checkHasTime asks for.
     */
    fun dispathCardsResult(baijiaInfo: BaijiaInfo, player: List<BaijiaCard>, ower: List<BaijiaCard>) {
        postDelayed({
            showCardMach(true) { _, _ ->
                addCards(player, ower)
                dispath(baijiaInfo)
            }
        }, 800)
    }

    /**
     * Short path used when there is not enough time to animate: the waiting panel is hidden, and
     * cards are created and snapped face up into their slots at once. With countDown above 2,
     * showPoint starts 2 s before the end, so its 2000 ms display and the code 3 callback land at
     * the countdown's end. For example, countDown 5 posts it at 3000 ms and code 3 fires at 5000
     * ms. Otherwise code 3 is reported after countDown seconds without showing points.
     */
    fun dispathCards(baijiaInfo: BaijiaInfo, player: List<BaijiaCard>, ower: List<BaijiaCard>) {
        findViewById<FrameLayout?>(R.id.waitingbetparent)?.apply {
            visibility = View.GONE
        }
        addCards(player, ower)
        positionCard()
        if (baijiaInfo.countDown > 2) {
            postDelayed({
                showPoint(baijiaInfo.result.playerPoint, baijiaInfo.result.bankerPoint, 0) { t1, t2 ->
                }
            }, (baijiaInfo.countDown - 2) * 1000L)
        } else {
            postDelayed({
                this.callback?.onCallback(3, null)
            }, baijiaInfo.countDown * 1000L)
        }

    }


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * Requires at least two views in each list, which are read at index 0 and 1. Cards are dealt
     * alternately player, banker, player, banker at 0, 500, 1000 and 1500 ms. Each move takes 150
     * + 300 ms, so the last card settles near 1950 ms, just before the flips posted at 2000 ms.
     */
    private fun dispath(info: BaijiaInfo) {

        dispatchCard(leftCardList[0], left1.toFloat(), 0)
        dispatchCard(rightCardList[0], right1.toFloat(), 500)
        dispatchCard(leftCardList[1], left2.toFloat(), 1000)
        dispatchCard(rightCardList[1], right2.toFloat(), 1500)
        postDelayed({
            leftCardList[0].findViewById<FlipView>(R.id.flipview).flip(true)
            leftCardList[1].findViewById<FlipView>(R.id.flipview).flip(true)
            rightCardList[0].findViewById<FlipView>(R.id.flipview).flip(true)
            rightCardList[1].findViewById<FlipView>(R.id.flipview).flip(true)

        }, 2000)

        postDelayed({
            leftCardList[0].findViewById<FlipView>(R.id.flipview).flip(true)
            leftCardList[1].findViewById<FlipView>(R.id.flipview).flip(true)
            rightCardList[0].findViewById<FlipView>(R.id.flipview).flip(true)
            rightCardList[1].findViewById<FlipView>(R.id.flipview).flip(true)

        }, 2000)
        // A third card on either side adds a 3000 ms wait, then the 1250 ms "Fillingcards" title,
        // then dispathLast before the points; dispathLast itself checks which side has the extra
        // card. Without a third card, the points start 2500 + 3500 = 6000 ms after this call.
        if (rightCardList.size > 2 || leftCardList.size > 2) {
            postDelayed({
                // showPoint waits 3500 ms after dispathLast's callback, which fires once the third
                // cards have been flipped.
                showTitle(ResourceUtils.getString(R.string.Fillingcards)) { _, callback ->
                    dispathLast { t1, t2 ->
                        showPoint(info.result.playerPoint, info.result.bankerPoint, 3500) { t1, t2 ->
                        }

                    }
                }
            }, 3000)
        } else {
            postDelayed({
                showPoint(info.result.playerPoint, info.result.bankerPoint, 3500) { t1, t2 ->
                }
            }, 2500)

        }
        removeCallbacks {
        }


    }

    /**
     * Removes every card view from the deal area and both mask areas, and empties both lists.
     * Without this, the next addCards would append after the old views, and index 0 and 1 would
     * still point at the previous round's cards.
     */
    fun clear() {
        findViewById<FrameLayout>(R.id.cardcontent).removeAllViews()
        findViewById<ViewGroup>(R.id.left_mask).removeAllViews()
        findViewById<ViewGroup>(R.id.right_mask).removeAllViews()

        leftCardList.clear()

        rightCardList.clear()
    }

    /**
     * Appends one view per card to each list without clearing first. All new cards stack at the
     * same start point, (screen width minus dp(51)) / 2 across and dp(5) down, applied as
     * translation. Empty input lists add nothing.
     */
    fun addCards(player: List<BaijiaCard>, ower: List<BaijiaCard>) {
        //底牌添加

        val startX = (sreenWidth - ResourceUtils.dp(51f)) / 2
        val startY = ResourceUtils.dp(5f)

        player.forEachIndexed { _, baijiaCard ->
            leftCardList.add(createCard(findViewById(R.id.cardcontent), startX, startY, baijiaCard))
        }

        ower.forEachIndexed { _, baijiaCard ->
            rightCardList.add(createCard(findViewById(R.id.cardcontent), startX, startY, baijiaCard))
        }

    }

    /**
     * Places every card straight into its slot with zero-length animators, flips it to show its
     * face and turns it 90 degrees. This is the same end state that dispath and dispatchCard reach
     * with animation.
     */
    fun positionCard() {
        leftCardList.forEachIndexed { index, view ->

            val x = when (index) {
                0 -> left1
                1 -> left2
                2 -> left3
                else -> 0
            }.toFloat()
            // flip(true) switches the FlipView to its rear side, which createCard filled with the
            // card image.
            view.findViewById<FlipView>(R.id.flipview).flip(true)
            // A rotation from 0 to 90 with duration 0 sets the final angle right away.
            var animatorPointX = ObjectAnimator.ofFloat(view, "rotation", 0F, 90F).setDuration(0)

            val animatorY = ObjectAnimator.ofFloat(view, "y", topY.toFloat()).setDuration(0)
            val animatorX = ObjectAnimator.ofFloat(view, "x", x ).setDuration(0)
            animatorY.start()
            animatorX.start()
            animatorPointX.start()

        }

        rightCardList.forEachIndexed { index, view ->

            val x = when (index) {
                0 -> right1
                1 -> right2
                2 -> right3
                else -> 0
            }.toFloat()
            view.findViewById<FlipView>(R.id.flipview).flip(true)
            var animatorPointX = ObjectAnimator.ofFloat(view, "rotation", 0F, 90F).setDuration(0)

            val animatorY = ObjectAnimator.ofFloat(view, "y", topY.toFloat()).setDuration(0)
            val animatorX = ObjectAnimator.ofFloat(view, "x",  x ).setDuration(0)
            animatorY.start()
            animatorX.start()
            animatorPointX.start()

        }
    }

    /**
     * Inflates one card, sets its face image by resource name and adds it to parent. The name is
     * "bj" followed by the card's color and number, so color 2 and number 11 look up bj211. The x
     * and y values go into translation, not layout position.
     */
    private fun createCard(parent: ViewGroup, x: Int, y: Int, baijiaCard: BaijiaCard): View {

        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Inflated with a null parent; the layout params come from params when the view is added
        // below.
        val view = LayoutInflater.from(context).inflate(R.layout.view_card, null)

        val idcardnum = ResourceUtils.getResId("bj${baijiaCard.color}${baijiaCard.number}")
        view.findViewById<FlipView>(R.id.flipview).setRearImage(idcardnum)
        parent.addView(view, params)
        view.translationX = x.toFloat()
        view.translationY = y.toFloat()
        return view

    }

    /**
     * Entry point for each round state. It stores callback, reports a start code (11, 22, 33 or
     * 44) at once and reports a finish code (1, 2 or 4) when the countdown ends. State 3 reports
     * nothing at its finish; its code 3 comes from showPoint or dispathCards. Any other state does
     * nothing. Only exceptions thrown during this call are caught and dropped; posted runnables
     * and timer callbacks run later, outside runCatching.
     */
    fun setupGame(baijiaInfo: BaijiaInfo, callback: Callback<Int, BaijiaInfo>) {
        kotlin.runCatching {
            this.callback = callback
            when (baijiaInfo.state) {
                1 -> {
                    Logger.debug("1等待用户下注")
                    callback.onCallback(11, null)
                    // One extra second is added to the betting wait, so countDown 10 runs an
                    // 11-second timer. Here second is the milliseconds left, or onFinish at the
                    // end.
                    startCountDown(baijiaInfo.countDown + 1L, 1) { _, second ->
                        if (second == onFinish) {
                            //等待完成
                            Logger.debug("2等待用户下注完成")
                            callback.onCallback(1, null)
                            //隐藏下注时间
                            findViewById<FrameLayout>(R.id.waitingbetparent)?.apply {
                                visibility = View.GONE
                            }

                            // The title's completion callback is ignored here.
                            showTitle(ResourceUtils.getString(R.string.Dealingcards)) { _, _ ->
                            }
                        } else {
                            setWaitBetCountDown(second)
                        }
                    }
                }
                2 -> {
                    Logger.debug("1等待结算")
                    callback.onCallback(22, null)
                    // The settle wait reports code 2 only when it ends; ticks are ignored.
                    startCountDown(baijiaInfo.countDown.toLong(), 2) { _, second ->
                        if (second == onFinish) {
                            //结算完成

                            Logger.debug("2结算完成")
                            callback.onCallback(2, null)

                        }
                    }
                }
                3 -> {
                    Logger.debug("1派牌")
                    callback.onCallback(33, null)

                    val player = baijiaInfo.result.playerList
                    val ower = baijiaInfo.result.bankerList
                    // checkHasTime compares the total card count with countDown to choose between
                    // the animated deal and the instant layout.
                    if (checkHasTime(baijiaInfo, player, ower)) {
                        //有时间发牌
                        dispathCardsResult(baijiaInfo, player, ower)
                    } else {
                        dispathCards(baijiaInfo, player, ower)
                        //没时间发牌
                    }
                    // This timer only logs. The deal's own postDelayed chain runs separately and
                    // is not cancelled when the timer ends.
                    startCountDown(baijiaInfo.countDown.toLong(), 3) { _, second ->
                        if (second == onFinish) {
                            Logger.debug("2派牌完成")
                        }
                    }
                }
                4 -> {
                    // Copies of the winning hand are added to the mask layers before code 44 is
                    // reported.
                    addCardToMask(baijiaInfo)
                    Logger.debug("4展示输赢结果")
                    //展示输赢结果
                    callback.onCallback(44, baijiaInfo)
                    startCountDown(baijiaInfo.countDown.toLong(), 4) { _, second ->
                        if (second == onFinish) {

                            Logger.debug("4展示输赢结果完成")
                            callback.onCallback(4, null)

                            //清除牌
                            showCardMach(false) { t1, t2 -> }
                            clear()
                        }
                    }
                }
            }
        }.onFailure {

        }
    }

    /**
     * Stops only the countdown; card views, the lists and runnables posted with postDelayed stay
     * as they are.
     */
    fun removeCards() {
        stopCountDown()
    }

    /**
     * A result of 1 copies the player's cards into left_mask, and a result of 2 copies the
     * banker's into right_mask. The copies use the same slots, angle and face-up side as the dealt
     * cards; any other result adds nothing. These copies live in the mask containers, not in the
     * card lists, and are removed by clear.
     */
    private fun addCardToMask(info: BaijiaInfo) {

        if (info.result.result == 1) {
            info.result.playerList.forEachIndexed { index, baijiaCard ->
                val x = when (index) {
                    0 -> left1
                    1 -> left2
                    2 -> left3
                    else -> 0
                }

                val view = createCard(findViewById(R.id.left_mask), x, topY, baijiaCard)
                var animatorPointX = ObjectAnimator.ofFloat(view, "rotation", 0F, 90F).setDuration(0)
                animatorPointX.start()
                view.findViewById<FlipView>(R.id.flipview).apply {
                    // flipSilently shows the face side without playing the flip animation.
                    flipSilently(true)

                }

            }
        }

        if (info.result.result == 2) {
            info.result.bankerList.forEachIndexed { index, baijiaCard ->
                val x = when (index) {
                    0 -> right1
                    1 -> right2
                    2 -> right3
                    else -> 0
                }

                val view = createCard(findViewById(R.id.right_mask), x, topY, baijiaCard)
                var animatorPointX = ObjectAnimator.ofFloat(view, "rotation", 0F, 90F).setDuration(0)
                animatorPointX.start()
                view.findViewById<FlipView>(R.id.flipview).apply {
                    flipSilently(true)

                }

            }
        }
    }

    /**
     * Decides whether the full animated deal fits in the remaining seconds. 4 cards need at least
     * 10 s, 5 cards at least 7 s and 6 cards at least 10 s. For example, 2 player cards plus 3
     * banker cards with countDown 6 returns false. Any other total always returns false.
     */
    private fun checkHasTime(info: BaijiaInfo, player: List<BaijiaCard>, ower: List<BaijiaCard>): Boolean {
        val size = player.size + ower.size
        when (size) {
            4 -> {
                if (info.countDown >= 10) {
                    return true
                }
            }

            5 -> {
                if (info.countDown >= 7) {
                    return true
                }
            }
            6 -> {
                if (info.countDown >= 10) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * durationInSecond is converted to milliseconds, with a 1000 ms tick interval. Each tick
     * passes the remaining milliseconds as an Int, with state as the first argument; the end
     * passes onFinish. A new call cancels the running timer first, so only the latest state's
     * callback keeps firing.
     */
    private fun startCountDown(durationInSecond: Long, state: Int, callback: Callback<Int, Int>?) {
        stopCountDown()
        countDownTimer = object : CountDownTimer(durationInSecond * 1000, 1000) {
            override fun onFinish() {
                (callback as Callback<Int, Int?>?)?.onCallback(state, onFinish)
            }

            override fun onTick(millisUntilFinished: Long) {
                (callback as Callback<Int, Int?>?)?.onCallback(state, millisUntilFinished.toInt())
            }
        }
        countDownTimer?.start()
    }

    /**
     * Cancels and forgets the timer; calling it when there is no timer does nothing.
     */
    private fun stopCountDown() {
        countDownTimer?.apply {
            cancel()
            countDownTimer = null
        }
    }

    /**
     * Deals the third card for whichever side has one, with the banker's card 500 ms after the
     * player's when both do. It then flips the cards and calls back at 1000 ms when there are two
     * third cards, or at 500 ms when there is one; each move has taken 450 ms by then. If neither
     * list has a third card, callback is never called.
     */
    fun dispathLast(callback: Callback<Int, Int>) {
        if (rightCardList.size > 2 && leftCardList.size > 2) {
            dispatchCard(leftCardList[2], left3.toFloat(), 0)
            dispatchCard(rightCardList[2], right3.toFloat(), 500)
            postDelayed({
                leftCardList[2].findViewById<FlipView>(R.id.flipview).flip(true)
                rightCardList[2].findViewById<FlipView>(R.id.flipview).flip(true)
                callback.onCallback(0, 0)
            }, 1000)

        } else if (rightCardList.size > 2) {
            dispatchCard(rightCardList[2], right3.toFloat(), 0)
            postDelayed({
                rightCardList[2].findViewById<FlipView>(R.id.flipview).flip(true)
                callback.onCallback(0, 0)
            }, 500)

        } else if (leftCardList.size > 2) {
            dispatchCard(leftCardList[2], left3.toFloat(), 0)
            postDelayed({
                leftCardList[2].findViewById<FlipView>(R.id.flipview).flip(true)
                callback.onCallback(0, 0)
            }, 500)

        }

    }

    /**
     * After delay, the card drops 80 px in 150 ms, then turns to 90 degrees in 150 ms while moving
     * to (x, topY) in 300 ms. Each deal therefore takes 450 ms from the start of its drop. The 80
     * is in raw pixels, unlike the dp-based slot values.
     */
    fun dispatchCard(card: View, x: Float, delay: Long) {
        postDelayed({
            var animator = ObjectAnimator.ofFloat(card, "y", card.y, card.y + 80).setDuration(150)
            animator.start()
            // The listener is added after start(); it still receives the end, which arrives on a
            // later frame of the main thread.
            animator.addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    var animatorPointX = ObjectAnimator.ofFloat(card, "rotation", 0F, 90F).setDuration(150)
                    animatorPointX.start()

                    val animatorY = ObjectAnimator.ofFloat(card, "y", topY.toFloat()).setDuration(300)
                    val animatorX = ObjectAnimator.ofFloat(card, "x", x ).setDuration(300)
                    animatorY.start()
                    animatorX.start()
                }

            })
        }, delay)
    }


    /**
     * Pops the title banner: it grows to full size in 200 ms, dips to 0.8 at 200 ms and returns to
     * 1 at 350 ms. It then shrinks to 0 from 1000 ms over 250 ms, and the callback fires at 1250
     * ms once it has vanished. Each run leaves the banner at scale 0, which the next run grows
     * from.
     */
    fun showTitle(msg: String, callback: Callback<Int, String>) {
        findViewById<TextView?>(R.id.msgText)?.apply {
            text = msg
        }
        findViewById<FrameLayout>(R.id.title).apply {
            animate().scaleX(1f).setDuration(200).start()
            animate().scaleY(1f).setDuration(200).start()
        }

        postDelayed({
            findViewById<FrameLayout>(R.id.title).apply {
                animate().scaleX(0.8f).setDuration(150).start()
                animate().scaleY(0.8f).setDuration(150).start()
            }
        }, 200)

        postDelayed({
            findViewById<FrameLayout>(R.id.title).apply {
                animate().scaleX(1f).setDuration(250).start()
                animate().scaleY(1f).setDuration(250).start()
            }
        }, 350)

        postDelayed({
            findViewById<FrameLayout>(R.id.title).apply {
                animate().scaleX(0f).setDuration(250).start()
                animate().scaleY(0f).setDuration(250).start()
            }
        }, 1000)

        postDelayed({
            callback.onCallback(0, "")
        }, 1250)
    }


    /**
     * When show is true, both machine images slide to translation 0 over 500 ms and the callback
     * fires after 500 ms. When false, they jump up by dp(43) at once. Even with a 0 delay the
     * callback is posted, so it runs after the current call returns, not inside it.
     */
    fun showCardMach(show: Boolean, callback: Callback<Int, Int>) {
        if (show) {
            findViewById<ImageView>(R.id.card_bg).apply {
                animate().translationY(0.toFloat()).setDuration(500).start()
            }
            findViewById<ImageView>(R.id.card_fg).apply {
                animate().translationY(0.toFloat()).setDuration(500).start()
            }
        } else {
            findViewById<ImageView>(R.id.card_bg).apply {
                animate().translationY(-ResourceUtils.dp(43f).toFloat()).setDuration(0).start()
            }
            findViewById<ImageView>(R.id.card_fg).apply {
                animate().translationY(-ResourceUtils.dp(43f).toFloat()).setDuration(0).start()
            }

        }
        postDelayed({
            callback.onCallback(0, 0)
        }, if (show) 500 else 0)
    }

    /**
     * After delay, shows both hands' point images, named "bjp" plus the point, so 7 gives bjp7.
     * Each bottom image pops at once (scale 1, then 0.8 at 200 ms, then 1 at 350 ms), and each
     * number image repeats the pop 200 ms later. All four fade out from 1800 ms, then the given
     * callback and code 3 on the view's callback fire at 2000 ms.
     */
    fun showPoint(playPoint: Int, ownerpoint: Int, delay: Long, callback: Callback<Int, String>) {
        postDelayed({

            findViewById<ImageView>(R.id.pointNumBottomL).apply {
                alpha = 1f
            }

            findViewById<ImageView>(R.id.pointNumL).apply {
                alpha = 1f
            }

            findViewById<ImageView>(R.id.pointNumBottomR).apply {
                alpha = 1f
            }

            findViewById<ImageView>(R.id.pointNumR).apply {
                alpha = 1f
            }

            val resPLId = ResourceUtils.getResId("bjp${playPoint}")
            val resPRId = ResourceUtils.getResId("bjp${ownerpoint}")

            findViewById<ImageView>(R.id.pointNumL).apply {
                setImageResource(resPLId)
            }
            findViewById<ImageView>(R.id.pointNumR).apply {
                setImageResource(resPRId)
            }

            findViewById<ImageView>(R.id.pointNumBottomL).apply {
                animate().scaleX(1f).setDuration(200).start()
                animate().scaleY(1f).setDuration(200).start()
            }


            postDelayed({
                findViewById<ImageView>(R.id.pointNumBottomL).apply {
                    animate().scaleX(0.8f).setDuration(150).start()
                    animate().scaleY(0.8f).setDuration(150).start()
                }
            }, 200)

            postDelayed({
                findViewById<ImageView>(R.id.pointNumBottomL).apply {
                    animate().scaleX(1f).setDuration(200).start()
                    animate().scaleY(1f).setDuration(200).start()
                }
            }, 350)


            postDelayed({
                findViewById<ImageView>(R.id.pointNumL).apply {
                    animate().scaleX(1f).setDuration(200).start()
                    animate().scaleY(1f).setDuration(200).start()

                    this@BaijiaView.postDelayed({
                        findViewById<ImageView>(R.id.pointNumL).apply {
                            animate().scaleX(0.8f).setDuration(150).start()
                            animate().scaleY(0.8f).setDuration(150).start()
                        }
                    }, 200)

                    this@BaijiaView.postDelayed({
                        findViewById<ImageView>(R.id.pointNumL).apply {
                            animate().scaleX(1f).setDuration(200).start()
                            animate().scaleY(1f).setDuration(200).start()
                        }
                    }, 350)


                }
            }, 200)

            findViewById<ImageView>(R.id.pointNumBottomR).apply {
                animate().scaleX(1f).setDuration(200).start()
                animate().scaleY(1f).setDuration(200).start()
            }

            postDelayed({
                findViewById<ImageView>(R.id.pointNumBottomR).apply {
                    animate().scaleX(0.8f).setDuration(150).start()
                    animate().scaleY(0.8f).setDuration(150).start()
                }
            }, 200)

            postDelayed({
                findViewById<ImageView>(R.id.pointNumBottomR).apply {
                    animate().scaleX(1f).setDuration(200).start()
                    animate().scaleY(1f).setDuration(200).start()
                }
            }, 350)


            postDelayed({
                findViewById<ImageView>(R.id.pointNumR).apply {
                    animate().scaleX(1f).setDuration(200).start()
                    animate().scaleY(1f).setDuration(200).start()

                    this@BaijiaView.postDelayed({
                        findViewById<ImageView>(R.id.pointNumR).apply {
                            animate().scaleX(0.8f).setDuration(150).start()
                            animate().scaleY(0.8f).setDuration(150).start()
                        }
                    }, 200)

                    this@BaijiaView.postDelayed({
                        findViewById<ImageView>(R.id.pointNumR).apply {
                            animate().scaleX(1f).setDuration(200).start()
                            animate().scaleY(1f).setDuration(200).start()
                        }
                    }, 350)


                }
            }, 200)


            postDelayed({
                findViewById<ImageView>(R.id.pointNumBottomL).apply {
                    animate().alpha(0f).setDuration(200).start()
                }

                findViewById<ImageView>(R.id.pointNumL).apply {
                    animate().alpha(0f).setDuration(200).start()
                }

                findViewById<ImageView>(R.id.pointNumBottomR).apply {
                    animate().alpha(0f).setDuration(200).start()
                }

                findViewById<ImageView>(R.id.pointNumR).apply {
                    animate().alpha(0f).setDuration(200).start()
                }

            }, 1800)

            // Scale is reset to 0 only after the 200 ms fade that started at 1800 ms, so the
            // shrink is not seen. Alpha stays 0 until the next call sets it back to 1, and the
            // next pop grows from scale 0.
            postDelayed({
                findViewById<ImageView>(R.id.pointNumBottomL).apply {
                    scaleX = 0f
                    scaleY = 0f
                }

                findViewById<ImageView>(R.id.pointNumL).apply {
                    scaleX = 0f
                    scaleY = 0f
                }

                findViewById<ImageView>(R.id.pointNumBottomR).apply {
                    scaleX = 0f
                    scaleY = 0f
                }

                findViewById<ImageView>(R.id.pointNumR).apply {
                    scaleX = 0f
                    scaleY = 0f
                }


                // The caller's callback runs before the view-level code 3.
                callback.onCallback(0, "")
                this@BaijiaView.callback?.onCallback(3, null)
            }, 2000)

        }, delay)
    }


}
