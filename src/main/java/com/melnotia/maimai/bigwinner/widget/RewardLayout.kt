/*
 * Shows a row of reward tiles that grows by one result at a time, then plays a closing sequence.
 * addResult fades in the first tile. For later results it first slides every existing tile by one
 * shared offset so the widened row is centred, and only when that slide ends does it add the new
 * tile rising from below. rectF and itemList are the shared state: rectF.right marks where the
 * next tile goes, and itemList keeps the tiles left to right. When isLast is true, the closing
 * chain runs in order: light blink, background fade, image fly-out to a fixed point, then
 * finishListener, each step started by the end of the previous step's last animator.
 */
package com.melnotia.maimai.bigwinner.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.GameResult
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.TextViewRobot
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.SimpleAnimatorListener

class RewardLayout : FrameLayout {
    /**
     * Receives the end of the final fly-out after the last result; cleared on detach.
     */
    var finishListener: Animator.AnimatorListener? = null

    /**
     * left is where the row starts, top is the y of each light view, and right is where the next
     * tile's light view goes; it starts with left equal to right, so the width is zero.
     */
    private val rectF = RectF(
        ResourceUtils.dpToPx(137f).toFloat(),
        ResourceUtils.dpToPx(82.5f).toFloat(),
        ResourceUtils.dpToPx(137f).toFloat(),
        ResourceUtils.dpToPx(138f).toFloat())
    /**
     * Horizontal slot taken by each tile, equal to the 37dp light view; it grows rectF.right and
     * feeds the centring offset.
     */
    private val itemHeight = ResourceUtils.dpToPx(37f)
    /**
     * Distance below its resting place from which every tile after the first slides up.
     */
    private val itemWidth = ResourceUtils.dpToPx(55.5f)
    /**
     * Gap between neighbouring slots, added for every tile except the first.
     */
    private val itemSnap = ResourceUtils.dpToPx(1f)
    /**
     * Inset of the 30dp background and image inside the 37dp light view: (37 - 30) / 2 = 3.5dp on
     * each side, so all three share one centre.
     */
    private val lightDiff = ResourceUtils.dpToPx(3.5f)
    /**
     * Tiles in the order they were added, left to right; the last entry's animator carries each
     * chained listener.
     */
    private val itemList: MutableList<ViewItem> = ArrayList()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {}

    /**
     * Once this is null, a closing chain that ends after detach passes null to transAllToTop,
     * which then attaches no listener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        finishListener = null
    }

    /**
     * With tiles present, the new one waits for the scroll to end. isLast hooks flashListener onto
     * the add animation, so the closing sequence starts only after the final tile is in place.
     */
    fun addResult(gameResult: GameResult, isLast: Boolean) {
        if (itemList.size > 0) {
            if (isLast) {
                scrollList(gameResult, flashListener)
            } else {
                scrollList(gameResult, null)
            }
        } else {
            if (isLast) {
                addItem(gameResult, flashListener)
            } else {
                addItem(gameResult, null)
            }
        }
    }

