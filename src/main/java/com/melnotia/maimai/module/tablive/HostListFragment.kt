/*
 * Shows a paged list of hosts, each row carrying avatar, photos, a gender and age badge, price,
 * score, country flag and a voice clip that plays in place. Pages come from
 * MaiMaiAgent.getSingleHostList: the first lazy load or a pull to refresh replaces the list with
 * page 1, and the adapter's load-more callback fetches further pages while hasMore holds. A tap on
 * a clip goes through showExitRoomDialog, which first asks the user to leave an active room or
 * chat, and then playVoice, whose AudioHandler drives the wave animation. The animated row is
 * tracked through lastSVGAImageView and currentVoiceUrl, which the click handler, the adapter's
 * attach and detach hooks and AudioHandler all read and change.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.browser.ComponentLauncher
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.floatwindow.FloatMessages
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.UsrPhoto
import com.melnotia.maimai.net.model.live.HostItem
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.utils.RtlUtil
import com.melnotia.maimai.utils.TimeUtils
import com.melnotia.maimai.utils.ViewAnimationUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.shuyu.waveview.AudioPlayer
import kotlinx.android.synthetic.main.fragment_host_list.*
import java.util.Date

class HostListFragment : BaseFragment() {
    lateinit var adapter: HostAdapter
    /**
     * Index of the last page loaded; reset to 1 on refresh and raised before each load-more
     * request.
     */
    var page = 1
    val size = 20

    /**
     * True while the last page came back full: a page of exactly 20 rows keeps it true, and 19
     * rows clear it.
     */
    var hasMore = true
    private var photoAdapter: PhotoAdapter? = null

    private var mAudioHandler: AudioHandler? = null
    private var mAudioPlayer: AudioPlayer? = null

    /**
     * Wave icon of the row that was last tapped, or last re-attached while its clip plays;
     * AudioHandler animates or resets this view, and message 0 or -28 clears it.
     */
    var lastSVGAImageView: ImageView? = null
    var lastDurationView: TextView? = null

    /**
     * Clip URL last handed to playVoice, compared on each tap and on each row attach to find the
     * row whose icon should animate.
     */
    private var currentVoiceUrl: String? = null
    private var mCurPlayPosition = 0

    companion object {
        /**
         * The arguments bundle holds no keys.
         */
        fun create(): HostListFragment {
            val bundle = Bundle()
            val fragment = HostListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_host_list

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setSmartRefreshLayout()

        setRecyclerView()
    }

    /**
     * A call made before the view exists returns without starting a request.
     */
    override fun lazyData() {
        super.onVisible()
        view ?: return
        loadData()
    }

    private fun setSmartRefreshLayout() {
        live_smart_refresh_layout.setOnRefreshListener {
            loadData()
            live_smart_refresh_layout.finishRefresh()
        }
    }

    private fun loadData() {
        // Refresh always asks for page 1; rows are cleared only on success, so a failed refresh
        // keeps the old list and only updates the empty view.
        MaiMaiAgent.getSingleHostList(1, size).subscribe({ response ->
            page = 1
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            updateActivityItem(response.data)
            hasMore = response.data.size >= size
            // Records the load time in seconds since the epoch.
            AppState.userTime.set(System.currentTimeMillis() / 1000)
        }, {
            if (adapter.data.isEmpty()) {
                empty.visibility = View.VISIBLE
            } else {
                empty.visibility = View.GONE
            }
        })
    }

    private fun loadMoreData() {
        if (hasMore) {
            // page is raised before the request and lowered again on failure, so a retry asks for
            // the same page: with page 2 loaded, a failed call for page 3 leaves page at 2.
            MaiMaiAgent.getSingleHostList(++page, size).subscribe({ response ->
                updateActivityItem(response.data)
                hasMore = response.data.size >= size
                adapter.loadMoreModule.loadMoreComplete()
            }, {
                page--
                if (adapter.data.isEmpty()) {
                    empty.visibility = View.VISIBLE
                }
                adapter.loadMoreModule.loadMoreFail()
            })
        } else {
            // With no more pages, no request is made and load-more is marked finished.
            adapter.loadMoreModule.loadMoreEnd()
        }
    }

    private fun updateActivityItem(data: List<HostItem>?) {
        // Responses that arrive once the fragment's view is gone are dropped; a hidden page still
        // takes them, so its list is whole when it shows again.
        if (view == null) {
            return
        }

        // A null list throws here; the empty view is shown only when the adapter holds no rows.
        adapter.addData(data!!)
        if (adapter.data.isEmpty()) {
            empty.visibility = View.VISIBLE
        } else {
            empty.visibility = View.GONE
        }
    }

    private fun playVoice(url: String) {
        if (url.isNullOrEmpty()) return
        // The player and its handler are made on first use; messages queued on an older handler
        // are dropped before a new one replaces it.
        if (mAudioPlayer == null) {
            mAudioHandler?.removeCallbacksAndMessages(null)
            mAudioHandler = AudioHandler()
            mAudioPlayer = AudioPlayer(mContext, mAudioHandler)
        }

        // Tapping the voice that is currently playing pauses it
        if (url == currentVoiceUrl && mAudioPlayer?.ʾ()!!) {
            mAudioPlayer?.ʻ()
            return
        }

        // The URL is passed through com.shuyu.waveview.u2bd before play, while currentVoiceUrl
        // keeps the URL as the row holds it, so later taps and row attaches compare against the
        // same value.
        val voiceUrl = com.shuyu.waveview.u2bd.ʻ().ʻ(mContext).ʻ(url)

        mAudioPlayer!!.ʻ(voiceUrl)
        currentVoiceUrl = url

        if (mAudioHandler != null) {
            // What 4 is queued on the handler rather than run at once, so it is handled after the
            // click handler that called this has finished and has stored the tapped row's icon in
            // lastSVGAImageView.
            val message = Message.obtain().apply {
                what = 4
                arg1 = mCurPlayPosition
            }
            mAudioHandler!!.sendMessage(message)
        }
    }

    private fun pauseVoice(url: String) {
        mAudioPlayer?.ʻ()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAudioPlayer?.ʼ()
    }

    /**
     * Bound to the looper of the thread that builds it in playVoice; it receives the messages the
     * player is given plus the 4 that playVoice posts, and changes only the wave icon, the tracked
     * clip and its own counters.
     */
    private inner class AudioHandler : Handler() {
        private var curPlayPosition = 0
        private var curDuration = 0
        private var allDuration = 0

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 4) {
                curPlayPosition = msg.arg1
            }
            when (msg.what) {
                // 4 is posted by playVoice once playback has been started
                4 -> {
                    if (lastSVGAImageView != null && lastDurationView != null) {
                        GlideUtils.loadSvgaAnimated(mContext, lastSVGAImageView, "svga/host_voice.svga")
                    }
                }

                // 1 and 2 store an Int carried in obj; a message whose obj is another type throws
                // here.
                1 -> {
                    curDuration = msg.obj as Int
                }

                2 -> {
                    allDuration = msg.obj as Int
                }

                3 -> {
                    if (lastSVGAImageView != null) {
                        ViewAnimationUtils.stopDrawableAnimation(lastSVGAImageView)
                        lastSVGAImageView?.setImageResource(R.drawable.voice_wave_00000)
                    }
                }

                // Unlike 3, these also clear lastSVGAImageView and currentVoiceUrl when an icon is
                // tracked, so no row is treated as playing and the next tap on the same clip
                // starts it instead of taking the pause path.
                0, -28 -> {
                    if (lastSVGAImageView != null) {
                        ViewAnimationUtils.stopDrawableAnimation(lastSVGAImageView)
                        lastSVGAImageView?.setImageResource(R.drawable.voice_wave_00000)
                        lastSVGAImageView = null
                        currentVoiceUrl = null
                    }
                }

                else -> {

                }
            }
        }
    }

    inner class HostAdapter : PTBaseAdapter<HostItem, BaseViewHolder>(R.layout.host_item) {
        /**
         * Rows are recycled, so each attach re-syncs the icon: it animates only when the row's
         * voiceUrl equals currentVoiceUrl and mAudioPlayer?.ʾ() returns true, and that row's views
         * then become the ones AudioHandler drives.
         */
        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)

            val item = getItemOrNull(holder.adapterPosition) ?: return
            val hostVoice = holder.getViewOrNull<ImageView>(R.id.host_voice)
            val voiceDuration = holder.getViewOrNull<TextView>(R.id.voice_duration)

            if (currentVoiceUrl == null || item.voiceUrl != currentVoiceUrl || mAudioPlayer?.ʾ() != true) {
                ViewAnimationUtils.stopDrawableAnimation(hostVoice)
                hostVoice?.setImageResource(R.drawable.voice_wave_00000)
            } else {
                lastDurationView = voiceDuration
                lastSVGAImageView = hostVoice
                GlideUtils.loadSvgaAnimated(mContext, hostVoice, "svga/host_voice.svga")
            }
        }

        /**
         * A row leaving the screen always drops back to the still first frame, so a recycled view
         * never carries another row's animation.
         */
        override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
            super.onViewDetachedFromWindow(holder)

            val hostVoice = holder.getViewOrNull<ImageView>(R.id.host_voice)

            ViewAnimationUtils.stopDrawableAnimation(hostVoice)
            hostVoice?.setImageResource(R.drawable.voice_wave_00000)
        }

        override fun convert(
            helper: BaseViewHolder?,
            item: HostItem?
        ) {
            // context is null when helper or its itemView is missing, and the Glide call below
            // then receives null.
            val context = helper?.let {
                val view = helper.itemView ?: return@let null
                view.context ?: return@let null
            }

            GlideUtils.loadImageWithPlaceholder(
                context,
                helper?.getViewOrNull(R.id.live_avatar), item?.avatar,
                R.drawable.ic_mine_avatar
            )

            // A null photo list, or a row without recycler_view, throws here.
            setupPhotoView(
                helper?.getViewOrNull<RecyclerView>(com.melnotia.kitolite.R.id.recycler_view)!!,
                item?.photos!!
            )
            setupSexAge(helper, item!!)

            val hostVoice = helper?.getViewOrNull<ImageView>(R.id.host_voice)
            val layoutParams = hostVoice?.layoutParams as FrameLayout.LayoutParams?
            val padding = ResourceUtils.dp2px(12f)
            val horizontalPadding = ResourceUtils.dp2px(24f)

            // In RTL the icon sits at the end, is turned 180 degrees and is moved 24dp toward the
            // start; in LTR it sits at the start with a 12dp left margin.
            if (RtlUtil.isRtlLayout()) {
                layoutParams?.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                hostVoice?.rotation = 180f
                hostVoice?.translationX = -horizontalPadding.toFloat()
            } else {
                layoutParams?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                layoutParams?.setMargins(padding, 0, 0, 0)
            }

            if (item?.online == true) {
                helper?.setVisible(R.id.host_online, true)
            } else {
                helper?.setVisible(R.id.host_online, false)
            }
            // For a price of 30 the text is the x_per_minute string filled with "30"; a null price
            // throws.
            helper?.setText(
                com.melnotia.kitolite.R.id.price_min, ResourceUtils.getString(
                    R.string.x_per_minute,
                    item?.price!!.toString()
                )
            )
            helper?.setText(R.id.live_name, item.nick.toString())

            val nickName = helper?.getViewOrNull<TextView>(R.id.live_name)
            val llAverageScore = helper?.getViewOrNull<View>(R.id.ll_host_item_average_score)
            // Without a score the score view is hidden and the nick may take 130dp; with a score
            // the nick is held to 95dp to leave room for it.
            if (TextUtils.isEmpty(item.avgScore)) {
                llAverageScore?.visibility = View.GONE
                nickName?.maxWidth = ResourceUtils.dp2px(mContext, 130f)
            } else {
                llAverageScore?.visibility = View.VISIBLE
                helper?.setText(R.id.tv_host_item_average_score, item.avgScore)
                nickName?.maxWidth = ResourceUtils.dp2px(mContext, 95f)
            }
            // The country value goes through com.sahooz.library.u2bb_2 twice; a result of 0 hides
            // the flag.
            val country = com.sahooz.library.u2bb_2.ʻ(mContext, item.country)
            val flagRes = com.sahooz.library.u2bb_2.ʻ(mContext, country)
            val hostLocation = helper?.getViewOrNull<ImageView>(R.id.host_location)

            if (flagRes != 0) {
                hostLocation?.visibility = View.VISIBLE
                hostLocation?.setImageResource(flagRes)
            } else {
                hostLocation?.visibility = View.GONE
            }
            // A duration of 15 shows as 15" and a duration of 0 shows nothing.
            helper?.setText(
                R.id.voice_duration,
                if (item.voiceDuration != 0) "${item.voiceDuration}\"" else ""
            )
        }
    }

    private fun setupSexAge(helper: BaseViewHolder?, item: HostItem) {
        val sexAge = helper?.getViewOrNull<PowerLinearLayout>(R.id.sexage)
        val sex = helper?.getViewOrNull<ImageView>(R.id.sex)
        val age = helper?.getViewOrNull<TextView>(R.id.age)
        var birthday = "${item.birthday}"
        // A year-only birthday is padded to a full date
        if (birthday.length == 4) {
            // A value of length 4 gains four zeros, making 8 characters before
            // TimeUtils.strToDateFormat parses it.
            birthday = "${birthday}0000"
        }
        val currentYear = Date().year
        val birthdayDate = TimeUtils.strToDateFormat(birthday)
        // Age is the difference of the two Date years alone, so month and day are not weighed: any
        // birthday in a year 30 before the current one gives 30.
        val authorAge = currentYear - birthdayDate.year
        // Gender 2 shows the boy icon and 1 the girl icon, each on its own background colour; any
        // other value hides the badge.
        if (item.gender == 2) {
            sexAge?.setBgColor(Color.parseColor("#FF36BCFF"))
            sex?.setImageResource(R.drawable.boy)
            age?.text = "$authorAge"
            sexAge?.visibility = View.VISIBLE
        } else if (item.gender == 1) {
            sexAge?.setBgColor(Color.parseColor("#FFFF7397"))
            sex?.setImageResource(R.drawable.girl)
            age?.text = "$authorAge"
            sexAge?.visibility = View.VISIBLE
        } else {
            sexAge?.visibility = View.GONE
        }
    }

    inner class PhotoAdapter : PTBaseAdapter<UsrPhoto, BaseViewHolder>(R.layout.host_item_photo) {
        override fun convert(
            holder: BaseViewHolder,
            item: UsrPhoto
        ) {
            val imageView = holder.getViewOrNull<ImageView>(R.id.photo)
            // Thumbnails load with corners rounded by 2dp.
            GlideUtils.loadImageWithRadius(
                holder.itemView.context,
                imageView,
                item.thumbnail,
                SizeUtils.dp2px(2f)
            )
        }
    }

    private fun setRecyclerView() {
        adapter = HostAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(live_recommend_recycler_view)

        adapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreData()
        }

        // Only these three child views report clicks; the handler reads the row's HostItem by
        // position.
        adapter.addChildClickViewIds(R.id.host_connect, R.id.live_avatar, R.id.host_voice_container)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val host = adapter.getItem(position) as HostItem
            when (view.id) {
                R.id.live_avatar -> {
                    FirstTimeTracker.trackFirstEvent("Click_1V1Chat")
                    Navigator.openUserZone(activity, host.uid)
                }

                // An empty voiceUrl ignores the tap. Otherwise the previously tracked icon is
                // reset first, and this row's icon and duration views are then looked up inside
                // the tapped container and stored for AudioHandler.
                R.id.host_voice_container -> {
                    FirstTimeTracker.trackFirstEvent("Click_1V1Chat")
                    if (TextUtils.isEmpty(host.voiceUrl)) {
                        return@setOnItemChildClickListener
                    }
                    if (lastSVGAImageView != null) {
                        ViewAnimationUtils.stopDrawableAnimation(lastSVGAImageView)
                        lastSVGAImageView?.setImageResource(R.drawable.voice_wave_00000)
                    }
                    val voice = host.voiceUrl
                    // When the room dialog shows, playback waits for its exit button; the row's
                    // views are still recorded now, so the later playVoice animates this row.
                    if (!showExitRoomDialog(voice)) {
                        playVoice(voice)
                    }
                    lastSVGAImageView = view.findViewById(R.id.host_voice)
                    lastDurationView = view.findViewById(R.id.voice_duration)
                }

                R.id.host_connect -> {
                    FirstTimeTracker.trackFirstEvent("Click_1V1Chat_Call")
                    ComponentLauncher.callSingleChat(mContext, host.uid, host.nick, host.price)
                }

                else -> {

                }
            }
        }
    }

    /**
     * Returns true when the user is in a room or a chat and the dialog was shown, telling the
     * caller not to play; cancelling leaves the voice unplayed.
     */
    private fun showExitRoomDialog(url: String): Boolean {
        if (QuitRoomFloatWindow.isInRoom() || ComponentLauncher.isChatting()) {
            PTPowerDialog.builder(activity)
                .content(R.string.exit_room_can_use_function)
                .cancel(R.string.cancel)
                .sure(R.string.exit) {
                    // Room exit is sent only for a room with a non-zero lUid, but the float close
                    // message goes out in either case.
                    if (QuitRoomFloatWindow.isInRoom()) {
                        val roomInfo = RoomManagerUtils.getRoomInfo()
                        if (roomInfo != null && roomInfo.lUid != 0.toLong()) {
                            sendMessage(FloatMessages.ExitRoomMessage(roomInfo.lUid))
                        }

                        sendMessage(FloatMessages.FloatCloseMessage())
                    } else if (ComponentLauncher.isChatting()) {
                        ComponentLauncher.closeSingleChat()
                    }
                    playVoice(url)
                }.show()
            return true
        }

        return false
    }

    private fun setupPhotoView(
        photosView: RecyclerView,
        userdata: List<UsrPhoto>
    ) {
        // Each bind with photos makes a new PhotoAdapter and stores it in the shared photoAdapter
        // field; an empty list only hides the strip.
        if (userdata.isNullOrEmpty()) {
            photosView.visibility = View.GONE
        } else {
            photosView.visibility = View.VISIBLE
            photosView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            photoAdapter = PhotoAdapter()
            photosView.adapter = photoAdapter
            photoAdapter?.addData(userdata)
        }

        photoAdapter?.addChildClickViewIds(R.id.photo)
        photoAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.photo -> {
                    FirstTimeTracker.trackFirstEvent("Click_1V1Chat")
                    // Opens the photo list at the tapped index with that adapter's full list.
                    Navigator.openPhotoList(activity, adapter.data as MutableList<UsrPhoto>, position)
                }

                else -> {

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun useImmersionMode(): Boolean = false
}
