/*
 * Plays a mount entry effect on top of the base SVGA animation view, with an optional entry sound
 * and, for high-level users, a sliding name banner. startAnim stores the container, and
 * getEffectUrl supplies the effect to load. onResourceReady decides whether to set up audio, and
 * onAnimationStart adds the banner and schedules its exit. stopAnim cancels the pending exit and
 * removes the banner before the base teardown and the audio call.
 */
package com.melnotia.maimai.module.gifs.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.dallevex.keke.R
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.browser.QuranComponentUtils
import com.melnotia.maimai.browser.SingComponentUtils
import com.melnotia.maimai.module.mix.MixPlayer
import com.melnotia.maimai.net.model.HorseInfo
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.shuyu.waveview.AudioPlayer

class HorseGiftView(private val context: Context?,
                    private val horseUser: RoomUserInfo?,
                    private val horseInfo: HorseInfo?): SvgaAnimView() {
    /**
     * Container given to startAnim; the banner is added to it and removed from it here.
     */
    private var baseLayout: ViewGroup? = null
    private var audioPlayer: AudioPlayer? = null
    private var levelLayout: View? = null
    /**
     * Held as a field so stopAnim can cancel the same instance that onAnimationStart posted.
     */
    private val delayExitRunnable: Runnable = Runnable { exitUser() }

    override fun startAnim(container: ViewGroup?) {
        super.startAnim(container)
        baseLayout = container
    }

    override fun getEffectUrl(): String? {
        // A missing horseInfo or effect URL gives an empty string rather than null.
        return horseInfo?.effectUrl ?: ""
    }

    override fun onResourceReady(resource: GlideSvgaDrawable?, model: Any?, target: Target<GlideSvgaDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        val audioUrl = horseInfo?.audioUrl
        // The audio player is created only when there is an audio URL and no sing room, Quran room
        // or mix player playback is active.
        if (!TextUtils.isEmpty(audioUrl) && !SingComponentUtils.singRoomIsPlaying() && !QuranComponentUtils.quranRoomIsPlaying() && !MixPlayer.getInstance().isPlaying()) {
            audioPlayer = AudioPlayer(context).apply {
                ʻ(horseInfo?.audioUrl)
            }
        }
        return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
    }

    override fun onAnimationStart(drawable: Drawable?) {
        super.onAnimationStart(drawable)
        // A null drawable gives a duration of 0, which skips the banner.
        val animationDuration = (drawable as GlideSvgaDrawable?)?.duration ?: 0L
        if (animationDuration > 0) {
            // Users of rich level 15 and above get a name banner that slides out shortly before the effect ends
            if ((horseUser?.iRichLevel ?: 0) >= 15) {
                // For a 3000 ms effect the exit is posted at 2700 ms, and its 200 ms animation
                // removes the banner by 2900 ms.
                baseView?.postDelayed(delayExitRunnable, animationDuration - 300)
                enterUser()
            }
        }
    }

    private fun enterUser() {
        val inflater = LayoutInflater.from(context)
        levelLayout = inflater.inflate(R.layout.layout_horse_leve_up15, null)
        val layoutParams = FrameLayout.LayoutParams(ResourceUtils.dp2px(331f), ResourceUtils.dp2px(120f))
        layoutParams.topMargin = ResourceUtils.dp2px(142.5f)
        baseLayout?.addView(levelLayout, layoutParams)
        val ivAvatar = (levelLayout?.findViewById<ImageView>(R.id.iv_avatar))
        val tvNickName = levelLayout?.findViewById<TextView>(R.id.tv_nickname)
        GlideUtils.loadImage(context,ivAvatar,horseUser?.sAvatar)
        tvNickName?.text = "${horseUser?.sNickName}"
        // Starts a full banner width off the left edge and slides in over 500 ms to rest 22 dp
        // from the left.
        val enterAnimator = ObjectAnimator.ofFloat(levelLayout, "translationX", -ResourceUtils.dp2px(331f).toFloat(), ResourceUtils.dp2px(22f).toFloat()).setDuration(500)
        enterAnimator.start()
    }

    private fun exitUser() {
        levelLayout?.let {
            // Slides from the resting position to the screen width, past the right edge, and
            // removes the view only after that animation ends.
            val exitAnimator = ObjectAnimator.ofFloat(it, "translationX", ResourceUtils.dp2px(22f).toFloat(), ScreenUtils.getScreenWidth(context).toFloat()).setDuration(200)
            exitAnimator.addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    baseLayout?.removeView(levelLayout)
                }
            })
            exitAnimator.start()
        }
    }

    override fun stopAnim() {
        // Cancels a still-pending exit so it cannot run after teardown.
        baseView?.removeCallbacks(delayExitRunnable)
        baseLayout?.removeView(levelLayout)
        super.stopAnim()
        audioPlayer?.ʼ()
    }

}
