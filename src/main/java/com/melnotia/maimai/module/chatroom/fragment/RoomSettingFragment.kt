/*
 * Shows the current voice chat room's settings as a full-screen dialog and lets the user change
 * them. When the view is created, it fills the header from RoomManagerUtils.getRoomInfo(), asks
 * the server for the chat status, and wires each row either to a sub-dialog or to a direct
 * MaiMaiAgent call. Successful responses update the shared room info or AppState and then redraw
 * the affected switch or label. Three Rx subscriptions to subjects on the activity-scoped
 * VoiceChatViewModel receive results from elsewhere. Each one's dispose lambda is kept in a field
 * and run in onDestroyView. Rows gated on aristocracy level 2 show an upgrade prompt instead, and
 * setupView hides owner-only rows from other users.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.chatroom.ChatRoomEvents
import com.melnotia.maimai.module.chatroom.VoiceChatActivity
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.module.chatroom.youtobevideo.EventAction
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.oversea.ui.ReportActivity
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.PageUrlUtil
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.WupHelper
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.utils.roomManager.RoomUtils
import java.util.ArrayList

/**
 * Settings dialog for one room. It holds no room data of its own: every value is read from
 * AppState or RoomManagerUtils at the moment it is needed.
 */
class RoomSettingFragment : BaseDialog() {
    companion object {
        /**
         * Takes no arguments, because everything shown is read from global room state when the
         * view is built.
         */
        fun create(): RoomSettingFragment {
            return RoomSettingFragment()
        }
    }

    /**
     * Every view id looked up in onViewCreated and the setup methods comes from this layout.
     * Lookups written without ?. assume the id is present and throw otherwise.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_roombanner1
    }

    fun useImmersionMode(): Boolean {
        return false
    }

    /**
     * Paired with getHeight, MATCH_PARENT in both directions makes the dialog cover the whole
     * screen.
     */
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Runs the three stored dispose lambdas before the view is torn down. A later emission would
     * otherwise reach handlers that call requireView(), which throws once the view is gone.
     */
    override fun onDestroyView() {
        disposeEditName?.invoke()
        disposeLockRoom?.invoke()
        disposeRoomCover?.invoke()
        super.onDestroyView()
    }

    /**
     * Obtained from the activity's ViewModelProvider, so every component that asks that activity
     * for VoiceChatViewModel gets this same instance and its subjects.
     */
    var viewModel: VoiceChatViewModel? = null

