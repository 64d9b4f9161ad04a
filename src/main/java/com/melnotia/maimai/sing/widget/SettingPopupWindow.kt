/*
 * A panel view for the singer, inflated and hidden when created, filled with current values by
 * show() and closed by hide(). Slider and checkbox changes go straight to the player and the call
 * engine. Pause, resume and next song are server requests whose answer, through SingNetListener,
 * becomes the room's queue.
 */
package com.melnotia.maimai.sing.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.SeekBar
import com.melnotia.maimai.AppState
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.SingPlayer
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.api.SingNetListener
import io.agora.openacall.KitoAudioEngine
import io.agora.openacall.OpenCallManager

/**
 * The singer's panel over the stage: accompaniment and original volume, in-ear monitor, pause or
 * resume the song, and go on to the next one. Hidden until show(); closing it tells the listener.
 */
class SettingPopupWindow : FrameLayout {

    interface OnCloseListener {
        fun onClose()
    }

    private var onCloseListener: OnCloseListener? = null
    private var pauseBtn: Button? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.sing_layout_setting, this)
        // Starts hidden; show() is the only place here that makes it visible.
        visibility = View.GONE
        pauseBtn = findViewById(R.id.btn_sing_pause)
        findViewById<SeekBar>(R.id.seek_sing_mix_volume).setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The fromUser test ignores the progress that show() sets in code, so opening the
                // panel does not push stored volumes back to the player.
                if (fromUser) SingPlayer.instance.setMixVolume(progress)
            }
        })
        findViewById<SeekBar>(R.id.seek_sing_origin_volume).setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    OpenCallManager.getInstance().setOriginVoice(progress)
                    SingPlayer.instance.setOriginVolume(progress)
                }
            }
        })
        findViewById<CheckBox>(R.id.cb_sing_in_ear).setOnCheckedChangeListener { _, isChecked ->
            OpenCallManager.getInstance().enableInEar(isChecked)
        }
        pauseBtn?.setOnClickListener {
            // With no track on stage the tap does nothing, and the panel stays open.
            val track = SingManager.instance.getJukeBox()?.singerTrack ?: return@setOnClickListener
            // singer state: 2 = singing, 3 = paused
            val request = if (track.state == 2) SingNetAgent.suspendSong(track.trackId) else SingNetAgent.playSong(track.trackId)
            request.subscribe(SingNetListener())
            // Closes at once, before the server answers; the button label is refreshed on the next
            // show().
            hide()
        }
        findViewById<View>(R.id.btn_sing_cut).setOnClickListener {
            val track = SingManager.instance.getJukeBox()?.singerTrack ?: return@setOnClickListener
            // The queue that follows the cut arrives through SingNetListener.
            SingNetAgent.cutSong(track.trackId).subscribe(SingNetListener())
            hide()
        }
        findViewById<View>(R.id.btn_sing_setting_close).setOnClickListener { hide() }
    }

    fun setOnCloseListener(listener: OnCloseListener?) {
        onCloseListener = listener
    }

    fun show() {
        // Sliders are refilled from stored values on each show.
        findViewById<SeekBar>(R.id.seek_sing_mix_volume).progress = AppState.mixVoice.get()
        // Only the YY engine plays the original track beside the accompaniment.
        val originVisible = if (KitoAudioEngine.getInstance().isYYEngine) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_sing_origin_volume).visibility = originVisible
        findViewById<SeekBar>(R.id.seek_sing_origin_volume).visibility = originVisible
        findViewById<SeekBar>(R.id.seek_sing_origin_volume).progress = OpenCallManager.getInstance().getOriginVoice()
        // When the value differs, this fires the checked listener above, which passes the same
        // state back to the engine; unlike the sliders, there is no fromUser test.
        findViewById<CheckBox>(R.id.cb_sing_in_ear).isChecked = OpenCallManager.getInstance().isInEar()
        // A missing jukebox or track compares as not paused, so the button reads pause.
        val paused = SingManager.instance.getJukeBox()?.singerTrack?.state == 3
        pauseBtn?.setText(if (paused) R.string.sing_setting_resume else R.string.sing_setting_pause)
        visibility = View.VISIBLE
    }

    fun hide() {
        // The close button, pause and cut all call hide; this guard makes the listener hear one
        // close per visible-to-hidden change.
        if (visibility != View.GONE) {
            visibility = View.GONE
            onCloseListener?.onClose()
        }
    }

    /**
     * Empty base so each slider overrides only onProgressChanged.
     */
    private open class SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }
}
