/*
 * Listens to QuranManager from onViewCreated until onDestroyView. onUpdate hides the whole bar
 * when no section is playing; otherwise it shows the article name and section number, with the
 * pause icon for playStatus 1 and the play icon for any other status. The button acts on the
 * manager's current info at click time, not on the last update it drew.
 */
package com.melnotia.maimai.quran.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.bean.Section

/**
 * The bar above the article and section lists: the section the room recites and a button that
 * pauses or resumes it.
 */
class QuranPlayingFragment : Fragment(), QuranManager.SingListener {

    private var sectionTv: TextView? = null
    private var playBtn: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.quran_fragment_playing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sectionTv = view.findViewById(R.id.tv_playing_section)
        playBtn = view.findViewById(R.id.btn_playing_play)
        playBtn?.setOnClickListener {
            // Does nothing when the manager has no section playing.
            val playing = QuranManager.instance.getQuranInfo()?.playingSection ?: return@setOnClickListener
            // The pause, play and resume calls take a Section.
            val section = playing as Section
            // play status 1 = playing, 2 = paused
            when {
                playing.playStatus == 1 -> QuranManager.instance.pause(section)
                // When the manager has no playerSection, the section is started through play
                // instead of being resumed.
                QuranManager.instance.playerSection == null -> QuranManager.instance.play(section, true)
                else -> QuranManager.instance.resume(section)
            }
        }
        QuranManager.instance.addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops updates from reaching this fragment after its view is gone.
        QuranManager.instance.removeListener(this)
    }

    override fun onUpdate(quranInfo: QuranInfo?) {
        val playing = quranInfo?.playingSection
        if (playing == null) {
            // Hides the fragment's root view, so the bar takes no space.
            view?.visibility = View.GONE
            return
        }
        view?.visibility = View.VISIBLE
        // A null article name still leaves the leading space, for example " 3".
        sectionTv?.text = "${playing.articleName ?: ""} ${playing.sectionNum}"
        playBtn?.setImageResource(if (playing.playStatus == 1) R.mipmap.quran_ic_pause_black else R.mipmap.quran_ic_play_black)
    }

    /**
     * Timeouts change nothing in this bar.
     */
    override fun onTimeout() {
    }
}
