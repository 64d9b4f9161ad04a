/*
 * Shows a multi-seat PK dialog that mirrors one GameInfo: two camps, four seat rows, gift totals,
 * each side's top-three avatars and a progress bar whose spark marks the alpha camp's share. The
 * GameInfo comes from the fragment arguments, where newInstance writes it and onCreate reads it.
 * It is replaced whenever a GameInfoEvent is delivered on the main thread, and each replacement
 * reruns update to redraw rankings, gift images, totals, progress and the seat list. UserAdapter
 * draws one row per seat index 0 to 3 and hands each camp's player to handleLeftView or
 * handleRightView. Those decide whether the row offers a gift button or an empty-seat tap that
 * calls handleAccept.
 */
package com.melnotia.maimai.pk2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.melnotia.maimai.utils.ToastUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.PkTimeLeftEvent
import com.melnotia.maimai.events.GameInfoFlagEvent
import com.melnotia.maimai.events.GameInfoEvent
import com.melnotia.maimai.events.PkOpenSendGiftEvent
import com.melnotia.maimai.events.PlayerLongEvent
import com.melnotia.maimai.events.MySeatChangedEvent
import com.melnotia.maimai.module.gift.GiftManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.net.model.pk.PlayerInfo
import com.melnotia.maimai.pk.PKManager
import com.melnotia.maimai.pk.PkMessageDialog
import com.melnotia.maimai.pk.PkSendGiftMessageDialog
import com.melnotia.maimai.pk.R
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.RtlUtil
import com.melnotia.maimai.utils.ToastHelper
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.view.PkingProgressView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PKingboxMultiDialogV2 : BaseDialogFragment() {
    /**
     * Current game state. It stays null until the arguments or an event supply one, and while it
     * is null every setup step skips its work.
     */
    var gameInfo: GameInfo? = null
    /**
     * Created on the first setupPkUserInfo and reused afterwards; later updates only call
     * notifyDataSetChanged on it.
     */
    var userAdapter: UserAdapter? = null
    /**
     * Fire animation on gift_spark, started in setupAnim and stopped in onDestroyView.
     */
    var frameAnimation: AnimationDrawable? = null

    /**
     * Builds a dialog that a touch outside won't cancel, with a transparent window background so
     * only the inflated layout shows, centered on screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        window?.attributes = layoutParams
        return dialog
    }

    /**
     * Runs on every start, once the dialog's window exists.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            // WRAP_CONTENT for both width and height, so the dialog sizes to its layout.
            window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    /**
     * Reads the GameInfo stored by newInstance under the "gameInfo" key. A missing bundle or value
     * leaves gameInfo null, and the cast throws if another type was stored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            val game = arguments.getSerializable("gameInfo")
            if (game != null) {
                gameInfo = game as GameInfo
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pkbox2, container, false)
    }

    /**
     * setupView needs the inflated view, because every step it runs looks up its views through
     * view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    /**
     * Writes the remaining time only while PKManager reports no result calculation. Once
     * calculating, ticks are ignored so the label set by setupCaling stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeLeave(text: PkTimeLeftEvent) {
        if (!PKManager.getInstance().isCalPkResult) {
            val leave = view?.findViewById<TextView>(R.id.leave_time)
            leave?.setText("" + text.text)
        }
    }

    /**
     * Events that arrive with no activity or view are dropped. Otherwise the new GameInfo replaces
     * the old one and everything is redrawn through update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameInfoNotify(eventPkStatus: GameInfoEvent) {
        Logger.debug("==onGameInfoNotify==, onGameInfoNotify=%s", eventPkStatus.info)
        if (!(activity == null || view == null)) {
            gameInfo = eventPkStatus.info
            update()
        }
    }

    /**
     * The event's content is only logged. The label depends solely on PKManager.isCalPkResult,
     * which setupCaling reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkRsult(eventPkOverStatus: GameInfoFlagEvent?) {
        if (!(activity == null || view == null)) {
            Logger.debug("==eventPkOverStatus==, eventPkOverStatus=%s", eventPkOverStatus)
            setupCaling()
        }
    }

    /**
     * Sets the pk_cal text only while a result is being calculated. It never restores the time;
     * that returns with the next onTimeLeave tick after the flag clears.
     */
    private fun setupCaling() {
        if (PKManager.getInstance().isCalPkResult) {
            val leave = view?.findViewById<TextView>(R.id.leave_time)
            leave?.setText(ResourceUtils.getString(R.string.pk_cal))
        }
    }

    /**
     * Stops the spark animation with the view that holds it. If the view is recreated, setupAnim
     * replaces frameAnimation with the new background.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        frameAnimation?.stop()
    }

    /**
     * Runs once per created view: background first, then the full update, then the calculating
     * label, the fire animation and the close listener.
     */
    private fun setupView() {
        GlideUtils.loadView(getContext(), findViewById(R.id.layout_pk_bg), GlideUtils.getDrawableUri(R.drawable.pkbg2))
        update()
        setupCaling()
        setupAnim()
        setListener()
    }

    /**
     * dismissAllowingStateLoss lets a tap after the state has been saved still dismiss the dialog
     * instead of throwing.
     */
    private fun setListener() {
        val close = view?.findViewById<View>(R.id.close_pk)
        close?.setOnClickListener(View.OnClickListener { dismissAllowingStateLoss() })
    }

    /**
     * The background set on gift_spark is read back and cast to AnimationDrawable, so pk_fire must
     * be a frame animation resource.
     */
    private fun setupAnim() {
        val giftSpark = view?.findViewById<SafeImageView>(R.id.gift_spark)
        giftSpark?.setBackgroundResource(R.drawable.pk_fire)
        val gift_spark: Drawable? = view?.findViewById<SafeImageView>(R.id.gift_spark)?.background
        frameAnimation = gift_spark as AnimationDrawable
        frameAnimation?.start()
    }

    /**
     * Scans every seat entry in the current room for a matching lUid. With no room info, or no
     * match, it returns false.
     */
    private fun isUserInRoom(uid: Long): Boolean {
        if (RoomManagerUtils.getRoomInfo() != null) {
            for (entry in RoomManagerUtils.getRoomInfo().mSeatUserInfos.entries) {
                if (entry.value.lUid == uid ) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Without an attached activity nothing is drawn. Otherwise it redraws rankings, gift images,
     * camp totals with progress, and then the seat list.
     */
    private fun update() {
        if (activity == null) {
            return
        }
        setupRank()
        setupGiftImages()
        setupGameInfo()
        setupPkUserInfo()
    }

    /**
     * Camp totals are written only when the game is pking or started and both camps exist;
     * otherwise the texts keep what they showed before. setupProgress runs in every case and
     * checks the state again itself.
     */
    private fun setupGameInfo() {
        val info = this.gameInfo
        if ((info != null && info.isPking()) || (this.gameInfo?.isStart() == true)) {
            if ((this.gameInfo?.alphaCamp != null) && this.gameInfo?.bravoCamp != null) {
                val gift: View? = view?.findViewById(R.id.gift_left_count)
                gift?.let {
                    (gift as PowerTextView).setText("" + this.gameInfo?.alphaCamp?.totalPrice)
                }
                val rightCount = view?.findViewById<PowerTextView>(R.id.gift_right_count)
                rightCount?.setText(("" + this.gameInfo?.bravoCamp?.totalPrice))
            }
        }
        setupProgress()
    }

    /**
     * The adapter is bound once to pk_user_container; each later call only rebinds the rows so
     * they read the new gameInfo.
     */
    private fun setupPkUserInfo() {
        if (userAdapter == null) {
            this.userAdapter = UserAdapter()
            this.userAdapter?.bindToRecyclerViewWithLinearLayoutManager(view?.findViewById<RecyclerView>(R.id.pk_user_container))
        }
        this.userAdapter?.notifyDataSetChanged()
    }



    /**
     * The configured gift's image goes on both sides when GiftManager knows its id. In
     * unlimited-gift mode the PKManager gift URL is loaded afterwards on the same views, so it
     * replaces that image.
     */
    private fun setupGiftImages() {
        val gameInfo = this.gameInfo
        if (gameInfo != null) {
            gameInfo.giftId?.let {
                val gift = GiftManager.getGiftById(it)
                if (gift != null) {
                    GlideUtils.loadImage(getActivity(), view?.findViewById<SafeImageView>(R.id.left_gift), gift.getGUrl())
                    GlideUtils.loadImage(getActivity(), view?.findViewById<SafeImageView>(R.id.right_gift), gift.getGUrl())
                }
            }
        }
        if (this.gameInfo?.isUnlimitGift() == true) {
            GlideUtils.loadImage(getActivity(), view?.findViewById<SafeImageView>(R.id.left_gift), PKManager.getInstance().giftUrl)
            GlideUtils.loadImage(getActivity(), view?.findViewById<SafeImageView>(R.id.right_gift),  PKManager.getInstance().giftUrl)
        }
    }


    /**
     * Loads the top three avatars of each side, with kongtouxiang as the placeholder. Each side
     * has its own try, so a list with two entries fills the first two slots, leaves the third
     * untouched and still lets the other side load. The starter block catches only
     * IndexOutOfBoundsException, while the accepter block catches any Throwable.
     */
    private fun setupRank() {
        try {
            val starter = this.gameInfo?.starter
            if (starter?.rankingList != null) {
                GlideUtils.loadCenterCropImage(getActivity(), view?.findViewById<PowerImageView>(R.id.k1), starter.rankingList.get(0).avatar, R.drawable.kongtouxiang)
                GlideUtils.loadCenterCropImage(getActivity(), view?.findViewById<PowerImageView>(R.id.k2), starter.rankingList.get(1).avatar, R.drawable.kongtouxiang)
                GlideUtils.loadCenterCropImage(getActivity(), view?.findViewById<PowerImageView>(R.id.k3),  starter.rankingList.get(2).avatar, R.drawable.kongtouxiang)
            }
        } catch (th: IndexOutOfBoundsException) {
        }
        try {
            val accepter = this.gameInfo?.accepter
            if (accepter?.rankingList != null) {
                GlideUtils.loadCenterCropImage(getActivity(), view?.findViewById<PowerImageView>(R.id.kk1),  accepter.rankingList.get(0).avatar, R.drawable.kongtouxiang)
                GlideUtils.loadCenterCropImage(getActivity(), view?.findViewById<PowerImageView>(R.id.kk2), accepter.rankingList.get(1).avatar, R.drawable.kongtouxiang)
                GlideUtils.loadCenterCropImage(getActivity(), view?.findViewById<PowerImageView>(R.id.kk3),  accepter.rankingList.get(2).avatar, R.drawable.kongtouxiang)
            }
        } catch (th: Throwable) {
        }
    }

    /**
     * The work is posted to the progress view so it runs after layout, when the bar's width is
     * known. The spark's leading margin and the left count's width both follow j, a position along
     * the bar.
     */
    private fun setupProgress() {
        val progress = view?.findViewById<PkingProgressView>(R.id.pking_progress)
        progress?.post(Runnable {
            if (view?.findViewById<SafeImageView>(R.id.gift_spark) == null) {
                return@Runnable
            }
            if (gameInfo != null) {
                // The cast requires gift_spark's layout params to be FrameLayout params, so the
                // spark must sit inside a FrameLayout.
                val giftSpark = view?.findViewById<SafeImageView>(R.id.gift_spark)?.layoutParams as FrameLayout.LayoutParams
                val width: Int = view?.findViewById<PkingProgressView>(R.id.pking_progress)!!.width
                // j starts at half the width, which is where the spark stays for a launched game
                // or when both totals are zero.
                var j: Float = width.toFloat() / 2

                // In a launched game the left count takes half the bar. In RTL layouts the spark's
                // offset goes into the right margin instead of the left.
                if (this.gameInfo?.isLaunchPk() == true) {
                    view?.findViewById<PowerTextView>(R.id.gift_left_count)!!.setWidth(j.toInt())
                    if (RtlUtil.isRtlLayout()) {
                        giftSpark.setMargins(0, 0, getLeft(width, j).toInt(), 0)
                    } else {
                        giftSpark.setMargins(getLeft(width, j).toInt(), 0, 0, 0)
                    }
                } else if (this.gameInfo?.isPking() == true || this.gameInfo?.isStart() == true) {
                    if (!(this.gameInfo?.alphaCamp == null || this.gameInfo?.bravoCamp == null
                            || this.gameInfo?.alphaCamp?.totalPrice != this.gameInfo?.bravoCamp?.totalPrice
                            || this.gameInfo?.bravoCamp?.totalPrice != 0 || this.gameInfo?.alphaCamp?.totalPrice != 0)) {
                        // both camps at zero: the spark stays in the middle
                    } else if (!(this.gameInfo?.alphaCamp == null || this.gameInfo?.bravoCamp == null)) {
                        // j becomes the alpha camp's share of the width: alpha 30, bravo 10 and
                        // width 400 give 30 * 400 / 40 = 300. A null total counts as 0 in the
                        // numerator and 1 in the divisor.
                        j = ((this.gameInfo?.alphaCamp?.totalPrice ?: 0) * width).toFloat() / ((this.gameInfo?.alphaCamp?.totalPrice
                                ?: 1) + (this.gameInfo?.bravoCamp?.totalPrice ?: 1))
                    }
                    view?.findViewById<PowerTextView>(R.id.gift_left_count)!!.also { it.width = j.toInt() }
                    if (RtlUtil.isRtlLayout()) {
                        giftSpark.setMargins(0.toInt(), 0.toInt(), getLeft(width, j).toInt(), 0.toInt())
                    } else {
                        giftSpark.setMargins(getLeft(width, j).toInt(), 0.toInt(), 0.toInt(), 0.toInt())
                    }
                } else {
                    // Any other state leaves the spark and the left count as they were.
                    return@Runnable
                }
            }
        })
    }

    /**
     * Turns a position on the bar into the spark's start margin. It centers the 18dp spark on that
     * position and clamps the result to 0..width minus 18dp. If 18dp is 36px and the width is 400,
     * a position of 300 gives 282, 395 gives 377 clamped to 364, and 5 gives 0.
     */
    private fun getLeft(width: Int, left: Float): Float {
        var left = left
        left -= (ResourceUtils.dpToPx(18f) / 2).toFloat()
        val right = (width - ResourceUtils.dpToPx(18f)).toFloat()
        if (left > right) {
            left = right
        }
        return if (left < 0) 0.toFloat() else left
    }
    /**
     * Fills the alpha camp's half of one seat row. A present player gets avatar, medal, name and
     * total, and a send button only under the conditions below. An empty seat is a tap target for
     * handleAccept when the starter's room is AppState.currentRoomId, and a plain placeholder
     * otherwise.
     */
    private fun handleLeftView(
        info1: PlayerInfo?, leftAvatar: ImageView?, leftMedalImg: ImageView?,
        helper: BaseViewHolder?, item: GameInfo, seat: Int?)
    {
        val leftSend = helper?.getViewOrNull<View>(R.id.left_send)
        if (info1 != null) {
            leftAvatar?.scaleType =ImageView.ScaleType.CENTER_CROP
            // Clears any empty-seat listener left from an earlier bind of this recycled row.
            leftAvatar?.setOnClickListener(null)
            GlideUtils.loadImage(getActivity(), leftAvatar, info1.avatar)
            GlideUtils.loadImage(getActivity(), leftMedalImg, info1.medalImg)
            helper?.setText(R.id.pking_left_name, info1.nickname)

            // A null total leaves the previous amount text in place; zero or a negative total
            // shows 0.
            info1.totalPrice?.let {
                if (it > 0) {
                    helper?.setText(R.id.left_gift_amount, "" + info1.totalPrice)
                } else {
                    helper?.setText(R.id.left_gift_amount, "0")
                }
            }

            // Only a pking or started game offers gifts. The own-uid check comes next, so a user
            // never gets a send button on their own seat.
            if (!item.isPking() && !item.isStart()) {
                leftSend?.visibility = View.INVISIBLE
            } else if (info1.uid == UserSession.getUid()) {
                leftSend?.visibility = View.INVISIBLE
            } else if (item.starter.roomId == AppState.currentRoomId ) {
                leftSend?.visibility = View.VISIBLE
                // The player is stored in the tag, and the click listener reads it back from there
                // when tapped.
                leftSend?.tag = info1
                if (leftSend != null) {                            // gift
                    leftSend.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            sendGift(leftSend.tag as PlayerInfo)
                        }
                    })
                }

            } else {
                leftSend?.visibility = View.INVISIBLE
            }
        } else {
            // The accept tap passes the alpha camp code and this row's seat index.
            if (item.starter.roomId == AppState.currentRoomId) {
                leftAvatar?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
            handleAccept(item, item.alphaCamp?.campCode, seat)
                    }
                })
                leftAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                leftAvatar?.setImageResource(R.drawable.start_user_df)
            } else {
                leftAvatar?.setImageResource(R.drawable.user_pk_avatar)
            }
            // Every field filled for a present player is cleared here, so a recycled row shows no
            // leftover data.
            helper?.setText(R.id.left_gift_amount, "")
            GlideUtils.loadView(getActivity(), leftMedalImg, GlideUtils.getDrawableUri(R.drawable.trans))
            helper?.setText(R.id.pking_left_name, "")
            leftSend?.visibility = View.INVISIBLE
        }
    }

    /**
     * Mirrors handleLeftView for the bravo camp with the room test inverted. The send button and
     * the empty-seat accept tap appear only when the starter's room is not AppState.currentRoomId.
     */
    private fun handleRightView(
        info2: PlayerInfo?, rightAvatar: ImageView?, rightMedalImg: ImageView?,
        helper: BaseViewHolder?, item: GameInfo, seat: Int?)
    {
        val rightSend = helper?.getViewOrNull<View>(R.id.right_send)
        if (info2 != null) {
            rightAvatar?.scaleType =ImageView.ScaleType.CENTER_CROP
            rightAvatar?.setOnClickListener(null)
            GlideUtils.loadImage(getActivity(), rightAvatar, info2.avatar)
            GlideUtils.loadImage(getActivity(), rightMedalImg, info2.medalImg)
            helper?.setText(R.id.pking_right_name, info2.nickname)

            info2.totalPrice?.let {
                if (it > 0) {
                    helper?.setText(R.id.right_gift_amount, "" + info2.totalPrice)
                } else {
                    helper?.setText(R.id.right_gift_amount, "0")
                }
            }

            if (!item.isPking() && !item.isStart()) {
                rightSend?.visibility = View.INVISIBLE
            } else if (info2.uid == UserSession.getUid()) {
                rightSend?.visibility = View.INVISIBLE
            } else if (item.starter.roomId != AppState.currentRoomId) {
                rightSend?.visibility = View.VISIBLE
                rightSend?.tag = info2
                if (rightSend != null) {                                          // gift
                    rightSend.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            sendGift(rightSend.tag as PlayerInfo)
                        }
                    })
                }
            } else {
                rightSend?.visibility = View.INVISIBLE
            }
        } else {
            if (item.starter.roomId != AppState.currentRoomId) {
                rightAvatar?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                    // The accept tap passes the bravo camp code and this row's seat index.
                    handleAccept(item, item.bravoCamp?.campCode, seat)
                    }
                })
                rightAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                rightAvatar?.setImageResource(R.drawable.accept_user_df)

            } else {
                rightAvatar?.setImageResource(R.drawable.user_pk_avatar)
            }
            helper?.setText(R.id.right_gift_amount, "")
            GlideUtils.loadView(getActivity(), rightMedalImg, GlideUtils.getDrawableUri(R.drawable.trans))
            helper?.setText(R.id.pking_right_name, "")
            rightSend?.visibility = View.INVISIBLE
        }
    }

    // gift
    fun sendGift(player: PlayerInfo) {
        // Unless AppState.sendNotTips is set, a confirmation dialog comes first, and the event is
        // posted only from its callback, whose arguments are ignored. Unlimited-gift games post
        // PkOpenSendGiftEvent with the player's uid. Other games post PlayerLongEvent with the
        // player and the game's gift id, or 0 when there is none.
        if (!AppState.sendNotTips.get()) {
            val dialog = PkSendGiftMessageDialog.create(1000, "")
            dialog.show(getChildFragmentManager(), "PkSendGiftMessageDialog")
            dialog.setCallback{ s1, s2 ->
                if (gameInfo?.isUnlimitGift() == true) {
                    EventBusHelper.postMessage(PkOpenSendGiftEvent(player.uid))
                } else {
                    EventBusHelper.postMessage(
                        PlayerLongEvent(player,
                        gameInfo?.giftId ?: 0L))
                }
            }
        } else {
            if (gameInfo?.isUnlimitGift() == true) {
                EventBusHelper.postMessage(PkOpenSendGiftEvent(player.uid))
            } else {
                EventBusHelper.postMessage(
                    PlayerLongEvent(player,
                    gameInfo?.giftId ?: 0L))
            }
        }
    }

    // mic
    fun handleAccept(gameInfo: GameInfo, campCode: Int?, seat: Int?) {
        // Seat and camp code go to PKManager before any network call, with 0 for null, and stay
        // there whatever happens next.
        PKManager.getInstance().seat = seat ?: 0
        PKManager.getInstance().campCode = campCode ?: 0

        // A user who is neither AppState.currentRoomId nor already seated must first take a room
        // seat. The dialog only appears when the context is a FragmentActivity.
        if (AppState.currentRoomId != UserSession.getUid() && RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) == null) {
            if (getContext() is FragmentActivity) {
                PkMessageDialog.show(this, -1001, Callback<Int, String> { i, s ->
                        val firstEmptySeat = RoomManagerUtils.getFirstEmptySeat()
                    // getFirstEmptySeat returns -1 when no seat is free, and that case only shows
                    // a toast.
                    if (firstEmptySeat == -1) {
                        ToastUtils.showToast(R.string.no_seat)
                    } else {
                        // The current user's uid fills both user arguments, the free seat index is
                        // passed as a long, and the result observer is handed to addObserver.
                        addObserver (
                            MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), firstEmptySeat.toLong(), 1)
                            .subscribeWith(object : HttpResponseObserver<HttpResponse<OnRoomSeatRsp>?>() {
                                override fun onSuccess(response: HttpResponse<OnRoomSeatRsp>?) {
                                    try {
                                        Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", response)
                                        // The seat change is announced before acceptPk runs.
                                        MySeatChangedEvent.dispatch(true)
                                        // Accepting the PK is chained after the seat update
                                        // succeeds. Any exception here, including the activity
                                        // cast, is logged and shown as a toast.
                                        PKManager.getInstance().acceptPk(activity as BaseActivity, getDisposeComposite(), Callback<Int, Any> { code, msg ->
                                            if (code == 200) {
                                                // Only code 200 refreshes the seat rows; any other
                                                // code leaves them as they were.
                                                userAdapter?.notifyDataSetChanged()
                                            }
                                        })
                                    } catch (th: Throwable) {
                                        Logger.tag("MaiMaiAgent").debug("acceptPk after seat update failed %s", th)
                                        ToastHelper.showToast(R.string.failed)
                                    }
                                }

                                override fun onFailure(e: BaseException) {
                                    // The exception message is shown here only when showServerMsg
                                    // returns false.
                                    if (!e.showServerMsg()) {
                                        ToastHelper.showToast(e.message)
                                    }
                                }
                            }))
                    }})
            }
        } else {
            // A seated user, or one whose uid equals AppState.currentRoomId, accepts at once
            // without the seat dialog.
            PKManager.getInstance().acceptPk((activity as BaseActivity?)!!, disposeComposite, Callback<Int, Any> { code, msg ->
                if (code == 200) {
                    userAdapter?.notifyDataSetChanged()
                }
            })
        }
    }



    /**
     * The list is fixed at seat indexes 0 to 3. Each row reads the fragment's current gameInfo
     * when bound, so notifyDataSetChanged is enough to redraw after gameInfo changes.
     */
    inner class UserAdapter() : PTBaseAdapter<Int?, BaseViewHolder?>(R.layout.pk_user_item, listOf(0, 1, 2, 3)) {
        override fun convert(helper: BaseViewHolder?, item: Int?) {

            val gameInfo = this@PKingboxMultiDialogV2.gameInfo
            if (gameInfo != null) {
                val leftAvatar = helper?.getViewOrNull<ImageView>(R.id.pking_left_avatar)
                val rightAvatar = helper?.getViewOrNull<ImageView>(R.id.pking_right_avatar)
                val leftMedalImg = helper?.getViewOrNull<ImageView>(R.id.leftMedalImg)
                val rightMedalImg = helper?.getViewOrNull<ImageView>(R.id.rightMedalImg)

                // A null item, a missing camp or missing seats give a null player, and that side
                // is drawn as an empty seat.
                var leftPlayer =   item.let {
                    if (it != null) {
                        gameInfo.alphaCamp?.seats?.get(it)
                    } else {
                        null
                    }
                }

                var rightPlayer =   item.let {
                    if (it != null) {
                        gameInfo.bravoCamp?.seats?.get(it)
                    } else {
                        null
                    }
                }

                this@PKingboxMultiDialogV2.handleLeftView(leftPlayer, leftAvatar, leftMedalImg, helper, gameInfo, item)
                this@PKingboxMultiDialogV2.handleRightView(rightPlayer, rightAvatar, rightMedalImg, helper, gameInfo, item)

            }
        }

    }

    companion object {

        private const val TAG = "BugHammerDialogFragment"

        /**
         * Stores the GameInfo under "gameInfo", the key onCreate reads. A null argument yields a
         * dialog that draws no game until a GameInfoEvent arrives.
         */
        @JvmStatic
        fun newInstance(gameInfo: GameInfo?): PKingboxMultiDialogV2 {
            return PKingboxMultiDialogV2().let {
                val bundle = Bundle()
                bundle.putSerializable("gameInfo", gameInfo)
                it.arguments = bundle
                it
            }
        }

    }
}
