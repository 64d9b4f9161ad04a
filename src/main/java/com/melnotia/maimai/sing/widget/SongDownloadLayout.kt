/*
 * Shows one song's state in a song list. It shows a download progress bar until the song is
 * downloaded, then a sing button tinted by whether the user already has the song queued.
 * Constructors only inflate the layout, and init must then bind the child views and song, draw the
 * first state and install the click handler. While attached to a window, the view listens on the
 * event bus for SongDownloadEvent and redraws when the event is for its own song. A tap either
 * starts a download, asking first when not on Wi-Fi, or queues the song, first taking a free seat
 * when the room is not in jukebox mode.
 */
package com.melnotia.maimai.sing.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.NetworkUtils
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.MySeatChangedEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp
import com.melnotia.maimai.quran.widget.RectProgressView
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingChecker
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.bean.SingSong
import com.melnotia.maimai.sing.event.SongDownloadEvent
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SongDownloadLayout : FrameLayout {
    /**
     * Looked up in init, so null until then. updateBtn null-checks every use.
     */
    private var progressView: RectProgressView? = null
    private var singBtn: PowerTextView? = null
    /**
     * The song this row shows. Download events are compared against it to skip updates meant for
     * other rows.
     */
    private var singSong: SingSong? = null

    /**
     * Each constructor inflates the same layout into this view. Looking up the child views waits
     * until init.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.sing_layout_down_song, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.sing_layout_down_song, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.sing_layout_down_song, this)
    }

    /**
     * The click listener captures the song argument, while updateBtn reads the singSong field set
     * from it.
     */
    fun init(song: SingSong?) {
        progressView = findViewById(R.id.progress_item_download)
        singBtn = findViewById(R.id.btn_layout_sing)
        singSong = song
        updateBtn()
        setOnClickListener {
            // Button visibility doubles as the downloaded flag, because updateBtn makes the button
            // visible only for a downloaded song.
            if (singBtn?.visibility == View.VISIBLE) {
                // Does nothing when there is no song or the user already has it in the list, which
                // is the case the button shows greyed.
                if (song != null && !SingManager.instance.meHaveSingInList(song)) {
                    // In jukebox mode the song is requested directly. Otherwise the user must
                    // first confirm taking a seat in the dialog.
                    if (SingManager.inJukebox()) {
                        SingNetAgent.addSong(song.songId)
                                .subscribe(SingNetListener())
                    } else {
                        PTPowerDialog.builder(AppContext.getActivity(context) as FragmentActivity?)
                                .title(R.string.take_mic_first)
                                .sure(R.string.ok)
                                {
                                    // A result of -1 or below means there is no free seat, so the
                                    // action ends after a toast.
                                    val position = RoomManagerUtils.getFirstEmptySeat()
                                    if (position <= -1) {
                                        ToastUtils.showToast(R.string.no_empty_seats)
                                        return@sure
                                    }
                                    // Puts the current user in the found seat. The song is queued
                                    // only after this request succeeds.
                                    MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), position.toLong(), 1)
                                            .subscribe(object : HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                                                override fun onSuccess(response: HttpResponse<OnRoomSeatRsp>) {
                                                    // The app is told the user's seat changed, and then
                                                    // the song is queued.
                                                    MySeatChangedEvent.dispatch(true)
                                                    SingNetAgent.addSong(song.songId)
                                                            .subscribe(SingNetListener())
                                                }

                                                override fun onFailure(e: BaseException) {
                                                    // The exception message is toasted only when
                                                    // showServerMsg returns false.
                                                    if (!e.showServerMsg()) {
                                                        ToastUtils.showToast(e.message)
                                                    }
                                                }
                                            })
                                }
                                .cancel(R.string.cancel)
                                .show()
                    }
                }
            } else {
                // Taps while this song is already downloading do nothing.
                if (!SingChecker.instance.isDownloading(song)) {
                    // On Wi-Fi the download starts at once. On any other network it waits for the
                    // user to confirm in a dialog.
                    if (NetworkUtils.isWifiConnected()) {
                        SingChecker.instance.download(song)
                        ToastUtils.showToast(R.string.song_loading)
                    } else {
                        PTPowerDialog.builder(AppContext.getActivity(context) as FragmentActivity?)
                                .content(R.string.song_will_download_if_confirm)
                                .cancel(R.string.cancel)
                                .sure(R.string.ok)
                                {
                                    SingChecker.instance.download(song)
                                    ToastUtils.showToast(R.string.song_loading)
                                }
                                .show()
                    }
                }
            }
        }
    }

    /**
     * Redraws from the current SingChecker and SingManager state, so it can run again on every
     * matching event. The progress bar changes only while the song is not downloaded and keeps its
     * last value afterwards.
     */
    private fun updateBtn() {
        if (SingChecker.instance.isDownloaded(singSong)) {
            if (singBtn != null) singBtn!!.visibility = View.VISIBLE
            // White with grey text marks a song already in the user's list. Pink with white text
            // marks one the user can still add.
            if (SingManager.instance.meHaveSingInList(singSong)) {
                if (singBtn != null) singBtn!!.setBgColor(ResourceUtils.getColor(R.color.white))
                if (singBtn != null) singBtn!!.setTextColor(Color.parseColor("#B2B2B2"))
            } else {
                if (singBtn != null) singBtn!!.setBgColor(Color.parseColor("#FF5977"))
                if (singBtn != null) singBtn!!.setTextColor(ResourceUtils.getColor(R.color.white))
            }
        } else {
            if (singBtn != null) singBtn!!.visibility = View.GONE
            if (progressView != null)
                progressView!!.setProgress(Color.parseColor("#44D7A3"), SingChecker.instance.getProgress(singSong))
        }
    }


    /**
     * The event is delivered on the main thread, so the view changes in updateBtn run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadUpdate(downloadEvent: SongDownloadEvent) {
        // Ignores events for other songs, and any event that arrives before init has set a song.
        if (singSong != null && singSong == downloadEvent.singSong) {
            updateBtn()
        }
    }

    /**
     * Registering only while attached limits updates to rows on screen and lets the bus drop a
     * detached view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBusHelper.registerMessageReceiver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusHelper.unregisterMessageReceiver(this)
    }
}
