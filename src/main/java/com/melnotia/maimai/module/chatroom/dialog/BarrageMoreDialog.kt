/*
 * Shows a bottom-anchored, full-width, transparent dialog with a four-column grid of chat-room
 * actions. `initData` builds the list once from the current room and seat state. The broadcast,
 * message, task and store tiles are always there. Music, sound quality and voice tiles are added
 * only for the room owner or for a seated user with the matching seat flags. Tapping a tile opens
 * another dialog, a web page or the mix player, or posts an event-bus message, and then usually
 * closes this dialog. While it is showing, two event subscriptions update the message badge and
 * close the dialog when the room switches to type 20 or 21.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.BottomNavRedTipsEvent
import com.melnotia.maimai.events.VoiceRoomEvents
import com.melnotia.maimai.module.chatroom.ChatRoomEvents
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.net.model.jce.RoomSeatInfo
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.utils.roomManager.RoomUtils
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds the grid's adapter and the message bean as state so the event handlers can refresh the
 * list after `initData` has built it.
 */
class BarrageMoreDialog : BaseDialogFragment() {
    companion object {
        private const val TAG = "BarrageMoreDialog"
        /**
         * Type codes stored in `BottomMoreBean.type`; both the cell binder and the click handler
         * switch on them, so a tile's badge logic and its action are keyed by the same number.
         */
        private const val TYPE_BROAD = 1
        private const val TYPE_IM = 2
        private const val TYPE_TASK = 3
        private const val TYPE_STORE = 4
        private const val TYPE_MUSIC = 5
        private const val TYPE_HQ = 6
        private const val TYPE_VOICE = 7

        /**
         * A null manager is ignored; otherwise every call creates a fresh dialog instance, which
         * builds its own tile list from the state current at that moment.
         */
        fun show(fragmentManager: FragmentManager?) {
            if (fragmentManager == null) {
                return
            }
            BarrageMoreDialog().showAllowingStateLoss(fragmentManager, this@Companion.TAG)
        }
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: PTBaseAdapter<BottomMoreBean?, BaseViewHolder?>? = null
    /**
     * Kept after `initData` so `handleBottomNavRedTips` can change the message tile's count in
     * place; it stays null until `initData` runs, so an earlier event changes nothing.
     */
    private var imBottomMoreBean: BottomMoreBean? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_room_bottom_more, container, false)
    }

    /**
     * The window is set up first and the grid is then filled; both need the dialog and its view to
     * exist, which is why they run here rather than in `onCreateView`.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initWindow()
        initData()
    }

    /**
     * Makes the dialog sit at the bottom edge, full width and content height, with no dimming and
     * a transparent background. If the dialog has no window, every safe call turns into a no-op
     * and the defaults remain.
     */
    private fun initWindow() {
        val window = dialog?.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes
        params?.windowAnimations = R.style.DialogBottomShow
        params?.dimAmount = 0.0f // 背景透明
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The attributes object is assigned back to the window so that the changes made above take
        // effect.
        window?.attributes = params
    }

    private fun initData() {

        recyclerView = findViewById(R.id.rcv_room_bottom_more) as RecyclerView?
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        adapter = object : PTBaseAdapter<BottomMoreBean?, BaseViewHolder?>(R.layout.item_dialog_room_bottom_more) {
            // Sets the icon and name for every tile, but touches the badge only for the message
            // and task types; for other types the badge view is left as it is.
            override fun convert(holder: BaseViewHolder?, item: BottomMoreBean?) {
                super.convert(holder, item)
                val ivBottomMore = holder?.getViewOrNull<ImageView>(R.id.iv_bottom_more_icon)
                val tvBottomMore = holder?.getViewOrNull<TextView>(R.id.tv_bottom_more_name)
                val tvMsgUnreadCount = holder?.getViewOrNull<TextView>(com.melnotia.kitolite.R.id.message_unread)
                // Every bean built in `initData` sets `drawableId`, so the non-null assertion
                // holds for the list this dialog creates.
                ivBottomMore?.setImageResource(item?.drawableId!!)
                tvBottomMore?.text = item?.description
                val type: Int? = item?.type
                if (type != null) {
                    when (type) {
                        // The badge text is capped at "99+". For example, 5 shows "5", 150 shows
                        // "99+", and 0 hides the badge with `INVISIBLE`, so the cell keeps its
                        // layout space.
                        TYPE_IM -> if (item?.unreadNum!! > 0) {
                            var unreadNumStr = "" + item?.unreadNum
                            if (item?.unreadNum!! > 99) {
                                unreadNumStr = "99+"
                            }
                            tvMsgUnreadCount?.text = unreadNumStr
                            tvMsgUnreadCount?.visibility = View.VISIBLE
                        } else {
                            tvMsgUnreadCount?.visibility = View.INVISIBLE
                        }
                        TYPE_TASK -> {
                            // The task count is read from `AppState` at bind time rather than from
                            // the bean, and is the sum of the two award counts. For example, 2
                            // daily plus 3 grow shows "5". If `taskNum` is null, the badge is not
                            // changed.
                            val taskNum = AppState.taskNum
                            if (taskNum != null) {
                                val taskUnreadNum: Int = taskNum.dailyTaskAward + taskNum.growTaskAward
                                if (taskUnreadNum > 0) {
                                    var unreadNumStr = "$taskUnreadNum"
                                    if (taskUnreadNum > 99) {
                                        unreadNumStr = "99+"
                                    }
                                    tvMsgUnreadCount?.text = unreadNumStr
                                    tvMsgUnreadCount?.visibility = View.VISIBLE
                                } else {
                                    tvMsgUnreadCount?.visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }

        adapter?.bindToRecyclerView(recyclerView)
        // Routes each tap by tile type and then dismisses. The music branch's early return skips
        // the dismiss, so when music is not playing the dialog stays open behind the toast.
        adapter?.setOnItemClickListener { adapter1: BaseQuickAdapter<*, *>, view, position ->
            val clickItem = adapter?.getItem(position)
            val type: Int? = clickItem?.type
            if (type != null) {
                when (type) {
                    TYPE_BROAD -> {
                        FirstTimeTracker.trackFirstEvent("Click_Room_Broadcast")
                        RoomMoreDialog.show(mActivity.supportFragmentManager, RoomMoreDialog.broadcastType)
                    }
                    TYPE_IM -> {
                        FirstTimeTracker.trackFirstEvent("Click_Room_Message")
                        RoomMoreDialog.show(mActivity.supportFragmentManager, RoomMoreDialog.messageType)
                    }
                    TYPE_TASK -> {
                        FirstTimeTracker.trackFirstEvent("Click_Room_Task")
                        RoomMoreDialog.show(mActivity.supportFragmentManager, RoomMoreDialog.taskType)
                    }
                    TYPE_STORE -> {
                        FirstTimeTracker.trackFirstEvent("Click_Room_Store") // 点击
                        Navigator.openWebViewWithView(
                                this@BarrageMoreDialog.activity,
                                com.melnotia.maimai.common.util.ResourceUtils.getString(R.string.store),
                                UrlConfig.UrlStrings.maimaiStoreUrl,
                                null
                        )
                        FirstTimeTracker.trackFirstEvent("Show_Store")
                    }
                    TYPE_MUSIC -> {
                        // When `isMusicPlaying` returns false, the user gets a permission-denied
                        // toast and nothing else happens.
                        if (!RoomUtils.isMusicPlaying(RoomManagerUtils.getRoomInfo())) {
                            ToastUtils.showToast(R.string.permission_denied)
                            return@setOnItemClickListener
                        }

                        // If the mix-play permission is anything other than `CanPlay`, a tip
                        // explaining it is shown. Otherwise the mix flag is set, a `PlayMixEvent`
                        // is posted, and the mix audio screen opens with the room cover. Both
                        // paths cast `context` to `FragmentActivity`.
                        val ePermPlayMix = RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo())

                        if (ePermPlayMix != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
                            ChatRoomLauncher.showPlayMixPermissionTip(ePermPlayMix, context as FragmentActivity)
                        } else {
                            AppState.mixPlayOpened = true
                            EventBusHelper.postMessage(ChatRoomEvents.PlayMixEvent())
                            Navigator.openMixAudio(context as FragmentActivity, null,
                                    RoomManagerUtils.getRoomInfo().sCoverUrl)
                        }
                    }
                    // The sound-quality and voice tiles do no work here; they only post events for
                    // subscribers elsewhere to handle.
                    TYPE_HQ -> EventBusHelper.postMessage(RoomMessageWrappers.NoticeSignal())
                    TYPE_VOICE -> EventBusHelper.postMessage(VoiceRoomEvents.LockEmptyB())
                }
            }
            dismissAllowingStateLoss()
        }
        // The order of insertion is the grid order: the four fixed tiles first, then music,
        // quality and voice when their conditions hold.
        val bottomMoreBeans: MutableList<BottomMoreBean?> = ArrayList()
        //广播
        val broadBean = BottomMoreBean()
        broadBean.type = TYPE_BROAD
        broadBean.description = ResourceUtils.getString(R.string.broadcast)
        broadBean.drawableId = R.drawable.ic_room_bottom_more_broad
        bottomMoreBeans.add(broadBean)

        //消息
        imBottomMoreBean = BottomMoreBean()
        imBottomMoreBean?.type = TYPE_IM
        imBottomMoreBean?.description = ResourceUtils.getString(R.string.tab_name_msg)
        imBottomMoreBean?.drawableId = R.drawable.ic_room_bottom_more_message
        // The initial count comes from `AppState`; after that, `handleBottomNavRedTips` keeps it
        // current.
        imBottomMoreBean?.unreadNum = AppState.unreadMsgCount
        bottomMoreBeans.add(imBottomMoreBean!!)

        //任务
        val taskBean = BottomMoreBean()
        taskBean.type = TYPE_TASK
        taskBean.description = ResourceUtils.getString(R.string.tasks)
        taskBean.drawableId = R.drawable.ic_room_bottom_more_task
        bottomMoreBeans.add(taskBean)

        //商店
        val storeBean = BottomMoreBean()
        storeBean.type = TYPE_STORE
        storeBean.description = ResourceUtils.getString(R.string.store)
        storeBean.drawableId = R.drawable.ic_room_bottom_more_store
        bottomMoreBeans.add(storeBean)

        // Per the existing comment, seat index 9 means the audience, so a user there gets only the
        // four fixed tiles.
        val seatNum = RoomManagerUtils.getSeatIndexByUid(UserSession.getUid())
        if (seatNum != 9) {//非观众席
//            判断自己是否有音乐权限
            val myInfo: RoomSeatInfo? = RoomManagerUtils.getSeatInfo(seatNum)
//            如果是 麦序房没有
            if ((RoomManagerUtils.isMatchRoomOwner() || (myInfo != null && myInfo.eMusic == 1)) &&
                    RoomManagerUtils.getRoomInfo().eType != 20 &&
                            RoomManagerUtils.getRoomInfo().eType != 21 ) {
                //音乐
                val musicBean = BottomMoreBean()
                musicBean.type = TYPE_MUSIC
                musicBean.description = ResourceUtils.getString(R.string.room_bottom_music)
                musicBean.drawableId = R.drawable.guangboa
                bottomMoreBeans.add(musicBean)
            }
            //hd版本
            if (RoomManagerUtils.isMatchRoomOwner()) {
                val bitRateBean = BottomMoreBean()
                bitRateBean.type = TYPE_HQ
                // The timbre value picks the label and icon: 1 gives data saver, 0 gives standard,
                // and any other value, for example 2, falls through to the HQ label.
                var bitRate: Int  = RoomUtils.getMusicTimbre(RoomManagerUtils.getRoomInfo());
                when (bitRate) {
                    1 -> {
                        bitRateBean.description = ResourceUtils.getString(R.string.room_bottom_Data_Saver)
                        bitRateBean.drawableId = R.drawable.hq_datasaver
                    }
                    0 -> {
                        bitRateBean.description = ResourceUtils.getString(R.string.room_bottom_Standard)
                        bitRateBean.drawableId = R.drawable.hq_standard
                    }
                    else -> {
                        bitRateBean.description = ResourceUtils.getString(R.string.room_bottom_hq)
                        bitRateBean.drawableId = R.drawable.hq
                    }
                }
                bottomMoreBeans.add(bitRateBean)
            }
            // The voice tile is shown to the owner, or to a seated user whose seat has `eMIC`
            // equal to 0.
            if (RoomManagerUtils.isMatchRoomOwner() || (myInfo != null && myInfo.eMIC == 0)) {
                //语音状态
                val voiceBean = BottomMoreBean()
                voiceBean.type = TYPE_VOICE
                voiceBean.description = ResourceUtils.getString(R.string.room_bottom_voice)
                voiceBean.drawableId = R.drawable.renwu
                bottomMoreBeans.add(voiceBean)
            }
        }
        // Hands the finished list to the adapter, which binds each cell through `convert` above.
        adapter?.setNewInstance(bottomMoreBeans)
    }

    /**
     * Reacts only to events whose `first` is 3. It stores `second` as the message count and
     * redraws the whole grid. It has no thread mode, so under EventBus's default it runs on the
     * posting thread.
     */
    @Subscribe
    open fun handleBottomNavRedTips(bottomNavRedTipsEvent: BottomNavRedTipsEvent) {
        if (bottomNavRedTipsEvent.first == 3) {
            imBottomMoreBean?.unreadNum = bottomNavRedTipsEvent.second
            adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        var iType: Int = changeRoomTypeNotify.eType
        if (iType == 20 || iType == 21) {
            dismissAllowingStateLoss()
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * One grid tile. `type` selects the badge logic and the click action, and only the message
     * tile uses `unreadNum`.
     */
    private inner class BottomMoreBean {
        var type: Int? = null
        var drawableId: Int? = null
        var description: String? = null
        var unreadNum = 0
    }
}
