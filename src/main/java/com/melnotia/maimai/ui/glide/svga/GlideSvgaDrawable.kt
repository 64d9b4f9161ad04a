/*
 * Plays an SVGA animation as an Android Drawable: start() builds a ValueAnimator that counts frame
 * indices, each new index is stored in currentFrame, and draw() hands that frame to
 * SVGACanvasDrawer. isStarted records that playback was requested, while isRunning turns true only
 * once the animator actually begins, so draw() paints nothing before that and, when clearAfterStop
 * is set, nothing after stop(). setVisible pauses and resumes playback through stop() and start().
 * Registered Animatable2Compat callbacks hear about each start and each stop.
 */
package com.melnotia.maimai.ui.glide.svga

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.drawer.SVGACanvasDrawer
import com.melnotia.log.Logger

class GlideSvgaDrawable(
    val videoItem: SVGAVideoEntity,
    val dynamicItem: SVGADynamicEntity
) : Drawable(), Animatable2Compat {

    /**
     * Uses a new, empty SVGADynamicEntity.
     */
    constructor(videoItem: SVGAVideoEntity) : this(videoItem, SVGADynamicEntity())

    private val svgaConstantState: SvgaConstantState = SvgaConstantState()
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER;
    private val drawer: SVGACanvasDrawer = SVGACanvasDrawer(videoItem, dynamicItem)
    // 是否停止后清空画布
    var clearAfterStop = true
    /**
     * Invalidates only when the frame index actually changes, so repeated animator updates with
     * the same value cause no redraw.
     */
    var currentFrame: Int = 0
        internal set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidateSelf()
        }

    /**
     * Zero or negative means loop forever; n > 0 plays the sequence n times.
     */
    var loops: Int = 0
    /**
     * Stays true while the drawable is hidden, so that becoming visible again restarts playback.
     */
    private var isStarted = false
    private var isRunning = false
    private var animator: ValueAnimator? = null
    private var animationCallbacks: MutableList<Animatable2Compat.AnimationCallback>? = null

    /**
     * Null until start() has created an animator.
     */
    val duration: Long?
        get() {
            return animator?.duration
        }

    override fun getConstantState(): ConstantState {
        return svgaConstantState
    }

    override fun draw(canvas: Canvas) {
        // isRunning is false from construction until the animator's start callback fires, so with
        // clearAfterStop nothing is drawn before then either.
        if (!isRunning && clearAfterStop) {
            Logger.tag(TAG).info("draw, isNotRunning");
            return
        }
        drawer.drawFrame(canvas, currentFrame, scaleType)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        Logger.tag(TAG).info("visible：$visible, restart: $restart");
        if (!visible) {
            // stop() clears isStarted; restoring it lets the visible branch call start() later.
            val wasStarted = isStarted
            stop()
            isStarted = wasStarted
        } else if (isStarted) {
            start()
        }
        return super.setVisible(visible, restart)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun isRunning(): Boolean {
        return isRunning
    }

    override fun start() {
        Logger.tag(TAG).info("start");
        if (isRunning) {
            Logger.tag(TAG).info("isRunning");
            return
        }

        isStarted = true

        val startFrame = 0
        val endFrame = videoItem.frames - 1
        val start = startFrame
        val end = endFrame
        val valueAnimator = ValueAnimator.ofInt(start, end)
        // Integer division, e.g. 60 frames at 30 FPS gives 1000/30 = 33, so 60 * 33 = 1980 ms.
        val totalDuration = ((end - start + 1) * (1000 / videoItem.FPS)).toDouble()

        // 默认为 1.0
        var durationScale = 1.0
        // Reads the process-wide animator duration scale by reflection; a scale of 0 is rewritten
        // to 1 so the animation still plays. Any reflection failure keeps the 1.0 default.
        try {
            val animatorClass = Class.forName("android.animation.ValueAnimator")
            if (animatorClass != null) {
                val sDurationScaleField = animatorClass.getDeclaredField("sDurationScale")
                if (sDurationScaleField != null) {
                    sDurationScaleField.isAccessible = true
                    durationScale = sDurationScaleField.getFloat(animatorClass).toDouble()
                    if (durationScale == 0.0) {
                        sDurationScaleField.setFloat(animatorClass, 1f)
                        durationScale = 1.0
                        Log.e(
                            "SVGAPlayer",
                            "The animation duration scale has been reset to 1.0x, because you closed it on developer options."
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        valueAnimator.setInterpolator(LinearInterpolator())
        // Divides rather than multiplies, so with a scale of 0.5 the 1980 ms example becomes 3960
        // ms, which the animator then scales back to about 1980 ms.
        valueAnimator.duration = (totalDuration / durationScale).toLong()
        if (loops <= 0) {
            valueAnimator.repeatCount = ValueAnimator.INFINITE
        } else {
            // repeatCount counts extra plays, e.g. loops = 3 gives 2.
            valueAnimator.repeatCount = loops - 1
        }
        valueAnimator.addUpdateListener {
            currentFrame = valueAnimator.animatedValue as Int
        }
        Logger.tag(TAG)
            .info("startFrame:$startFrame, endFrame:$endFrame, duration:${valueAnimator.duration}, repeatCount:${valueAnimator.repeatCount}");
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Reached only after all loops of a finite animation have played.
                stop()
            }

            override fun onAnimationCancel(animation: Animator) {
                isRunning = false
            }

            override fun onAnimationStart(animation: Animator) {
                // The only place isRunning becomes true, so isRunning() reports false until the
                // animator has really begun.
                isRunning = true
                notifyAnimationStartToListeners()
            }
        })
        this.animator = valueAnimator
        valueAnimator.start()
    }

    override fun stop() {
        Logger.tag(TAG).info("stop");
        // Does nothing on repeated calls, so end callbacks fire once per playback.
        if (!isStarted && !isRunning) {
            return
        }
        isStarted = false
        isRunning = false
        // Removing the listeners before cancel() keeps the cancel and end callbacks from firing
        // and calling stop() again.
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        // With isRunning now false, the invalidation makes draw() paint nothing, which clears the
        // last frame.
        if (clearAfterStop) {
            // 只能是invalidateSelf，不能invalidate();
            invalidateSelf()
        }
        notifyAnimationEndToListeners()
    }

    override fun registerAnimationCallback(callback: Animatable2Compat.AnimationCallback) {
        if (animationCallbacks == null) {
            animationCallbacks = ArrayList()
        }
        // The list is created lazily, and a callback that is already registered is not added
        // twice.
        if (animationCallbacks != null && !animationCallbacks!!.contains(callback)) {
            animationCallbacks?.add(callback)
        }
    }

    override fun unregisterAnimationCallback(callback: Animatable2Compat.AnimationCallback): Boolean {
        return animationCallbacks?.remove(callback) ?: false
    }

    override fun clearAnimationCallbacks() {
        animationCallbacks?.clear()
    }

    private fun notifyAnimationStartToListeners() {
        animationCallbacks?.forEach {
            it.onAnimationStart(this)
        }
    }

    private fun notifyAnimationEndToListeners() {
        // A copy: a listener may clear the callbacks as it ends (BaseSvgaAnim.stop does).
        animationCallbacks?.toList()?.forEach {
            it.onAnimationEnd(this)
        }
    }

    private inner class SvgaConstantState : Drawable.ConstantState() {
        override fun newDrawable(): Drawable {
            return copyDrawable()
        }

        override fun getChangingConfigurations(): Int {
            return 0
        }

        /**
         * The copy shares videoItem but gets a new dynamic entity. It takes over only loops and
         * clearAfterStop, so scaleType and the playback state start at their defaults.
         */
        fun copyDrawable(): GlideSvgaDrawable {
            val drawable = GlideSvgaDrawable(videoItem)
            drawable.loops = this@GlideSvgaDrawable.loops
            drawable.clearAfterStop = this@GlideSvgaDrawable.clearAfterStop
            return drawable
        }
    }

    companion object {
        private const val TAG = "GlideSvgaDrawable"
    }
}
