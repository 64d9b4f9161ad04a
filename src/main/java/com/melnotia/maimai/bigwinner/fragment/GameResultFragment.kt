/*
 * Shows a game's result screen. It fades in the avatar, adds each GameOutcome delivered on the
 * main thread to the reward layout, and keeps both the highest-amount result and a running total.
 * When the reward layout reports its animation has ended, a timed sequence runs: crown SVGA first,
 * win background at 700 ms, win SVGA and avatar move at 1100 ms, bottom tip 1500 ms later, then
 * finishListener 3000 ms after the tip fade ends. Every delay goes through one Handler, which
 * onDestroyView empties before clearing finishListener.
 */
package com.melnotia.maimai.bigwinner.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.bean.GameResult
import com.melnotia.maimai.bigwinner.event.GameOutcome
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import com.melnotia.maimai.utils.SimpleAnimatorListener
import kotlinx.android.synthetic.main.bigwin_fragment_result.*
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class GameResultFragment : BaseFragment() {

    private var winnerResult: GameResult? = null
    private var maxResult: GameResult? = null
    private var totalValue: Long = 0

    var finishListener: SimpleAnimatorListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is read only when the key exists; a null stored by getBundle still leaves
        // winnerResult null through the nullable cast.
        if (arguments?.containsKey(KEY_RESULT) == true) {
            winnerResult = arguments?.getSerializable(KEY_RESULT) as GameResult?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bigwin_fragment_result
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fadeInAvatar()
        listenRewardFinish()
    }

    private fun fadeInAvatar() {
        // Resets the running sum that onAddResult adds to, so the total starts at zero each time
        // the view is set up.
        totalValue = 0
        val anim = ObjectAnimator.ofFloat(iv_avatar, "alpha", 0.0f, 1.0f)
        anim?.duration = 1000
        anim?.start()
    }

    private fun listenRewardFinish() {
       // The final sequence starts only when the reward layout's own animation reports its end.
       layout_reward?.finishListener = (object :SimpleAnimatorListener(){
           override fun onAnimationEnd(animation: Animator?) {
               super.onAnimationEnd(animation)
               startFinalAnim()
           }
       })
    }

    private fun startFinalAnim() {
        view_converge_svga?.visibility=View.VISIBLE
        // Both listener methods return false, so Glide still applies the result or error to the
        // target itself.
        GlideUtils.loadSvgaWithOptions(context,view_converge_svga,"bigwinner/crown_converge.svga",1,true,object :
            RequestListener<GlideSvgaDrawable>{
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<GlideSvgaDrawable>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: GlideSvgaDrawable?,
                model: Any?,
                target: Target<GlideSvgaDrawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Clearing first leaves only this callback, which hides the crown view once
                // playback ends.
                resource?.clearAnimationCallbacks()
                resource?.registerAnimationCallback(object :Animatable2Compat.AnimationCallback(){
                    override fun onAnimationEnd(drawable: Drawable) {
                        super.onAnimationEnd(drawable)
                        view_converge_svga?.visibility=View.GONE
                    }
                })
                return false
            }

        })
        // Counted from startFinalAnim: the win background fades in over 500 ms, starting at 700
        // ms.
        handler.postDelayed({
            ObjectAnimator.ofFloat(view_win_bg, "alpha", 0.0f, 1.0f).setDuration(500)?.start()
        }, 700)

        // At 1100 ms the win SVGA starts and the avatar animates, and the tip and finish steps are
        // scheduled from here.
        handler.postDelayed(object :Runnable{
            override fun run() {
                view_win_svga?.visibility=View.VISIBLE
                GlideUtils.loadSvgaWithOptions(context,view_win_svga,"bigwinner/final_win.svga",1,true,object :
                    RequestListener<GlideSvgaDrawable>{
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GlideSvgaDrawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: GlideSvgaDrawable?,
                        model: Any?,
                        target: Target<GlideSvgaDrawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // As with the crown, only this callback stays registered, and it hides the
                        // win view when playback ends.
                        resource?.clearAnimationCallbacks()
                        resource?.registerAnimationCallback(object :Animatable2Compat.AnimationCallback(){
                            override fun onAnimationEnd(drawable: Drawable) {
                                super.onAnimationEnd(drawable)
                                view_win_svga?.visibility=View.GONE
                            }
                        })
                        return false
                    }

                })
                // Move the avatar from its top margin down and enlarge it
                var startY: Int = (layout_avatar?.layoutParams as FrameLayout.LayoutParams?)?.topMargin ?: 0
                val animatorSet = AnimatorSet()
                // translationY is an offset from the laid-out position, so the avatar starts
                // shifted by its top margin. For example, a 100 px margin on a 3x screen moves the
                // avatar from 100 px down to 75 px down, while it grows by 30%.
                val endY = ResourceUtils.dpToPx(25f).toFloat()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(layout_avatar, "translationY", startY.toFloat(), endY),
                    ObjectAnimator.ofFloat(layout_avatar, "scaleX", 1.0f,1.3f),
                    ObjectAnimator.ofFloat(layout_avatar, "scaleY", 1.0f,1.3f)
                )
                animatorSet.interpolator = DecelerateInterpolator()
                animatorSet.duration = 300
                animatorSet.start()
                // The tip fades in at 2600 ms from the start and ends at 3100 ms. finishListener
                // then fires 3000 ms later, about 6100 ms after startFinalAnim.
                handler.postDelayed({
                    val anim = ObjectAnimator.ofFloat(view_bottom_tip, "alpha", 0.0f, 1.0f)
                    anim?.duration = 500
                    anim?.addListener(object : SimpleAnimatorListener(){
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            handler.postDelayed({
                                // A null animator is passed, because no single animator represents
                                // the whole sequence.
                                finishListener?.onAnimationEnd(null)
                            },showResultFinalTime)
                        }
                    })
                    anim?.start()
                }, 1500)
            }

        },1100)
    }
    /**
     * Created with the fragment, so it posts to that thread's Looper; every delayed step shares
     * it, which lets onDestroyView cancel all of them at once.
     */
    private val handler= Handler()
    private  val showResultFinalTime=3000L

    /**
     * Delivered on the main thread because it updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddResult(itemResultEvent: GameOutcome) {
        layout_reward?.addResult(itemResultEvent.result,itemResultEvent.won)
        // Keep the result with the highest amount so far for the avatar and nickname
        if (maxResult == null) {
            maxResult = itemResultEvent.result
        } else if (itemResultEvent.result.amount>= maxResult!!.amount) {
            maxResult = itemResultEvent.result
        }
        // The avatar and nickname are refreshed on every event, always from the current maximum
        // and not from the incoming result.
        GlideUtils.loadImage(context, iv_avatar, maxResult?.avatar)
        tv_nickname?.text = maxResult?.nickname.toString()
        iv_headware?.setVisibility(View.VISIBLE)
        // Every outcome is added, won or not: 50, 80 and 80 give 210.
        totalValue += (itemResultEvent.result?.amount ?: 0L)

        itl_total_value?.setText(totalValue.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes all pending delayed steps so none of them touch views after they are gone.
        handler.removeCallbacksAndMessages(null)
        finishListener = null
    }

    companion object {

        private const val KEY_RESULT = "Result"

        /**
         * Builds the arguments that onCreate reads under KEY_RESULT.
         */
        fun getBundle(result: GameResult?): Bundle {
            return Bundle().apply {
                putSerializable(KEY_RESULT, result)
            }
        }
    }
}
