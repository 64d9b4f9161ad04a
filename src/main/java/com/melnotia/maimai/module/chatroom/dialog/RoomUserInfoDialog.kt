/*
 * Shows a bottom dialog with a room member's profile card and the actions the current user may
 * take on that member and their seat. show() opens the user's own zone when the uid is the current
 * user's, and otherwise passes the uid through the arguments. onCreate records the viewer's room
 * roles; onActivityCreated binds the views, resolves the seat and requests the card. Only when the
 * card arrives does initData fill the views and build both action adapters, and initListener then
 * attaches the click handlers, so the adapters exist before listeners are set on them. Seat,
 * music, follow and kick actions call the server, and most dismiss the dialog only on success.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AccountHelper
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.utils.ClickUtils
import com.melnotia.maimai.common.util.ResUtils
import com.melnotia.maimai.browser.RegimentComponentUtils
import com.melnotia.maimai.events.GameEvents
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.module.user.UserSkillFragment
import com.melnotia.maimai.module.user.UserZoneActivity
import com.melnotia.maimai.net.NetUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.ERelaType
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp
import com.melnotia.maimai.net.model.jce.RoomCardUserInfo
import com.melnotia.maimai.net.model.jce.RoomSeatInfo
import com.melnotia.maimai.net.model.jce.SetRoomSeatMusicRsp
import com.melnotia.maimai.net.model.jce.SetRoomSeatRsp
import com.melnotia.maimai.oversea.ui.ReportActivity
import com.melnotia.maimai.stat.StatUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.FansGroupMedalView
import com.melnotia.maimai.ui.widget.UserSexAge
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.TimeUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.WupHelper
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.utils.roomManager.RoomUtils
import java.util.ArrayList
import java.util.Date

/**
 * 房间麦上人员信息弹窗
 */
class RoomUserInfoDialog : BaseDialog() {

    /**
     * Icon action row (gift, follow, chat and similar); its adapter and layout manager are only
     * attached in initData.
     */
    private var iconRecyclerView: RecyclerView? = null
    /**
     * Text action row, filled only when the viewer is a manager and the seat is occupied by
     * someone other than the room owner.
     */
    private var textRecyclerView: RecyclerView? = null
    private var isMeAdmin = false//自己是否是管理员
    private var isMeReceptionist = false//自己是否是前台
    private var isMeRoomOwner = false//自己是否是房间主持
    private var isSeatRoomOwner = false//麦位是否主持
    /**
     * Null until the card request succeeds; initData and every click handler read it, several with
     * !!, so they only run after it is set.
     */
    private var cardUserInfo: RoomCardUserInfo? = null//麦上用户的用户卡片信息
    /**
     * Resolved once in onActivityCreated and never refreshed, so later seat changes in the room
     * are not reflected; null when no seat is found for the uid, which makes isSeatEmpty true and
     * turns the seat actions into no-ops.
     */
    private var seatInfo: RoomSeatInfo? = null

    /**
     * Both adapters are created in initData, so they stay null until the card arrives;
     * initListener must run after initData or item clicks are never registered.
     */
    private var iconAdapter: PTBaseAdapter<SeatFunction, BaseViewHolder>? = null
    private var textAdapter: PTBaseAdapter<SeatFunction, BaseViewHolder>? = null

    private var avatarIv: ImageView? = null
    private var nickNameTv: TextView? = null
    private var idTv: TextView? = null
    private var sexAgeView: UserSexAge? = null
    private var reportBtn: ImageView? = null
    private var aristocracyBtn: ImageView? = null

    private var profileIv: ImageView? = null
    private var contentLayout: PowerFrameLayout? = null
    private var profileBgColorView: PowerFrameLayout? = null

    private var wealthLayout: PowerFrameLayout? = null
    private var wealthIconIv: ImageView? = null
    private var wealthLevelTv: TextView? = null
    private var charmLayout: PowerFrameLayout? = null
    private var charmIconIv: ImageView? = null
    private var charmLevelTv: TextView? = null
    private var metalNumberTv: TextView? = null
    private var metalRcv: RecyclerView? = null
    private var layoutFamily: View? = null
    private var familyTv: TextView? = null
    private var familyNameTv: TextView? = null
    private var familyIconIv: ImageView? = null
    private var fansMedalView: FansGroupMedalView? = null
    private var skillLayout: View? = null//技能解决方案

