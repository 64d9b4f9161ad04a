/*
 * Shows a voice room's chat barrage: a RecyclerView fed through ChatAdapter, with room
 * notifications, history and local prompts each turned into a MessageInfo. Every new entry goes
 * through onAddMessageInfo, which posts to the view's queue and hands the entry to
 * BarrageScrollHelper for insertion and scrolling. The MessageInfo type picks the payload class: 1
 * holds ChatSimpleInfo, 2 ChatSystemInfo, 4 UserPositionInfo, 5 TextMessageInfo, 8 UserStringInfo
 * and 10 ChatPKStartInfo. Taps on row buttons are routed in _setup by view id, then by payload
 * type, into seat requests, follows, web dialogs, event-bus posts or view-model subjects. init
 * must run first, because it creates the adapter, the layout manager and the scroll helper that
 * the other methods use.
 */
package com.melnotia.maimai.module.chatroom.viewcomponents

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallevex.keke.R
import com.dallevex.keke.chatui.adapter.ChatAdapter
import com.dallevex.keke.chatui.enity.UserStringInfo
import com.dallevex.keke.chatui.enity.ChatPKStartInfo
import com.dallevex.keke.chatui.enity.ChatSimpleInfo
import com.dallevex.keke.chatui.enity.ChatSystemInfo
import com.dallevex.keke.chatui.enity.MessageInfo
import com.dallevex.keke.chatui.enity.TextMessageInfo
import com.dallevex.keke.chatui.enity.UserPositionInfo
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.LudoComponentUtils
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.common.utils.ClickUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.db.roomguide.RoomGuideDataBase
import com.melnotia.maimai.db.roomguide.UserChatInRoom
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.VoiceRoomEvents
import com.melnotia.maimai.events.GameEvents
import com.melnotia.maimai.events.MySeatChangedEvent
import com.melnotia.maimai.module.chatroom.BarrageScrollHelper
import com.melnotia.maimai.module.chatroom.ChatMessageConverter
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.chatroom.VoiceChatView
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.module.chatroom.dialog.RoomUserInfoDialog
import com.melnotia.maimai.module.expression.ExpressionItem
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.RoomHistoryMsgItem
import com.melnotia.maimai.net.model.jce.ERelaType
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.net.model.jce.GamePKStartNotify
import com.melnotia.maimai.net.model.jce.GamePKSupportNotify
import com.melnotia.maimai.net.model.jce.HostTaskGuideNotify
import com.melnotia.maimai.net.model.jce.LuckyGift10Notify
import com.melnotia.maimai.net.model.jce.LuckyGift20Notify
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp
import com.melnotia.maimai.net.model.jce.RoomCustomMessageNotify
import com.melnotia.maimai.net.model.jce.RoomGoldExamNotify
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify
import com.melnotia.maimai.net.model.jce.RoomSwitchChatPermissionNotify
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.net.model.jce.UserInfo
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity
import com.melnotia.maimai.pk.PKManager
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.ui.widget.webview.HalfWebViewDialog
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.StringUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.utils.roomManager.RoomUtils
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Custom VoiceChatView whose layout comes from getLayoutId and whose list wiring happens in init;
 * viewModel and addDisposable are inherited from the base class.
 */
class MessageView : VoiceChatView {
    
    /**
     * Created in init and shared by every method here; most callers use ?. on it, so calls made
     * before init do nothing.
     */
    var chatAdapter: ChatAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    
    /**
     * 关注提示消息，收到刷新通知时更新
     */
    var focusMessage: MessageInfo? = null
    
    /**
     * Built at the end of _setup; while it is null, onAddMessageInfo drops its entries.
     */
    var scrollHelper: BarrageScrollHelper? = null
    
    /**
     * 历史消息只添加一次
     */
    private var isCanGetHistoryMsg = true
    
    constructor(context: Context) : super(context)
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    
    override fun getLayoutId(): Int = R.layout.voicechat_message
    
    override fun init() {
        // Order matters here: the adapter and layout manager must be attached to the list before
        // _setup, which registers click ids and builds the scroll helper on the same list.
        chatAdapter = ChatAdapter()
        layoutManager = LinearLayoutManager(context)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.message_list).layoutManager = layoutManager
        chatAdapter?.bindToRecyclerView(findViewById(R.id.message_list))
        _setup()
        
