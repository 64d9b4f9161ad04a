/*
 * Routes event-bus events and server room notifications for an open voice chat room to the room's
 * screen parts and shared room state. Each subscriber method takes one event type and often first
 * checks that it belongs to the current room or user. It then updates cached data in
 * RoomManagerUtils or AppState, redraws the matching ChatRoomViews part, or emits on a
 * VoiceChatViewModel subject such as finishRoom. init must run before the handlers are used,
 * because it sets the context and activity-scoped view model they read; onCleared pairs it with
 * unbind(). The mNeedShowMicTip flag carries a pending mic invitation from the mic-tip handler to
 * the seat-change handler.
 */
package com.melnotia.maimai.module.chatroom

import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.dallevex.keke.R
import com.dallevex.keke.chatui.enity.ChatSimpleInfo
import com.dallevex.keke.chatui.enity.ChatSystemInfo
import com.dallevex.keke.chatui.enity.MessageInfo
import com.dallevex.keke.chatui.parser.ChatTextFormatter
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.events.PairIntEvent
import com.melnotia.maimai.events.VoiceRoomEvents
import com.melnotia.maimai.events.GameEvents
import com.melnotia.maimai.events.PkOpenSendGiftEvent
import com.melnotia.maimai.events.PlayerLongEvent
import com.melnotia.maimai.events.ToggleGameEvent
import com.melnotia.maimai.events.RoomEvent
import com.melnotia.maimai.events.SQChange
import com.melnotia.maimai.events.ShowInputEvent
import com.melnotia.maimai.events.SilentUpdateEvent
import com.melnotia.maimai.events.TaskFinishedEvent
import com.melnotia.maimai.floatwindow.FloatMessages
import com.melnotia.maimai.event.BaseEventSubscriber
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.module.chat.MessageEvents
import com.melnotia.maimai.module.chatroom.dialog.EditRoomInfoDialog
import com.melnotia.maimai.module.chatroom.dialog.RoomMoreDialog
import com.melnotia.maimai.module.chatroom.dialog.SQDialogFragment
import com.melnotia.maimai.module.chatroom.soundeffect.SoundEffectDialog
import com.melnotia.maimai.module.chatroom.viewcomponents.ChatRoomViews
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher.closeRoomActivity
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher.getSeatIndex
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher.handleVoiceMode
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher.leaveRoom
import com.melnotia.maimai.module.equip.SendEquipDialog
import com.melnotia.maimai.module.expression.ExpressionCatalog
import com.melnotia.maimai.module.gift.GiftManager
import com.melnotia.maimai.module.gifs.GiftMessageManager
import com.melnotia.maimai.module.gifs.SendGiftDialog
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.module.mix.MixPlayer
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.BanNotify
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.net.model.jce.ClearChatRoomNotify
import com.melnotia.maimai.net.model.jce.DanmakuItemNotify
import com.melnotia.maimai.net.model.jce.FocusRoomOwnerNotify
import com.melnotia.maimai.net.model.jce.GamePKStartNotify
import com.melnotia.maimai.net.model.jce.GamePKSupportNotify
import com.melnotia.maimai.net.model.jce.GuardGiftConfigNotify
import com.melnotia.maimai.net.model.jce.GuardGiftNotify
import com.melnotia.maimai.net.model.jce.HostTaskGuideNotify
import com.melnotia.maimai.net.model.jce.HostTaskNotify
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify
import com.melnotia.maimai.net.model.jce.LuckyGift10Notify
import com.melnotia.maimai.net.model.jce.LuckyGift20Notify
import com.melnotia.maimai.net.model.jce.LuckyMsgNotify
import com.melnotia.maimai.net.model.jce.LuckyToastNotify
import com.melnotia.maimai.net.model.jce.LudoCreateNotify
import com.melnotia.maimai.net.model.jce.LudoOverNotify
import com.melnotia.maimai.net.model.jce.MushRoomPlayNotify
import com.melnotia.maimai.net.model.jce.ParentRoomNumNotify
import com.melnotia.maimai.net.model.jce.RoomCustomMessageNotify
import com.melnotia.maimai.net.model.jce.RoomGoldExamNotify
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify
import com.melnotia.maimai.net.model.jce.RoomSeatUserBlockNotify
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify
import com.melnotia.maimai.net.model.jce.RoomSwitchChatPermissionNotify
import com.melnotia.maimai.net.model.jce.RoomSystemMessageNotify
import com.melnotia.maimai.net.model.jce.RoomSystemMsgJumpNotify
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.net.model.jce.RoomWelcomeNotify
import com.melnotia.maimai.net.model.jce.SingEndNotify
import com.melnotia.maimai.net.model.jce.TaskNum
import com.melnotia.maimai.net.model.jce.TokenChangeNotify
import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify
import com.melnotia.maimai.user.login.LoginInterface
import com.melnotia.maimai.utils.StringUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.utils.roomManager.RoomUtils
import io.agora.openacall.OpenCallManager
import io.agora.openacall.SoundEffectManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each view part is reached through a null-safe call on viewComponent, so a missing part makes
 * that step a no-op. The exceptions are the few handlers that use !!, which throw instead.
 */