    companion object {

        /**
         * Also used as the fragment tag when the dialog is shown.
         */
        private const val TAG = "RoomUserInfoDialog"

        /**
         * If this key is absent from the arguments, onActivityCreated loads nothing and the dialog
         * stays empty.
         */
        private const val KEY_UID = "KeyUid"

        /**
         * Entry point; a null activity or missing fragment manager makes this a silent no-op.
         */
        fun show(activity: FragmentActivity?, uid: Long?) {
            if (activity == null) {
                return
            }
            val fragmentManager = activity.supportFragmentManager ?: return
            val myUid = AccountHelper.getMyUid()
            // A null uid never matches the current user, so it falls through and is stored as 0 in
            // the arguments.
            if (uid != null && uid == myUid) {
                Navigator.openUserZone(activity, uid)
            } else {
                // showAllowingStateLoss lets the dialog open even after the activity has saved its
                // state.
                RoomUserInfoDialog().also {
                    val bundle = Bundle()
                    bundle.putLong(KEY_UID, uid ?: 0)
                    it.arguments = bundle
                }.showAllowingStateLoss(fragmentManager, TAG)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The three viewer roles are captured once at creation; role changes while the dialog is
        // open do not change the menus.
        isMeRoomOwner = RoomUtils.isCurrentRoomOwner(AccountHelper.getMyUid())
        isMeAdmin = RoomUtils.isAdmin(RoomManagerUtils.getRoomInfo(), AccountHelper.getMyUid())
        isMeReceptionist = RoomUtils.hasSpeakerRole(RoomManagerUtils.getRoomInfo(), AccountHelper.getMyUid())
    }

    /**
     * Fixed dialog width of 361 dp, converted to pixels for the current density.
     */
    override fun getWidth(): Int = ResUtils.dp2px(361.0f)

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        params?.dimAmount = 0.0f
        params?.windowAnimations = R.style.DialogBottomShow
    }

    /**
     * 自己是否是管理层（房间主持、前台、管理员）
     */
    private fun isMeManager(): Boolean {
        // Any one of the three roles is enough to get the manager menu.
        return (isMeAdmin || isMeReceptionist || isMeRoomOwner)
    }

    /**
     * 麦位是否为空
     */
    private fun isSeatEmpty(): Boolean {
        // A missing seat, a missing card or a card uid below 1 all count as empty; for example, a
        // card with uid 0 hides the gift and head-wear icons.
        return seatInfo == null || (cardUserInfo?.uid ?: 0) < 1
    }

    /**
     * 麦位是否锁定
     */
    private fun isSeatLock(): Boolean {
        // Each seat-state check returns false when seatInfo is null, because the safe call yields
        // null and the comparison fails.
        return seatInfo?.eState == 1
    }

    /**
     * 音乐是否关闭
     */
    private fun isSeatMusicClose(): Boolean {
        return seatInfo?.eMusic == 0
    }

    /**
     * 麦是否关闭
     */
    private fun isMicMute(): Boolean {
        return seatInfo?.eMIC == 1
    }

    /**
     * The views are bound first because initData, run from the network callback, writes into them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        if (arguments != null && arguments!!.containsKey(KEY_UID)){
            val uid = arguments?.getLong(KEY_UID)
            // getLong returns a primitive value for a key that was just confirmed present, so uid
            // is set here.
            isSeatRoomOwner = RoomUtils.isCurrentRoomOwner(uid!!)
            if (isSeatRoomOwner){
                // The room owner's seat is built locally instead of looked up, so seatInfo is
                // never null for the owner; isSeatRoomOwner later hides the music and seat actions
                // for that seat.
                seatInfo = RoomSeatInfo(-1, 0, 0, 0, 0)
            } else {
                seatInfo = RoomManagerUtils.getSeatInfoByUid(uid)
            }
            // The card request is registered through addObserver, and its callbacks drive all
            // remaining setup.
            addObserver(MaiMaiAgent.getRoomCardUserInfo(uid)
                    .subscribeWith(object : HttpResponseObserver<HttpResponse<RoomCardUserInfo>>() {
                        override fun onSuccess(response: HttpResponse<RoomCardUserInfo>?) {
                            // With no data, neither initData nor initListener runs, so the dialog
                            // shows empty views with no action rows.
                            if (response?.data == null) {
                                return
                            }
                            cardUserInfo = response.data
                            // initData must come before initListener because it creates the
                            // adapters that initListener attaches item handlers to.
                            initData()
                            initListener()
                        }

                        override fun onFailure(e: BaseException?) {
                            // The exception's own message is toasted only when showServerMsg()
                            // returns false; a null exception shows nothing.
                            if (e?.showServerMsg() == false) {
                                ToastUtils.show(e.message)
                            }
                        }
                    }))
        }
    }

    /**
     * Plain view lookups; every field is nullable, so a missing id leaves that field null and
     * later writes to it are skipped.
     */
    private fun initView(){
        avatarIv = findViewById(R.id.iv_room_userinfo_avatar)
        nickNameTv = findViewById(R.id.tv_room_userinfo_name)
        idTv = findViewById(R.id.tv_room_userinfo_id)
        sexAgeView = findViewById(R.id.view_room_userinfo_sexage)
        reportBtn = findViewById(R.id.iv_room_userinfo_report)
        aristocracyBtn = findViewById(R.id.iv_room_userinfo_aristocracy)
        iconRecyclerView = findViewById(R.id.rcv_room_userinfo_icon)
        textRecyclerView = findViewById(R.id.rcv_room_userinfo_text)
        profileIv = findViewById(R.id.iv_room_userinfo_profile)
        contentLayout = findViewById(R.id.layout_room_userinfo)
        profileBgColorView = findViewById(R.id.bg_room_userinfo_profile_color)

        wealthLayout = findViewById(R.id.layout_room_userinfo_wealth)
        wealthIconIv = findViewById(R.id.iv_room_userinfo_wealth_icon)
        wealthLevelTv = findViewById(R.id.tv_room_userinfo_wealth_level)
        charmLayout = findViewById(R.id.layout_room_userinfo_charm)
        charmIconIv = findViewById(R.id.iv_room_userinfo_charm_icon)
        charmLevelTv = findViewById(R.id.tv_room_userinfo_charm_level)
        metalNumberTv = findViewById(R.id.tv_room_userinfo_metal_number)
        metalRcv = findViewById(R.id.rcv_room_userinfo_metal)
        layoutFamily = findViewById(R.id.layout_family)
        familyTv = findViewById(R.id.tv_family)
        familyNameTv = findViewById(R.id.tv_family_name)
        familyIconIv = findViewById(R.id.iv_family_icon)
        fansMedalView = findViewById(R.id.view_fansmedal)
        skillLayout = findViewById(R.id.layout_skill)
    }

    private fun initListener() {
        // Tapping the transparent area above the card closes the dialog.
        findViewById<View>(R.id.view_room_userinfo_top_empty)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        reportBtn?.setOnClickListener { view ->
            if (ClickUtils.isFastClick(view, 1000L)) {
                return@setOnClickListener
            }
            ReportActivity.navToReport(mActivity as Context, 2, cardUserInfo!!.uid)
            dismissAllowingStateLoss()
        }
        aristocracyBtn?.setOnClickListener {
            // The user id is formatted into the aristocracy URL as a string; this button is only
            // made visible for official hosts in initData.
            Navigator.openWebViewWithView(activity, "", String.format(UrlConfig.URL.userAristocracy, cardUserInfo?.uid?.toString()), null)
        }
        avatarIv?.setOnClickListener {
            val intent = Intent(mActivity as Context, UserZoneActivity::class.java)
            // The user zone screen receives the target uid through the USER_ZONE_UID extra.
            intent.putExtra("USER_ZONE_UID", cardUserInfo!!.uid)
            Navigator.startActivityWithTransition(mActivity as Context, intent, null)
            dismissAllowingStateLoss()
        }
        findViewById<View>(R.id.layout_room_userinfo_medals)?.setOnClickListener {
            // The medal page URL is the base medal URL followed by a slash and the user id.
            Navigator.openWebViewWithView(activity, ResUtils.getString(R.string.Badge),
                    "${UrlConfig.URL.userMedal}/${cardUserInfo?.uid}", null)
        }

        layoutFamily?.setOnClickListener {
            // Only a positive family id opens the family page; taps without a family do nothing.
            val familyId = cardUserInfo?.family?.familyId ?: 0
            if (familyId > 0) {
                Navigator.openWebViewWithView(activity, "", String.format(UrlConfig.URL.userFamily, cardUserInfo?.family?.familyId.toString()), null)
            }
        }
        fansMedalView?.setOnClickListener {
            // Falls back to uid 0 when the card is missing.
            RegimentComponentUtils.openRegimentDialog(context, cardUserInfo?.uid ?: 0)
        }
        // Dispatches on the item's type code; codes not listed here are ignored.
        iconAdapter?.setOnItemClickListener { _, _, position ->
            val item = iconAdapter?.getItem(position)
            when(item?.type){
                // 送礼物
                1 -> {
                    // The gift event carries the card converted to a room-user object and is sent
                    // before the dialog closes.
                    sendMessage(GameEvents.RoomUserEvent(cardUserInfo!!.toRoomUserInfo()))
                    dismissAllowingStateLoss()
                }
                // 聊天
                2 -> {
                    // The dialog stays open until the chat callback fires, and it is dismissed
                    // inside that callback.
                    UserZoneActivity.startChat(mActivity as BaseActivity, cardUserInfo!!.uid, "", object : Callback<Int, Any> {
                        override fun onCallback(arg0: Int?, arg1: Any?) {
                            when (arg0) {
                                // Result 1000 shows a retry toast; any result, including 1000,
                                // then dismisses the dialog.
                                1000 -> {
                                    com.blankj.utilcode.util.ToastUtils.showShort(R.string.please_try_again)
                                }
                            }
                            dismissAllowingStateLoss()
                        }
                    })
                }
                // 头饰
                3 -> {
                    // The head-wear message is sent only when a seat exists, but the dialog closes
                    // either way.
                    if (seatInfo != null) {
                        sendMessage(RoomMessageWrappers.RoomUserHolder(cardUserInfo!!.toRoomUserInfo()))
                    }
                    dismissAllowingStateLoss()
                }
                // 开启音乐
                4 -> {
                    if (seatInfo != null) {
                        // Value 1 here and 0 in the next branch set the seat's music flag; the
                        // dialog closes only on success, so a failure leaves it open showing the
                        // error.
                        addObserver(MaiMaiAgent.roomSeatMusicUpdate(AccountHelper.getMyUid(),
                                RoomManagerUtils.getRoomId(), seatInfo!!.iId, 1)
                                .subscribeWith(object : HttpResponseObserver<HttpResponse<SetRoomSeatMusicRsp>>() {
                                    override fun onSuccess(response: HttpResponse<SetRoomSeatMusicRsp>?) {
                                        dismissAllowingStateLoss()
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        if (e?.showServerMsg() == false) {
                                            ToastUtils.show(e.message)
                                        }
                                    }
                                }))
                    }
                }
                // 关闭音乐
                5 -> {
                    if (seatInfo != null) {
                        addObserver(MaiMaiAgent.roomSeatMusicUpdate(AccountHelper.getMyUid(),
                                RoomManagerUtils.getRoomId(), seatInfo!!.iId, 0)
                                .subscribeWith(object : HttpResponseObserver<HttpResponse<SetRoomSeatMusicRsp>>() {
                                    override fun onSuccess(response: HttpResponse<SetRoomSeatMusicRsp>?) {
                                        dismissAllowingStateLoss()
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        if (e?.showServerMsg() == false) {
                                            ToastUtils.show(e.message)
                                        }
                                    }
                                }))
                    }
                }
                // 关注
                12 -> {
                    // Relations 2 and 3 make this tap an unfollow; any other relation value sends a
                    // follow.
                    addFollow(cardUserInfo?.relation != 3 && cardUserInfo?.relation != 2)
                }
            }
        }

        // Seat management actions; each server call sends both the seat state and the mic flag,
        // copying the unchanged one from seatInfo as it was loaded when the dialog opened.
        textAdapter?.setOnItemClickListener { _, _, position ->
            val item = textAdapter?.getItem(position)
            when (item?.type) {
            // 禁止上麦
                6 -> {
                    // 锁定麦位 eState = 1
                    if (seatInfo != null) {
                        // Sets seat state to 1 and keeps the current mic flag.
                        addObserver(MaiMaiAgent.roomSeatStateUpdate(AccountHelper.getMyUid(),
                                RoomManagerUtils.getRoomId(), seatInfo!!.iId, 1, seatInfo!!.eMIC, 0)
                                .subscribeWith(object : HttpResponseObserver<HttpResponse<SetRoomSeatRsp>>() {
                                    override fun onSuccess(response: HttpResponse<SetRoomSeatRsp>?) {
                                        dismissAllowingStateLoss()
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        if (e?.showServerMsg() == false) {
                                            ToastUtils.show(e.message)
                                        }
                                    }
                                }))
                    }
                }
            // 解除禁止上麦
                7 -> {
                    if (seatInfo != null) {
                        // Sets seat state back to 0 and keeps the current mic flag.
                        addObserver(MaiMaiAgent.roomSeatStateUpdate(AccountHelper.getMyUid(),
                                RoomManagerUtils.getRoomId(), seatInfo!!.iId, 0, seatInfo!!.eMIC, 0)
                                .subscribeWith(object : HttpResponseObserver<HttpResponse<SetRoomSeatRsp>>() {
                                    override fun onSuccess(response: HttpResponse<SetRoomSeatRsp>?) {
                                        dismissAllowingStateLoss()
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        if (e?.showServerMsg() == false) {
                                            ToastUtils.show(e.message)
                                        }
                                    }
                                }))
                    }
                }
            // 禁麦
                8 -> {
                    // 麦状态 = 1
                    if (seatInfo != null) {
                        // Sets the mic flag to 1 and keeps the current seat state.
                        addObserver(MaiMaiAgent.roomSeatStateUpdate(AccountHelper.getMyUid(),
                                RoomManagerUtils.getRoomId(), seatInfo!!.iId, seatInfo!!.eState, 1, 0)
                                .subscribeWith(object : HttpResponseObserver<HttpResponse<SetRoomSeatRsp>>() {
                                    override fun onSuccess(response: HttpResponse<SetRoomSeatRsp>?) {
                                        dismissAllowingStateLoss()
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        if (e?.showServerMsg() == false) {
                                            ToastUtils.show(e.message)
                                        }
                                    }
                                }))
                    }
                }
            // 解除禁麦
                9 -> {
                    if (seatInfo != null) {
                        // Sets the mic flag to 0 and keeps the current seat state.
                        addObserver(MaiMaiAgent.roomSeatStateUpdate(AccountHelper.getMyUid(),
                                RoomManagerUtils.getRoomId(), seatInfo!!.iId, seatInfo!!.eState, 0, 0)
                                .subscribeWith(object : HttpResponseObserver<HttpResponse<SetRoomSeatRsp>>() {
                                    override fun onSuccess(response: HttpResponse<SetRoomSeatRsp>?) {
                                        dismissAllowingStateLoss()
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        if (e?.showServerMsg() == false) {
                                            ToastUtils.show(e.message)
                                        }
                                    }
                                }))
                    }
                }
            // 下麦
                10 -> {
                    // Removes the card's user from their seat through the launcher and closes at
                    // once, without waiting for a server response.
                    ChatRoomLauncher.leaveSeat(cardUserInfo!!.uid)
                    dismissAllowingStateLoss()
                }
            // 踢出房间
                11 -> {
                    // The kick request names the current user as operator and the card user as
                    // target; the dialog closes only on success.
                    addObserver(MaiMaiAgent.roomMemberKick(AccountHelper.getMyUid(),
                            RoomManagerUtils.getRoomId(), cardUserInfo!!.uid)
                            .subscribeWith(object : HttpResponseObserver<HttpResponse<KickRoomUsrRsp>>() {
                                override fun onSuccess(response: HttpResponse<KickRoomUsrRsp>?) {
                                    dismissAllowingStateLoss()
                                }

                                override fun onFailure(e: BaseException?) {
                                    if (e?.showServerMsg() == false) {
                                        ToastUtils.show(e.message)
                                    }
                                }
                            }))
                }
                else -> {
                }
            }
        }
    }

    private fun initData() {
        // The aristocracy button is only ever made visible here, never hidden again.
        if (cardUserInfo?.officialHost == true) {
            aristocracyBtn?.visibility = View.VISIBLE
        }
        // Without a positive family id, the name is hidden and the family label shows the
        // no-family text instead.
        if ((cardUserInfo?.family?.familyId ?: 0) > 0) {
            familyNameTv?.visibility = View.VISIBLE
            familyNameTv?.text = cardUserInfo?.family?.name
        } else {
            familyNameTv?.visibility = View.GONE
            familyTv?.text = ResUtils.getString(R.string.no_family)
        }
        // The family level icon is shown only for a level above 0.
        if ((cardUserInfo?.family?.level ?: 0) > 0) {
            familyIconIv?.visibility = View.VISIBLE
            GlideUtils.loadImage(context, familyIconIv, cardUserInfo?.family?.levelIcon)
        } else {
            familyIconIv?.visibility = View.GONE
        }
        if (cardUserInfo?.fansGroupMedal != null) {
            fansMedalView?.visibility = View.VISIBLE
            fansMedalView?.setData(cardUserInfo?.fansGroupMedal)
            // When a fan medal is shown, the nickname is capped at 100 dp wide so both fit on one
            // row.
            nickNameTv?.maxWidth = ResUtils.dp2px(100f)
        }

        GlideUtils.loadImageWithPlaceholder(context, avatarIv, cardUserInfo?.avatar, R.drawable.ic_chat_room_user_avatar)
        nickNameTv?.text = cardUserInfo?.nickname
        // Shows the display ID from kitoId rather than the numeric uid.
        idTv?.text = StringBuilder("ID：").append(cardUserInfo?.kitoId).toString()

        // The birthday is read as a string; a four-character value gets "0000" appended, so "1995"
        // becomes "19950000" before parsing.
        var formatDateStr = cardUserInfo?.birthday.toString()
        if (formatDateStr.length == 4) {
            formatDateStr += "0000"
        }

        val now = Date()
        val curYear = now.year

        // Both years come from Date.year, which counts from 1900, so the offset cancels; age is
        // the plain difference of years, so a birth year 20 before the current one gives 20
        // whatever the month and day.
        var age = curYear - TimeUtils.strToDateFormat(formatDateStr).year

        // Gender falls back to 0 when the card has none.
        sexAgeView?.setSexAge(cardUserInfo?.gender ?: 0, age)

        GlideUtils.loadImage(mActivity as Activity, wealthIconIv, cardUserInfo?.richIcon)
        wealthLevelTv?.text = StringBuilder("Lv.").append(cardUserInfo?.richLevel).toString()
        // The wealth and charm badges get a tinted background only when their level is above 0; at
        // level 0 they keep the layout's default.
        if ((cardUserInfo?.richLevel ?: 0) > 0) {
            wealthLayout?.setBgColor(Color.parseColor("#FFF8E2"))
        }
        GlideUtils.loadImage(mActivity as Activity, charmIconIv, cardUserInfo?.charmIcon)
        charmLevelTv?.text = StringBuilder("Lv.").append(cardUserInfo?.charmLevel).toString()
        if ((cardUserInfo?.charmLevel ?: 0) > 0) {
            charmLayout?.setBgColor(Color.parseColor("#FFECE2"))
        }
        // Medal count falls back to 0 and is formatted into the activated-medals string.
        metalNumberTv?.text = ResUtils.formatString(R.string.x_medals_activated, "${cardUserInfo?.medalNum ?: 0}")
        val metalLayoutManager = LinearLayoutManager(mActivity as Context, LinearLayoutManager.HORIZONTAL, false)
        metalRcv?.layoutManager = metalLayoutManager
        // The decoration is added each time initData runs, and initData runs once per successful
        // card load.
        metalRcv?.addItemDecoration(MetalItemDecoration())
        val metalAdapter = MetalAdapter(null)
        metalAdapter.bindToRecyclerView(metalRcv)
        // The medal list is handed to the adapter as is, including when it is null.
        metalAdapter.setNewInstance(cardUserInfo?.medalList)
        //判断 上方背景
        if (!TextUtils.isEmpty(cardUserInfo?.profileIcon)) {
            // When a profile image is present, the nickname turns white and the ID light grey.
            nickNameTv?.setTextColor(Color.parseColor("#FFFFFF"))
            idTv?.setTextColor(Color.parseColor("#DBDBDB"))
            GlideUtils.loadImage(mActivity as Activity, profileIv, cardUserInfo?.profileIcon)
            // The gradient is applied only when both colour strings are non-empty; with either
            // missing, the view keeps its default background.
            if (!TextUtils.isEmpty(cardUserInfo?.profileStartColor)
                    && !TextUtils.isEmpty(cardUserInfo?.profileEndColor)) {
                profileBgColorView?.setBgGradientColor(intArrayOf(Color.parseColor(cardUserInfo?.profileStartColor),
                        Color.parseColor(cardUserInfo?.profileEndColor)))
            }
        }

        //open skill
        if (cardUserInfo?.officialHost == true && skillLayout != null && getHost() != null) {
            skillLayout?.visibility = View.VISIBLE
            val skillFragment = UserSkillFragment()
            skillFragment.arguments = UserSkillFragment.createArguments(cardUserInfo?.uid ?: 0, cardUserInfo?.skills as ArrayList<String>?)
            val transaction = childFragmentManager.beginTransaction()
            // The skill fragment replaces whatever is in the skill container, found by that view's
            // id.
            transaction.replace(skillLayout?.id ?: 0, skillFragment as Fragment)
            transaction.commitAllowingStateLoss()
        }

        // icon列表
        iconAdapter = object : PTBaseAdapter<SeatFunction, BaseViewHolder>(R.layout.item_dialog_userinfo_icon) {
            // The follow item (type 12) shows its icon from the current relation, so
            // notifyDataSetChanged after a follow or unfollow redraws it; every other item uses
            // its own iconId.
            override fun convert(holder: BaseViewHolder?, item: SeatFunction?) {
                super.convert(holder, item)
                val iconIv = holder?.getViewOrNull<ImageView>(R.id.iv_item_icon)
                if (item?.type == 12) {
                    // 已关注或互相关注
                    if (cardUserInfo?.relation == 3 || cardUserInfo?.relation == 2) {
                        iconIv?.setImageResource(R.drawable.ic_room_have_focused)
                    } else {
                        iconIv?.setImageResource(R.drawable.ic_chatroom_focus)
                    }
                } else {
                    iconIv?.setImageResource(item?.iconId ?: 0)
                }
            }
        }
        // text列表
        textAdapter = TextAdapter(R.layout.item_dialog_userinfo_text)

        // 管理员菜单列表
        if (isMeManager()) {
            // Managers get the music toggle and the text row in addition to the common icons.
            val iconDataList = ArrayList<SeatFunction>()
            val textDataList = ArrayList<SeatFunction>()

            // 麦位非空
            if (!isSeatEmpty()) {
                // 送礼物
                iconDataList.add(SeatFunction.Gift)
            }
            // 关注
            iconDataList.add(SeatFunction.Focus)

            // 开始定向聊天
            iconDataList.add(SeatFunction.Chat)

            if (!isSeatEmpty()) {
                // 设置头饰
                iconDataList.add(SeatFunction.HeadWear)
            }

            // 麦位非主持且非空时可开关音乐
            if (!isSeatRoomOwner && !isSeatEmpty()) {
                // The icon shows the opposite of the current state: a closed seat gets the open
                // action and an open seat gets the close action.
                iconDataList.add(if (isSeatMusicClose()) SeatFunction.MusicOpen else SeatFunction.MusicClose)
            }

            // The span count equals the item count, so all icons sit in one row; follow and chat
            // are always added, so the count is at least 2, and an occupied non-owner seat gives 5
            // columns.
            iconRecyclerView?.layoutManager = GridLayoutManager(mActivity as Context, iconDataList.size)
            iconAdapter?.bindToRecyclerView(iconRecyclerView)
            iconAdapter?.setNewInstance(iconDataList)

            // 麦位空或主持位时不显示操作列表
            if (!isSeatRoomOwner && !isSeatEmpty()) {
                // The four text actions always fill one row of 4 columns; mute and lock each offer
                // the opposite of their current state.
                textDataList.add(SeatFunction.SeatRemove)
                textDataList.add(if (isMicMute()) SeatFunction.MicUnMute else SeatFunction.MicMute)
                textDataList.add(if (isSeatLock()) SeatFunction.SeatUnLock else SeatFunction.SeatLock)
                textDataList.add(SeatFunction.SeatKick)

                // The text row becomes visible only in this case; otherwise its visibility is left
                // as the layout sets it.
                textRecyclerView?.visibility = View.VISIBLE
                textRecyclerView?.layoutManager = GridLayoutManager(mActivity as Context, textDataList.size)
                textAdapter?.bindToRecyclerView(textRecyclerView)
                textAdapter?.setNewInstance(textDataList)
            }
        } else {
            // 非管理员
            val iconDataList = ArrayList<SeatFunction>()
            // 非空位
            if (!isSeatEmpty()) {
                // 送礼物
                iconDataList.add(SeatFunction.Gift)
            }
            // 关注
            iconDataList.add(SeatFunction.Focus)
            // 开始定向聊天
            iconDataList.add(SeatFunction.Chat)

            if (!isSeatEmpty()) {
                // 设置头饰
                iconDataList.add(SeatFunction.HeadWear)
            }

            // Non-managers never see the text row or the music toggle; an empty seat leaves just
            // follow and chat in 2 columns.
            iconRecyclerView?.layoutManager = GridLayoutManager(mActivity as Context, iconDataList.size)
            iconAdapter?.bindToRecyclerView(iconRecyclerView)
            iconAdapter?.setNewInstance(iconDataList)
        }
    }

    /**
     * 添加关注
     */
    private fun addFollow(isAdd: Boolean) {

        // Only follow taps are reported to stats, not unfollows.
        if (isAdd) {
            StatUtils.report("Click_Room_FollowButton")
        }
        // With no network, nothing is sent and a toast shows the no-network text formatted with
        // "-1".
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.show(ResUtils.formatString(R.string.no_network, "-1"))
            return
        }

        // Relations 5 and 1 each block both follow and unfollow, with different toasts.
        if (cardUserInfo != null && cardUserInfo!!.relation == 5) {
            ToastUtils.showToast(R.string.zone_follow_fail)
            return
        }
        if (cardUserInfo != null && cardUserInfo!!.relation == 1) {
            ToastUtils.showToast(R.string.zone_follow_fail_ban)
            return
        }

        // Exactly one of the two lists gets the card uid, so one request either adds or removes a
        // single attention relation.
        val addFlowUids = ArrayList<Long>()
        val delFlowUids = ArrayList<Long>()
        if (isAdd) {
            addFlowUids.add(cardUserInfo!!.uid)
        } else {
            delFlowUids.add(cardUserInfo!!.uid)
        }

        // The operator is the logged-in user's uid from WupHelper, not from AccountHelper.
        addObserver(MaiMaiAgent.userRelationUpdate(WupHelper.getLoginUserId().lUid,
                ERelaType.ERelaAttention.value(), addFlowUids, delFlowUids)
                .subscribeWith(object : HttpResponseObserver<HttpResponse<EditRelaListRsp>>() {

                    override fun onSuccess(httpResponse: HttpResponse<EditRelaListRsp>) {
                        ToastUtils.showToast(R.string.succeed)
                        // On success, other listeners are told the uid and the new follow state;
                        // the relation is then set locally to 3 or 0, so the follow icon switches
                        // without reloading the card.
                        sendMessage(RoomMessageWrappers.IdFlagHolder(cardUserInfo!!.uid, isAdd))
                        if (isAdd) {
                            cardUserInfo?.relation = 3
                        } else {
                            cardUserInfo?.relation = 0
                        }
                        iconAdapter?.notifyDataSetChanged()
                    }

                    // The stack trace is printed, and a generic failure toast is shown only when
                    // showServerMsg() returns false.
                    override fun onFailure(e: BaseException) {
                        e.printStackTrace()
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed)
                        }
                    }
                }))
    }

    /**
     * Touches outside the dialog window cancel it.
     */
    override fun canceledOnTouchOutside(): Boolean = true

    override fun getLayoutId(): Int = R.layout.dialog_room_userinfo

    override fun isTransparent(): Boolean = true
}
