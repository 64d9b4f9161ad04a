/*
 * Shows a live 4-versus-4 gift battle as a centred dialog. It is built from a serialized GameInfo
 * argument and redrawn whenever a GameInfoEvent replaces that snapshot. update() is the single
 * redraw path: it refreshes the two camps' top-three avatars, the gift icons and start button, the
 * camp totals and progress spark, and then the seat list. Each of the four UserAdapter rows reads
 * the fragment's current gameInfo for one seat index per camp. An empty seat lets the user join
 * that camp, taking a room seat first if needed. An occupied seat can offer leave and send-gift
 * buttons. Seat, camp and game id are shared with the PKManager singleton, which the network calls
 * read.
 */
package com.melnotia.maimai.pk2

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
import androidx.recyclerview.widget.RecyclerView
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
import com.melnotia.maimai.pk.net.PKRequests
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.RtlUtil
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.view.PkingProgressView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.JvmStatic

/**
 * The fragment's view must exist before update() runs, because every redraw looks up widgets
 * through view and does nothing when it is null.
 */
class PKingboxMultiDialogV2InRoom : BaseDialogFragment() {
    /**
     * Current game snapshot: read from the arguments in onCreate, replaced by each GameInfoEvent,
     * and read by every adapter row when it binds, so all redraws use the latest value.
     */
    var gameInfo: GameInfo? = null
    /**
     * Created lazily on the first update() and then reused, so later updates only call
     * notifyDataSetChanged instead of rebinding the RecyclerView.
     */
    var userAdapter: UserAdapter? = null