    /**
     * First link of the closing chain; it fires when the final tile's entry animation ends.
     */
    private val flashListener: SimpleAnimatorListener =
        object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                flashAllItem(dismissAllBgListener)
            }
        }
    /**
     * Second link: after the blinking, the background tiles fade out.
     */
    private val dismissAllBgListener: SimpleAnimatorListener =
        object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                dismissAllBg(transAllToTopListener)
            }
        }
    /**
     * Third link: after the fade, the images fly away and finishListener is handed on; an
     * exception thrown there is printed instead of leaving the animation callback.
     */
    private val transAllToTopListener: SimpleAnimatorListener =
        object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                try {
                    transAllToTop(finishListener)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Each image view moves from its current translation to one fixed point (140.5dp, 22dp) while
     * scaling from 1 to 0 in 300ms. Only the last tile's set gets the listener; every set has the
     * same duration and starts in the same loop, so its end marks the end of the group.
     */
    private fun transAllToTop(listener: Animator.AnimatorListener?) {
        var i = 0
        for (viewItem in itemList) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                    viewItem.rewardView,
                    "translationX",
                    viewItem.rewardView.translationX,
                    ResourceUtils.dpToPx(140.5f).toFloat()
                ),
                ObjectAnimator.ofFloat(
                    viewItem.rewardView,
                    "translationY",
                    viewItem.rewardView.translationY,
                    ResourceUtils.dpToPx(22f).toFloat()
                ),
                ObjectAnimator.ofFloat(
                    viewItem.rewardView,
                    "scaleX",
                    1f,
                    0f
                ),
                ObjectAnimator.ofFloat(
                    viewItem.rewardView,
                    "scaleY",
                    1f,
                    0f
                )
            )
            if (i == itemList.size - 1 && listener != null) {
                animatorSet.addListener(listener)
            }
            animatorSet.duration = 300
            animatorSet.start()
            i++
        }
    }

    /**
     * Fades every background from 1 to 0 in 200ms; image and light views keep their alpha.
     */
    private fun dismissAllBg(listener: Animator.AnimatorListener?) {
        var i = 0
        for (viewItem in itemList) {
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(
                viewItem.bgView,
                "alpha",
                1f,
                0f
            ).setDuration(200)
            if (i == itemList.size - 1) {
                animator.addListener(listener)
            }
            animator.start()
            i++
        }
    }

    /**
     * Eleven alpha keyframes over 2000ms give ten 200ms segments, so each light blinks on five
     * times and ends invisible.
     */
    private fun flashAllItem(listener: Animator.AnimatorListener?) {
        var i = 0
        for (viewItem in itemList) {
            val animator: ObjectAnimator? = ObjectAnimator.ofFloat(
                viewItem.lightView,
                "alpha",
                0f,
                1f,
                0f,
                1f,
                0f,
                1f,
                0f,
                1f,
                0f,
                1f,
                0f
            )
                .setDuration(2000)
            if (i == itemList.size - 1 && animator != null) {
                animator.addListener(listener)
            }
            animator?.start()
            i++
        }
    }

    private fun scrollList(gameResult: GameResult, animatorListener: Animator.AnimatorListener?) {
        // Shift that centres the row including the upcoming slot. Example at density 1 with
        // measuredWidth 360: after one tile, rectF spans 137..174 (width 37). The new row is 37 +
        // 37 + 1 = 75 wide, so its centred start is (360 - 75) / 2 = 142.5. The offset is 137 -
        // 142.5 = -5.5, and the tiles move 5.5px right; a positive offset moves them left.
        val offset =
            rectF.left - (measuredWidth - (rectF.width() + itemHeight + itemSnap)) / 2
        var i = 0
        for (viewItem in itemList) {
            // Only the last tile's scroll carries the callback that shifts rectF and adds the new
            // tile, so the new tile is placed against the already shifted row.
            if (i == itemList.size - 1) {
                scrollItem(offset, viewItem, object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // Keeps rectF matching the tiles' new translations; generateItem reads
                        // rectF.right for the next position.
                        rectF.left = rectF.left - offset
                        rectF.right = rectF.right - offset
                        addItem(gameResult, animatorListener)
                    }
                })
            } else {
                scrollItem(offset, viewItem, null)
            }
            i++
        }
    }

    /**
     * Moves all three views of one tile left by distance over 1000ms. The listener goes only on
     * the background's animator, which runs alongside the other two with the same duration.
     */
    private fun scrollItem(distance: Float, viewItem: ViewItem, listener: Animator.AnimatorListener?) {
        val objectAnimator: ObjectAnimator = ObjectAnimator.ofFloat(viewItem.bgView, "translationX",
            viewItem.bgView.translationX, viewItem.bgView.translationX - distance)
            .setDuration(1000)
        if (listener != null) {
            objectAnimator.addListener(listener)
        }
        objectAnimator.start()
        ObjectAnimator.ofFloat(
            viewItem.rewardView, "translationX",
            viewItem.rewardView.translationX, viewItem.rewardView.translationX - distance
        ).setDuration(
            1000
        ).start()
        ObjectAnimator.ofFloat(
            viewItem.lightView, "translationX",
            viewItem.lightView.translationX, viewItem.lightView.translationX - distance
        ).setDuration(
            1000
        ).start()
    }

    /**
     * generateItem runs before the tile is appended, so itemList.size still counts only earlier
     * tiles; that gives the first tile no gap and the fade-in instead of the slide.
     */
    private fun addItem(result: GameResult, listener: Animator.AnimatorListener?) {
        val viewItem = generateItem(result)
        if (itemList.size == 0) {
            showItemAlpha(viewItem, listener)
        } else {
            showItemFromBottom(viewItem, listener)
        }
        itemList.add(viewItem)
    }

    /**
     * Used for the first tile only; its light view stays at alpha 0 until the flash.
     */
    private fun showItemAlpha(viewItem: ViewItem, listener: Animator.AnimatorListener?) {
        val objectAnimator: ObjectAnimator = ObjectAnimator.ofFloat(viewItem.bgView, "alpha", 0f, 1f).setDuration(1000)
        if (listener != null) {
            objectAnimator.addListener(listener)
        }
        objectAnimator.start()
        ObjectAnimator.ofFloat(viewItem.rewardView, "alpha", 0f, 1f).setDuration(1000).start()
    }

    private fun showItemFromBottom(viewItem: ViewItem, listener: Animator.AnimatorListener?) {
        // The listener rides on the light view's slide, which cannot be seen at alpha 0 but lasts
        // the same 1000ms as the other two sets.
        val objectAnimator: ObjectAnimator = ObjectAnimator.ofFloat(viewItem.lightView, "translationY",
            viewItem.lightView.translationY + itemWidth
            , viewItem.lightView.translationY)
            .setDuration(1000)
        if (listener != null) {
            objectAnimator.addListener(listener)
        }
        objectAnimator.start()
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                viewItem.bgView,
                "translationY",
                viewItem.bgView.translationY + itemWidth,
                viewItem.bgView.translationY
            ),
            ObjectAnimator.ofFloat(viewItem.bgView, "alpha", 0f, 1f)
        )
        animatorSet.setDuration(1000)
        animatorSet.start()
        val rewardAnimatorSet = AnimatorSet()
        rewardAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(
                viewItem.rewardView, "translationY",
                viewItem.rewardView.translationY + itemWidth, viewItem.rewardView.translationY
            ),
            ObjectAnimator.ofFloat(viewItem.rewardView, "alpha", 0f, 1f)
        )
        rewardAnimatorSet.duration = 1000
        // Only the image set decelerates; background and light keep the animator default.
        rewardAnimatorSet.interpolator = DecelerateInterpolator()
        rewardAnimatorSet.start()
    }

    /**
     * Example for the second tile at density 1: rectF.right is 174 and gap is 1, so the light sits
     * at x 175, the background and image at 178.5, and rectF.right becomes 174 + 37 + 1 = 212.
     */
    private fun generateItem(result: GameResult): ViewItem {
        val view = PowerFrameLayout(context)
        view.setRoundRadius(ResourceUtils.dpToPx(6f))
        view.setBgGradientDirectionWithRefresh(1, false)
        view.setBgGradientColorWithRefresh(
            intArrayOf(
                Color.parseColor("#01563A91"),
                Color.parseColor("#FF6245A2")
            ), false
        )
        var layoutParams: LayoutParams = LayoutParams(ResourceUtils.dpToPx(30f),
            ResourceUtils.dpToPx(52f))
        addView(view, layoutParams)
        // Read before this tile is added to itemList, so only the first tile gets 0.
        val gap = if (itemList.size > 0) itemSnap else 0
        view.setTranslationX(rectF.right + gap + lightDiff)
        view.setTranslationY(rectF.top + lightDiff)

        val textView = TextViewRobot(context)
        // The label is empty when result.reward is null, and the image below is then loaded with
        // null.
        textView.setText(if (result.reward != null) "x" + result.reward.num else "")
        textView.setTextSize(10f)
        textView.setTextColor(Color.parseColor("#FAF46F"))
        textView.setIncludeFontPadding(false)
        textView.getPaint()?.setFakeBoldText(true)
        var params = FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        // The label sits bottom-centre, 4dp up inside the 30x52dp background, below the 30dp image
        // that shares its top-left corner.
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        params.bottomMargin = ResourceUtils.dpToPx(4f)
        view.addView(textView, params)


        val imageView = ImageView(context)
        layoutParams = LayoutParams(ResourceUtils.dpToPx(30f), ResourceUtils.dpToPx(30f))
        addView(imageView, layoutParams)
        GlideUtils.loadImage(context, imageView, if (result.reward != null) result.reward.img else null)
        imageView.setTranslationX(rectF.right + gap + lightDiff)
        imageView.setTranslationY(rectF.top + lightDiff)

        val lightView = ImageView(context)
        lightView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        lightView.setImageResource(R.mipmap.bigwin_ic_win_reward_light)
        // Starts invisible; only flashAllItem raises its alpha.
        lightView.setAlpha(0f)
        layoutParams = LayoutParams(ResourceUtils.dpToPx(37f), ResourceUtils.dpToPx(37f))
        addView(lightView, layoutParams)
        lightView.setTranslationX(rectF.right + gap)
        lightView.setTranslationY(rectF.top)
        // Advances by one slot, plus the gap for every tile but the first, matching the gap used
        // above.
        rectF.right += itemHeight + (if (itemList.size > 0) itemSnap else 0)
        return ViewItem(
            view,
            imageView,
            lightView
        )
    }

    /**
     * Holds the three sibling views added for one tile; they share no parent, so every move
     * animates all three separately.
     */
    inner class ViewItem(
        val bgView: View,
        val rewardView: View,
        val lightView: View
    )
}
