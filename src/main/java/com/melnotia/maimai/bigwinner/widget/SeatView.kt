/*
 * A FrameLayout tile for one seat: it picks its background and light colour from the seat index,
 * shows or hides a player's light and avatar, and later plays a timed reward reveal. setUser
 * cancels all pending work, hides the reward views, then sets light and avatar alpha at once or
 * fades them over 500 ms. startResultAnim stores a GameResult and posts DelayResultRunnable, which
 * plays an SVGA clip, fills in the reward image and texts, and queues messages 1 to 3 on
 * DelayHandler to drive the reward fades. clearAnim, run by setUser and on detach, cancels every
 * animator set and every queued callback or message.
 */
package com.melnotia.maimai.bigwinner.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.GamePlayer
import com.melnotia.maimai.bigwinner.bean.GameResult
import com.melnotia.maimai.bigwinner.event.GameOutcome
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.TextViewRobot
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.TextFormatUtils
import com.melnotia.maimai.utils.ViewAnimationUtils

/**
 * index picks this seat's resources: the bottom drawable name and, for 0 to 7, a light colour.
 */
class SeatView(
        context: Context, private val index: Int) : FrameLayout(context) {
    /**
     * Fade of light and avatar from the latest animated setUser; replaced on each such call and
     * cancelled by clearAnim.
     */
    private var alphaAnimatorSet: AnimatorSet? = null
    private val delayHandler: DelayHandler
    private val delayResultRunnable: DelayResultRunnable
    /**
     * These three sets are built by DelayHandler messages 1, 2 and 3, and cancelled by clearAnim.
     */
    var rewardAnim: AnimatorSet? = null
    var rewardNumAnim: AnimatorSet? = null
    var rewardValueAnim: AnimatorSet? = null
    /**
     * Sent inside the GameOutcome event; startResultAnim resets it to false, so any true value has
     * to be set after that call and before message 1 is handled.
     */
    var isLast = false
    private var gameResult: GameResult? = null
    private var user: GamePlayer? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.bigwin_item_seat, this)
        val viewBottom = findViewById<View>(R.id.view_bottom)
        // Drawable name counts from 1, so index 0 loads "bigwin_no1".
        viewBottom?.setBackgroundResource(ResourceUtils.getDrawableId("bigwin_no" + (index + 1)))
        val viewLight = findViewById<View>(R.id.view_light)
        // An index outside 0..7 gives resource 0, which leaves the light with no background.
        viewLight?.setBackgroundResource(getLightFromIndex(index))
        delayResultRunnable = DelayResultRunnable()
        delayHandler = DelayHandler()
    }


    /**
     * 设置用户
     *
     * @param user
     */
    fun setUser(user: GamePlayer?, withAnim: Boolean = false) {
        // Cancelling a running fade fires its end listener at once; that listener still sees the
        // previous user because the new one is assigned on the next line.
        clearAnim()
        this.user = user
        val viewValue = findViewById<PowerFrameLayout>(R.id.view_value)
                // Reward views from an earlier round are hidden so a new or empty seat starts
                // blank.
                viewValue?.alpha= 0f
        val viewRewardNum = findViewById<TextViewRobot>(R.id.view_reward_num)
                viewRewardNum?.alpha = 0f
        val viewReward = findViewById<ImageView>(R.id.view_reward)
                viewReward?.alpha = 0f
        val viewSvga= findViewById<ImageView>(R.id.view_svga)
                viewSvga?.visibility= View.GONE
        if (this.user == null) {
            if (withAnim) {
                //灯颜色渐变和头像消失动画
                val popWindowAnimationDuration: Long = 500
                val animAvatarLight = ObjectAnimator.ofFloat(findViewById(R.id.view_light), "alpha",
                        1f, 0f).setDuration(popWindowAnimationDuration)
                // Keyframes 1, 0, 0 over 500 ms make the avatar vanish by 250 ms while the light
                // fades for the full 500 ms.
                val animAvatar = ObjectAnimator.ofFloat(findViewById(R.id.view_avatar), "alpha",
                        1f, 0f, 0f).setDuration(popWindowAnimationDuration)
                alphaAnimatorSet = AnimatorSet()
                alphaAnimatorSet?.playTogether(animAvatarLight, animAvatar)
                alphaAnimatorSet?.addListener(object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The user is read again at the end, so a setUser made during the fade
                        // decides the final state.
                        if (this@SeatView.user == null) {
                            clearUser()
                        } else {
                            showUser()
                        }
                    }
                })
                alphaAnimatorSet?.start()
            } else {
                clearUser()
            }
        } else {
            if (withAnim) {
                // showUser starts the avatar load and sets alpha to 1; the animators started below
                // set alpha back to 0 and fade it in.
                showUser()
                val popWindowAnimationDuration: Long = 500
                //灯颜色渐变和头像出现动画
                val animAvatarLight: ObjectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.view_light), "alpha",
                        0f, 1f).setDuration(popWindowAnimationDuration)
                // Keyframes 0, 0, 1 keep the avatar hidden for the first 250 ms, then fade it in
                // while the light is half lit.
                val animAvatar = ObjectAnimator.ofFloat(findViewById(R.id.view_avatar), "alpha",
                        0f, 0f, 1f).setDuration(popWindowAnimationDuration)
                alphaAnimatorSet = AnimatorSet()
                alphaAnimatorSet?.playTogether(animAvatarLight, animAvatar)
                alphaAnimatorSet?.addListener(object : SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (this@SeatView.user == null) {
                            clearUser()
                        } else {
                            showUser()
                        }
                    }
                })
                alphaAnimatorSet?.start()
            } else {
                showUser()
            }
        }
    }

    fun startResultAnim(gameResult: GameResult?, delayTime: Long) {
        this.gameResult = gameResult
        isLast = false
        // delayTime is in milliseconds; the runnable uses gameResult as it stands when it runs.
        postDelayed(delayResultRunnable, delayTime)
    }

    /**
     * 清除用户
     */
    fun clearUser() {
        // Only the user and alphas are reset; running animations and queued reward messages are
        // left alone.
        user = null
        val viewLight = findViewById<View>(R.id.view_light)
                        viewLight?.alpha= 0f
        val viewAvatar = findViewById<PowerImageView>(R.id.view_avatar)
                        viewAvatar?.alpha= 0f
        val viewValue = findViewById<PowerFrameLayout>(R.id.view_value)
                        viewValue?.alpha= 0f
    }

    /**
     * 显示用户头像
     */
    private fun showUser() {
        val viewLight = findViewById<View>(R.id.view_light)
                        viewLight?.alpha= 1f
        val viewAvatar = findViewById<PowerImageView>(R.id.view_avatar)
                        viewAvatar?.alpha=1f
                        GlideUtils.loadImage(context, viewAvatar, user?.avatar, R.drawable.ic_mine_avatar)
    }

    /**
     * Colours repeat across seats: 0 and 6 purple, 1 and 7 yellow, 2 and 4 pink, 3 and 5 green;
     * null or any other index gives 0.
     */
    private fun getLightFromIndex(index: Int?): Int {
        return if (index == 0) {
            R.mipmap.bigwin_purplelight
        } else if (index == 1) {
            R.mipmap.bigwin_yellowlight
        } else if (index == 2) {
            R.mipmap.bigwin_pinklight
        } else if (index == 3) {
            R.mipmap.bigwin_greenlight
        } else if (index == 4) {
            R.mipmap.bigwin_pinklight
        } else if (index == 5) {
            R.mipmap.bigwin_greenlight
        } else if (index == 6) {
            R.mipmap.bigwin_purplelight
        } else if (index == 7) {
            R.mipmap.bigwin_yellowlight
        } else {
            0
        }
    }

    /**
     * Stops animators and queued messages once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnim()
    }

    private fun clearAnim() {
        if (rewardAnim != null) {
            rewardAnim?.cancel()
        }
        if (rewardNumAnim != null) {
            rewardNumAnim?.cancel()
        }
        if (rewardValueAnim != null) {
            rewardValueAnim?.cancel()
        }
        if (alphaAnimatorSet != null) {
            alphaAnimatorSet?.cancel()
        }
        // Removes the result runnable if it has not run yet.
        removeCallbacks(delayResultRunnable)
        // A null token clears every message on the handler, so none of messages 1 to 3 fire
        // afterwards.
        delayHandler.removeCallbacksAndMessages(null)
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so its
     * messages run on that thread.
     */
    private inner class DelayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // The outcome event goes out when message 1 is handled, 3750 ms after the
                    // result runnable, not when the reveal starts.
                    EventBusHelper.postMessage(GameOutcome(isLast, gameResult))
                    // The reward image starts 15 dp low, rises to 10 dp above rest, then settles
                    // at 4 dp above, all in 500 ms.
                    val animAvatar1 = ObjectAnimator.ofFloat(findViewById(R.id.view_reward), "translationY",
                            ResourceUtils.dpToPx(15f).toFloat(),
                            -ResourceUtils.dpToPx(10f).toFloat(),
                            -ResourceUtils.dpToPx(4f).toFloat()).setDuration(500)
                    val animAvatar1Scale: Animator = ViewAnimationUtils.animateScale(findViewById(R.id.view_reward),
                            0f, 1f, 250)
                    val animAvatar2 = ObjectAnimator.ofFloat(findViewById(R.id.view_reward), "rotation", 0f, 35f, 0f).setDuration(500)
                    val animAvatar3Alphas = AnimatorSet()
                    val animAvatar3Alpha1 = ObjectAnimator.ofFloat(findViewById(R.id.view_reward), "alpha", 0f, 1f).setDuration(500)
                    // Holding alpha at 1 for 2750 ms keeps the image shown; the alpha chain lasts
                    // 500 + 2750 + 1000 = 4250 ms.
                    val animAvatar3Alpha2 = ObjectAnimator.ofFloat(findViewById(R.id.view_reward), "alpha", 1f, 1f).setDuration(2750)
                    val animAvatar3Alpha3 = ObjectAnimator.ofFloat(findViewById(R.id.view_reward), "alpha", 1f, 0f).setDuration(1000)
                    animAvatar3Alphas.playSequentially(animAvatar3Alpha1, animAvatar3Alpha2, animAvatar3Alpha3)
                    rewardAnim = AnimatorSet()
                    // Together the set runs as long as its longest child, the 4250 ms alpha chain.
                    rewardAnim?.playTogether(animAvatar1, animAvatar1Scale, animAvatar2, animAvatar3Alphas)
                    rewardAnim?.start()
                }
                2 -> {
                    val animAvatar1 = ObjectAnimator.ofFloat(findViewById(R.id.view_reward_num), "alpha", 0f,
                            1f).setDuration(750)
                    // Four evenly spaced keyframes over 3000 ms keep alpha at 1 until 2000 ms,
                    // then fade it out in the last 1000 ms.
                    val animAvatar3Alpha3 = ObjectAnimator.ofFloat(findViewById(R.id.view_reward_num), "alpha", 1f,
                            1f, 1f, 0f).setDuration(3000)
                    rewardNumAnim = AnimatorSet()
                    rewardNumAnim?.playTogether(animAvatar1, animAvatar3Alpha3)
                    rewardNumAnim?.start()
                }
                3 -> {
                    val animAvatar1 = ObjectAnimator.ofFloat(findViewById(R.id.view_value), "alpha", 0f,
                            1f).setDuration(750)
                    val animAvatar3Alpha2 = ObjectAnimator.ofFloat(findViewById(R.id.view_value), "alpha", 1f,
                            1f).setDuration(1000)
                    rewardValueAnim = AnimatorSet()
                    // The value view fades in over 750 ms and then holds; nothing in this set
                    // fades it out again.
                    rewardValueAnim?.playSequentially(animAvatar1, animAvatar3Alpha2)
                    rewardValueAnim?.start()
                }
            }
        }
    }

    private inner class DelayResultRunnable : Runnable {
        override fun run() {
                // The SVGA view is shown here and hidden by the end callback registered on the
                // loaded drawable.
                val viewSvga = findViewById<ImageView>(R.id.view_svga)
                            viewSvga?.visibility= View.VISIBLE
            GlideUtils.loadSvgaWithOptions(context, findViewById(R.id.view_svga),
                    "bigwinner/open_box.svga",
                    1, true, object : RequestListener<GlideSvgaDrawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GlideSvgaDrawable>, isFirstResource: Boolean): Boolean {
                    // Returning false leaves failure handling to Glide's target.
                    return false
                }

                override fun onResourceReady(resource: GlideSvgaDrawable?, model: Any?, target: Target<GlideSvgaDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Old callbacks are cleared first so a reused drawable does not gather one
                    // more end callback per round.
                    resource?.clearAnimationCallbacks()
                    resource?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable) {
                            super.onAnimationEnd(drawable)
                                val viewSvga = findViewById<ImageView>(R.id.view_svga)
                                            viewSvga?.visibility=View.GONE
                        }
                    })
                    // Returning false lets Glide still set the drawable on the view.
                    return false
                }
            })
            GlideUtils.loadImage(context, findViewById(R.id.view_reward), gameResult?.reward?.img)
            // 500 + 250 + 500 + 2500 gives 3750 ms before the reward image animation and outcome
            // event.
            delayHandler.sendEmptyMessageDelayed(1, (500 + 250 + 500 + 2500).toLong())
                        // The count is shown as "x" plus the number, e.g. 3 becomes "x3"; it stays
                        // hidden until message 2 fades it in.
                        findViewById<TextViewRobot>(R.id.view_reward_num)?.setText("x${gameResult?.reward?.num}")
            // Messages 2 and 3 both fire at 4250 ms, 500 ms after message 1.
            delayHandler.sendEmptyMessageDelayed(2, 4250L)
            (findViewById(R.id.view_money) as IconTextLayout?)?.setText(
                TextFormatUtils.formatCompactCount(gameResult?.reward?.amount ?: 0L)
            )
            // The amount text above falls back to 0 when the result or its reward is null, and
            // becomes visible with the value fade at 4250 ms.
            delayHandler.sendEmptyMessageDelayed(3, 4250L)
        }
    }
}
