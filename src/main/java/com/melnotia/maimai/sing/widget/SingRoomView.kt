/*
 * Shows a sing room's current singer, song queue size and playback progress, and opens song,
 * queue, settings and lyrics panels. On attach it looks up its child views, registers with
 * SingManager and wires its click handlers; SingManager then pushes updates to onUpdate. onUpdate
 * picks the outer state, and updateContentView re-reads the jukebox from SingManager to choose the
 * inner state from the singer track's state code. While a track plays, a self-reposting runnable
 * advances the progress bar and asks SingManager to refetch when time runs out. Detaching cancels
 * that runnable, unregisters the listener and disposes pending network calls.
 */
package com.melnotia.maimai.sing.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingerTrack
import com.melnotia.maimai.sing.bean.SongLyrics
import com.melnotia.maimai.sing.dialog.SongCountryDialog
import com.melnotia.maimai.sing.dialog.SongListDialog
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.BGAProgressBar
import com.melnotia.maimai.ui.widget.MultiStateView
import com.melnotia.maimai.ui.widget.SingMusicView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SingRoomView : FrameLayout, SingManager.SingListener {
    private var settingView: SettingPopupWindow? = null
    private var mainStateView: MultiStateView? = null
    private var settingBtn: View? = null
    private var songNumTv: TextView? = null
    private var contentStateView: MultiStateView? = null
    private var emptyAvatarIv: ImageView? = null
    private var emptySongNameTv: TextView? = null
    private var emptyAuthorTv: TextView? = null
    private var contentBgaBar: BGAProgressBar? = null
    private var contentSongNameTv: TextView? = null
    private var contentAvatarIv: ImageView? = null
    private var contentAvatarLayout: View? = null
    private var musicView1: SingMusicView? = null
    private var musicView2: SingMusicView? = null
    // error: name, 暂停, user avatar
    private var errorBgaBar: BGAProgressBar? = null
    private var errorSongNameTv: TextView? = null
    private var errorAuthorTv: TextView? = null
    private var errorAvatarIv: ImageView? = null
    private var playProgressRunnable: PlayProgressRunnable? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Caches lyrics by song id so reopening the lyrics panel for the same song skips the request;
     * entries are only added, never removed, for the life of this view.
     */
    private val lyricsMap: MutableMap<Long, SongLyrics> = LinkedHashMap()

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.sing_room, this)
    }

    /**
     * Views are looked up and listeners registered on every attach, matching the listener removal
     * and disposal done in onDetachedFromWindow.
     */
    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initView()
        initListener()
    }

    private fun initView() {
        settingView = findViewById<SettingPopupWindow>(R.id.layout_sing_setting)
        mainStateView = findViewById<MultiStateView>(R.id.msv_room_sing)
        settingBtn = findViewById<View>(R.id.btn_sing_setting)
        songNumTv = findViewById<TextView>(R.id.tv_sing_content_num)
        contentStateView = findViewById<MultiStateView>(R.id.msv_room_sing_content)
        emptyAvatarIv = findViewById<ImageView>(R.id.iv_sing_empty_avatar)
        emptySongNameTv = findViewById<TextView>(R.id.tv_sing_empty_songname)
        emptyAuthorTv = findViewById<TextView>(R.id.tv_sing_empty_author)
        contentBgaBar = findViewById<BGAProgressBar>(R.id.bga_sing_content_content)
        contentSongNameTv = findViewById<TextView>(R.id.tv_sing_content_songname)
        contentAvatarIv = findViewById<ImageView>(R.id.iv_sing_content_avatar)
        contentAvatarLayout = findViewById<View>(R.id.layout_sing_content_avatar)
        musicView1 = findViewById<SingMusicView>(R.id.view_sing_music1)
        musicView2 = findViewById<SingMusicView>(R.id.view_sing_music2)
        errorBgaBar = findViewById<BGAProgressBar>(R.id.bga_sing_error)
        errorSongNameTv = findViewById<TextView>(R.id.tv_sing_error_songname)
        errorAuthorTv = findViewById<TextView>(R.id.tv_sing_error_author)
        errorAvatarIv = findViewById<ImageView>(R.id.iv_sing_error_avatar)
    }

    /**
     * Reads the jukebox from SingManager rather than taking it as a parameter, so it always
     * reflects the manager's latest snapshot.
     */
    private fun updateContentView() {
        val jukebox: Jukebox? = SingManager.instance.getJukeBox()
        val singerTrack: SingerTrack? = jukebox?.singerTrack
        val songListEmpty: Boolean = ListUtils.isEmpty(jukebox?.tracks)
        if (!songListEmpty) {
            songNumTv?.visibility = VISIBLE
            songNumTv?.text = jukebox?.tracks?.size.toString()
        } else {
            songNumTv?.visibility = GONE
        }
        // The settings button shows for anyone singing, or for a manager while the room is in
        // jukebox mode; everyone else loses it.
        if (SingManager.isSinging()) {
            settingBtn?.visibility = VISIBLE
        } else if (SingManager.inJukebox() && SingManager.isManager()) {
            settingBtn?.visibility = VISIBLE
        } else {
            settingBtn?.visibility = GONE
        }
        // If the current song has no lyrics, an open lyrics panel is closed by clicking it, which
        // runs the same close path as a user tap and restores the main view.
        val lyricsBtn: PowerImageView? = findViewById<PowerImageView?>(R.id.btn_sing_lyrics)
        if (lyricsBtn != null) {
            var lyricsVisible: Int
            if (SingManager.instance.songHaveLyrics()) {
                lyricsVisible = VISIBLE
            } else {
                lyricsVisible = GONE
                if (findViewById<View?>(R.id.layout_lyrics) != null && findViewById<View?>(R.id.layout_lyrics)!!.visibility == VISIBLE) {
                    findViewById<View?>(R.id.layout_lyrics)?.performClick()
                }
            }
            lyricsBtn.visibility = lyricsVisible
        }

        // The listener is replaced on each update; inner state 0 is the playing layout, so the
        // disc spins and the music views run only while it is shown, and any other state stops
        // them.
        contentStateView?.setStateListener(object : MultiStateView.StateListener {
            override fun onStateChanged(state: Int) {
                when (state) {
                    0 -> startPlayAnim()
                    else -> pausePlayAnim()
                }
            }
        })
        // singer state: 2 = singing, 3 = paused
        when (singerTrack?.state) {
            // State 1 shows the queued singer on the empty layout (inner state 2) inside a
            // jukebox, and otherwise the error layout (inner state 1) with the bar reset to zero.
            1 -> if (SingManager.inJukebox()) {
                contentStateView?.viewState = 2
                GlideUtils.loadImage(getContext(), emptyAvatarIv, singerTrack!!.user?.avatar)
                emptySongNameTv?.text = singerTrack.user?.nickname
                emptyAuthorTv?.text = singerTrack.song?.songName
            } else {
                contentStateView?.viewState = 1
                errorBgaBar?.progress = 0
                errorSongNameTv?.text = singerTrack!!.user?.nickname
                errorAuthorTv?.text = singerTrack!!.song?.songName
                // Sets the author line's own color here, since state 3 gives the same view a
                // different color for its paused label.
                errorAuthorTv?.setTextColor(Color.parseColor("#D9D8E0"))
                GlideUtils.loadImage(getContext(), errorAvatarIv, singerTrack!!.user?.avatar)
            }

            2 -> {
                GlideUtils.loadCenterCropImage(
                    getContext(),
                    contentAvatarIv,
                    singerTrack!!.user?.avatar,
                    R.drawable.ic_mine_avatar
                )
                contentSongNameTv?.text = singerTrack.user?.nickname
                contentStateView?.viewState = 0
                // Remaining time and duration are in seconds; a missing song falls back to a
                // duration of 1 so the division in the runnable has a divisor.
                playProgressRunnable = PlayProgressRunnable(
                    singerTrack.remaining,
                    singerTrack.song?.songDuration ?: 1
                )
                // Posting runs the first tick on the UI thread right away; onUpdate cancels this
                // runnable before the next update can create another, so two tickers never share
                // the bar.
                post(playProgressRunnable)
            }

            3 -> {
                contentStateView?.viewState = 1
                // Progress is on a 0 to 100 scale here: remaining 30 of a 120 second song gives (1
                // - 0.25) * 100 = 75.
                val progress: Float =
                    (1 - singerTrack!!.remaining / (singerTrack.song?.songDuration ?: 1)) * 100
                errorBgaBar?.progress = progress.toInt()
                errorSongNameTv?.text = singerTrack.user?.nickname
                errorAuthorTv?.text = ResourceUtils.getString(R.string.song_paused)
                errorAuthorTv?.setTextColor(Color.parseColor("#FF5977"))
                GlideUtils.loadImage(getContext(), errorAvatarIv, singerTrack.user?.avatar)
            }
        }
    }

    private fun startPlayAnim() {
        musicView1?.visibility = VISIBLE
        musicView2?.visibility = VISIBLE
        musicView1?.start()
        // The second music view starts 1500 ms later so the two animations stay out of step.
        musicView2?.startDelayed(1500)
        // Clearing first stops rotations from stacking when the inner state returns to playing
        // several times.
        contentAvatarLayout?.clearAnimation()
        val animation: RotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.interpolator = LinearInterpolator()
        // One full turn every 6000 ms, linear and repeating without end, pivoting on the layout's
        // centre.
        animation.duration = 6000
        animation.setRepeatCount(Animation.INFINITE)
        contentAvatarLayout?.startAnimation(animation)
    }

    private fun pausePlayAnim() {
        musicView1?.pause()
        musicView2?.pause()
        musicView1?.visibility = GONE
        musicView2?.visibility = GONE
        contentAvatarLayout?.clearAnimation()
        // Resets rotation so the avatar rests upright instead of at the angle where the spin
        // stopped.
        contentAvatarLayout?.setRotation(0f)
    }

    override fun onTimeout() {
    }

    override fun onUpdate(jukebox: Jukebox?) {
        // Stops the progress ticker before any redraw, because updateContentView may post a new
        // one and the old one would keep decrementing its own copy of the time.
        removeCallbacks(playProgressRunnable)
        if (jukebox?.singerTrack != null) {
            mainStateView?.viewState = 0
            updateContentView()
        } else {
            mainStateView?.viewState = 2
            // With no singer the outer view shows state 2, and an open lyrics panel is closed
            // through its own click handler.
            if (findViewById<View?>(R.id.layout_lyrics) != null && findViewById<View?>(R.id.layout_lyrics)!!.visibility == VISIBLE) {
                findViewById<View?>(R.id.layout_lyrics)?.performClick()
            }
        }
    }

    private fun initListener() {
        SingManager.instance.addListener(this)
        findViewById<View?>(R.id.btn_sing_empty_select)
            ?.setOnClickListener(OnClickListener { v: View? ->
                SongCountryDialog.show(
                    SingManager.instance.fragmentActivity?.getSupportFragmentManager()
                )
            })
        findViewById<View?>(R.id.btn_sing_content_sing)
            ?.setOnClickListener(OnClickListener { v: View? ->
                SongCountryDialog.show(
                    SingManager.instance.fragmentActivity?.getSupportFragmentManager()
                )
            })
        findViewById<View?>(R.id.btn_sing_content_list)
            ?.setOnClickListener(OnClickListener { v: View? ->
                SongListDialog.show(
                    SingManager.instance.fragmentActivity?.getSupportFragmentManager(), true
                )
            })
        // Only a manager may start the queued track; the request is tracked so detaching cancels
        // it, and a missing track id is sent as 0.
        findViewById<View?>(R.id.btn_sing_empty_startsing)
            ?.setOnClickListener(OnClickListener { v: View? ->
                if (SingManager.isManager()) {
                    val jukebox: Jukebox? = SingManager.instance.getJukeBox()
                    val disposable: Disposable = SingNetAgent.startSong(
                        jukebox?.singerTrack?.trackId ?: 0L
                    )
                        .subscribeWith(SingNetListener())
                    addObserver(disposable)
                } else {
                    ToastUtils.showToast(R.string.take_mic_first)
                }
            })
        settingBtn?.setOnClickListener(OnClickListener { v: View? ->
            mainStateView?.visibility = GONE
            // The close listener is set before show so closing the settings panel always brings
            // the main view back.
            settingView?.setOnCloseListener(object : SettingPopupWindow.OnCloseListener {
                override fun onClose() {
                    mainStateView?.visibility = VISIBLE
                }
            })
            settingView?.show()
        })
        // Tapping the main area while content (state 0) is shown opens settings, but only when the
        // settings button itself is visible to this user.
        mainStateView?.setOnClickListener(OnClickListener { v: View? ->
            if (mainStateView?.viewState == 0 && settingBtn?.visibility == VISIBLE) {
                settingBtn?.performClick()
            }
        })
        findViewById<PowerImageView?>(R.id.btn_sing_lyrics)
            ?.setOnClickListener(OnClickListener { v: View? ->
                findViewById<TextView?>(R.id.tv_lyrics_content)?.text = ""
                val jukebox: Jukebox? = SingManager.instance.getJukeBox()
                val songId: Long? = jukebox?.singerTrack?.song?.songId
                if (lyricsMap.containsKey(songId)) {
                    findViewById<TextView?>(R.id.tv_lyrics_content)?.text =
                        lyricsMap.get(songId)?.lyrics
                } else {
                    val disposable: Disposable =
                        SingNetAgent.getLyrics(songId ?: 0L)
                            .subscribeWith(object : HttpResponseObserver<HttpResponse<SongLyrics?>>() {
                                override fun onSuccess(response: HttpResponse<SongLyrics?>?) {
                                    super.onSuccess(response)
                                    val lyrics: SongLyrics? = response?.data
                                    // Only a non-null result for a known song id is cached; a
                                    // failed or empty response leaves the cache unchanged, so the
                                    // next tap retries.
                                    if (songId != null && lyrics != null) lyricsMap.put(songId, lyrics)
                                    findViewById<TextView?>(R.id.tv_lyrics_content)?.text =
                                        response?.data?.lyrics
                                }
                            })
                    addObserver(disposable)
                }
                // The panel is shown at once, before any request returns; the text fills in when
                // onSuccess runs.
                findViewById<View?>(R.id.layout_lyrics)?.visibility = VISIBLE
                settingView?.hide()
                mainStateView?.visibility = GONE
            })
        // Closing the lyrics panel restores the main view; updateContentView and onUpdate reuse
        // this handler through performClick.
        findViewById<View?>(R.id.layout_lyrics)?.setOnClickListener(OnClickListener { v: View? ->
            findViewById<View?>(R.id.layout_lyrics)?.visibility = GONE
            settingView?.hide()
            mainStateView?.visibility = VISIBLE
        })
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(playProgressRunnable)
        SingManager.instance.removeListener(this)
        disposeComposite()
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it straight away, so a fresh
        // one is made after a detach disposed the old one.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    private fun disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
        }
    }

    /**
     * Ticks every 200 ms, keeping its own countdown in milliseconds rather than re-reading
     * SingManager on each tick.
     */
    inner class PlayProgressRunnable(time: Float, allTime: Int) : Runnable {
        private var remainTime: Float
        private val allTimeMs: Int

        init {
            remainTime = time * 1000
            allTimeMs = allTime * 1000
        }

        override fun run() {
            // At zero it stops reposting and asks SingManager to refetch, which leads back to
            // onUpdate with the next state.
            if (remainTime <= 0) {
                SingManager.instance.fetchSingInfo()
            } else {
                // Progress is on a 0 to 1000 scale: 60000 ms left of 240000 gives (1 - 0.25) *
                // 1000 = 750, and the next tick at 59800 gives 750.8, truncated to 750.
                val progress: Float = (1 - (remainTime / allTimeMs)) * 1000
                contentBgaBar?.progress = progress.toInt()
                remainTime = remainTime - 200
                postDelayed(this, 200)
            }
        }
    }
}
