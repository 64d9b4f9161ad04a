/*
 * Binds a recitation bar to the shared QuranManager. On attach it registers as a listener, and
 * each onUpdate redraws the section label and the play/pause icon from the current QuranInfo. The
 * click handlers read the same QuranManager state at tap time to choose a dialog or a playback
 * call. Because registration follows the window lifecycle, a detached bar stops receiving updates.
 * Dialogs go to the hosting activity's fragment manager, or to the one QuranManager holds.
 */
package com.melnotia.maimai.quran.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.compass.CompassDialog
import com.melnotia.maimai.quran.dialog.QuranArticleDialog
import com.melnotia.maimai.quran.dialog.QuranSectionDialog

/**
 * The recitation bar of a Quran room: the section being recited (tap for its article's sections),
 * pause / resume, the list of articles and the Qibla compass.
 */
class QuranRoomView : FrameLayout, QuranManager.SingListener {

    /**
     * Set only by init() from the inflated layout and null-checked at every use.
     */
    private var sectionTv: TextView? = null
    private var playBtn: ImageView? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.quran_room, this)
        sectionTv = findViewById(R.id.tv_quran_room_section)
        playBtn = findViewById(R.id.btn_quran_room_play)
        sectionTv?.setOnClickListener {
            // With nothing playing, a tap on the label does nothing.
            val playing = QuranManager.instance.getQuranInfo()?.playingSection ?: return@setOnClickListener
            QuranSectionDialog.show(fragmentManager(), QuranManager.instance.findArticleBySection(playing), playing)
        }
        playBtn?.setOnClickListener {
            val playing = QuranManager.instance.getQuranInfo()?.playingSection
            // With nothing playing yet, the button offers the article list instead of a playback
            // action.
            if (playing == null) {
                QuranArticleDialog.show(fragmentManager())
                return@setOnClickListener
            }
            val section = playing as Section
            // play status 1 = playing, 2 = paused
            when {
                playing.playStatus == 1 -> QuranManager.instance.pause(section)
                // If the section is not playing and QuranManager's player holds no section,
                // playback starts anew rather than resuming.
                QuranManager.instance.playerSection == null -> QuranManager.instance.play(section, true)
                else -> QuranManager.instance.resume(section)
            }
        }
        findViewById<View>(R.id.btn_quran_room_list).setOnClickListener {
            QuranArticleDialog.show(fragmentManager())
        }
        findViewById<View>(R.id.btn_quran_room_compass).setOnClickListener {
            CompassDialog().showAllowingStateLoss(fragmentManager(), "CompassDialog")
        }
    }

    /**
     * Null when the view's context is not a FragmentActivity and QuranManager holds none either;
     * the dialogs are then given that null as it is.
     */
    private fun fragmentManager() = (context as? FragmentActivity)?.supportFragmentManager
        ?: QuranManager.instance.fragmentActivity?.supportFragmentManager

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        QuranManager.instance.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        QuranManager.instance.removeListener(this)
    }

    override fun onUpdate(quranInfo: QuranInfo?) {
        val playing = quranInfo?.playingSection
        // For example, articleName "A" and sectionNum 3 show "A 3"; a null articleName leaves only
        // a leading space before the number.
        sectionTv?.text = if (playing == null) "" else "${playing.articleName ?: ""} ${playing.sectionNum}"
        // The pause icon shows only while status is 1; paused, any other status or nothing playing
        // shows the play icon, matching the tap logic above.
        playBtn?.setImageResource(if (playing?.playStatus == 1) R.mipmap.quran_ic_pause_black else R.mipmap.quran_ic_play_black)
    }

    override fun onTimeout() {
    }
}