    /**
     * Builds a dialog that only programmatic dismissal can close by a touch outside it, with a
     * transparent window so the layout's own background artwork is all that shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)

        // 完全透明的背景
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 居中显示
        val params = dialog.window?.attributes
        params?.gravity = Gravity.CENTER  // 关键：居中
        dialog.window?.attributes = params

        return dialog
    }

    /**
     * Sizes the window here, after the dialog has been created, so both dimensions follow the
     * inflated layout's content rather than a default dialog width.
     */
    override fun onStart() {
        super.onStart()

        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT         // 高度：wrap_content
        )
    }

    /**
     * Kept so onDestroyView can stop the fire animation that setupAnim started on the gift_spark
     * view.
     */
    var frameAnimation: AnimationDrawable? = null
    /**
     * The argument key must match the one written in newInstance; when the key is missing,
     * gameInfo stays null and the redraws skip all game-dependent parts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getSerializable("gameInfo")?.let {
            gameInfo = it as GameInfo
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pkbox2v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun bindMessages(): Boolean = true

    /**
     * Writes the countdown text, except while PKManager reports the result is being calculated; in
     * that case setupProgress has already put the calculating string in the same view, and this
     * check keeps a late tick from overwriting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeLeave(text: PkTimeLeftEvent) {
        if (!PKManager.getInstance().isCalPkResult) {
            view?.findViewById<TextView>(R.id.leave_time)?.setText("" + text.text)
        }
    }

    /**
     * Replaces the whole snapshot and redraws everything; events that arrive before the view
     * exists or after the fragment detaches are dropped, and no state is kept for them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameInfoNotify(eventPkStatus: GameInfoEvent) {
        Logger.debug("==onGameInfoNotify==, onGameInfoNotify=%s", eventPkStatus.info)
        if (activity == null || view == null) {
            return
        }
        gameInfo = eventPkStatus.info
        update()
    }


    /**
     * The event's payload is only logged; the shown text depends solely on PKManager's calculating
     * flag, read again inside setupProgress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkRsult(eventPkOverStatus: GameInfoFlagEvent?) {
        if (activity == null || view == null) {
            return
        }
        Logger.debug("==eventPkOverStatus==, eventPkOverStatus=%s", eventPkOverStatus)
        setupProgress()
    }

    /**
     * Only ever switches the countdown view to the calculating string; it never switches it back,
     * since the timer handler writes new text only when the flag is false.
     */
    private fun setupProgress() {
        if (PKManager.getInstance().isCalPkResult) {
            view?.findViewById<TextView>(R.id.leave_time)?.setText(ResourceUtils.getString(R.string.pk_cal))
        }
    }

    /**
     * Stopping here ends the frame animation when the view is torn down; the drawable reference is
     * not cleared, so a new setupAnim simply replaces it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (frameAnimation != null) {
            frameAnimation!!.stop()
        }

    }

    /**
     * Called once per created view: it loads the background, draws the initial state from the
     * argument snapshot, applies the calculating text if needed, starts the fire animation and
     * wires listeners.
     */
    private fun setupView() {
        GlideUtils.loadView(
            context,
            findViewById<View>(R.id.layout_pk_bg),
            GlideUtils.getDrawableUri(R.drawable.pkbg2)
        )

        update()

        setupProgress()

        setupAnim()

        setListener()
    }

    private fun setListener() {
        view?.findViewById<com.melnotia.maimai.ui.widget.SafeImageView>(R.id.close_pk)
            ?.setOnClickListener { }
    }

    /**
     * The background is set from a resource and then read back with a cast to AnimationDrawable,
     * so pk_fire must be an animation-list drawable or this cast throws.
     */
    private fun setupAnim() {
        view?.findViewById<com.melnotia.maimai.ui.widget.SafeImageView>(R.id.gift_spark)
            ?.setBackgroundResource(R.drawable.pk_fire)
        frameAnimation = view?.findViewById<SafeImageView>(R.id.gift_spark)
            ?.background as AnimationDrawable
        frameAnimation?.start()
    }

    /**
     * The order matters only in that setupCaling writes the totals that updateProgress then
     * measures around; each step reads gameInfo on its own and tolerates null.
     */
    private fun update() {
        if (activity == null) {
            return;
        }
        setupRank()
        setupGameInfo()
        setupCaling()
        setupPkUserInfo()
    }

    /**
     * The totals are written only while the battle is running or has started and both camps are
     * present; in other phases the text views keep what they last showed. The spark position is
     * recomputed in every case.
     */
    private fun setupCaling() {
        if (gameInfo?.isPking() == true || gameInfo?.isStart() == true) {
            if (gameInfo?.alphaCamp != null && gameInfo?.bravoCamp != null) {
                view?.findViewById<com.melnotia.maimai.ui.widget.powerful.PowerTextView>(R.id.gift_left_count)
                    ?.setText("" + gameInfo?.alphaCamp?.totalPrice);

                view?.findViewById<com.melnotia.maimai.ui.widget.powerful.PowerTextView>(R.id.gift_right_count)
                    ?.setText("" + gameInfo?.bravoCamp?.totalPrice);
            }
        }
        updateProgress()
    }

    /**
     * The adapter's data is fixed, so a refresh re-runs convert for all four rows against the
     * newest gameInfo.
     */
    private fun setupPkUserInfo() {
        if (userAdapter == null) {
            userAdapter = UserAdapter()
            userAdapter?.bindToRecyclerViewWithLinearLayoutManager(view?.findViewById<RecyclerView>(R.id.pk_user_container))
        }
        userAdapter?.notifyDataSetChanged()
    }


    /**
     * When gameInfo is null, nothing here changes, including the start button's visibility.
     */
    private fun setupGameInfo() {
        gameInfo?.let {
            val giftInfo = GiftManager.getGiftById(it.giftId)
            if (giftInfo != null) {
                GlideUtils.loadImage(
                    activity,
                    view?.findViewById<SafeImageView>(R.id.left_gift),
                    giftInfo?.gUrl
                )
                GlideUtils.loadImage(
                    activity,
                    view?.findViewById<SafeImageView>(R.id.right_gift),
                    giftInfo?.gUrl
                )
            }

            // For unlimited-gift games, both icons are reloaded from PKManager's giftUrl,
            // replacing any icon just loaded from giftId.
            if (gameInfo?.isUnlimitGift() == true) {
                GlideUtils.loadImage(
                    activity,
                    view?.findViewById<SafeImageView>(R.id.left_gift),
                    PKManager.getInstance().giftUrl
                )
                GlideUtils.loadImage(
                    activity,
                    view?.findViewById<SafeImageView>(R.id.right_gift),
                    PKManager.getInstance().giftUrl
                )
            }

            // Only the launch phase (team building) shows a start button, and only an admin per
            // PKManager sees it become visible; for others, this branch leaves its current
            // visibility as it is.
            if (it.isLaunchPk()) {
                if (PKManager.getInstance().isAdmin(UserSession.getUid())) {
                    view?.findViewById<TextView>(R.id.start)?.visibility = View.VISIBLE
                }


                view?.findViewById<TextView>(R.id.start)?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // The game id comes from PKManager's pkGameInfo, not from this fragment's
                        // snapshot, and the response is ignored here.
                        addObserver(PKRequests.playPkV2(PKManager.getInstance().pkGameInfo.gameId).subscribeWith(
                            object : HttpResponseObserver<HttpResponse<*>>() {
                                override fun onSuccess(response: HttpResponse<*>?) {
                                }
                            }))
                    }
                })
            } else {
                view?.findViewById<TextView>(R.id.start)?.visibility = View.GONE
            }
        }
    }

    /**
     * Each camp shows up to three ranking avatars. With fewer entries, indexing past the end
     * throws, the earlier avatars stay loaded and the rest are skipped. For example, with two
     * starter entries, k1 and k2 load and k3 keeps its previous image.
     */
    private fun setupRank() {
        try {
            val rankingList = gameInfo?.starter?.rankingList
            if (rankingList != null) {
                GlideUtils.loadCenterCropImage(
                    activity,
                    view?.findViewById<PowerImageView>(R.id.k1),
                    rankingList[0].avatar,
                    R.drawable.kongtouxiang
                )
                GlideUtils.loadCenterCropImage(
                    activity,
                    view?.findViewById<PowerImageView>(R.id.k2),
                    rankingList[1].avatar,
                    R.drawable.kongtouxiang
                )
                GlideUtils.loadCenterCropImage(
                    activity,
                    view?.findViewById<PowerImageView>(R.id.k3),
                    rankingList[2].avatar,
                    R.drawable.kongtouxiang
                )
            }
        } catch(e: IndexOutOfBoundsException) {

        }

        // Same as above for the accepting camp, but any throwable is swallowed here, not only
        // index errors.
        try {
            val rankingList = gameInfo?.accepter?.rankingList
            if (rankingList != null) {
                GlideUtils.loadCenterCropImage(
                    activity,
                    view?.findViewById<PowerImageView>(R.id.kk1),
                    rankingList[0].avatar,
                    R.drawable.kongtouxiang
                )
                GlideUtils.loadCenterCropImage(
                    activity,
                    view?.findViewById<PowerImageView>(R.id.kk2),
                    rankingList[1].avatar,
                    R.drawable.kongtouxiang
                )
                GlideUtils.loadCenterCropImage(
                    activity,
                    view?.findViewById<PowerImageView>(R.id.kk3),
                    rankingList[2].avatar,
                    R.drawable.kongtouxiang
                )
            }
        } catch(e: Throwable) {

        }
    }

    /**
     * Runs inside post so the progress bar has been measured and width is non-zero. It sizes the
     * left total's text view to the left camp's share and moves the spark to the boundary between
     * the two camps.
     */
    private fun updateProgress() {
        view?.findViewById<PkingProgressView>(R.id.pking_progress)?.post {
            if (view?.findViewById<com.melnotia.maimai.ui.widget.SafeImageView>(R.id.gift_spark) == null) {
                return@post
            }
            // The spark starts at half the width. In the launch phase it stays centred. While the
            // battle runs it moves to the left camp's share, unless both totals are 0 or either
            // camp is missing.
            if (gameInfo != null) {
                val layoutParams = view?.findViewById<com.melnotia.maimai.ui.widget.SafeImageView>(R.id.gift_spark)
                    ?.layoutParams as FrameLayout.LayoutParams
                val width = view?.findViewById<PkingProgressView>(R.id.pking_progress)!!.width
                var leftSingleWidth: Float = width.toFloat() / 2
                if (gameInfo?.isLaunchPk() == true) {
                    view?.findViewById<com.melnotia.maimai.ui.widget.powerful.PowerTextView>(R.id.gift_left_count)!!
                        .setWidth(leftSingleWidth.toInt())

                    if (RtlUtil.isRtlLayout()) {
                        layoutParams.setMargins(0, 0, (getLeft(width, leftSingleWidth)).toInt(), 0)
                    } else {
                        layoutParams.setMargins(getLeft(width, leftSingleWidth).toInt(), 0, 0, 0)
                    }
                } else if (gameInfo?.isPking() == true || gameInfo?.isStart() == true) {
                    if ((gameInfo?.alphaCamp?.totalPrice == gameInfo?.bravoCamp?.totalPrice
                            && gameInfo?.bravoCamp?.totalPrice == 0
                            && gameInfo?.alphaCamp?.totalPrice == 0)
                    ) {
                        // 双方均为0时保持在中间
                    } else if (gameInfo?.alphaCamp == null || gameInfo?.bravoCamp == null) {

                    } else {
                        // Left share is proportional to alpha's total. For example, width 300 with
                        // totals 100 and 200 gives 300*100/300 = 100 px for the left text view.
                        // The ?: 1 fallbacks never apply here, because this branch runs only when
                        // both camps exist.
                        leftSingleWidth = (width * (gameInfo?.alphaCamp?.totalPrice ?: 0)
                            .toFloat()
                                / ((gameInfo?.alphaCamp?.totalPrice
                            ?: 1) + (gameInfo?.bravoCamp?.totalPrice ?: 1)))
                    }
                    view?.findViewById<com.melnotia.maimai.ui.widget.powerful.PowerTextView>(R.id.gift_left_count)!!
                        .setWidth(leftSingleWidth.toInt())
                    // In RTL layouts the same offset becomes a right margin, so the spark still
                    // marks the boundary measured from the start edge.
                    if (RtlUtil.isRtlLayout()) {
                        layoutParams.setMargins(0, 0, (getLeft(width, leftSingleWidth)).toInt(), 0)
                    } else {
                        layoutParams.setMargins(getLeft(width, leftSingleWidth).toInt(), 0, 0, 0)
                    }
                }
            }
        }
    }

    /**
     * Turns a boundary position into a start margin that centres the 18dp spark on it and keeps it
     * within the bar. Assuming 18dp is 36 px, width 300 with left 100 gives 100-18 = 82. Left 290
     * is capped at 300-36 = 264, and left 5 gives -13, which becomes 0.
     */
    private fun getLeft(width: Int, left: Float): Float {
        var f = left - ResourceUtils.dpToPx(18.0f).toFloat() / 2.0f
        val maxLeft = (width - ResourceUtils.dpToPx(18.0f)).toFloat()
        if (f > maxLeft) {
            f = maxLeft
        }
        return if (f < 0.0f) {
            0.0f
        } else f
    }

    /**
     * Binds the alpha half of one seat row. The item index is passed through so an empty seat can
     * be claimed at that exact index.
     */
    private fun handlerLeftView(left: PlayerInfo?, leftAvatar: ImageView?, leftMedalImg: ImageView?, helper: BaseViewHolder?, gameInfo: GameInfo, item: Int?) {
        val leftSendView = helper?.getViewOrNull<View>(R.id.left_send)
        val leftLeaveView = helper?.getViewOrNull<View>(R.id.left_leave)
        if (left != null) {
            // The click is cleared because rows are recycled; without this, a view that was an
            // empty seat before would keep its join-camp listener.
            leftAvatar?.scaleType = ImageView.ScaleType.CENTER_CROP
            leftAvatar?.setOnClickListener(null)
            GlideUtils.loadImage(
                activity,
                leftAvatar,
                left.avatar
            )
            GlideUtils.loadImage(activity, leftMedalImg, left.medalImg)
            helper?.setText(R.id.pking_left_name, left.nickname)
            // Any total that is not positive, including a negative one, is shown as 0.
            if (left.totalPrice > 0) {
                helper?.setText(R.id.left_gift_amount, "" + left.totalPrice)
            } else {
                helper?.setText(R.id.left_gift_amount, "0")
            }

            // Leave is offered only during the launch phase, to the player themselves or to an
            // admin. Other viewers in that phase get no visibility change here, so they see
            // whatever the layout or a previous bind left.
            if (gameInfo.isLaunchPk()) {
                if (left.uid == UserSession.getUid()
                    || PKManager.getInstance().isAdmin(UserSession.getUid())) {

                    leftLeaveView?.visibility = View.VISIBLE
                    leftLeaveView?.setOnClickListener {
                        clickDel(leftLeaveView, left)
                    }
                }
            } else {
                leftLeaveView?.visibility = View.GONE
            }

            // Sending a gift is possible only while the battle is running or has started, and
            // never to yourself. INVISIBLE, not GONE, keeps the row layout stable.
            if (!gameInfo.isPking() && !gameInfo.isStart()) {
                leftSendView?.visibility = View.INVISIBLE
            } else {
                if (left.uid == UserSession.getUid()) {
                    leftSendView?.visibility = View.INVISIBLE
                } else {
                    leftSendView?.visibility = View.VISIBLE
                    // The player is stored on the view's tag and read back at click time, so the
                    // listener sends to whoever was bound to this row last.
                    leftSendView?.tag = left
                    leftSendView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            sendGift(leftSendView?.tag as PlayerInfo)
                        }

                    })
                }
            }
        } else {
            // An empty alpha seat becomes a join button for the alpha camp at this row's seat
            // index; the placeholder image is shown centred without cropping.
            leftAvatar?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    handleAccept(gameInfo, gameInfo.alphaCamp?.campCode, item)
                }
            })

            leftAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            leftAvatar?.setImageResource(R.drawable.start_user_df)
            helper?.setText(R.id.left_gift_amount, "")
            GlideUtils.loadView(activity, leftMedalImg, GlideUtils.getDrawableUri(R.drawable.trans))
            helper?.setText(R.id.pking_left_name, "")
            //左侧无人选择 则隐藏按钮
            leftSendView?.visibility = android.view.View.INVISIBLE
            leftLeaveView?.visibility = android.view.View.GONE
        }
    }

    /**
     * Mirror of handlerLeftView for the bravo camp, with bravo's campCode used on join and its own
     * placeholder image.
     */
    private fun handleRightView(right: PlayerInfo?, rightAvatar: ImageView?, rightMedalImg: ImageView?, helper: BaseViewHolder?, gameInfo: GameInfo, item: Int?) {
        val rightSendView = helper?.getViewOrNull<View>(R.id.right_send)
        val rightLeaveView = helper?.getViewOrNull<View>(R.id.right_leave)
        if (right != null) {
            rightAvatar?.scaleType = ImageView.ScaleType.CENTER_CROP
            rightAvatar?.setOnClickListener(null)
            GlideUtils.loadImage(
                activity,
                rightAvatar,
                right.avatar
            )
            GlideUtils.loadImage(activity, rightMedalImg, right.medalImg)
            helper?.setText(R.id.pking_right_name, right.nickname)
            if (right.totalPrice > 0) {
                helper?.setText(R.id.right_gift_amount, "" + right.totalPrice)
            } else {
                helper?.setText(R.id.right_gift_amount, "0")
            }

            if (gameInfo.isLaunchPk()) { // 组队阶段可退有
                if (right.uid == UserSession.getUid()
                    || PKManager.getInstance().isAdmin(UserSession.getUid())) {

                    rightLeaveView?.visibility = View.VISIBLE
                    rightLeaveView?.setOnClickListener {
                        clickDel(rightLeaveView, right)
                    }
                }
            } else {
                rightLeaveView?.visibility = View.GONE
            }

            if (!gameInfo.isPking() && !gameInfo.isStart()) {
                rightSendView?.visibility = View.INVISIBLE
            } else {
                if (right.uid == UserSession.getUid()) {
                    rightSendView?.visibility = View.INVISIBLE
                } else {
                    rightSendView?.visibility = View.VISIBLE
                    rightSendView?.tag = right
                    rightSendView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            sendGift(rightSendView?.tag as PlayerInfo)
                        }

                    })
                }
            }
        } else {
            rightAvatar?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    handleAccept(gameInfo, gameInfo.bravoCamp?.campCode, item)
                }
            })

            rightAvatar?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            rightAvatar?.setImageResource(R.drawable.accept_user_df)
            helper?.setText(R.id.right_gift_amount, "")
            GlideUtils.loadView(activity, rightMedalImg, GlideUtils.getDrawableUri(R.drawable.trans))
            helper?.setText(R.id.pking_right_name, "")
            //右侧无人选择 则隐藏按钮
            rightSendView?.visibility = android.view.View.INVISIBLE
            rightLeaveView?.visibility = android.view.View.GONE
        }
    }

    /**
     * Removes the given player from the game identified by PKManager's current gameId. Only the
     * button is hidden on success; the row itself changes when a new GameInfoEvent triggers a
     * redraw.
     */
    private fun clickDel(leave: View, left: PlayerInfo) {
        addObserver(
            PKRequests.playLeaveV2(PKManager.getInstance().pkGameInfo.gameId, left.uid).subscribeWith(
                object : HttpResponseObserver<HttpResponse<*>>() {
                    override fun onSuccess(response: HttpResponse<*>?) {
                        leave.visibility = View.GONE
                    }
                }
            )
        )
    }

    /**
     * Unless the no-tips flag is set, a confirmation dialog is shown first and the event is posted
     * from its callback; with the flag set, the same event is posted at once. Unlimited-gift games
     * open gift selection for the player's uid. Other games send the fixed giftId, or 0 when there
     * is no snapshot.
     */
    fun sendGift(player: PlayerInfo) {
        if (!AppState.sendNotTips.get()) {
            val createDialog = PkSendGiftMessageDialog.create(1000, "")
            createDialog.show(childFragmentManager, "PkSendGiftMessageDialog")
            createDialog.setCallback { o, o2 ->
                o.let { i ->
                    if (gameInfo?.isUnlimitGift() == true) {
                        EventBusHelper.post(PkOpenSendGiftEvent(player.uid))
                    } else {
                        EventBusHelper.post(PlayerLongEvent(player, gameInfo?.giftId ?: 0L))
                    }
                }
            }
        } else {
            if (gameInfo?.isUnlimitGift() == true) {
                EventBusHelper.post(PkOpenSendGiftEvent(player.uid))
            } else {
                EventBusHelper.post(PlayerLongEvent(player, gameInfo?.giftId ?: 0L))
            }
        }
    }

    /**
     * Seat and camp are stored on PKManager before either path runs, so they are already set when
     * acceptPk is eventually called; a null seat or camp is stored as 0.
     */
    fun handleAccept(gameInfo: GameInfo, campCode: Int?, seat: Int?) {
        PKManager.getInstance().seat = seat ?: 0
        PKManager.getInstance().campCode = campCode?: 0
        // The user accepts directly when their uid equals AppState.currentRoomId or they already
        // hold a room seat. Otherwise they must first take a room seat through the dialog below.
        if (AppState.currentRoomId == UserSession.getUid()
            || RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) != null) {
            // A result code of 200 refreshes the rows; any other code, or a null one, leaves the
            // list as it is.
            PKManager.getInstance().acceptPk(activity as BaseActivity, disposeComposite
            ) { o, o2 ->
                if (o != null) {
                    o.let { it ->
                        if (it == 200) {
                            userAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        } else {
            // The join-room-seat path runs only when hosted in a FragmentActivity; otherwise
            // tapping an empty seat does nothing beyond storing seat and camp.
            if (context is FragmentActivity) {
                PkMessageDialog.show(this, -1001, object: Callback<Any?, Any?> {
                    override fun onCallback(p0: Any?, p1: Any?) {
                        p0 as Int?
                        (p1 as String?).let {
                            // A value of -1 means no room seat is free, so the user is told and
                            // nothing is requested.
                            var firstEmptySeat = RoomManagerUtils.getFirstEmptySeat()
                            if (firstEmptySeat == -1) {
                                com.blankj.utilcode.util.ToastUtils.showLong(R.string.no_seat)
                                return
                            }
                            // Requests the first free room seat for the current user, acting on
                            // their own uid; acceptPk is only attempted after this request
                            // succeeds.
                            addObserver(MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(),
                                UserSession.getUid(), firstEmptySeat.toLong(), 1
                            ).subscribeWith(object : HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>(){
                                override fun onSuccess(response: HttpResponse<OnRoomSeatRsp>?) {
                                    try {
                                        Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", response)
                                        // The seat change is broadcast before accepting, so other
                                        // listeners learn the user now holds a room seat.
                                        MySeatChangedEvent.dispatch(true);
                                        PKManager.getInstance().acceptPk(activity as BaseActivity, disposeComposite) {
                                                p0: Any?, p1:  Any? ->

                                            (p0 as Int?)?.let {
                                                when(it) {
                                                    200 -> {
                                                        userAdapter?.notifyDataSetChanged()
                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: Throwable) {
                                        // Any exception thrown while dispatching or starting
                                        // acceptPk is logged and reported as a generic failure
                                        // toast, rather than leaving the seat update without
                                        // feedback.
                                        Logger.tag("MaiMaiAgent").debug("acceptPk after seat update failed %s", e)
                                        ToastUtils.showToast(R.string.failed)
                                    }
                                }

                                // The raw message is toasted only when showServerMsg returns
                                // false, which avoids a second message when the exception has
                                // already shown one.
                                override fun onFailure(e: BaseException) {
                                    if (!e.showServerMsg()) {
                                        ToastUtils.showToast(e.message)
                                    }
                                }
                            }))
                        }
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG = "BugHammerDialogFragment"

        /**
         * The key must match the one read in onCreate; GameInfo is passed as a Serializable, so a
         * null value is stored and leaves gameInfo null.
         */
        @JvmStatic
        fun newInstance(gameInfo: GameInfo?): PKingboxMultiDialogV2InRoom = PKingboxMultiDialogV2InRoom().apply {
            val bundle = Bundle().also {
                it.putSerializable("gameInfo", gameInfo)
            }

            arguments = bundle
        }
    }

    /**
     * Four fixed items, 0 to 3, each standing for a seat index shared by both camps, so each row
     * pairs alpha seat N with bravo seat N.
     */
    inner class UserAdapter : PTBaseAdapter<Int?, BaseViewHolder?>(R.layout.pk_user_itemv2, listOf(0, 1, 2, 3)) {

        /**
         * Reads the fragment's gameInfo at bind time; when it is null, the row keeps whatever it
         * showed before. A seat missing from a camp is bound as an empty, joinable seat.
         */
        override fun convert(
            helper: BaseViewHolder?,
            item: Int?,
        ) {
            val info = gameInfo
            info?.let {
                val leftPlayer = it.alphaCamp?.seats?.get(item)
                val rightPlayer = it.bravoCamp?.seats?.get(item)

                val leftAvatarView = helper?.getViewOrNull<ImageView>(R.id.pking_left_avatar)
                val rightAvatarView = helper?.getViewOrNull<ImageView>(R.id.pking_right_avatar)

                val leftMedalView = helper?.getViewOrNull<ImageView>(R.id.leftMedalImg)
                val rightMedalView = helper?.getViewOrNull<ImageView>(R.id.rightMedalImg)

                handlerLeftView(leftPlayer, leftAvatarView, leftMedalView, helper, it, item)
                handleRightView(rightPlayer, rightAvatarView, rightMedalView, helper, it, item)
            }
        }

    }
}