    /**
     * Each field holds a lambda that disposes the most recent subscription of its kind, and is
     * null until that subscription exists. Invoking it before re-subscribing keeps repeated clicks
     * from stacking subscriptions.
     */
    private var disposeEditName: (() -> Unit)? = null
    private var disposeLockRoom: (() -> Unit)? = null
    private var disposeRoomCover: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The context is resolved to its activity and cast to FragmentActivity. A host that is not
        // a FragmentActivity makes this cast throw.
        viewModel = ViewModelProviders.of(AppContext.getActivityContext(context) as FragmentActivity)
                .get(VoiceChatViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Loads the settings background drawable into the root view itself, not into a child
        // ImageView.
        GlideUtils.loadView(getContext(), view, GlideUtils.getDrawableUri(R.drawable.roomsetting_bg))
        // Starts the chat-status request early so the chat switch can be drawn once the response
        // arrives. Only owners and admins send the request.
        fetchRoomChatStatus()

        requireView().findViewById<FrameLayout>(R.id.comm_live_back_btn).setOnClickListener {
            this.dismissAllowingStateLoss()
        }
        // The header shows the owner's avatar, the room name and the room number. For example, if
        // R.string.id resolves to "ID" and lNo is 1024, the label reads "ID: 1024".
        GlideUtils.loadImage(context, requireView().findViewById<PowerImageView>(R.id.user_avatar), RoomManagerUtils.getRoomInfo().tOwnerInfo?.sAvatar)
        requireView().findViewById<TextView>(R.id.kito_name)?.text = RoomManagerUtils.getRoomInfo().sName
        requireView().findViewById<TextView>(R.id.kito_id)?.text = ResourceUtils.getString(R.string.id) + ": " + RoomManagerUtils.getRoomInfo().lNo

        // Opens the name editor and listens on editRoomName. The handler ignores the emitted name
        // and re-reads sName from room info, so the label changes only if room info was updated
        // before the emission.
        requireView().findViewById<ImageView>(R.id.room_ed)?.setOnClickListener {
            (RoomEditNameFragment.create().showAllowingStateLoss(((this@RoomSettingFragment.context) as BaseActivity).supportFragmentManager, "RoomSettingFragment"))

            disposeEditName?.invoke()
            val editNameSub = viewModel?.editRoomName?.subscribe { name ->
                requireView().findViewById<TextView>(R.id.kito_name).text = RoomManagerUtils.getRoomInfo().sName
            }
            disposeEditName = { editNameSub?.dispose() }
        }

        // Changing the background requires aristocracy level 2 or higher. Below that level, a
        // prompt offers to open the aristocracy web page instead.
        requireView().findViewById<RelativeLayout>(R.id.room_bg).setOnClickListener {
            if (PageUrlUtil.isAtLeastLevel2(AppState.userInfo.get().aristocracyLevel)) {
                (RoomEditBGFragment.create().showAllowingStateLoss(((this@RoomSettingFragment.context) as BaseActivity).supportFragmentManager, "RoomEditBGFragment"))
            } else {
                // The same upgrade prompt appears for the background, lock and sub-room rows. Its
                // confirm button opens the URL from PageUrlUtil in a web view.
                PTPowerDialog.builder(activity)
                        .title(R.string.ActivateBaronTip)
                        .cancel(R.string.cancel)
                        .sure(R.string.go) {
                            Navigator.openWebViewWithView(activity, ResourceUtils.getString(R.string.aristocracy), PageUrlUtil.getUrl(), null)
                        }
                        .show()
            }
        }

        setupRoomType()

        // When the room is unlocked, this opens the lock editor. When it is locked, it unlocks
        // directly by sending roomLockUpdate with 0, with no extra dialog.
        requireView().findViewById<RelativeLayout>(R.id.room_lock).setOnClickListener {
            if (PageUrlUtil.isAtLeastLevel2(AppState.userInfo.get().aristocracyLevel)) {
                if (!AppState.roomInfo.bLocked) {
                    (RoomEditLockFragment.create().showAllowingStateLoss(((this@RoomSettingFragment.context) as BaseActivity).supportFragmentManager, "RoomEditLockFragment"))
                } else {
                    addObserver(MaiMaiAgent.roomLockUpdate(UserSession.getUid(), AppState.currentRoomId, 0).subscribeWith(object : HttpResponseObserver<HttpResponse<SwitchRoomLockRsp>>() {
                        override fun onSuccess(httpResponse: HttpResponse<SwitchRoomLockRsp>) {
                            // Builds a fresh response object that carries only the HTTP code as
                            // eCode, so listeners of SwitchRoomLockEvent get the result code and
                            // nothing else from the server body.
                            val rsp = SwitchRoomLockRsp()
                            rsp.eCode = httpResponse.code
                            EventBusHelper.postMessage(ChatRoomEvents.SwitchRoomLockEvent(rsp, null))
                            // The local lock flag is cleared only after the server accepts the
                            // change. setupLock then switches the row back to the unlocked look.
                            AppState.roomInfo.bLocked = false
                            setupLock()
                        }

                        override fun onFailure(baseException: BaseException) {
                            // A failure is posted as the same event type with a null response and
                            // the exception, so listeners must check which one is set.
                            EventBusHelper.postMessage(ChatRoomEvents.SwitchRoomLockEvent(null, baseException))
                        }
                    }))
                }

                // Subscribes on both branches, including the direct unlock. The emitted value is
                // ignored and setupLock redraws from AppState.roomInfo.bLocked, which must already
                // hold the new state.
                disposeLockRoom?.invoke()
                val lockRoomSub = viewModel?.lockRoom?.subscribe { isLocked ->
                    setupLock()
                }
                disposeLockRoom = { lockRoomSub?.dispose() }
            } else {
                PTPowerDialog.builder(activity)
                        .title(R.string.ActivateBaronTip)
                        .cancel(R.string.cancel)
                        .sure(R.string.go) {
                            Navigator.openWebViewWithView(activity, ResourceUtils.getString(R.string.aristocracy), PageUrlUtil.getUrl(), null)
                        }
                        .show()
            }
        }
        // Draws the initial lock row from the current flag before any click.
        setupLock()

        // switchRoomChatStatus takes no arguments, so the server decides the new state. The switch
        // icon is drawn from the status the server returns, not flipped locally.
        requireView().findViewById<RelativeLayout>(R.id.chat_right_container).setOnClickListener {
            addObserver(MaiMaiAgent.switchRoomChatStatus()
                    .subscribeWith(object : HttpResponseObserver<HttpResponse<RoomChatStatus>>() {
                        // An empty or null message produces no toast at all, unlike the
                        // clear-likes handler further down.
                        override fun onFailure(exception: BaseException?) {
                            if (!TextUtils.isEmpty(exception?.message)) {
                                ToastUtils.showMessage(exception?.message)
                            }
                        }

                        override fun onSuccess(result: HttpResponse<RoomChatStatus>?) {
                            ToastUtils.showToast(R.string.succeed)
                            setRoomChatRight(result)
                        }
                    }))
        }

        // Draws the sub-room switch and wires its toggle.
        setupSubRoom()

        // Clearing the chat asks for confirmation first. The request is sent only from the
        // dialog's confirm button.
        requireView().findViewById<PowerTextView>(R.id.clear_chat).setOnClickListener {
            PTPowerDialog.builder(activity)
                    .title(ResourceUtils.getString(R.string.if_need_clear_chat))
                    .sure(ResourceUtils.getString(R.string.ok)) {
                        addObserver(MaiMaiAgent.clearChatRoom(RoomManagerUtils.getRoomId())
                                .subscribeWith(object : HttpResponseObserver<HttpResponse<String>>() {
                                    override fun onFailure(exception: BaseException?) {
                                        if (!TextUtils.isEmpty(exception?.message)) {
                                            ToastUtils.showMessage(exception?.message)
                                        }
                                    }

                                    override fun onSuccess(result: HttpResponse<String>) {
                                        ToastUtils.showToast(R.string.succeed)
                                    }
                                }))
                    }
                    .cancel(ResourceUtils.getString(R.string.cancel))
                    .show()
        }

        // Clearing likes sends the request immediately, without a confirmation dialog.
        requireView().findViewById<PowerTextView>(R.id.clear_heart).setOnClickListener {
            addObserver(MaiMaiAgent.clearLikeValue(AppState.currentRoomId)
                    .subscribeWith(object : HttpResponseObserver<HttpResponse<String>>() {
                        // Shows the server message when there is one, and otherwise falls back to
                        // the generic clear_failed text.
                        override fun onFailure(exception: BaseException?) {
                            if (!TextUtils.isEmpty(exception?.message)) {
                                ToastUtils.showMessage(exception?.message)
                            } else {
                                ToastUtils.showToast(R.string.clear_failed)
                            }
                        }

                        override fun onSuccess(result: HttpResponse<String>) {
                            ToastUtils.showToast(R.string.clear_success)
                        }
                    }))
        }

        // Runs after every listener above is attached. Rows it hides keep their listeners, but a
        // GONE row cannot be tapped.
        setupView()
        // Opens the report screen for the room owner's uid. When the owner info is null, 0 is
        // passed.
        requireView().findViewById<PowerLinearLayout>(R.id.report).setOnClickListener {
            ReportActivity.navToReport(activity, 1, RoomManagerUtils.getOwnerInfo()?.lUid
                    ?: 0)
        }
        // Tapping this area posts an EmptyRoomEvent through sendMessage and has no other effect
        // here.
        requireView().findViewById<LinearLayout>(R.id.right_container).setOnClickListener {
            sendMessage(ChatRoomEvents.EmptyRoomEvent())
        }
        // Cover picking is handed to the host activity. If the context is null, the nullable cast
        // yields null and the click does nothing.
        requireView().findViewById<PowerFrameLayout>(R.id.layout_add_cover)?.setOnClickListener {
            (context as VoiceChatActivity?)?.pickCover()
        }
        // Unlike the click-driven subscriptions, this one is made once per view creation.
        disposeRoomCover?.invoke()
        // Each cover URL emitted on updateRoomCover is saved with roomInfoUpdate, where only the
        // cover argument is non-null. On success the image is shown, the camera icon is hidden,
        // the label is changed and coverPic is stored locally.
        val roomCoverSub = viewModel?.updateRoomCover?.subscribe { coverUrl ->
            addObserver(MaiMaiAgent.roomInfoUpdate(UserSession.getUid(), null, null, null, coverUrl, RoomManagerUtils.getRoomId(), null)
                    .subscribeWith(object : HttpResponseObserver<HttpResponse<EditRoomDescRsp>>() {
                        override fun onFailure(exception: BaseException?) {
                            // The generic failure toast appears only when showServerMsg() returns
                            // false.
                            if (!exception!!.showServerMsg()) {
                                ToastUtils.showToast(R.string.failed)
                            }
                        }

                        override fun onSuccess(result: HttpResponse<EditRoomDescRsp>?) {
                            ToastUtils.showToast(R.string.succeed)
                            GlideUtils.loadImage(this@RoomSettingFragment.context, requireView().findViewById<PowerImageView>(R.id.room_post), coverUrl)
                            requireView().findViewById<ImageView>(R.id.room_take_p)?.visibility = View.GONE
                            requireView().findViewById<PowerTextView>(R.id.add_cover)?.text = ResourceUtils.getString(R.string.change_cover)
                            // coverPic is written last, after the view updates. Reopening this
                            // dialog then shows the cover through the branch below.
                            RoomManagerUtils.getRoomInfo().coverPic = coverUrl
                        }
                    }))
        }
        disposeRoomCover = { roomCoverSub?.dispose() }
        // Initial cover state: an existing cover hides the camera icon and labels the button
        // "change". An empty coverPic shows the icon and the "add" label.
        if (!TextUtils.isEmpty(RoomManagerUtils.getRoomInfo().coverPic)) {
            GlideUtils.loadImage(getContext(), requireView().findViewById<PowerImageView>(R.id.room_post), RoomManagerUtils.getRoomInfo().coverPic)
            requireView().findViewById<ImageView>(R.id.room_take_p).visibility = View.GONE
            requireView().findViewById<PowerTextView>(R.id.add_cover)?.text = ResourceUtils.getString(R.string.change_cover)
        } else {
            requireView().findViewById<ImageView>(R.id.room_take_p).visibility = View.VISIBLE
            requireView().findViewById<PowerTextView>(R.id.add_cover)?.text = ResourceUtils.getString(R.string.add_cover)
        }
    }

