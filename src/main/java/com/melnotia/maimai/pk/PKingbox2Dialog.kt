/*
 * Shows a two-camp PK match as a centered dialog: a split progress bar, each camp's total, the top
 * three ranking avatars per side, four seat rows, a countdown and gift and join actions.
 * newInstance puts the GameInfo into the arguments, and onCreate reads it back. onViewCreated runs
 * setupView, which calls update to draw everything from gameInfo. Event-bus handlers replace
 * gameInfo and call update again, or change the countdown text. Seat rows are bound by
 * UserAdapter. Its handlers either post gift events through sendGift or join a seat through
 * handleAccept, which goes through PKManager.
 */
package com.melnotia.maimai.pk

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.log.Logger
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.GameInfoEvent
import com.melnotia.maimai.events.GameInfoFlagEvent
import com.melnotia.maimai.events.PkOpenSendGiftEvent
import com.melnotia.maimai.events.PlayerLongEvent
import com.melnotia.maimai.events.PkTimeLeftEvent
import com.melnotia.maimai.module.gift.GiftManager
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.net.model.pk.PlayerInfo
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.RtlUtil
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.view.PkingProgressView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PKingbox2Dialog : BaseDialogFragment() {
    /**
     * Current match state. Every setup step reads it, and onGameInfoNotify replaces it wholesale,
     * so views always show the latest event's data.
     */
    var gameInfo: GameInfo? = null
    /**
     * Created once by setupPkUserInfo. Later calls only rebind its four fixed rows.
     */
    var userAdapter: UserAdapter? = null
    /**
     * Kept so onDestroyView can stop the spark animation that setupAnim started.
     */
    var frameAnimation: AnimationDrawable? = null

    companion object {
        private const val TAG = "BugHammerDialogFragment"
        @JvmStatic
        fun newInstance(gameInfo: GameInfo?): PKingbox2Dialog {
            // GameInfo travels as a Serializable argument, so the dialog can be rebuilt from its
            // arguments after recreation. A null gameInfo is stored as null and leaves the field
            // null in onCreate.
            val dialog = PKingbox2Dialog()
            val bundle = Bundle()
            bundle.putSerializable("gameInfo", gameInfo)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only the close button or code dismisses the dialog. Taps outside are ignored.
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        // Transparent window background, so only the inflated layout's own background is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, once the dialog window exists, so the window wraps the layout
        // instead of keeping the theme's default size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getSerializable("gameInfo")?.let {
                // Restores the state passed to newInstance. An absent key keeps gameInfo null, and
                // then most setup steps draw nothing.
                gameInfo = it as GameInfo
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pkbox2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeLeave(text: PkTimeLeftEvent) {
        // Once PKManager reports the result is being calculated, countdown ticks are ignored, so
        // they don't overwrite the text set by setupCaling. The view check keeps requireView from
        // throwing after the view is destroyed.
        if (!PKManager.getInstance().isCalPkResult && view != null) {
            requireView().findViewById<TextView>(R.id.leave_time)?.text = "" + text.text
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameInfoNotify(eventPkStatus: GameInfoEvent) {
        Logger.debug("==onGameInfoNotify==, onGameInfoNotify=%s", eventPkStatus.info)
        if (activity != null && view != null) {
            // Replaces the whole state and redraws every section, including all four seat rows.
            this.gameInfo = eventPkStatus.info
            update()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkRsult(eventPkOverStatus: GameInfoFlagEvent) {
        if (activity != null && view != null) {
            Logger.debug("==eventPkOverStatus==, eventPkOverStatus=%s", eventPkOverStatus)
            // The event's contents are only logged. The label comes from PKManager's flag, read in
            // setupCaling.
            setupCaling()
        }
    }


    private fun setupCaling() {
        // Also called from setupView, so a dialog opened after calculation began shows the label
        // at once.
        if (PKManager.getInstance().isCalPkResult) {
            requireView().findViewById<TextView>(R.id.leave_time)?.text = ResourceUtils.getString(R.string.pk_cal)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        frameAnimation?.stop()
    }

    private fun setupView() {
        // Order matters: update fills data first, then setupCaling may override the countdown
        // text, and only then do the animation and listener get attached.
        GlideUtils.loadView(context, findViewById<View>(R.id.layout_pk_bg), GlideUtils.getDrawableUri(R.drawable.pkbg2))
        update()
        setupCaling()
        setupAnim()
        setListener()
    }

    private fun setListener() {
        requireView().findViewById<SafeImageView>(R.id.close_pk)?.setOnClickListener { dismissAllowingStateLoss() }
    }

    private fun setupAnim() {
        requireView().findViewById<SafeImageView>(R.id.gift_spark)?.setBackgroundResource(R.drawable.pk_fire)
        // The background set on the line above is cast to AnimationDrawable, so the pk_fire
        // resource must be a frame animation.
        frameAnimation = requireView().findViewById<SafeImageView>(R.id.gift_spark)?.background as AnimationDrawable
        frameAnimation?.start()
    }

    private fun isUserInRoom(uid: Long): Boolean {
        if (RoomManagerUtils.getRoomInfo() != null) {
            // Scans every seat entry of the current room for the uid. Returns false when there is
            // no room info.
            for (entry in RoomManagerUtils.getRoomInfo().mSeatUserInfos) {
                if (entry.value.lUid == uid) {
                    return true
                }
            }
        }
        return false
    }

    private fun update() {
        // Skips drawing while the fragment is detached, since the image loads below pass activity
        // as the context.
        if (activity == null) {
            return
        }
        setupRank()
        setupGameInfo()
        setupProgress()
        setupPkUserInfo()


    }

    private fun setupProgress() {
        // Outside the running or started states, the totals are left as they are. updateProgress
        // still positions the bar, for example in the launch state.
        if (gameInfo == null || !gameInfo!!.isPking() && !gameInfo!!.isStart()) {
            updateProgress()
            return
        }
        // Totals are written only when both camps exist. Otherwise both labels keep their earlier
        // text.
        if (gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null) {
            requireView().findViewById<PowerTextView>(R.id.gift_left_count)?.text = "" + gameInfo?.alphaCamp?.totalPrice
            requireView().findViewById<PowerTextView>(R.id.gift_right_count)?.text = "" + gameInfo?.bravoCamp?.totalPrice
        }
        updateProgress()
    }

    private fun setupPkUserInfo() {

        if (userAdapter == null) {
            userAdapter = UserAdapter()
            // Binds to the RecyclerView with a linear layout. Rows are the seat indices 0 to 3
            // given to UserAdapter.
            userAdapter!!.bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById(R.id.pk_user_container))
        }
        userAdapter?.notifyDataSetChanged()

    }

    private fun setupGameInfo() {
        gameInfo?.let {
            // Both sides show the same gift icon, looked up by the match's giftId. An unknown id
            // leaves the icons unchanged.
            val giftInfo = GiftManager.getGiftById(it.giftId)
            if (giftInfo != null) {
                val gUrl = giftInfo.gUrl
                GlideUtils.loadImage(activity, requireView().findViewById<SafeImageView>(R.id.left_gift), gUrl)
                GlideUtils.loadImage(activity, requireView().findViewById<SafeImageView>(R.id.right_gift), gUrl)
            }
            if (gameInfo != null && gameInfo!!.isUnlimitGift) {
                // For unlimited-gift matches, PKManager's gift URL is loaded into the same views
                // after the lookup above, so it replaces that icon.
                GlideUtils.loadImage(activity, requireView().findViewById<SafeImageView>(R.id.left_gift), PKManager.getInstance().giftUrl)
                GlideUtils.loadImage(activity, requireView().findViewById<SafeImageView>(R.id.right_gift), PKManager.getInstance().giftUrl)
            }
        }

    }

    private fun setupRank() {
        try {
            gameInfo?.starter?.rankingList?.let {
                // Fills the three top slots in order. If the list has fewer than three entries,
                // the index error ends the block: earlier slots are loaded, later ones keep their
                // old image.
                GlideUtils.loadCenterCropImage(activity, requireView().findViewById(R.id.k1), it[0].avatar, R.drawable.kongtouxiang)
                GlideUtils.loadCenterCropImage(activity, requireView().findViewById(R.id.k2), it[1].avatar, R.drawable.kongtouxiang)
                GlideUtils.loadCenterCropImage(activity, requireView().findViewById(R.id.k3), it[2].avatar, R.drawable.kongtouxiang)
            }
        } catch (e: IndexOutOfBoundsException) {
            // Ignore
        }
        try {
            gameInfo?.accepter?.rankingList?.let {
                // Same layout for the accepting side. Here any Throwable ends the block, not just
                // an index error.
                GlideUtils.loadCenterCropImage(activity, requireView().findViewById(R.id.kk1), it[0].avatar, R.drawable.kongtouxiang)
                GlideUtils.loadCenterCropImage(activity, requireView().findViewById(R.id.kk2), it[1].avatar, R.drawable.kongtouxiang)
                GlideUtils.loadCenterCropImage(activity, requireView().findViewById(R.id.kk3), it[2].avatar, R.drawable.kongtouxiang)
            }
        } catch (e: Throwable) {
        }
    }

    private fun updateProgress() {
        // Runs in post so the progress view has been laid out. Read directly during onViewCreated,
        // its width can still be 0.
        requireView().findViewById<PkingProgressView>(R.id.pking_progress)?.post {
            if (requireView().findViewById<SafeImageView>(R.id.gift_spark) == null) return@post
            if (gameInfo == null) return@post
            val sparkIc = requireView().findViewById<SafeImageView>(R.id.gift_spark).layoutParams as FrameLayout.LayoutParams
            var progressBarWidth = requireView().findViewById<PkingProgressView>(R.id.pking_progress).width.toFloat()
            // The split starts at the middle. The launch state and the both-zero case keep it
            // there, which also avoids dividing by a zero sum.
            var currentWidth = progressBarWidth / 2
            // 发起中
            if (gameInfo?.isLaunchPk == true) {
                // The left count label's width doubles as the left camp's share of the bar.
                requireView().findViewById<PowerTextView>(R.id.gift_left_count).width = currentWidth.toInt()
                if (RtlUtil.isRtlLayout()) {
                    sparkIc.setMargins(0, 0, getLeft(progressBarWidth.toInt(), currentWidth).toInt(), 0)
                } else {
                    sparkIc.setMargins(getLeft(progressBarWidth.toInt(), currentWidth).toInt(), 0, 0, 0)
                }
            } else if (gameInfo?.isPking() == true || gameInfo?.isStart() == true) {
                // 两边都为0
                if ((gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null && gameInfo?.alphaCamp?.totalPrice == gameInfo?.bravoCamp?.totalPrice && gameInfo?.bravoCamp?.totalPrice == 0 && gameInfo?.alphaCamp?.totalPrice == 0)) {

                } else if (gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null) {
                    // The split point is proportional to the left camp's share. With a 300px bar,
                    // alpha 100 and bravo 200: 300 * 100 / (100 + 200) = 100px. The arithmetic is
                    // in Float, so shares are not truncated before the final toInt.
                    currentWidth = (progressBarWidth * (gameInfo?.alphaCamp?.totalPrice ?: 0)) / ((gameInfo?.alphaCamp?.totalPrice ?: 1) + (gameInfo?.bravoCamp?.totalPrice ?: 1))
                }
                requireView().findViewById<PowerTextView>(R.id.gift_left_count).width = currentWidth.toInt()
                if (RtlUtil.isRtlLayout()) {
                    // In RTL layouts the same offset is applied as an end margin, so the spark
                    // follows the mirrored bar.
                    sparkIc.setMargins(0, 0, getLeft(progressBarWidth.toInt(), currentWidth).toInt(), 0)
                } else {
                    sparkIc.setMargins(getLeft(progressBarWidth.toInt(), currentWidth).toInt(), 0, 0, 0)
                }
            }
        }
    }

    /**
     * Centers the 18dp spark icon on the split point and clamps it inside the bar. At 54px for
     * 18dp and a 300px bar, a split at 100 gives 100 - 27 = 73. A split at 290 gives 263, which is
     * clamped to 300 - 54 = 246. A split at 10 gives -17, which is clamped to 0.
     */
    private fun getLeft(width: Int, left: Float): Float {
        var left = left
        left = left - ResourceUtils.dpToPx(18f) / 2
        var maxLeft = width - ResourceUtils.dpToPx(18f)
        if (left > maxLeft) left = maxLeft.toFloat()
        if (left < 0) left = 0f
        return left
    }

    private fun handlerLeftView(player: PlayerInfo?, avatar: ImageView?, leftMedalImg: ImageView?, holder: BaseViewHolder?, gameInfo: GameInfo, item: Int?) {
        val sendBtn = holder?.getViewOrNull<View>(R.id.left_send)
        if (player != null) {
            avatar?.scaleType = ImageView.ScaleType.CENTER_CROP
            // Rows are recycled. The join listener set while this seat was empty must be cleared
            // once it is occupied.
            avatar?.setOnClickListener(null)
            GlideUtils.loadImage(activity, avatar, player.avatar)

            GlideUtils.loadImage(activity, leftMedalImg, player.medalImg)
            holder?.setText(R.id.pking_left_name, player.nickname)
            // Totals of zero or below are all shown as "0".
            if (player.totalPrice > 0) {
                holder?.setText(R.id.left_gift_amount, "" + player.totalPrice)
            } else {
                holder?.setText(R.id.left_gift_amount, "0")
            }
            // 赠送按钮
            if (gameInfo.isPking() || gameInfo.isStart()) {
                // For type 3, the left send buttons appear only when starter.roomId equals
                // AppState.currentRoomId, and the right ones only when it differs. So at most one
                // side offers sending. The current user's own seat never shows a button.
                if (gameInfo.type == 3) {
                    if (player.uid == UserSession.getUid()) {
                        sendBtn?.visibility = View.INVISIBLE
                    } else {
                        if (gameInfo.starter.roomId == AppState.currentRoomId) {
                            sendBtn?.visibility = View.VISIBLE
                            sendBtn?.tag = player
                            // The click reads the player from the button's tag, which is rebound
                            // on each bind, so it targets the row's current occupant.
                            sendBtn?.setOnClickListener {
                                sendGift(sendBtn.tag as PlayerInfo)
                            }
                        } else {
                            sendBtn?.visibility = View.INVISIBLE
                        }
                    }
                } else if (gameInfo.type == 4) {
                    if (player.uid == UserSession.getUid()) {
                        sendBtn?.visibility = View.INVISIBLE
                    } else {
                        // In type 4 every occupied seat except the user's own offers sending,
                        // whatever the current room.
                        sendBtn?.visibility = View.VISIBLE
                        sendBtn?.tag = player
                        sendBtn?.setOnClickListener {
                            sendGift(sendBtn.tag as PlayerInfo)
                        }
                    }
                } else {
                    // Any other type never offers sending from a seat.
                    sendBtn?.visibility = View.INVISIBLE
                }
            } else {
                sendBtn?.visibility = View.INVISIBLE
            }
        } else {
            // For an empty seat in type 3, only viewers in the starter's room get the join action
            // on the left. Others see a placeholder avatar with no new listener.
            if (gameInfo.type == 3) {
                // 房主为当前房间
                if (gameInfo.starter.roomId == AppState.currentRoomId) {
                    avatar?.setOnClickListener {
                        handleAccept(gameInfo, gameInfo.alphaCamp?.campCode, item)
                    }
                    avatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    avatar?.setImageResource(R.drawable.start_user_df)
                } else {
                    avatar?.setImageResource(R.drawable.user_pk_avatar)
                }
            } else {
                // Outside type 3, every empty left seat can be joined into the alpha camp at this
                // row's seat index.
                avatar?.setOnClickListener {
                    handleAccept(gameInfo, gameInfo.alphaCamp?.campCode, item)
                }
                avatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                avatar?.setImageResource(R.drawable.start_user_df)
            }

            // Clears the name, amount and medal left from a previous occupant, because the row
            // views are reused.
            holder?.setText(R.id.left_gift_amount, "")
            GlideUtils.loadView(activity, leftMedalImg, GlideUtils.getDrawableUri(R.drawable.trans))
            holder?.setText(R.id.pking_left_name, "")
            sendBtn?.visibility = View.INVISIBLE
        }
    }

    private fun handleRightView(player: PlayerInfo?, avatar: ImageView?, rightMedalImg: ImageView?, holder: BaseViewHolder?, gameInfo: GameInfo, item: Int?) {
        val sendBtn = holder?.getViewOrNull<View>(R.id.right_send)
        if (player != null) {
            avatar?.scaleType = ImageView.ScaleType.CENTER_CROP
            avatar?.setOnClickListener(null)
            GlideUtils.loadImage(activity, avatar, player.avatar)

            GlideUtils.loadImage(activity, rightMedalImg, player.medalImg)
            holder?.setText(R.id.pking_right_name, player.nickname)
            if (player.totalPrice > 0) {
                holder?.setText(R.id.right_gift_amount, "" + player.totalPrice)
            } else {
                holder?.setText(R.id.right_gift_amount, "0")
            }
            // 赠送按钮
            if (gameInfo.isPking() || gameInfo.isStart()) {
                if (gameInfo.type == 3) {
                    if (player.uid == UserSession.getUid()) {
                        sendBtn?.visibility = View.INVISIBLE
                    } else {
                        // The reverse of the left side: in type 3, right-side seats offer sending
                        // only when the viewer's room is not the starter's.
                        if (gameInfo.starter.roomId != AppState.currentRoomId) {
                            sendBtn?.visibility = View.VISIBLE
                            sendBtn?.tag = player
                            sendBtn?.setOnClickListener {
                                sendGift(sendBtn.tag as PlayerInfo)
                            }
                        } else {
                            sendBtn?.visibility = View.INVISIBLE
                        }
                    }
                } else if (gameInfo.type == 4) {
                    if (player.uid == UserSession.getUid()) {
                        sendBtn?.visibility = View.INVISIBLE
                    } else {
                        sendBtn?.visibility = View.VISIBLE
                        sendBtn?.tag = player
                        sendBtn?.setOnClickListener {
                            sendGift(sendBtn.tag as PlayerInfo)
                        }
                    }
                } else {
                    sendBtn?.visibility = View.INVISIBLE
                }
            } else {
                sendBtn?.visibility = View.INVISIBLE
            }
        } else {
            if (gameInfo.type == 3) {
                // 当前房间不是发起方房间
                if (gameInfo.starter.roomId != AppState.currentRoomId) {
                    // Empty right seats join the bravo camp with this row's index.
                    avatar?.setOnClickListener {
                        handleAccept(gameInfo, gameInfo.bravoCamp?.campCode, item)
                    }
                    avatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    avatar?.setImageResource(R.drawable.accept_user_df)
                } else {
                    avatar?.setImageResource(R.drawable.user_pk_avatar)
                }
            } else {
                avatar?.setOnClickListener {
                    handleAccept(gameInfo, gameInfo.bravoCamp?.campCode, item)
                }
                avatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                avatar?.setImageResource(R.drawable.accept_user_df)
            }
            holder?.setText(R.id.right_gift_amount, "")
            GlideUtils.loadView(activity, rightMedalImg, GlideUtils.getDrawableUri(R.drawable.trans))
            holder?.setText(R.id.pking_right_name, "")
            sendBtn?.visibility = View.INVISIBLE
        }
    }


    /**
     * Fixed data 0 to 3 are seat indices. Each row shows seat n of both camps side by side.
     */
    inner class UserAdapter : PTBaseAdapter<Int, BaseViewHolder>(R.layout.pk_user_item, mutableListOf(0, 1, 2, 3)) {
        override fun convert(holder: BaseViewHolder?, item: Int?) {
            // Reads the outer gameInfo at bind time, so notifyDataSetChanged alone picks up new
            // state. With no state, the row is left unbound.
            val currentGameInfo = gameInfo ?: return
            val leftAvatar = holder?.getViewOrNull<ImageView>(R.id.pking_left_avatar)
            val rightAvatar = holder?.getViewOrNull<ImageView>(R.id.pking_right_avatar)
            val leftMedalImg = holder?.getViewOrNull<ImageView>(R.id.leftMedalImg)
            val rightMedalImg = holder?.getViewOrNull<ImageView>(R.id.rightMedalImg)
            // A missing camp or seat entry gives null, which takes the empty-seat branch in the
            // handlers.
            val leftPlayer = currentGameInfo.alphaCamp?.seats?.get(item)
            val rightPlayer = currentGameInfo.bravoCamp?.seats?.get(item)
            handlerLeftView(leftPlayer, leftAvatar, leftMedalImg, holder, currentGameInfo, item)
            handleRightView(rightPlayer, rightAvatar, rightMedalImg, holder, currentGameInfo, item)
        }

    }

    fun sendGift(player: PlayerInfo) {
        // Unless the user has turned off the prompt, a confirmation dialog is shown first. Its
        // callback ignores the result code and posts the same event as the direct path below.
        if (!AppState.sendNotTips.get()) {
            val giftMessageDialog: PkSendGiftMessageDialog = PkSendGiftMessageDialog.create(1000, "")
            giftMessageDialog.show(childFragmentManager, "PkSendGiftMessageDialog")
            giftMessageDialog.setCallback(object : Callback<Int?, Any?> {
                override fun onCallback(code: Int?, data: Any?) {
                    if (gameInfo != null && gameInfo!!.isUnlimitGift) {
                        EventBusHelper.postMessage(PkOpenSendGiftEvent(player.uid))
                    } else {
                        // Without an unlimited gift, the event carries the chosen player and the
                        // match gift id, or 0 when there is no state.
                        EventBusHelper.postMessage(PlayerLongEvent(player, gameInfo?.giftId ?: 0L))
                    }
                }

            })
            return
        }
        if (gameInfo != null && gameInfo!!.isUnlimitGift) {
            EventBusHelper.postMessage(PkOpenSendGiftEvent(player.uid))
        } else {
            EventBusHelper.postMessage(PlayerLongEvent(player, gameInfo?.giftId ?: 0L))
        }
    }

    fun handleAccept(gameInfo: GameInfo, campCode: Int?, seat: Int?) {
        // Seat and camp go into PKManager before the permission check, so they are set even when
        // joining is refused. Null falls back to 0.
        PKManager.getInstance().seat = seat ?: 0
        PKManager.getInstance().campCode = campCode ?: 0
        // Only a user whose uid equals AppState.currentRoomId, or who holds a seat, may join. Anyone
        // else gets message -1001, and the dialog closes after it is answered.
        if (AppState.currentRoomId != UserSession.getUid() && RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) == null) {
            // Neither the room owner nor seated in the room.
            if (context is FragmentActivity) {
                PkMessageDialog.show(this, -1001, object : Callback<Int?, Any?> {
                    override fun onCallback(code: Int?, data: Any?) {
                        dismissAllowingStateLoss()
                    }
                })
            }
        } else {
            // Accept the PK
            PKManager.getInstance().acceptPk(activity as BaseActivity, disposeComposite, object : Callback<Int?, Any?> {
                override fun onCallback(code: Int?, data: Any?) {
                    // Only code 200 refreshes the rows. Other results leave them as they were.
                    if (code == 200) {
                        userAdapter?.notifyDataSetChanged()
                    }
                }
            })
        }
    }
}