class VoiceChatNotifyHandleCenter(
    var viewComponent: ChatRoomViews?,
    var currentRoomId: Long
) : BaseEventSubscriber() {
    /**
     * Obtained in init from ViewModelProviders on the activity, so it is the same instance the
     * hosting activity gets and observes, such as finishRoom and refreshAllRoomContent.
     */
    var viewModel: VoiceChatViewModel? = null
    var context: BaseActivity? = null
    /**
     * Kept so that onEditRoomDescEvent can dismiss the dialog once the server confirms the edit.
     * It stays null until onShowEditDialog opens one.
     */
    var editRoomInfoDialog: EditRoomInfoDialog? = null

    /**
     * Set by onMicTipsEvent when the current user should be invited to a seat but none is empty.
     * It is consumed by onRoomSeatUserNotify when another user leaves a seat, and cleared when the
     * current user takes a seat.
     */
    private var mNeedShowMicTip = false

    /**
     * The cast throws if the given context is not a BaseActivity, so this subscriber only works
     * inside such an activity.
     */
    override fun init(context: Context?) {
        this.context = context as BaseActivity
        viewModel = ViewModelProviders.of(context).get(VoiceChatViewModel::class.java)
        // context and viewModel are assigned before bind() because most handlers dereference them.
        bind()
    }

    fun onCleared() {
        unbind()
    }

    /**
     * There is no threadMode, so handleVoiceMode runs on whatever thread posted the event.
     */
    @Subscribe
    fun UpdateMicStateEvent(event: ChatRoomEvents.RoomCodeEvent?) {
        if (event != null) {
            handleVoiceMode(event.code)
        }
    }

    /**
     * 封禁通知。eType 为 1 时退出房间，content 为显示给用户的提示语（为空时使用默认提示）
     *
     * @param notify 通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun BanNotify(notify: BanNotify) {
        // Any eType other than 1 is ignored. For 1, the room is left at once, and the screen
        // closes only when the user presses OK. cancelTouchOutside(false) keeps an outside tap
        // from dismissing the dialog without that step.
        if (notify.eType == 1) {
            leaveRoom(currentRoomId)
            PTPowerDialog
                .builder(context)
                .content(
                    if (TextUtils.isEmpty(notify.content))
                        ResourceUtils.getString(R.string.room_ban_goto_another_one)
                    else
                        notify.content
                ).cancelTouchOutside(false)
                .sure(
                    R.string.ok,
                    View.OnClickListener { v ->
                        viewModel?.finishRoom?.onNext(currentRoomId)
                    }
                )
                .show()
        }


    }

    /**
     * 主动踢人通知
     *
     * @param notify .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun KickRoomUsrNotify(notify: KickRoomUsrNotify?) {
        // onKickRoomUsrNotify subscribes to the same type, so a kick of the current user also
        // shows a toast and closes the room activity there. Here the floating window is closed,
        // the room is left and finishRoom is emitted. Kicks of other users are ignored by both.
        if (notify != null && notify.tInfo != null) {
            val uid = notify.tInfo.lUid
            if (uid == UserSession.getUid()) {
                sendMessage(FloatMessages.FloatCloseMessage())
                leaveRoom(currentRoomId)
                viewModel?.finishRoom?.onNext(currentRoomId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomInfoEvent(event: ChatRoomEvents.GetRoomInfoEvent?) {
        if (event != null) {
            viewModel?.onRoomInfoEvent?.onNext(event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditRelaListEvent(holder: RoomMessageWrappers.IdFlagHolder?) {
        if (holder == null) {
            return
        }
        // A holder for the owner changes the room-wide mode (3 when enabled, 0 otherwise), redraws
        // the host seat and refreshes the chat list. Any other uid only updates that user's seat.
        // The header is refreshed in both cases.
        if (RoomManagerUtils.isOwnerUid(holder.id)) {
            if (holder.enabled) {
                RoomManagerUtils.setMode(3)
            } else {
                RoomManagerUtils.setMode(0)
            }
            viewComponent?.seat?.updateHostRelation(holder.id, holder.enabled)
            viewComponent?.message?.notifyChatAdapter()
        } else {
            viewComponent?.seat?.updateSeatRelation(holder.id, holder.enabled)
        }
        viewComponent?.header?.refreshRoomInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMicStateEvent(holder: RoomMessageWrappers.IndexHolder?) {
        // Forwards the seat index as is; onLocalAudioMicClicked uses -1 with setMicState for the
        // owner.
        if (holder != null) {
            viewComponent?.seat?.setMicState(holder.index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMicStateEvent(event: VoiceRoomEvents.UpdateMicState?) {
        viewComponent?.bottom?.refreshState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetRoomUsersEvent(event: ChatRoomEvents.GetRoomUsersEvent?) {
        // Only a response with an OK eCode updates the header. The count shown comes from the
        // cached room info's totalNum, not from the response itself.
        if (event?.response != null &&
            HttpResponse.isOk(event.response.eCode)
        ) {
            updateRoomNum(RoomManagerUtils.getRoomInfo().totalNum)
        }
    }

    private fun updateRoomNum(num: Int) {
        viewComponent?.header?.setRoomOnlineNum(num)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditRoomDescEvent(event: ChatRoomEvents.EditRoomDescEvent?) {
        if (event?.response == null) {
            return
        }
        // On success the view model is asked to reload all room content and the edit dialog is
        // closed. eCode 124 shows the black_code text with the field name filled in: room_note
        // when code is 3, room_title for any other code. Other failures show nothing.
        if (HttpResponse.isOk(event.response.eCode)) {
            viewModel?.refreshAllRoomContent?.onNext("")
            ToastUtils.showToast(R.string.succeed)
            editRoomInfoDialog?.dismissAllowingStateLoss()
        } else if (event.response.eCode == 124) {
            val string = if (event.code == 3)
                ResourceUtils.getString(R.string.room_note)
            else
                ResourceUtils.getString(R.string.room_title)
            val dscription =
                ResourceUtils.getString(R.string.black_code, string)
            PTPowerDialog
                .builder(context)
                .content(dscription)
                .sure(R.string.ok).show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowMixHigerDialogEvent(event: RoomMessageWrappers.NoticeSignal?) {
        // The event's contents are not read; its arrival alone opens the dialog.
        SQDialogFragment
            .newInstance()
            .showAllowingStateLoss(
                context?.supportFragmentManager,
                "SQDialogFragment"
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddUserEnterEvent(event: RoomMessageWrappers.RoomUserPosition) {
        viewModel?.enterRoomShowing?.onNext(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRegimentEnter(regimentEnterMsg: RoomMessageWrappers.RegimentEnterHolder) {
        // Sticky events stay cached in the bus and would be delivered again to every later
        // registration. Removing it first means each regiment-enter notice is handled once.
        EventBusHelper.removeStickyMessageOfType(RoomMessageWrappers.RegimentEnterHolder::class.java)
        viewModel?.regimentEnter?.onNext(regimentEnterMsg.notify)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowGiftEvent(event: GameEvents.MultiGiftEvent?) {
        // The gift animation is started even when event is null; the null notify is passed through
        // to showGift.
        viewComponent?.gift?.showGift(event?.notify)

        val notify = event?.notify
        // If the gift has a non-empty magicUrl, the magic effect plays on the seat of every
        // accepter. With three accepters, playMagicEffect runs three times, once per lUid.
        notify?.let {
            val iGiftId = notify.iGiftId
            val gift = GiftManager.getGiftById(iGiftId.toLong())
            if (gift != null
                && !TextUtils.isEmpty(gift.magicUrl)
                && notify.tAccepter != null
            ) {
                for (info in notify.tAccepter) {
                    viewComponent?.seat?.playMagicEffect(info.lUid, gift.magicUrl)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowGiftDrawEvent(event: GameEvents.GiftDrawEvent?) {
        viewComponent?.gift?.showGiftDraw(event?.notify)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShowHorseEvent(horseEvent: GameEvents.HorseEvent?) {
        // The sticky copy is removed before showing, as in onRegimentEnter. The horse is posted to
        // the gift view's queue, so it is drawn on the UI thread after the view's pending work.
        EventBusHelper.removeStickyMessageOfType(GameEvents.HorseEvent::class.java)
        viewComponent?.gift?.post { viewComponent?.gift?.showHorse(horseEvent?.user, horseEvent?.horse) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMushRoomPlayNotify(notify: MushRoomPlayNotify) {
        // Deferred through the gift view's post like the horse, so it runs after the view's queued
        // work.
        viewComponent?.gift?.post { viewComponent?.gift?.showMushRoom(notify) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateLikeValueByGifEvent(event: GameEvents.MultiGiftAltEvent?) {
        val notify = event?.notify

        // A missing notify, accepter list or cached room info ends the handler with no redraw.
        if (notify == null || notify.tAccepter == null) {
            return
        }

        if (RoomManagerUtils.getRoomInfo() == null) {
            return
        }

        //房主
        val accepter = notify.tAccepter as ArrayList<RoomUserInfo>
        // The owner and each seated user whose lUid matches an accepter take that accepter's
        // likeValue. If the same uid appears twice, the later entry wins. Host and guest seats are
        // both redrawn once at the end.
        if (RoomManagerUtils.getRoomInfo().tOwnerInfo != null) {
            for (giftAccepter in accepter) {
                if (RoomManagerUtils.getRoomInfo().tOwnerInfo.lUid == giftAccepter.lUid) {
                    RoomManagerUtils.getRoomInfo().tOwnerInfo.likeValue = giftAccepter.likeValue
                }
            }
        }
        //嘉宾
        if (RoomManagerUtils.getRoomInfo().mSeatUserInfos != null) {
            for ((_, value) in RoomManagerUtils.getRoomInfo().mSeatUserInfos) {
                for (giftAccepter in accepter) {
                    if (value.lUid == giftAccepter.lUid) {
                        value.likeValue = giftAccepter.likeValue
                    }
                }
            }
        }
        refreshSeats()
    }

    private fun refreshHostSeats() {
        viewComponent?.seat?.setHostSeatInfo(RoomManagerUtils.getRoomInfo())
    }

    private fun refreshGuestSeats() {
        viewComponent?.seat?.setSeatInfo(RoomManagerUtils.getRoomInfo())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSeatEmotionResultEvent(event: GameEvents.SingleRandNotifyEvent?) {
        // The bottom bar gets the event first, even when it or its notify is null; only then does
        // the handler return on null.
        viewComponent?.bottom?.onSeatEmotionResult(event)
        val notify = event?.notify

        if (event == null || notify == null) {
            return
        }
        // getSeatIndex maps the sender's uid to a seat. For -1 and every other result except 9,
        // the same rule applies: playMode 0 shows a fixed emotion, any other mode shows a random
        // one using iRandNum. A result of 9 draws nothing on a seat. In every case, including 9,
        // the emotion is still added to the chat, but only if the expression id is found.
        val senderChair = getSeatIndex(notify.tOPerator.lUid)
        val expression = ExpressionCatalog.getExpression(notify.iEmojiId)
        expression?.let {
            when (senderChair) {
                -1 ->
                    run {
                        if (expression.playMode == 0) {
                            viewComponent?.seat?.showEmotion(senderChair, expression)
                        } else {
                            viewComponent?.seat?.showRandomEmotion(senderChair, expression, notify.iRandNum)
                        }
                    }
                9 -> Unit
                else ->
                    when (expression.playMode) {
                        0 -> viewComponent?.seat?.showEmotion(senderChair, expression)
                        else -> viewComponent?.seat?.showRandomEmotion(
                            senderChair,
                            expression,
                            notify.iRandNum
                        )
                    }
            }
            viewComponent?.message?.handleEmotionChat(event, expression)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowGiftDialogEvent(event: GameEvents.RoomUserEvent?) {
        // Opens the send-gift dialog for the event's user. The sequence falls back to 0 when the
        // event or its sequence is null; onPkOpenSendGiftEvent relies on this, since it posts a
        // RoomUserEvent with only a uid set.
        SendGiftDialog.show(
            context?.supportFragmentManager,
            event?.user,
            event?.sequence ?: 0L
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowEditDialog(event: VoiceRoomEvents.LockEmptyA?) {
        if (RoomManagerUtils.getRoomInfo() != null) {
            // An iDescTime of 0 takes the new-room path. Nothing happens while no room info is
            // cached.
            showUpdateRoomInfoDialog(RoomManagerUtils.getRoomInfo().iDescTime == 0)
        }
    }

    private fun showUpdateRoomInfoDialog(isNewRoom: Boolean) {
        val roomInfoParcel = RoomManagerUtils.getRoomInfo().clone()
        if (isNewRoom) {
            roomInfoParcel.sName = ""
            roomInfoParcel.eType = -1
        }
        // The new dialog replaces any earlier reference, so onEditRoomDescEvent dismisses only the
        // most recently opened one.
        editRoomInfoDialog = EditRoomInfoDialog.newInstance()
        editRoomInfoDialog?.showAllowingStateLoss(
            context?.supportFragmentManager,
            "EditRoomInfoDialog"
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSoundDialog(event: VoiceRoomEvents.LockEmptyB?) {
        val dialog = SoundEffectDialog(context)
        // When the sound-effect dialog closes, the sound configuration is applied again and the
        // bottom bar is refreshed to show the settings that are now in effect.
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                SoundEffectManager.get().updateSoundConfig()
                viewComponent?.bottom?.refreshState()
            }
        })
        dialog.showDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutSuccessEvent(event: LoginInterface.LogoutEvent?) {
        // A logout with keepInRoom set leaves the room screen open; any other logout closes it
        // through finishRoom.
        if (event != null && !event.keepInRoom) {
            viewModel?.finishRoom?.onNext(currentRoomId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKickRoomUsrNotify(notify: KickRoomUsrNotify?) {
        if (notify != null && notify.tInfo != null) {
            val uid = notify.tInfo.lUid
            if (uid == UserSession.getUid()) {
                ToastUtils.showToast(R.string.room_kicked_out_of_room)
                closeRoomActivity(context as VoiceChatActivity)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(notify: ChangeRoomTypeNotify) {
        // The new type is stored and the title and view setup are refreshed before the
        // type-specific branch runs.
        RoomManagerUtils.setRoomType(notify.eType)
        setHeaderTitle()
        viewModel?.setupView?.onNext("")
        // Types 20 and 21 stop the mix player and clear mixPlayOpened. Any other type goes to the
        // video component. Guest seats are redrawn in both cases.
        if (notify.eType == 20 || notify.eType == 21) {
            MixPlayer.getInstance().stop()
            AppState.mixPlayOpened = false
            viewComponent?.top?.refreshMixInfo()
        } else {
            viewComponent?.video?.onRoomTypeChanged(notify.eType)
        }
        refreshGuestSeats()
    }

    /**
     * When no room info is cached or its name is empty, the header keeps whatever title it showed
     * before.
     */
    fun setHeaderTitle() {
        var styledSpanText: SpannableString
        val roomInfo = RoomManagerUtils.getRoomInfo()
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.sName)) {
            styledSpanText = ChatTextFormatter.formatLarge(roomInfo.sName)
            setHeaderTitle(styledSpanText)
        }
    }

    fun setHeaderTitle(headerTitleContent: SpannableString?) {
        // The !! throws on a null title. The other overload only calls this after formatting a
        // non-empty name.
        viewComponent?.header?.setRoomName(headerTitleContent!!)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParentRoomNumNotify(notify: ParentRoomNumNotify?) {
        notify?.let {
            // The cached counts change only for the current room. The header is still updated for
            // any notify, from whatever totalNum is cached.
            if (currentRoomId == it.roomId) {
                RoomManagerUtils.getRoomInfo().iUsrNum = it.iUsrNum
                RoomManagerUtils.getRoomInfo().totalNum = it.totalNum
            }
            updateRoomNum(RoomManagerUtils.getRoomInfo().totalNum)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitChatRoomActivity(event: RoomMessageWrappers.MarkerSignal?) {
        viewModel?.finishRoom?.onNext(currentRoomId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTokenChangeNotify(notify: TokenChangeNotify?) {
        if (notify != null) {
            viewModel?.tokenChangeNotify?.onNext(notify)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoUserManager(event: ChatRoomEvents.EmptyRoomEvent?) {
        // The last argument is 1 for a party room and 0 otherwise.
        Navigator.openUserManager(
            context, currentRoomId,
            if (RoomUtils.isPartyRoom(RoomManagerUtils.getRoomInfo())) 1 else 0
        )
    }


    /**
     * 如果是房主，更新房主的话筒状态
     * 否则根据uid查找出麦上对应的位置并更新
     *
     * @param event .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalAudioMicClicked(event: RoomMessageWrappers.MicClosed?) {
        // The owner's mic is addressed as -1. A seated user's mic is addressed by the iId of their
        // seat entry, and a user who is neither gets no change.
        if (RoomUtils.isOwnerUid(RoomManagerUtils.getRoomInfo(), UserSession.getUid())) {
            viewComponent?.seat?.setMicState(-1)
        } else {
            val roomUserInfo = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid())
            if (roomUserInfo != null) {
                viewComponent?.seat?.setMicState(roomUserInfo.iId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMixAudioInfo(event: ChatRoomEvents.RoomEventStub?) {
        viewComponent?.top?.refreshMixInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopMixByCode(event: RoomMessageWrappers.RoomTypeHolder?) {
        if (event != null) {
            viewComponent?.top?.stopMix(event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPermissionNotify(event: ChatRoomEvents.RoomJoinEvent?) {
        viewComponent?.top?.refreshPermission()
        viewComponent?.bottom?.refreshState()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowNotEnoughMoneyDialog(event: GameEvents.EmptyGameEventC?) {
        // The recharge button opens the recharge screen; cancel only closes the dialog.
        PTPowerDialog
            .builder(context)
            .content(R.string.not_enough_pay)
            .cancel(R.string.cancel)
            .sure(R.string.recharge,
                View.OnClickListener { Navigator.openRecharge(context, null) })
            .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSpecialGiftDialog(event: GameEvents.GameCodeEvent?) {
        val text = event?.text
        // With no text, only an acknowledgement button is shown. Otherwise a second button opens
        // text as a web page. The listener checks text again before navigating.
        if (StringUtils.isEmpty(text)) {
            PTPowerDialog
                .builder(context)
                .content(R.string.join_activity_to_get)
                .sure(R.string.i_know).show()
        } else {
            PTPowerDialog
                .builder(context)
                .content(R.string.join_activity_to_get)
                .cancel(R.string.i_know)
                .sure(R.string.how_to_get,
                    View.OnClickListener {
                        if (!StringUtils.isEmpty(text)) {
                            Navigator.openWebViewWithView(context, "", text, null)
                        }

                    })
                .show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendGiftSuccessEvent(event: GameEvents.EmptyGameEventB?) {
        viewComponent?.overlap?.onSendGiftSuccess()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagePushEvent(addMsg: MessageEvents.MessageNoticeHolder) {
        val notice = addMsg.notice
        notice?.let {
            // Push notices are converted to a MessageInfo and added to the chat; a null notice is
            // dropped.
            onMessageInfo(ChatMessageConverter.toMessageInfo(notice))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddRoomLockBarrageMsg(addMsg: VoiceRoomEvents.RoomLockEvent?) {
        if (addMsg != null) {
            viewComponent?.message?.addRoomLockBarrageMsg(addMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSeatHeadWareDialog(event: RoomMessageWrappers.RoomUserHolder?) {
        // Opens the equip dialog even when the event is null; a null userInfo is passed on as is.
        SendEquipDialog.newInstance(event?.userInfo).show(context)
    }

    @Subscribe
    fun on(bottomNavRedTipsEvent: PairIntEvent) {
        // Only first == 3 carries the unread count; the badge is recomputed right after it is
        // stored.
        if (bottomNavRedTipsEvent.first == 3) {
            AppState.unreadMsgCount = bottomNavRedTipsEvent.second
            onTaskNumChangeEvent(TaskFinishedEvent())
        }
    }

    @Subscribe
    fun onPkSendGiftEvent(pkSendGiftEvent: ToggleGameEvent) {
        val info = pkSendGiftEvent.info
        // Nothing is sent unless starter and accepter are both present. enabled sends the gift to
        // the starter's uid and otherwise to the accepter's uid. Either way one gift of
        // info.giftId goes to one recipient in AppState.currentRoomId.
        if (info != null && info.starter != null && info.accepter != null) {
            if (pkSendGiftEvent.enabled) {
                val list = ArrayList<Long>(1)
                list.add(info.starter.uid)
                GiftMessageManager.getInstance()
                    .sendGift(GameEvents.RoomStateEvent(info.giftId, 1, list, AppState.currentRoomId))
            } else {
                val list = ArrayList<Long>(1)
                list.add(info.accepter.uid)
                GiftMessageManager.getInstance()
                    .sendGift(GameEvents.RoomStateEvent(info.giftId, 1, list, AppState.currentRoomId))
            }
        }
    }

    @Subscribe
    fun onPkSendGift2Event(pkSendGiftEvent: PlayerLongEvent) {
        // Sends a single gift whose id is the event's value to the event's player uid. It runs on
        // the posting thread, as there is no threadMode.
        val list = ArrayList<Long>(1)
        list.add(pkSendGiftEvent.info.uid)
        GiftMessageManager.getInstance()
            .sendGift(GameEvents.RoomStateEvent(pkSendGiftEvent.value, 1, list, AppState.currentRoomId))
    }

    /**
     * This has no threadMode, so it runs on the posting thread, including when called directly
     * from the PairIntEvent handler.
     */
    @Subscribe
    fun onTaskNumChangeEvent(event: TaskFinishedEvent?) {
        // The cached counts are used only while taskNumStale is false and taskNum is set.
        // Otherwise the counts are fetched, and a successful fetch stores them and clears
        // taskNumStale so later calls reuse the cache. Badge = unreadMsgCount + dailyTaskAward +
        // growTaskAward, e.g. 1 + 2 + 3 = 6.
        if (!AppState.taskNumStale && AppState.taskNum != null) {
            viewComponent?.bottom?.setUnreadMsg(AppState.unreadMsgCount + AppState.taskNum.dailyTaskAward + AppState.taskNum.growTaskAward)
        } else {
            // The result is cast to HttpResponse<TaskNum> in onSuccess, so a body of another type
            // throws there.
            MaiMaiAgent.getTaskNum().subscribe(
                object : HttpResponseObserver<Any>() {
                    override fun onSuccess(o: Any) {
                        handleTaskNum(o as HttpResponse<TaskNum>)
                    }

                    // When the request fails, or returns no data, the badge falls back to
                    // unreadMsgCount alone and the cache is left untouched.
                    override fun onFailure(e: BaseException) {
                        viewComponent?.bottom?.setUnreadMsg(AppState.unreadMsgCount)
                    }

                    fun handleTaskNum(taskNumHttpResponse: HttpResponse<TaskNum>) {
                        if (taskNumHttpResponse.data != null) {
                            AppState.taskNum = taskNumHttpResponse.data
                            AppState.taskNumStale = false
                            viewComponent?.bottom?.setUnreadMsg(AppState.unreadMsgCount + AppState.taskNum.dailyTaskAward + AppState.taskNum.growTaskAward)
                        } else {
                            viewComponent?.bottom?.setUnreadMsg(AppState.unreadMsgCount)
                        }
                    }
                })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegimentGiftNotify(giftNotify: GuardGiftConfigNotify) {
        // The guard gift configuration is only stored here; nothing is redrawn.
        GuardGiftConfigManager.instance.setData(giftNotify)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegimentGiftNotify(giftNotify: GuardGiftNotify) {
        viewComponent?.gift?.showGuardGift(giftNotify)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLuckyToastNotify(toastNotify: LuckyToastNotify) {
        ToastUtils.showToast(toastNotify.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLuckyMsgNotify(msgNotify: LuckyMsgNotify) {
        // Built as a system message (setData kind 2) with type 7 and the gift id attached, then
        // added through onMessageInfo like every other chat line in this class.
        onMessageInfo(MessageInfo().apply {
            setData(2, ChatSystemInfo().apply {
                title = msgNotify.title
                content = msgNotify.message
                giftId = msgNotify.giftId
                type = 7
            })
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLudoCreateNotify(createNotify: LudoCreateNotify) {
        // Ludo creation lines are dropped when they carry no user or belong to another room. Kept
        // ones are simple messages (kind 1, type 6) tied to the creator's room user info.
        if (createNotify.userInfo == null || createNotify.roomId != RoomManagerUtils.getRoomId()) {
            return
        }
        onMessageInfo(MessageInfo().apply {
            setData(1, ChatSimpleInfo().apply {
                type = 6
                content = createNotify.message
                userInfo = createNotify.userInfo.toRoomUserInfo()
            })
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLudoOverNotify(overNotify: LudoOverNotify) {
        // Unlike the create notice, the game-over line has no room check; every LudoOverNotify
        // becomes a type 8 system message.
        onMessageInfo(MessageInfo().apply {
            setData(2, ChatSystemInfo().apply {
                title = overNotify.title
                content = overNotify.message
                type = 8
            })
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onControleVoicePop(event: ChatRoomEvents.RoomLeaveEvent?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGiftAllRoomEvent(notify: WholeServerGiftNotify?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserNumEvent(event: RoomMessageWrappers.RefreshSignal?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendGiftFailedEvent(event: GameEvents.EmptyGameEventA?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStartEnterAnimEvent(event: RoomMessageWrappers.PingSignal?) {
    }

    /**
     * @param messageInfo 显示聊天信息
     */
    private fun onMessageInfo(messageInfo: MessageInfo?) {
        // Every chat line built in this class ends here. The true flag is passed to each added
        // message.
        viewComponent?.message?.onAddMessageInfo(messageInfo, true)
    }

    /**
     * 清空聊天信息
     *
     * @param notify 清空提示通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClearChatRoomNotify(notify: ClearChatRoomNotify?) {
        viewComponent?.message?.clearChatMsg()
    }

    /**
     * 静音通知
     *
     * @param event notify
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSilentUpdateEvent(event: SilentUpdateEvent?) {
        // Silencing clears micEnabled, so after unsilencing the mic stays closed (state 2)
        // until micEnabled is set again. States: 0 when the user is neither on a seat nor the
        // match-room owner; 1 when on a seat with voice open; 2 when on a seat with voice closed.
        val isMicInSeat = RoomManagerUtils.isCurrentUserInSeat()
        val inMatchOwner = RoomManagerUtils.isMatchRoomOwner()

        if (AppState.userInfo.get().isSilent) {
            if (isMicInSeat || inMatchOwner) {
                AppState.micEnabled = false
                RoomManagerUtils.setRoomState(currentRoomId, 2)
                // The voice channel is closed along with the state change, so a silenced seated
                // user stops transmitting at once.
                OpenCallManager.getInstance().closeVoice()
            } else {
                RoomManagerUtils.setRoomState(currentRoomId, 0)
            }
        } else {
            if (isMicInSeat || inMatchOwner) {
                if (AppState.micEnabled) {
                    RoomManagerUtils.setRoomState(currentRoomId, 1)
                    OpenCallManager.getInstance().openVoice()
                } else {
                    RoomManagerUtils.setRoomState(currentRoomId, 2)
                    OpenCallManager.getInstance().closeVoice()
                }
            } else {
                RoomManagerUtils.setRoomState(currentRoomId, 0)
            }
        }
        viewComponent?.bottom?.refreshState()
        // The bottom bar and both seat groups are redrawn after the state change so they show the
        // new mic state.
        refreshSeats()
    }

    private fun refreshSeats() {
        refreshHostSeats()
        refreshGuestSeats()
    }

    /**
     * 开关音乐效果通知
     *
     * @param event .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSqChange(event: SQChange?) {
        // The SQ setting takes three inputs: whether the user may speak (match-room owner or
        // seated), whether the mix player is currently playing, and the room's music timbre.
        val isPlaying = MixPlayer.getInstance().isPlaying()

        val canInteract =
            RoomManagerUtils.isMatchRoomOwner() || RoomManagerUtils.isCurrentUserInSeat()
        OpenCallManager.getInstance()
            .changeSQ(
                canInteract, isPlaying,
                RoomUtils.getMusicTimbre(RoomManagerUtils.getRoomInfo())
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun whoFocusRoomOwner(notify: FocusRoomOwnerNotify?) {
        notify?.let {
            // Shown only when the notify's roomId matches RoomManagerUtils.getRoomId();
            // pleaseFocusRoomOwner instead compares against currentRoomId.
            if (notify.roomId == RoomManagerUtils.getRoomId()) {
                viewComponent?.message?.addWhoFocusRoomOwnerMsg(notify.userInfo)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pleaseFocusRoomOwner(event: MessageEvents.IdEventB?) {
        if (event != null) {
            if (event.id == currentRoomId) {
                val string = ResourceUtils.getString(R.string.room_focus_me)
                viewComponent?.message?.addMsgFromRoomOwner(string, 1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pleaseChatEvent(event: MessageEvents.IdEventC?) {
        viewComponent?.message?.pleaseChatEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitRoomEvent(event: MessageEvents.MessageEventMarker?) {
        // The cast assumes the hosting activity is a VoiceChatActivity and throws otherwise.
        closeRoomActivity(context as VoiceChatActivity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHostTaskNotify(notify: HostTaskNotify?) {
        // Returns when the notify or its task list is null. Each task is attached to the user
        // whose uid equals hostId, and unknown hosts are skipped. All seats are redrawn once after
        // the loop.
        notify?.hostTasks ?: return
        for (task in notify.hostTasks) {
            val userInfoByUid = RoomManagerUtils.getUserInfoByUid(task.hostId)
            if (userInfoByUid != null) {
                userInfoByUid.hostTask = task
            }
        }
        refreshSeats()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGamePKStartNotify(notify: GamePKStartNotify?) {
        if (viewComponent?.message != null) {
            notify?.let {
                viewComponent?.message?.onGamePKStartNotify(notify)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGamePKSupportNotify(notify: GamePKSupportNotify?) {
        if (viewComponent?.message != null && notify != null) {
            // Support notices for other rooms are ignored, as are all notices while no message
            // component exists.
            if (notify.roomId == RoomManagerUtils.getRoomId()) {
                viewComponent?.message?.onGamePKSupportNotify(notify)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHostTaskGuideNotify(notify: HostTaskGuideNotify?) {
        if (notify != null) {
            if (notify.roomId == RoomManagerUtils.getRoomId()) {
                viewComponent?.message?.onHostTaskGuideNotify(notify)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoldExamNotify(notify: RoomGoldExamNotify?) {
        if (notify != null) {
            viewComponent?.message?.onGoldExamNotify(notify)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomMessage(notify: RoomCustomMessageNotify?) {
        if (notify != null) {
            viewComponent?.message?.onCustomMessage(notify)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchChatPermission(notify: RoomSwitchChatPermissionNotify?) {
        if (notify != null) {
            viewComponent?.message?.onSwitchChatPermission(notify)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMicTipsEvent(event: MessageEvents.IdEventA?) {
        if (event != null) {
            if (event.id == currentRoomId) {
                // Seated users and the match-room owner get no tip. Others get the invitation now
                // if getFirstEmptySeat returns an index of 0 or more. When it returns a negative
                // value, the tip is deferred through mNeedShowMicTip until a seat frees up.
                if (RoomManagerUtils.isMatchRoomOwner() || RoomManagerUtils.isCurrentUserInSeat()) {

                } else {
                    val index = RoomManagerUtils.getFirstEmptySeat()
                    if (index >= 0) {
                        val string = ResourceUtils.getString(R.string.room_please_chat_on_mic)
                        viewComponent?.message?.addMsgFromRoomOwner(string, 2)
                    } else {
                        mNeedShowMicTip = true
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageInfoEvent(info: MessageInfo?) {
        onMessageInfo(info)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomNewuserWelcomeNotify(notify: RoomWelcomeNotify?) {
        if (notify != null) {

            // The user's own welcome is not shown to them; welcomes for other rooms are dropped.
            if (notify.roomId == RoomManagerUtils.getRoomId() && notify.uid != UserSession.getUid()) {
                val info = ChatSystemInfo()
                info.type = 2
                info.uid = notify.uid
                info.content = notify.message

                val messageInfo = MessageInfo()
                messageInfo.setData(2, info)
                onMessageInfo(messageInfo)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomSystemMessageNotify(messageNotify: RoomSystemMessageNotify) {

        if (messageNotify.roomId == RoomManagerUtils.getRoomId()) {
            val info = ChatSystemInfo()
            info.type = 0
            info.title = messageNotify.title
            info.content = messageNotify.content

            val messageInfo = MessageInfo()
            messageInfo.setData(2, info)
            onMessageInfo(messageInfo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomSystemMsgNotify(jumpNotify: RoomSystemMsgJumpNotify) {
        // No room check is made here. Every jump notice becomes a type 5 system line that carries
        // the button text, the jump type and the target url.
        val info = ChatSystemInfo()
        info.title = jumpNotify.title
        info.content = jumpNotify.content
        info.type = 5
        info.jumpWebType = jumpNotify.jumpType
        info.buttonText = jumpNotify.buttonName
        info.toUrl = jumpNotify.url

        val messageInfo = MessageInfo()
        messageInfo.setData(2, info)
        onMessageInfo(messageInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSingEndNotify(singEndNotify: SingEndNotify) {
        if (singEndNotify.user != null) {

            // A sing-end notice about the current user is not shown to that user.
            if (singEndNotify.user.uid != UserSession.getUid()) {
                val info = ChatSystemInfo()
                info.uid = singEndNotify.user.uid
                info.title = singEndNotify.title
                info.content = singEndNotify.content
                info.type = 6

                val messageInfo = MessageInfo()
                messageInfo.setData(2, info)
                onMessageInfo(messageInfo)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomSeatUserBlockNotify(notify: RoomSeatUserBlockNotify?) {
        // For each blocked user found in the cache, the block entry is attached and host and guest
        // seats are redrawn. With three matched users, both groups are redrawn three times.
        if (!ListUtils.isEmpty(notify?.blockList)) {
            for (user in notify?.blockList!!) {
                val userInfoByUid = RoomManagerUtils.getUserInfoByUid(user.uid)
                if (userInfoByUid != null) {
                    userInfoByUid.blockUser = user
                    refreshHostSeats()
                    refreshGuestSeats()
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomSeatUserNotify(notify: RoomSeatUserNotify?) {
        // The seat ids give the direction. Old 3 and new -1 means someone left a seat. Old -1 and
        // new 2 means someone took one. A move between two seats matches neither branch and only
        // reaches the message component.
        if (notify!!.iOldSeatId > -1
            && notify.iNewSeatId <= -1
        ) {

            if (notify.tInfo != null
                && notify.tInfo.lUid != UserSession.getUid()
            ) {
                // A deferred tip is shown only when someone other than the current user leaves a
                // seat. The flag is cleared first and set again if getFirstEmptySeat still finds
                // no free seat. It is not set again if the user has meanwhile become seated or the
                // match-room owner.
                if (mNeedShowMicTip) {
                    mNeedShowMicTip = false
                    if (!(RoomManagerUtils.isMatchRoomOwner() || RoomManagerUtils.isCurrentUserInSeat())) {
                        val index = RoomManagerUtils.getFirstEmptySeat()
                        if (index >= 0) {
                            val string = ResourceUtils.getString(R.string.room_please_chat_on_mic)
                            viewComponent?.message?.addMsgFromRoomOwner(string, 2)
                        } else {
                            mNeedShowMicTip = true
                        }
                    }

                }
            }
        } else if (notify.iOldSeatId <= -1
            && notify.iNewSeatId > -1
        ) {
            notify.tInfo?.lUid?.let {
                // Once the current user is seated, a pending invitation no longer applies.
                if (it == UserSession.getUid()) {
                    mNeedShowMicTip = false
                }
            }
        }
        viewComponent?.message?.onRoomSeatUserNotify(notify)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRoomTaskDialog(event: RoomEvent.ShowRoomTaskDialogEvent?) {
        RoomMoreDialog.show(
            context?.supportFragmentManager,
            RoomMoreDialog.taskTab()
        )
    }

    @Subscribe
    fun onShowInputEvent(event: ShowInputEvent?) {
        // Runs on the posting thread with no threadMode, and viewComponent!! throws if the views
        // are gone.
        viewComponent!!.input.showInput()
    }

    @Subscribe
    fun onPkOpenSendGiftEvent(event: PkOpenSendGiftEvent) {
        val info = RoomUserInfo()
        // Only lUid is filled in. The new event reaches onShowGiftDialogEvent in this class, which
        // opens the send-gift dialog for that uid.
        info.lUid = event.uid
        sendMessage(GameEvents.RoomUserEvent(info))
    }

    @Subscribe
    fun onLuckyGift10Notify(notify: LuckyGift10Notify?) {
        // Both lucky-gift handlers have no threadMode and pass the notify with !!, so a null
        // notify throws rather than being skipped.
        viewComponent!!.message?.on(notify!!)
    }

    @Subscribe
    fun onLuckyGift20Notify(notify: LuckyGift20Notify?) {
        viewComponent!!.message?.on(notify!!)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomOnlineUpdateNotify(notify: RoomOnlineUpdateNotify?) {
        if (notify != null && notify.roomId == RoomManagerUtils.getRoomId()) {
            viewComponent!!.header?.setupOnlineUserInfo(notify)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun on(notify: DanmakuItemNotify?) {
        if (notify != null && notify.roomId == RoomManagerUtils.getRoomId()) {
            // Danmaku items for other rooms are dropped; matching ones go to the view model's
            // addDanmu subject.
            viewModel!!.addDanmu.onNext(notify)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun on(
        event: LoginInterface.UpdateUserinfoSuccessEvent?
    ) {
        // After a profile update, the input bar reloads the user info it shows.
        viewComponent!!.input?.refreshUserInfo()
    }
}
