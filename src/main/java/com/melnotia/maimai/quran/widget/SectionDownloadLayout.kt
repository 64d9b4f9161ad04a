/*
 * Renders a download-or-play control for one Section: before download it shows a download icon
 * with a progress bar, and once downloaded it shows a play/pause button. Callers must call init
 * after construction to find the child views, store the section and draw the first state.
 * updateBtn reads DownloadManager and QuranManager to pick what is visible. While the view is
 * attached, it listens on the event bus and redraws when a SectionDownloadEvent names its section.
 */
package com.melnotia.maimai.quran.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.NetworkUtils
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.download.DownloadManager
import com.melnotia.maimai.quran.event.SectionDownloadEvent
import com.melnotia.maimai.utils.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SectionDownloadLayout : FrameLayout {
    /**
     * These stay null until init looks them up, and updateBtn uses safe calls on them, so redraws
     * before init change nothing on screen.
     */
    private var progressView: RectProgressView? = null
    private var downloadIv: View? = null
    private var playBtn: ImageView? = null

    private var section: Section? = null

    /**
     * Each constructor inflates the same layout into this view, but the child fields are only
     * filled in by init.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.quran_layout_down_section, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.quran_layout_down_section, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.quran_layout_down_section, this)
    }

    /**
     * A null section is accepted, but onDownloadUpdate then never redraws, because it checks for a
     * non-null section.
     */
    fun init(section: Section?) {
        progressView = findViewById(R.id.progress_download)
        downloadIv = findViewById(R.id.iv_download)
        playBtn = findViewById(R.id.btn_play)
        this.section = section
        updateBtn()
        // Clicks only start a download while the section is not downloaded yet
        setOnClickListener {
            // A gone play button is the signal, set by updateBtn, that the section is not
            // downloaded; if init never found the button, clicks do nothing.
            if (playBtn != null && playBtn!!.visibility == View.GONE) {
                // Clicking while a download is running only repeats the toast, so no second
                // download is started.
                if (!DownloadManager.getInstance().isDownloading(section)) {
                    if (NetworkUtils.isWifiConnected()) {
                        DownloadManager.getInstance().download(section)
                        ToastUtils.showToast(R.string.downloading)
                    } else {
                        // Off Wi-Fi, the download waits for the user to confirm in a dialog built
                        // on the activity behind this view's context.
                        PTPowerDialog.builder(AppContext.getActivity(context) as FragmentActivity)
                                .content(R.string.song_will_download_if_confirm)
                                .cancel(R.string.cancel)
                                .sure(R.string.ok) {
                                    DownloadManager.getInstance().download(section)
                                    ToastUtils.showToast(R.string.downloading)
                                }
                                .show()
                    }
                } else {
                    ToastUtils.showToast(R.string.downloading)
                }
            }
        }
    }

    // Shows the play button once downloaded, otherwise the download icon and progress
    private fun updateBtn() {
        if (DownloadManager.getInstance().isDownloaded(section)) {
            playBtn?.visibility = View.VISIBLE
            downloadIv?.visibility = View.GONE
            progressView?.visibility = View.GONE
            // The icon matches the playing state only at the moment updateBtn runs.
            if (QuranManager.instance.isPlaying(section)) {
                playBtn?.setImageResource(R.mipmap.quran_ic_pause_black)
            } else {
                playBtn?.setImageResource(R.mipmap.quran_ic_play_black)
            }
        } else {
            playBtn?.visibility = View.GONE
            downloadIv?.visibility = View.VISIBLE
            progressView?.visibility = View.VISIBLE
            // The bar colour is fixed, and the value is this section's current progress from
            // DownloadManager.
            progressView?.setProgress(Color.parseColor("#44D7A3"), DownloadManager.getInstance().getProgress(section)
            )
        }
    }

    /**
     * MAIN thread mode runs the view updates on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadUpdate(downloadEvent: SectionDownloadEvent) {
        // Events for other sections are ignored, matched with equals.
        if (section != null && section!!.equals(downloadEvent.quranSection)) {
            updateBtn()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration follows attach and detach, so a detached view gets no events.
        EventBusHelper.registerMessageReceiver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusHelper.unregisterMessageReceiver(this)
    }
}