    /**
     * The owner sees every row, with the report button INVISIBLE, which keeps its space in the
     * layout. Everyone else loses the cover section, the name edit icon, the separators and the
     * owner-only rows. Admins then get back the chat-permission, clear-chat and clear-likes rows.
     */
    private fun setupView() {
        if (RoomManagerUtils.isMatchRoomOwner()) {
            requireView().findViewById<PowerLinearLayout>(R.id.report).visibility = View.INVISIBLE
        } else {
            //嘉宾不显示
            requireView().findViewById<LinearLayout>(R.id.room_post_container).visibility = View.GONE

            // For non-owners the report row is the only entry made visible before the admin check.
            requireView().findViewById<PowerLinearLayout>(R.id.report).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.room_ed).visibility = View.GONE
            requireView().findViewById<View>(R.id.line1).visibility = View.GONE
            requireView().findViewById<View>(R.id.line2).visibility = View.GONE
            requireView().findViewById<View>(R.id.line3).visibility = View.GONE
            requireView().findViewById<View>(R.id.line4).visibility = View.GONE
            requireView().findViewById<View>(R.id.line5).visibility = View.GONE
            requireView().findViewById<View>(R.id.line6).visibility = View.GONE
            requireView().findViewById<View>(R.id.line7).visibility = View.GONE
            requireView().findViewById<View>(R.id.line8).visibility = View.GONE

            requireView().findViewById<LinearLayout>(R.id.right_container).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.edit_room_theme).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.room_lock).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.room_bg).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.chat_right_container).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.subroom_container).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.clear_chat_container).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.clear_heart_container).visibility = View.GONE

            // Re-enables the three moderation rows for room admins after the blanket hide above.
            // The order matters, because these rows were hidden a few lines earlier.
            if (RoomUtils.hasAdminRole(AppState.roomInfo, UserSession.getUid())) {
                requireView().findViewById<RelativeLayout>(R.id.chat_right_container).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.clear_chat_container).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.clear_heart_container).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The switch is drawn open only when subState is 1 and the user is level 2 or higher. A
     * lower-level user sees it closed even when sub-rooms are on.
     */
    private fun setupSubRoom() {
        if (AppState.roomInfo.subState == 1 && PageUrlUtil.isAtLeastLevel2(AppState.userInfo.get().aristocracyLevel)) {
            requireView().findViewById<ImageView>(R.id.subroom).setImageResource(R.drawable.switchopen)
        } else {
            requireView().findViewById<ImageView>(R.id.subroom).setImageResource(R.drawable.switchclose)
        }
        requireView().findViewById<RelativeLayout>(R.id.subroom_container).setOnClickListener {
            if (PageUrlUtil.isAtLeastLevel2(AppState.userInfo.get().aristocracyLevel)) {
                // The toggle sends the opposite state. A current subState of 1 sends 2, and any
                // other value, such as 0, sends 1.
                if (AppState.roomInfo.subState == 1) {
                    addObserver(MaiMaiAgent.roomSubStateUpdate(UserSession.getUid(), 2)
                            .subscribeWith(object : HttpResponseObserver<HttpResponse<SwitchSubRoomRsp>>() {
                                override fun onFailure(exception: BaseException) {
                                    if (!exception.showServerMsg()) {
                                        ToastUtils.showToast(R.string.failed)
                                    }
                                }

                                override fun onSuccess(result: HttpResponse<SwitchSubRoomRsp>) {
                                    // The local state and icon change only after the server
                                    // succeeds. updateHeader then signals other observers of the
                                    // view model to refresh.
                                    RoomManagerUtils.getRoomInfo().subState = 2
                                    requireView().findViewById<ImageView>(R.id.subroom).setImageResource(R.drawable.switchclose)
                                    viewModel?.updateHeader?.onNext(true)
                                }
                            }))
                } else {
                    addObserver(MaiMaiAgent.roomSubStateUpdate(UserSession.getUid(), 1)
                            .subscribeWith(object : HttpResponseObserver<HttpResponse<SwitchSubRoomRsp>>() {
                                override fun onFailure(exception: BaseException) {
                                    if (!exception.showServerMsg()) {
                                        ToastUtils.showToast(R.string.failed)
                                    }
                                }

                                override fun onSuccess(result: HttpResponse<SwitchSubRoomRsp>) {
                                    RoomManagerUtils.getRoomInfo().subState = 1
                                    requireView().findViewById<ImageView>(R.id.subroom).setImageResource(R.drawable.switchopen)
                                    viewModel?.updateHeader?.onNext(true)
                                }
                            }))
                }
            } else {
                PTPowerDialog.builder(activity)
                        .title(R.string.ActivateBaronTip)
                        .cancel(R.string.cancel)
                        .sure(R.string.go) {
                            Navigator.openWebViewWithView(activity, ResourceUtils.getString(R.string.aristocracy), PageUrlUtil.getUrl(), null)
                        }
                        .show()
            }
        }
    }

    /**
     * Only the owner or an admin asks for the chat status. Failures are just printed, leaving the
     * switch at its layout default.
     */
    private fun fetchRoomChatStatus() {
        if (RoomManagerUtils.isMatchRoomOwner() || RoomUtils.hasAdminRole(RoomManagerUtils.getRoomInfo(), UserSession.getUid())) {
            addObserver(MaiMaiAgent.getRoomChatStatus()
                    .subscribeWith(object : HttpResponseObserver<HttpResponse<RoomChatStatus>>() {
                        override fun onFailure(exception: BaseException?) {
                            exception?.printStackTrace()
                        }

                        override fun onSuccess(result: HttpResponse<RoomChatStatus>?) {
                            setRoomChatRight(result)
                        }
                    }))
        }
    }

    /**
     * Reads data.disabled, where 0 draws the switch open and 1 draws it closed. A null response,
     * null data or any other value leaves the icon unchanged. For example, disabled = 1 shows
     * switchclose.
     */
    private fun setRoomChatRight(result: HttpResponse<RoomChatStatus>?) {
        var disabled: Int? = null
        if (result != null && result.data != null) {
            disabled = result.data?.disabled
        }
        if (disabled != null && disabled == 0) {
            requireView().findViewById<ImageView>(R.id.chat_right).setImageResource(R.drawable.switchopen)
        } else if (disabled != null && disabled == 1) {
            requireView().findViewById<ImageView>(R.id.chat_right).setImageResource(R.drawable.switchclose)
        }
    }

    /**
     * The locked and unlocked looks are mutually exclusive. When the room is locked, the arrow and
     * tip are hidden and the switch is shown; when it is unlocked, the reverse applies.
     */
    private fun setupLock() {
        if (AppState.roomInfo.bLocked) {
            requireView().findViewById<ImageView>(R.id.lock_arrow).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.lock_tip).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.lock_switch).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.lock_arrow).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.lock_tip).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.lock_switch).visibility = View.GONE
        }
    }

    /**
     * The room type list is read once, when this method runs. Later clicks reuse that snapshot
     * even if AppState.roomTypeList changes afterwards.
     */
    private fun setupRoomType() {
        val roomTypes = AppState.roomTypeList.get()
        // A null room info or eType is mapped to -1 before lookup. An unmatched type leaves a null
        // name on the label.
        requireView().findViewById<TextView>(R.id.room_type).setText(RoomUtils.findRoomType(RoomManagerUtils.getRoomInfo()?.eType
                ?: -1)?.name)
        requireView().findViewById<RelativeLayout>(R.id.edit_room_theme)?.setOnClickListener {

            val typeNames = ArrayList<String>()
            // index becomes the position of the first type whose name matches the current type, or
            // stays -1 when none matches. For example, with types A, B, C and the current type B,
            // index is 1, and it is passed as the preselected item.
            var index = -1
            if (roomTypes != null) {
                for ((i, type) in roomTypes.withIndex()) {
                    if (TextUtils.equals(type.name, RoomUtils.findRoomType(RoomManagerUtils.getRoomInfo()?.eType
                                    ?: -1)?.name) && index == -1) {
                        index = i
                    }
                    typeNames.add(type.name)
                }
            }

            PTPowerDialog.builder(this@RoomSettingFragment.context as BaseActivity)
                    .title(R.string.Room_theme)
                    .single(typeNames, index, object : PTPowerDialog.OnSingleListener {
                        override fun onSelect(which: Int?) {
                            // which is used directly as a position in roomTypes, the same list the
                            // names were built from. The request sends the login uid, the room
                            // info's lUid (or 0) and the chosen typeId.
                            addObserver(MaiMaiAgent.roomTypeUpdate(WupHelper.getLoginUserId().lUid, RoomManagerUtils.getRoomInfo()?.lUid
                                    ?: 0, roomTypes!![which!!].typeId)
                                    .subscribeWith(object : HttpResponseObserver<HttpResponse<ChangeRoomTypeRsp>>() {
                                        override fun onFailure(exception: BaseException?) {
                                            if (!exception?.showServerMsg()!!) {
                                                ToastUtils.showToast(R.string.failed)
                                            }
                                        }

                                        override fun onSuccess(result: HttpResponse<ChangeRoomTypeRsp>?) {
                                            // On success the chosen typeId and name are stored
                                            // locally. For any type other than 22, a CloseRoom
                                            // EventAction is posted.
                                            RoomManagerUtils.getRoomInfo().eType = roomTypes!![which!!].typeId
                                            requireView().findViewById<TextView>(R.id.room_type).text = roomTypes!![which!!].name
                                            if (RoomManagerUtils.getRoomInfo().eType != 22)
                                                EventBusHelper.postMessage(EventAction(EventAction.Action.CloseRoom))
                                        }
                                    }))
                        }
                    })
                    .cancel(ResourceUtils.getString(R.string.cancel))
                    .sure(ResourceUtils.getString(R.string.ok))
                    .show()
        }
    }
}
