/*
 * Plays queued gift drawings one at a time inside a frame layout. addDrawTrack queues a notify and
 * starts playback if nothing is playing. startAnim polls the queue and skips entries whose gift is
 * unknown, whose image fails to load or whose track is empty, then hands the loaded image to
 * executeAnim. executeAnim pops in one small view per point, holds them, then fades them all out,
 * and the end of that fade clears the views and calls startAnim again. isRunning, the queue and
 * animHandler are shared across these steps, and stopAnim resets all of them.
 */
package com.melnotia.maimai.module.gifs.widget.gesturegift

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.gift.GiftManager
import com.melnotia.maimai.net.model.jce.GiftDrawNotify
import com.melnotia.maimai.net.model.jce.GiftDrawTrack
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.GsonUtils
import java.util.ArrayDeque
import java.util.ArrayList

class GestureGiftPlayLayout : FrameLayout {

    /**
     * A Handler built with no looper uses the creating thread's looper, so point and fade
     * callbacks run on the thread that built the view.
     */
    private val animHandler = Handler()
    /**
     * Only the latest point's pop-in set is kept, so a later cancel reaches just that one.
     */
    private var visibleAnimator: AnimatorSet? = null
    private var invisibleAnimator: AnimatorSet? = null
    private var imageWidth = ResourceUtils.dp2px(32f)
    private var imageHeight = ResourceUtils.dp2px(32f)
    /**
     * Used both as each point's pop-in length and as the gap between point starts.
     */
    private val itemVisibleTime = 150L
    private val itemInVisibleTime = 500L
    /**
     * The hold after the last point's start before the fade begins.
     */
    private val visibleTime = 1000L
    /**
     * Set by the first poll of a non-empty queue and cleared only in stopAnim. It stops
     * addDrawTrack from restarting a chain that is already playing.
     */
    private var isRunning = false

    private val pointsDeque: ArrayDeque<GiftDrawNotify> = ArrayDeque()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        // Forced left-to-right so child x positions count from the left edge whatever the locale.
        layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    fun addDrawTrack(giftDrawNotify: GiftDrawNotify) {
        // Notifies that arrive during playback wait here until the current track's fade ends.
        pointsDeque.add(giftDrawNotify)
        if (!isRunning) {
            startAnim()
        }
    }

    private fun startAnim() {
        // An empty queue ends the chain, and stopAnim hides the layout.
        if (pointsDeque.size <= 0) {
            stopAnim()
            return
        }
        isRunning = true
        visibility = View.VISIBLE
        val notify = pointsDeque.poll()
        // An unknown gift is skipped by recursing to the next entry, one nested call per skipped
        // entry.
        if (GiftManager.getGiftById(notify.giftId) == null) {
            startAnim()
            return
        }
        val giftInfo = GiftManager.getGiftById(notify.giftId)
        GlideUtils.loadDrawable(context, giftInfo.gUrl, object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide go on with its normal failure handling after this
                // entry is skipped.
                startAnim()
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The track is parsed only once the image is ready. A null image, an unparsable
                // track or an empty point list all skip to the next entry.
                val giftDrawTrack = GsonUtils.fromJson(notify.drawTrack, GiftDrawTrack::class.java)
                if (resource != null && giftDrawTrack != null && giftDrawTrack.trackList != null && giftDrawTrack.trackList.size > 0) {
                    executeAnim(resource, giftDrawTrack)
                } else {
                    startAnim()
                }
                return false
            }

        })
    }

    private fun executeAnim(drawable: Drawable, track: GiftDrawTrack) {

        val width = measuredWidth
        // For example, a width of 1000 px and a ratio of 0.5 give a height of 500 px.
        val givenHeight = (width * track.ratio).toInt()
        val giftLayoutParams = layoutParams
        giftLayoutParams.height = givenHeight
        layoutParams = giftLayoutParams

        var position = 0
        // Point i appears at i × 150 ms, so four points appear at 0, 150, 300 and 450 ms.
        track.trackList.forEach {
            animHandler.postDelayed({
                val giftView = View(context)
                val layoutParams = LayoutParams(imageWidth, imageHeight)
                giftView.background = drawable
                giftView.layoutParams = layoutParams
                addView(giftView)
                // first position scale with animation
                giftView.x = it.x * measuredWidth - imageWidth / 2
                // Point coordinates are fractions of the layout size, centred on the image. With x
                // at 0.5, a width of 1000 and a 96 px image, the left edge is 500 − 48 = 452.
                giftView.y = it.y * measuredHeight - imageHeight / 2
                val scaleXView =
                    ObjectAnimator.ofFloat(giftView, "scaleX", 1f, 1.2f, 1f).setDuration(
                        itemVisibleTime
                    )
                val scaleYView =
                    ObjectAnimator.ofFloat(giftView, "scaleY", 1f, 1.2f, 1f).setDuration(
                        itemVisibleTime
                    )
                visibleAnimator = AnimatorSet()
                visibleAnimator?.playTogether(scaleXView, scaleYView)
                visibleAnimator?.start()
            }, position * itemVisibleTime)
            position++
        }

        // The fade starts at n × 150 + 1000 ms, which is 1600 ms for four points.
        animHandler.postDelayed({
            val invisibleAnimators = ArrayList<Animator>()

            // Every child present when this runs is faded, growing to 1.8 times its size while its
            // alpha drops to zero.
            for (index in 0 until childCount) {
                val scaleXView =
                    ObjectAnimator.ofFloat(getChildAt(index), "scaleX", 1f, 1.8f).setDuration(
                        itemInVisibleTime
                    )
                val scaleYView =
                    ObjectAnimator.ofFloat(getChildAt(index), "scaleY", 1f, 1.8f).setDuration(
                        itemInVisibleTime
                    )
                val alphaView =
                    ObjectAnimator.ofFloat(getChildAt(index), "alpha", 1f, 0f).setDuration(
                        itemInVisibleTime
                    )
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(scaleXView, scaleYView, alphaView)
                invisibleAnimators.add(animatorSet)
            }
            invisibleAnimator = AnimatorSet()
            invisibleAnimator?.playTogether(invisibleAnimators)
            invisibleAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Cancelling an AnimatorSet also fires onAnimationEnd. Checking isRunning
                    // keeps a stopped layout from moving on to the next entry.
                    if (isRunning) {
                        removeAllViews()
                        startAnim()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }

            })
            invisibleAnimator?.start()
        }, track.trackList.size * itemVisibleTime + visibleTime)
    }

    fun stopAnim() {
        // Cleared before cancelling, so the end callback fired by the cancel sees that playback
        // has stopped.
        isRunning = false
        visibleAnimator?.cancel()
        invisibleAnimator?.cancel()
        pointsDeque.clear()
        // A null token removes every pending point and fade post.
        animHandler.removeCallbacksAndMessages(null)
        removeAllViews()
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching drops the queue and any pending posts.
        stopAnim()
    }
}