        // 点击（未滑动）消息列表时上报互动
        var downX = 0f
        var downY = 0f
        val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        findViewById<RecyclerView>(R.id.message_list)?.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = motionEvent.x
                        downY = motionEvent.y
                    }
                    MotionEvent.ACTION_UP -> {
                        if (Math.abs(downX - motionEvent.x) <= touchSlop && Math.abs(downY - motionEvent.y) <= touchSlop) {
                            // A tap for which ClickUtils.isFastDoubleClick reports a repeat on
                            // this list, using a 150 threshold, is not reported.
                            if (ClickUtils.isFastDoubleClick(findViewById<RecyclerView>(R.id.message_list), 150)) {
                                return false
                            }
                            // The interaction report is kept through addDisposable; its response
                            // is ignored by the empty observer.
                            addDisposable(MaiMaiAgent.interactClick().subscribeWith(object : HttpResponseObserver<HttpResponse<Any>>() {}))
                        }
                    }
                }
                // The listener always returns false, so the RecyclerView still receives every
                // event for scrolling and child clicks.
                return false
            }
        })
    }
    
    /**
     * 只保留系统类消息
     */
    fun clearChatMsg() {
        // Rebuilds the list from entries of MessageInfo type 2 only, which are the ChatSystemInfo
        // wrappers, then swaps in the new list with setNewInstance. Their relative order is kept.
        if (chatAdapter == null) {
            return
        }
        val data = chatAdapter?.data
        val newData = ArrayList<MessageInfo>()
        if (data != null) {
            for (temp in data) {
                if (temp.type == 2) {
                    newData.add(temp)
                }
            }
        }
        chatAdapter?.setNewInstance(newData)
    }
    
    /**
     * 清空弹幕
     */
    fun clearAllChatMsg() {
        // Drops every entry, system ones included.
        chatAdapter?.setNewInstance(null)
    }
    
    /**
     * Room owners in match mode are skipped. For others, only a notify about the current user
     * matters: the visible rows are scanned for the first type-1 entry whose ChatSimpleInfo type
     * is 2, which is the row whose button runs the seat request in _setup, and that row is
     * rebound.
     */
    fun onRoomSeatUserNotify(notify: RoomSeatUserNotify) {
        if (RoomManagerUtils.isMatchRoomOwner()) {
            return
        }
        if (notify.tInfo != null && notify.tInfo.lUid == UserSession.getUid()) {
            val recyclerView = findViewById<RecyclerView>(R.id.message_list)
            var layoutManager: LinearLayoutManager? = null
            if (recyclerView != null) {
                layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            }
            // Without a layout manager both bounds fall back to 0, so only position 0 is checked.
            // Example: with rows 3 to 7 visible, positions 3 through 7 are scanned, and the scan
            // stops at the first match.
            val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
            val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
            for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                val item = chatAdapter?.getItem(i)
                if (item != null && item.type == 1) {
                    val simple = item.data as ChatSimpleInfo?
                    if (simple != null && simple.type == 2) {
                        chatAdapter?.notifyItemChanged(i)
                        break
                    }
                }
            }
        }
    }
    
    /**
     * Full refresh, used by the PK-start timer after it removes an entry directly from the
     * adapter's data.
     */
    fun notifyChatAdapter() {
        chatAdapter?.notifyDataSetChanged()
    }
    
    override fun on(notify: LuckyGift10Notify) {
        // Shown only to the receiving user as a long toast; nothing is added to the chat list.
        if (notify.uid == UserSession.getUid()) {
            com.blankj.utilcode.util.ToastUtils.showLong(notify.message)
        }
    }
    
    override fun on(notify: LuckyGift20Notify) {
        // Builds a type-1 entry with ChatSimpleInfo type 5. A tap on its button then takes the
        // type 5 branch in _setup, which posts GameEvents.RoomUserEvent. The user info stays unset
        // when the notify carries none.
        val simple = ChatSimpleInfo()
        if (notify.userInfo != null) {
            simple.userInfo = notify.userInfo.toRoomUserInfo()
        }
        simple.content = notify.message
        simple.type = 5
        
        val info = MessageInfo()
        info.setData(1, simple)
        onAddMessageInfo(info, true)
    }
    
    fun addRoomLockBarrageMsg(addMsg: VoiceRoomEvents.RoomLockEvent) {
        val empytyContent = ResourceUtils.getString(R.string.room_owner_lock_room)
        val lockContent = ResourceUtils.getString(R.string.room_owner_unlock_room)
        val textInfo = TextMessageInfo()
        // isLocked chooses both the text type and the string: 4113 goes with room_owner_lock_room
        // and 4114 with room_owner_unlock_room, wrapped as MessageInfo type 5.
        textInfo.type = if (addMsg.notify.isLocked) 4113 else 4114
        textInfo.text = if (addMsg.notify.isLocked) empytyContent else lockContent
        
        val info = MessageInfo()
        info.setData(5, textInfo)
        onAddMessageInfo(info, true)
    }
    
    /**
     * Adds a type-10 PK invitation card, whose button is handled by the pkstart branch in _setup.
     * The card is removed again 15000 ms later.
     */
    fun onGamePKStartNotify(notify: GamePKStartNotify) {
        val pkStartInfo = ChatPKStartInfo()
        pkStartInfo.starter = notify.starter
        pkStartInfo.gameId = notify.gameId
        pkStartInfo.message = notify.message
        pkStartInfo.gameInfo = notify.gameInfo
    
        val info = MessageInfo()
        info.setData(10, pkStartInfo)
        onAddMessageInfo(info, true)
        // When the timer fires, it removes the first type-10 entry with the same gameId from the
        // adapter data and refreshes the list. If two notifies share a gameId, two cards are added
        // and each timer removes one, so both are gone once both timers have fired. A card the
        // user already cleared is simply not found.
        postDelayed({
            val messages = chatAdapter?.data
            val iterator = messages?.iterator()
            while (iterator != null && iterator.hasNext()) {
                val temp = iterator.next()
                if (temp.type == 10) {
                    val data = temp.data as ChatPKStartInfo?
                    if (data != null && data.gameId == notify.gameId) {
                        iterator.remove()
                        notifyChatAdapter()
                        break
                    }
                }
            }
        }, 15000)
    }
    
    fun onGamePKSupportNotify(notify: GamePKSupportNotify) {
        // System type 3 makes the system button in _setup call ChatRoomLauncher.enterRoom with
        // this gameRoomId.
        val systemInfo = ChatSystemInfo()
        systemInfo.type = 3
        systemInfo.title = notify.title
        systemInfo.content = notify.content
        systemInfo.playerId = notify.playerId
        systemInfo.gameRoomId = notify.gameRoomId
        
        val info = MessageInfo()
        info.setData(2, systemInfo)
        onAddMessageInfo(info, true)
    }
    
    /**
     * 消息自动滚动
     */
    fun onAddMessageInfo(messageInfo: MessageInfo?, needScrollAnim: Boolean) {
        post {
            if (scrollHelper != null) {
                scrollHelper?.addDataAndScroll(messageInfo, needScrollAnim)
            }
        }
    }
    
    private fun _setup() {
        // Only these four child ids produce callbacks. The listener below first switches on the
        // clicked id, then on the payload's own type, and returns early whenever the payload is
        // missing or of another class.
        chatAdapter?.addChildClickViewIds(R.id.chat_item_content_text, R.id.iv_item_chat_pkstart_btn, R.id.iv_item_chat_simple_other, R.id.iv_item_chat_system_btn)
        chatAdapter?.setOnItemChildClickListener { _, view, position ->
            val info = chatAdapter?.getItem(position)
            when (view.id) {
                R.id.iv_item_chat_simple_other -> {
                    if (info == null || info.data !is ChatSimpleInfo) {
                        return@setOnItemChildClickListener
                    }
                    val temInfo = (info.data as ChatSimpleInfo)
                    when (temInfo.type) {
                        // Follow button: the first-time event is tracked, then updateFollow runs
                        // for the sender's uid.
                        1 -> {
                            if (temInfo.userInfo != null) {
                                FirstTimeTracker.trackFirstEvent("Click_Room_FollowButton")
                                updateFollow(temInfo.userInfo.lUid)
                            }
                        }
                        // Seat button: if the user already has a seat, a toast is shown and the
                        // row is rebound. Otherwise the first empty seat is requested for the
                        // user's own uid. getFirstEmptySeat returning -1 or lower means the room
                        // is full.
                        2 -> if (RoomManagerUtils.isCurrentUserInSeat()) {
                            ToastUtils.showToast(R.string.room_alread_on_mic)
                            chatAdapter?.notifyItemChanged(position)
                        } else {
                            val firstSeatNumber = RoomManagerUtils.getFirstEmptySeat()
                            if (firstSeatNumber > -1) {
                                // On success, MySeatChangedEvent.dispatch(true) informs listeners
                                // of the new seat. On failure, a toast is shown only when
                                // showServerMsg returns false.
                                MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), firstSeatNumber.toLong(), 1).subscribe(object : HttpResponseObserver<HttpResponse<OnRoomSeatRsp?>?>() {
                                    override fun onSuccess(rsp: HttpResponse<OnRoomSeatRsp?>?) {
                                        Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", rsp)
                                        MySeatChangedEvent.dispatch(true)
                                    }
                                    
                                    override fun onFailure(e: BaseException) {
                                        if (!e.showServerMsg()) {
                                            ToastUtils.showToast(e.message)
                                        }
                                    }
                                })
                            } else {
                                ToastUtils.showToast(R.string.room_please_wait_is_full)
                            }
                        }
                        // Opens the chat input by emitting true on the view model's isShowInput;
                        // the please-chat prompt from pleaseChatEvent uses this type.
                        3 -> {
                            val model: VoiceChatViewModel? = viewModel
                            model?.isShowInput?.onNext(true)
                        }
                        // Host-task entries from onHostTaskGuideNotify open a half-height web
                        // dialog; the sender's uid is placed into the hostTaskDialog URL template.
                        4 -> {
                            val activity = AppContext.getActivity(context)
                            if (activity != null && temInfo.userInfo != null) {
                                val fragmentManager = (activity as FragmentActivity).supportFragmentManager
                                val url = String.format(UrlConfig.URL.hostTaskDialog, temInfo.userInfo?.lUid.toString())
                                HalfWebViewDialog.show(fragmentManager, url)
                            }
                        }
                        5 -> EventBusHelper.postMessage(GameEvents.RoomUserEvent())
                        6 -> LudoComponentUtils.openLudo()
                        else -> {
                        }
                    }
                }
                // Only type-8 entries carrying UserStringInfo react: their text is passed as the
                // "imgUrl" extra to ImageViewActivity, with a fade transition when the context is
                // an Activity.
                R.id.chat_item_content_text -> if (info == null) {
                    return@setOnItemChildClickListener
                } else if (info.type == 8) {
                    if (info.data is UserStringInfo) {
                        val imageInfo = (info.data as UserStringInfo)
                        val intent = Intent(context, ImageViewActivity::class.java)
                        intent.putExtra("imgUrl", imageInfo.text)
                        context.startActivity(intent)
                        if (context is Activity) {
                            (context as Activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                    }
                }
                R.id.iv_item_chat_system_btn -> if (info == null) {
                    return@setOnItemChildClickListener
                } else if (info.type == 2) {
                    if (info.data !is ChatSystemInfo) {
                        return@setOnItemChildClickListener
                    }
                    val systemInfo = info.data as ChatSystemInfo
                    if (systemInfo.type == 2) {
                        // Welcome button: clickNum is incremented and the row is rebound before
                        // the request is sent. A failed request only shows a toast, so the counter
                        // stays raised.
                        FirstTimeTracker.trackFirstEvent("Click_Welcome")
                        (chatAdapter?.getItem(position)?.data as ChatSystemInfo).clickNum++
                        chatAdapter?.notifyItemChanged(position) //更改欢迎

                        MaiMaiAgent.roomWelcomeMsg(systemInfo.uid).subscribe(object : HttpResponseObserver<HttpResponse<Any?>?>() {
                            override fun onSuccess(httpResponse: HttpResponse<Any?>?) {
                                // ignore me.
                            }
                            
                            override fun onFailure(e: BaseException) {
                                if (!e.showServerMsg()) {
                                    ToastUtils.showToast(e.message)
                                }
                            }
                        })

                    } else if (systemInfo.type == 3) {
                        val gameRoomId = systemInfo.gameRoomId
                        val currentHostActivity = AppContext.getActivity(context)
                        ChatRoomLauncher.enterRoom(currentHostActivity as FragmentActivity, gameRoomId)
                    } else if (systemInfo.type == 4) {
                        // Gold-exam entries from onGoldExamNotify open toUrl in a half-height web
                        // dialog; an empty URL, or no current activity, does nothing.
                        if (!TextUtils.isEmpty(systemInfo.toUrl)) {
                            val currentForegroundActivity = AppContext.getActivity(context)
                            if (currentForegroundActivity != null) {
                                HalfWebViewDialog.show((currentForegroundActivity as FragmentActivity).supportFragmentManager, systemInfo.toUrl, true)
                            }
                        }
                    } else if (systemInfo.type == 5) {
                        val currentActivity = AppContext.getActivity(context)
                        // jumpWebType 1 opens a half-height dialog and 2 opens a full web view;
                        // any other value does nothing.
                        if (systemInfo.jumpWebType == 1) {
                            HalfWebViewDialog.show((currentActivity as FragmentActivity?)?.supportFragmentManager, systemInfo.toUrl)
                        } else if (systemInfo.jumpWebType == 2) {
                            Navigator.openWebViewWithView(currentActivity as FragmentActivity?, "", systemInfo.toUrl, null)
                        }
                    } else if (systemInfo.type == 6) {
                        // Posts a RoomUserEvent that carries a RoomUserInfo holding only
                        // systemInfo.uid.
                        val ageEvent = GameEvents.RoomUserEvent()
                        val user = RoomUserInfo()
                        user.lUid = systemInfo.uid
                        ageEvent.user = user
                        EventBusHelper.postMessage(ageEvent)
                    } else if (systemInfo.type == 7) {
                        // Here the event carries giftId as its sequence and no user.
                        val ageEvent = GameEvents.RoomUserEvent()
                        ageEvent.sequence = systemInfo.giftId
                        EventBusHelper.postMessage(ageEvent)
                    } else if (systemInfo.type == 8) {
                        LudoComponentUtils.openLudo()
                    }
                }
                R.id.iv_item_chat_pkstart_btn -> if (info == null) {
                    return@setOnItemChildClickListener
                } else if (info.type == 10 && info.data is ChatPKStartInfo) {
                    val pkStartInfo = info.data as ChatPKStartInfo
                    val temInfo = pkStartInfo.gameInfo
                    if (PKManager.getInstance().pkGameInfo == null) {
                        PKManager.getInstance().pkGameInfo = temInfo
                    }
                    PKManager.getInstance().newPkGameInfo = temInfo
                    if (temInfo.bravoCamp != null) {
                        PKManager.getInstance().campCode = temInfo.bravoCamp.campCode
                    }
                    val model: VoiceChatViewModel? = viewModel
                    model?.acceptPk?.onNext((info.data as ChatPKStartInfo).gameId)
                }
            }
        }
        chatAdapter?.setItemActionListener(object : ChatAdapter.ItemActionListener {
            // Tapping a sender opens the user info dialog, but only when the host activity is a
            // FragmentActivity.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int, userInfo: RoomUserInfo) {
                val activity = AppContext.getActivity(view.context)
                if (activity is FragmentActivity) {
                    RoomUserInfoDialog.show(activity, userInfo.lUid)
                }
            }
            
            // A long press on another user's name sends "@" + nickname + " " to the input. For
            // example, a nickname of Bo becomes "@Bo ". A long press on one's own name is ignored.
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int, userInfo: RoomUserInfo) {
                if (userInfo.lUid == UserSession.getUid()) return
                val text = "@" + userInfo.sNickName + " "
                val model: VoiceChatViewModel? = viewModel
                model?.showInputWithString?.onNext(text)
            }
        })
        // Takes the new-message indicator layout along with the list and adapter.
        scrollHelper = BarrageScrollHelper(findViewById<RecyclerView>(R.id.message_list), chatAdapter, findViewById<PowerLinearLayout>(R.id.ll_barrage_newmessage))
        // Each true from the follow subject rebinds the row held in focusMessage. A null or
        // removed focusMessage gives an index of -1, so nothing is refreshed.
        viewModel?.follow?.subscribe(object : Consumer<Boolean> {
            override fun accept(needNotify: Boolean) {
                if (needNotify) {
                    val index = chatAdapter?.data?.indexOf(focusMessage)
                    if (index != null && index >= 0) {
                        chatAdapter?.notifyItemChanged(index)
                    }
                }
            }
        })
    }
    
    /**
     * Sends one add request for the attention relation with an empty removal list.
     */
    fun updateFollow(uid: Long) {
        val addList = ArrayList<Long>()
        val rmvList = ArrayList<Long>()
        addList.add(uid)
        addDisposable(MaiMaiAgent.userRelationUpdate(UserSession.getUid(), ERelaType.ERelaAttention.value(), addList, rmvList)
                .subscribeWith(object : HttpResponseObserver<HttpResponse<EditRelaListRsp>?>() {
                    // Success stores the attention mode in RoomManagerUtils and emits true on
                    // follow, which triggers the focusMessage refresh set up in _setup.
                    override fun onSuccess(modelHttpResponse: HttpResponse<EditRelaListRsp>?) {
                        if (modelHttpResponse != null && modelHttpResponse.data != null) {
                            val eType = modelHttpResponse.data.eType
                            RoomManagerUtils.setMode(ERelaType.ERelaAttention.value()) //操作了所以更改内存里的关注
                        }
                        val model: VoiceChatViewModel? = viewModel
                        model?.follow?.onNext(true)
                    }
                    
                    override fun onFailure(e: BaseException?) {
                        // Error 204 shows you_are_in_black and 205 shows private_setting. Any
                        // other error shows the generic failed toast unless showServerMsg has
                        // already displayed the server's message.
                        if (e != null && e.getmErrCode() == 204) {
                            ToastUtils.showToast(R.string.you_are_in_black)
                        } else if (e != null && e.getmErrCode() == 205) {
                            ToastUtils.showToast(R.string.private_setting)
                        } else {
                            if (!e?.showServerMsg()!!) {
                                ToastUtils.showToast(R.string.failed)
                            }
                        }
                    }
                }))
    }
    
    /**
     * Nothing is added unless both the room owner info and the given user are known. The text is
     * formatted from the user's sNick and the owner's sNickName.
     */
    fun addWhoFocusRoomOwnerMsg(userInfo: UserInfo?) {
        val ownerInfo = RoomManagerUtils.getOwnerInfo()
        if (ownerInfo != null && userInfo != null) {
            val simple = ChatSimpleInfo()
            simple.userInfo = RoomUserInfo(userInfo)
            simple.content = ResourceUtils.getString(R.string.room_who_focus_who, userInfo.sNick, ownerInfo.sNickName)
            
            val chatInfo = MessageInfo()
            chatInfo.setData(1, simple)
            onAddMessageInfo(chatInfo, true)
        }
    }
    
    /**
     * Waits for a posted turn, then builds an entry in the owner's name; it returns silently if no
     * owner info exists yet. The entry reaches scrollHelper only on a second posted turn, because
     * onAddMessageInfo posts again.
     */
    fun addMsgFromRoomOwner(charSequence: String, chatInfoType: Int) {
        post {
            val roomUserInfo = RoomManagerUtils.getOwnerInfo() ?: return@post
            val simple = ChatSimpleInfo()
            simple.userInfo = roomUserInfo
            simple.content = charSequence
            simple.type = chatInfoType
            
            val chatInfo = MessageInfo()
            chatInfo.setData(1, simple)
            onAddMessageInfo(chatInfo, true)
            
            // Type-1 owner messages carry the follow button, so the latest one is kept in
            // focusMessage for the follow refresh.
            if (1 == simple.type) {
                focusMessage = chatInfo
            }
        }
    }
    
    /**
     * The request and its callback both run on the io scheduler, so the database lookup and save
     * below run off the UI thread. addMsgFromRoomOwner moves the insertion back through post.
     */
    fun pleaseChatEvent() {
        if (!RoomManagerUtils.isMatchRoomOwner()) {
            addDisposable(MaiMaiAgent.getRoomChatStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()).subscribeWith(object : HttpResponseObserver<HttpResponse<RoomChatStatus>>() {
                        override fun onSuccess(httpResponse: HttpResponse<RoomChatStatus>) {
                            // A status with disabled equal to 1 stops here. A null data field does
                            // not stop it, and the prompt still proceeds.
                            if (httpResponse.data != null && httpResponse.data.disabled == 1) {
                                return
                            }
                            var userChatInRoom = RoomGuideDataBase.getInstance(context).userChatInRoomDao.findUserChatInRoom(UserSession.getUid(), RoomManagerUtils.getRoomId())
                            // The prompt appears at most once per user and room per day, as judged
                            // by DateTimeUtils.isToday on the stored chatTime. The record is
                            // created when missing, otherwise updated, and saved with the current
                            // time.
                            if (userChatInRoom == null || !DateTimeUtils.isToday(userChatInRoom.chatTime)) {
                                // Type 3 makes the prompt's button open the chat input through the
                                // branch in _setup.
                                addMsgFromRoomOwner(ResourceUtils.getString(R.string.room_thanks_please_chat), 3)
                                if (userChatInRoom == null) {
                                    userChatInRoom = UserChatInRoom()
                                }
                                userChatInRoom.uid = UserSession.getUid()
                                userChatInRoom.roomId = RoomManagerUtils.getRoomId()
                                userChatInRoom.chatTime = System.currentTimeMillis()
                                RoomGuideDataBase.getInstance(context).userChatInRoomDao.save(userChatInRoom)
                            }
                        }
                        
                        override fun onFailure(e: BaseException) {
                            e.printStackTrace()
                        }
                    }))
        }
    }
    
    fun onCustomMessage(messageNotify: RoomCustomMessageNotify) {
        val simple = ChatSimpleInfo()
        
        val info = RoomUserInfo()
        // A missing sender gives uid 0, chatBubbleId 0 and null name, avatar and titles. The
        // ChatSimpleInfo type is left unset.
        info.lUid = messageNotify.userInfo?.uid ?: 0L
        info.sNickName = messageNotify.userInfo?.nickname
        info.sAvatar = messageNotify.userInfo?.avatar
        info.displayTitles = messageNotify.userInfo?.displayTitles
        info.chatBubbleId = messageNotify.userInfo?.chatBubbleId ?: 0L
        
        simple.userInfo = info
        simple.content = messageNotify.message
        val messageInfo = MessageInfo()
        messageInfo.setData(1, simple)
        onAddMessageInfo(messageInfo, true)
    }
    
    fun onGoldExamNotify(goldExamNotify: RoomGoldExamNotify) {
        val info = ChatSystemInfo()
        info.title = goldExamNotify.title
        info.content = goldExamNotify.content
        // System type 4 makes the system button open toUrl in a half-height web dialog.
        info.type = 4
        info.toUrl = goldExamNotify.toUrl
        
        val messageInfo = MessageInfo()
        messageInfo.setData(2, info)
        onAddMessageInfo(messageInfo, true)
    }
    
    fun onHostTaskGuideNotify(guidNotify: HostTaskGuideNotify) {
        val simple = ChatSimpleInfo()
        
        val info = RoomUserInfo()
        info.lUid = guidNotify.userInfo.uid
        info.sNickName = guidNotify.userInfo.nickname
        info.sAvatar = guidNotify.userInfo.avatar
        info.displayTitles = guidNotify.userInfo.displayTitles
        info.chatBubbleId = guidNotify.userInfo.chatBubbleId
        
        simple.userInfo = info
        simple.content = guidNotify.message
        // Type 4 links the row to the host-task dialog branch in _setup, which uses this uid.
        simple.type = 4
        val messageInfo = MessageInfo()
        messageInfo.setData(1, simple)
        onAddMessageInfo(messageInfo, true)
    }
    
    fun onSwitchChatPermission(permissionNotify: RoomSwitchChatPermissionNotify) {
        // Only the title and content are set; the system type keeps its default.
        val info = ChatSystemInfo()
        info.title = permissionNotify.title
        info.content = permissionNotify.content
        val messageInfo = MessageInfo()
        messageInfo.setData(2, info)
        onAddMessageInfo(messageInfo, true)
    }
    
    fun handleInitChatMsgNormalRoom() {
        // The global flag is set before adding, so setupDefaultRoomChatMsg does not add the
        // welcome a second time.
        AppState.welcomeMessageShown = true
        val info = ChatSystemInfo()
        info.type = 0
        info.content = ResourceUtils.getString(R.string.room_welcome_info)
        val messageInfo = MessageInfo()
        messageInfo.setData(2, info)
        onAddMessageInfo(messageInfo, true)
        // A type-1 system entry with the room's content follows the type-0 welcome, and only when
        // that content is not empty.
        if (!StringUtils.isEmpty(RoomUtils.getCurrentRoomContent())) {
            val roomContentInfo = ChatSystemInfo()
            roomContentInfo.type = 1
            roomContentInfo.content = RoomUtils.getCurrentRoomContent()
            val roomContentMessage = MessageInfo()
            roomContentMessage.setData(2, roomContentInfo)
            onAddMessageInfo(roomContentMessage, true)
        }
    }
    
    fun handleEmotionChat(event: GameEvents.SingleRandNotifyEvent?, expression: ExpressionItem?) {
        // Every part must be present. A resolved index of 0 or below drops the event. The operator
        // and index are wrapped as MessageInfo type 4.
        if (event == null || expression == null || event.notify == null || event.notify.tOPerator == null) {
            return
        }
        
        val gameNotifyIndex = ChatMessageConverter.resolveGameNotifyIndex(event.notify)
        if (gameNotifyIndex <= 0) return
        
        val user = UserPositionInfo()
        user.user = event.notify.tOPerator
        user.position = gameNotifyIndex
        val info = MessageInfo()
        info.setData(4, user)
        onAddMessageInfo(info, true)
    }
    
    /**
     * 拉取房间历史消息
     */
    fun getHistoryChatMsg(roomId: Long) {
        // Failures are ignored, so on this path updateHistoryChatMsg, and with it the default
        // welcome, runs only after a successful response.
        addDisposable(MaiMaiAgent.getRoomHistoryChatMsg(roomId, true)
                .subscribeWith(object : HttpResponseObserver<HttpResponse<MutableList<RoomHistoryMsgItem>>>() {
                    override fun onSuccess(httpResponse: HttpResponse<MutableList<RoomHistoryMsgItem>>) {
                        updateHistoryChatMsg(httpResponse.data)
                    }
                    
                    override fun onFailure(e: BaseException) {
                    }
                }))
    }
    
    /**
     * 历史消息拉取回来后，再请求时不需要
     */
    fun updateHistoryChatMsg(historyMsgEntry: List<RoomHistoryMsgItem>?) {
        // Only the first non-empty list is used, and empty or null lists leave the flag open.
        // Entries that are null, or that the converter rejects, are skipped. Only the last index
        // asks for a scroll animation: with 3 entries the flags are false, false, true, and if the
        // last entry is rejected none animate.
        if (historyMsgEntry != null && historyMsgEntry.isNotEmpty() && isCanGetHistoryMsg) {
            val size = historyMsgEntry.size
            for (i in 0 until size) {
                val roomHistoryMsgItem = historyMsgEntry[i]
                if (roomHistoryMsgItem == null) continue
                val info = ChatMessageConverter.toMessageInfo(roomHistoryMsgItem)
                if (info != null) {
                    onAddMessageInfo(info, i == size - 1)
                }
            }
            isCanGetHistoryMsg = false
        }
        // Runs on every call. Its entries are posted after the history entries, so the welcome
        // appears below the history.
        setupDefaultRoomChatMsg()
    }
    
    private fun setupDefaultRoomChatMsg() {
        if (!AppState.welcomeMessageShown) {
            handleInitChatMsgNormalRoom()
        }
    }
    
    companion object {
        private const val TAG = "MessageView"
    }
}
