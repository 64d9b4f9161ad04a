/*
 * Hosts the room's banner area: a lucky-box button, a first-recharge icon, a row or column of
 * activity buttons, a like view and an ad sub-fragment. It also wires the room's mini-game
 * components to these views. On each GetRoomInfoEvent it repositions itself by room type, then
 * fetches the activity config and the room game config, each until one fetch succeeds. The game
 * config decides which game components are initialised, which RoomGame entries go to the shared
 * VoiceChatViewModel, and whether a game requested by the launching intent opens a second later.
 * EventBus handlers on the main thread toggle the lucky box, close open games when the room is
 * re-entered and build the recharge icon from a RoomConfig, while onDestroyView cancels pending
 * runnables and clears every game component.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dallevex.keke.R
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.GoldDrawFragment
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.baijia.BJFragment
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.BigWinnerComponentUtils
import com.melnotia.maimai.browser.CarComponentUtils
import com.melnotia.maimai.browser.ComponentLauncher
import com.melnotia.maimai.browser.DiceComponentUtils
import com.melnotia.maimai.browser.FlowTaskComponentUtils
import com.melnotia.maimai.browser.LuckyNumberComponentUtils
import com.melnotia.maimai.browser.LudoComponentUtils
import com.melnotia.maimai.browser.RedPackageComponentUtils
import com.melnotia.maimai.browser.VegetableComponentUtils
import com.melnotia.maimai.browser.VoteComponentUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.events.RoomIconRotateEvent
import com.melnotia.maimai.events.RoomBoxEvent
import com.melnotia.maimai.module.chatroom.ChatRoomEvents.GetRoomInfoEvent
import com.melnotia.maimai.events.RoomReenterEvent
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.module.chatroom.advert.RoomAdFragment
import com.melnotia.maimai.module.chatroom.dialog.GoldPackageDialog
import com.melnotia.maimai.module.chatroom.dialog.RoomGameDialog.RoomGame
import com.melnotia.maimai.module.chatroom.dialog.TotalRechargeDialog
import com.melnotia.maimai.module.chatroom.kitotask.KitoTaskPanel
import com.melnotia.maimai.module.chatroom.youtobevideo.VideoListFragment
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.net.model.jce.InteractNotify
import com.melnotia.maimai.net.model.room.ActivityConfig
import com.melnotia.maimai.net.model.room.GoldenPackage
import com.melnotia.maimai.net.model.room.RoomConfig
import com.melnotia.maimai.net.model.room.RoomGameConfig
import com.melnotia.maimai.pk.PKManager
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.ViewAnimationUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.widget.likeview.KsgLikeView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomMultiStyleFragment : BaseFragment() {

    private var luckyBoxButton: ImageView? = null
    /**
     * Last RoomConfig received through onRoomConfig; setupRechargeIcon needs it for configType 1
     * and clickFirstRecharge needs it for every click.
     */
    private var roomConfig: RoomConfig? = null
    private var buttonLayout: LinearLayout? = null
    private var kitoYueView: ViewGroup? = null
    /**
     * Built in onActivityCreated from kitoYueView; it stays null until then, so the lifecycle
     * forwards below use safe calls.
     */
    private var kitoYue: KitoTaskPanel? = null
    private var mRoomActivityLayout: ViewGroup? = null
    private var goldPackageView: ImageView? = null

    /**
     * Each needAutoOpen flag is set at most once, in onCreate, from the intent's ActionType. It is
     * cleared as soon as its delayed open is posted, so a later config response cannot schedule
     * the same open again.
     */
    private var needAutoOpenDice = false
    private var needAutoOpenVegetable = false
    private var needAutoOpenRoulette = false
    private var needAutoOpenNumber = false
    private var needAutoOpenBaijia = false
    private var needAutoOpenBigWinner = false
    private var needAutoOpenLudo = false
    private var needAutoOpenGoldDraw = false
    private var viewModel: VoiceChatViewModel? = null
    /**
     * Set only inside a successful response, so a failed request is tried again on the next
     * GetRoomInfoEvent; once true, later events skip the request.
     */
    private var haveGetActConfig = false
    private var haveGetGameConfig = false
    /**
     * Filled in getRoomGameConfig in a fixed order and pushed to viewModel.roomGames; the same
     * list instance is emitted every time.
     */
    private val roomGames = ArrayList<RoomGame>()


    override fun getLayoutId(): Int {
        return com.dallevex.keke.R.layout.fragment_roombanner
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only an intent that carries ActionType is read; without it every flag stays false.
        // Example: ActionType 7 sets needAutoOpenDice, and the dice is opened one second after a
        // game config with diceEnabled == 1 arrives. Values with no branch set nothing.
        if (activity?.run {
                intent?.hasExtra("ActionType")
            } == true) {
            when (activity?.run {
                intent?.getIntExtra("ActionType", 0)
            }) {
                7 -> {
                    needAutoOpenDice = true
                }
                9 -> {
                    needAutoOpenVegetable = true
                }
                4 -> {
                    needAutoOpenRoulette = true
                }
                12 -> {
                    needAutoOpenNumber = true
                }
                11 -> {
                    needAutoOpenBaijia = true
                }
                13 -> {
                    needAutoOpenBigWinner = true
                }
                14 -> {
                    needAutoOpenLudo = true
                }
                15 -> {
                    needAutoOpenGoldDraw = true
                }
            }
            // Removing the extra means a recreated fragment reading the same intent does not
            // auto-open the game a second time.
            activity?.intent?.removeExtra("ActionType")
        }

        // Scoped to the host activity, so the view model's streams are shared with other fragments
        // of that activity; the cast fails if the host is not a FragmentActivity.
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(VoiceChatViewModel::class.java)
    }

    /**
     * initView must run before initListener, which attaches the click handler to luckyBoxButton
     * and starts the like timer on the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    /**
     * The casts are to nullable types, so a layout without one of these ids leaves that field null
     * and later uses are skipped through safe calls.
     */
    private fun initView() {
        luckyBoxButton = findViewById(com.dallevex.keke.R.id.btn_room_luckybox) as ImageView?
        kitoYueView = findViewById(R.id.kito_yue) as ViewGroup?
        //直播间活动布局
        mRoomActivityLayout = findViewById(R.id.layout_room_activity) as ViewGroup?
        //首充工具
        goldPackageView = findViewById(R.id.iv_bottom_first_recharge) as ImageView?
        buttonLayout = findViewById(R.id.layout_room_multi_activity) as LinearLayout?
    }

    /**
     * Moves this fragment's container down and lays out the activity buttons by the current room's
     * eType. Example: eType 20 or 21 gives a 470dp top margin and a horizontal row, 22 gives 510dp
     * and a horizontal row, any other type gives 320dp and a vertical column. Runs on every
     * GetRoomInfoEvent and ChangeRoomTypeNotify, so a change of room type re-lays the buttons.
     */
    private fun updateLayoutMargin() {
        var margin = 0
        val isHollyWoodStyle: Boolean
        val buttonMargin = ResourceUtils.dpToPx(10f)
        if (RoomManagerUtils.getRoomInfo().eType == 21 || RoomManagerUtils.getRoomInfo().eType == 20) {
            isHollyWoodStyle = true

            margin = ResourceUtils.dpToPx(470f)
        } else if (RoomManagerUtils.getRoomInfo().eType == 22) {
            isHollyWoodStyle = true
            margin = ResourceUtils.dpToPx(510f)
        } else {
            isHollyWoodStyle = false
            margin = ResourceUtils.dpToPx(320f)
        }
        // Only a FrameLayout parent gets the top margin; inside any other parent the margin is
        // skipped, but the orientation and button spacing below are still applied.
        if (view?.parent is FrameLayout) {
            (view?.parent as FrameLayout?).let {
                val layoutParams = it?.layoutParams as FrameLayout.LayoutParams?
                layoutParams?.topMargin = margin
                (view?.parent as FrameLayout?)?.layoutParams = layoutParams
            }
        }
        val orientation = if (isHollyWoodStyle) { LinearLayout.HORIZONTAL } else { LinearLayout.VERTICAL }
        buttonLayout?.orientation = orientation
        // Walks children from the last one down to index 1, so the child at index 0 keeps its own
        // margins. Example with three children: indices 2 and 1 each get a 10dp marginStart in a
        // row, or a 10dp topMargin in a column. The other margin is reset to 0, so switching style
        // leaves no gap from the old one.
        var i = (buttonLayout?.childCount ?: 0) - 1
        while (i > 0) {
            val view = buttonLayout?.getChildAt(i)
            val buttonLayoutParams = view?.layoutParams as LinearLayout.LayoutParams?
            if (isHollyWoodStyle){
                buttonLayoutParams?.marginStart = buttonMargin
                buttonLayoutParams?.topMargin = 0
            }else{
                buttonLayoutParams?.marginStart = 0
                buttonLayoutParams?.topMargin = buttonMargin
            }
            // Assigning layoutParams again makes the view request a new layout with the edited
            // margins.
            view?.layoutParams = buttonLayoutParams
            i--
        }
    }

    private fun initListener() {
        luckyBoxButton?.setOnClickListener { ComponentLauncher.toggleLuckyBox() }
        delayAddFavor()
    }

    /**
     * Removing the pending runnable first keeps at most one addFavorRunnable queued, so every call
     * restarts the 10-second countdown rather than stacking timers. With no view, nothing is
     * posted.
     */
    private fun delayAddFavor() {
        removeAddFavorRunnable()
        view?.postDelayed(addFavorRunnable, 10000)
    }

    private fun removeAddFavorRunnable() {
        view?.removeCallbacks(addFavorRunnable)
    }

    /**
     * Each icon in the notification is added to the like view, and the timer is restarted, so the
     * automatic like comes 10 seconds after the last real interaction. A null iconList only logs
     * and leaves the timer as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInteractNotify(interactNotify: InteractNotify) {
        Logger.tag(com.melnotia.maimai.module.chatroom.fragment.RoomMultiStyleFragment.Companion.TAG).info(interactNotify.iconList?.toString())
        if (interactNotify.iconList != null) {
            for (i in interactNotify.iconList) {
                view?.findViewById<KsgLikeView>(com.dallevex.keke.R.id.view_praise)?.addFavorIcon(i)
            }
            delayAddFavor()
        }
    }

    /**
     * kitoYue and the ad fragment are created only when the view exists; onStart, onStop and
     * onDestroy forward to kitoYue afterwards.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view == null) {
            return
        }
        kitoYue = KitoTaskPanel(activity as BaseActivity?, kitoYueView)
        setFragment(RoomAdFragment::class.java, com.dallevex.keke.R.id.room_banner_ad, "RoomAdFragment")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GetRoomInfoEvent) {
        // The layout is set first, then the two config fetches; their guard flags make repeated
        // room-info events cheap once both have succeeded.
        updateLayoutMargin()
        getRoomGameConfig()
        getActConfig()
    }

    private fun getActConfig() {
        if (haveGetActConfig)
            return
        // A success stores data in AppState.activityConfig even when it is null, and the guard is
        // still set, so a null result is not fetched again.
        MaiMaiAgent.getActConfig().subscribe(object : HttpResponseObserver<HttpResponse<ActivityConfig>>() {
            override fun onSuccess(`object`: HttpResponse<ActivityConfig>?) {
                haveGetActConfig = true
                AppState.activityConfig = `object`?.data
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        // Only the layout depends on the room type here; neither config is fetched again.
        updateLayoutMargin()
    }

    /**
     * Fetches the game config for the current room id. On success it initialises each enabled
     * component, rebuilds roomGames and posts any requested auto-open one second later through the
     * view, where onDestroyView can cancel it. A response without data returns before
     * haveGetGameConfig is set, so the next room-info event asks again.
     */
    private fun getRoomGameConfig() {
        if (haveGetGameConfig)
            return
        var observable = MaiMaiAgent.getRoomGameConfig(RoomManagerUtils.getRoomId())
        addObserver(observable.subscribeWith(object : HttpResponseObserver<HttpResponse<RoomGameConfig>>() {
            override fun onSuccess(`object`: HttpResponse<RoomGameConfig>?) {
                val config = `object`?.data ?: return
                // Kept in a field so onRoomOnNewIntent can later close only the components this
                // config enabled.
                gameConfig = config

                PKManager.getInstance().giftUrl = gameConfig?.pkGlobalGiftIcon
                // This branch only ever shows the button; hiding it is left to RoomBoxEvent.
                if (gameConfig?.hasLuckyBox == 1) {
                    luckyBoxButton?.visibility = View.VISIBLE
                    ComponentLauncher.initLuckyBox(activity, true)
                } else {
                    ComponentLauncher.initLuckyBox(activity, false)
                }
                // Cleared first so a new response replaces the earlier entries instead of
                // appending to them.
                roomGames.clear()
                if (gameConfig?.ludoEnabled == 1) {
                    roomGames.add(RoomGame(15))
                    LudoComponentUtils.initLudo(activity)
                    if (needAutoOpenGoldDraw) {
                        needAutoOpenGoldDraw = false
                        view?.postDelayed(delayLudo, 1000)
                    }
                }
                //PK

                if (gameConfig?.pkGameConfig == 1) {
                    roomGames.add(RoomGame(5))
                }

                if (gameConfig?.voteEnabled == 1) {
                    // The vote component is initialised whenever voting is enabled. Its RoomGame
                    // entry, however, is added only if the user is on mic or is the match room
                    // owner at the moment the response arrives.
                    if (RoomManagerUtils.isCurrentUserOnMic() || RoomManagerUtils.isMatchRoomOwner()) {
                        roomGames.add(RoomGame(8))
                    }
                    VoteComponentUtils.initVote(activity)

                }
                if (gameConfig?.lotteryEnabled == 1) {
                    roomGames.add(RoomGame(2))
                    ComponentLauncher.initLottery(activity, gameConfig?.goldLotteryEnabled ?: 0)
                }

                if (gameConfig?.luckyGoldEnabled == 1) {
                    roomGames.add(RoomGame(6))
                    RedPackageComponentUtils.initRedPackage(activity, mRoomActivityLayout)
                }

                // Flow task adds no RoomGame entry, and its container is looked up in the
                // activity, not in this fragment's view.
                if (gameConfig?.roomFlowTaskEnabled == 1) {
                    val viewById = activity?.findViewById<FrameLayout>(R.id.layout_room_flowtask)
                    FlowTaskComponentUtils.initFlowTask(activity, viewById)
                }
                if (gameConfig?.diceEnabled == 1) {
                    roomGames.add(RoomGame(7))
                    DiceComponentUtils.initDice(activity)
                    // Same pattern for every auto-open: the flag is cleared before the post, so
                    // one open at most is scheduled for each intent.
                    if (needAutoOpenDice) {
                        needAutoOpenDice = false
                        view?.postDelayed(delayOpenDice, 1000)
                    }
                }
                if (gameConfig?.foodEnabled == 1) {
                    roomGames.add(RoomGame(9))
                    VegetableComponentUtils.initVegetable(activity)
                    if (needAutoOpenVegetable) {
                        needAutoOpenVegetable = false
                        view?.postDelayed(delayOpenVegetable, 1000)
                    }
                }
                if (gameConfig?.activityLotteryEnabled == 1) {
                    roomGames.add(RoomGame(11))
                    if (needAutoOpenBaijia) {
                        needAutoOpenBaijia = false
                        view?.postDelayed(delayOpenGoldDraw, 1000)
                    }
                }
                if (gameConfig?.luckyNumberEnabled == 1) {
                    roomGames.add(RoomGame(12))
                    LuckyNumberComponentUtils.initLuckyNumber(activity)
                    if (needAutoOpenNumber) {
                        needAutoOpenNumber = false
                        view?.postDelayed(delayOpenNumber, 1000)
                    }
                }

                if (gameConfig?.luckyWheelEnabled == 1) {
                    roomGames.add(RoomGame(4))
                    ComponentLauncher.initRoulette(activity)
                    if (needAutoOpenRoulette) {
                        needAutoOpenRoulette = false
                        view?.postDelayed(delayOpenRoulette, 1000)
                    }
                }
                if (gameConfig?.baccaratEnabled == 1) {

                    roomGames.add(RoomGame(14))

                    if (needAutoOpenLudo) {
                        needAutoOpenLudo = false
                        view?.postDelayed(delayBaijia, 1000)
                    }

                }

                if (gameConfig?.bigWinnerEnabled == 1) {

                    roomGames.add(RoomGame(13))
                    BigWinnerComponentUtils.initBigWinner(activity)
                    if (needAutoOpenBigWinner) {

                        needAutoOpenBigWinner = false
                        view?.postDelayed(delayBigWinner, 1000)
                    }
                }
                // Copied into VideoListFragment only when present, so a response without it keeps
                // the value stored earlier.
                if (gameConfig?.youtubeSearch != null) {
                    VideoListFragment.youtubeSearch = gameConfig!!.youtubeSearch
                }

                // The config is emitted before roomGames, and the guard flag is set last, after
                // every enabled component has been initialised.
                viewModel?.roomGameConfig?.onNext(gameConfig!!)
                viewModel?.roomGames?.onNext(roomGames)
                haveGetGameConfig = true
            }

            // Failure leaves haveGetGameConfig false, so the request is repeated on the next
            // GetRoomInfoEvent.
            override fun onFailure(e: BaseException) {
                e.printStackTrace()
            }
        }))
    }

    /**
     * A single instance held in a field, so postDelayed and removeCallbacks refer to the same
     * object; a fresh instance could not be removed.
     */
    private val addFavorRunnable = AddFavorRunnable()

    private var gameConfig: RoomGameConfig? = null

    /**
     * Adds one like and reschedules itself, giving a like every 10 seconds while the view exists.
     */
    private inner class AddFavorRunnable : Runnable {
        override fun run() {
            view?.findViewById<KsgLikeView>(com.dallevex.keke.R.id.view_praise)?.addFavor()
            delayAddFavor()
        }
    }

    /**
     * Pending opens and the like timer are removed through view before super.onDestroyView().
     * Every component is then cleared whether or not the config enabled it, so nothing from this
     * room outlives the view.
     */
    override fun onDestroyView() {
        view?.removeCallbacks(delayOpenDice)
        view?.removeCallbacks(delayOpenVegetable)
        view?.removeCallbacks(delayOpenRoulette)
        view?.removeCallbacks(delayOpenNumber)
        view?.removeCallbacks(delayOpenGoldDraw)
        view?.removeCallbacks(delayBigWinner)
        view?.removeCallbacks(delayBaijia)
        view?.removeCallbacks(delayLudo)
        removeAddFavorRunnable()
        super.onDestroyView()
        ComponentLauncher.clearRoulette()
        ComponentLauncher.clearLuckyBox()
        ComponentLauncher.clearTarot()
        RedPackageComponentUtils.clearRedPackage()
        FlowTaskComponentUtils.clearFlowTask()
        DiceComponentUtils.clearDice()
        VoteComponentUtils.clearVote()
        VegetableComponentUtils.clearVegetable()
        CarComponentUtils.clearCar()
        LuckyNumberComponentUtils.clearLuckyNumber()
        BigWinnerComponentUtils.clearBigWinner()
        LudoComponentUtils.clearLudo()
    }

    /**
     * Each delayed action is a field so onDestroyView can remove the exact instance that was
     * posted.
     */
    private val delayOpenDice = Runnable {
        DiceComponentUtils.openDice()
    }
    private val delayOpenVegetable = Runnable {
        VegetableComponentUtils.openVegetable()
    }
    private val delayOpenCar = Runnable {
    }
    private val delayOpenRoulette = Runnable {
        ComponentLauncher.openRoulette()
    }
    private val delayOpenNumber = Runnable {
        LuckyNumberComponentUtils.openLuckyNumber()
    }
    private val delayOpenGoldDraw = Runnable {
        GoldDrawFragment.newInstance().showAllowingStateLoss(activity?.supportFragmentManager, "GoldDrawFragment")
    }

    private val delayBigWinner = Runnable {
        BigWinnerComponentUtils.openBigWinner()
    }

    private val delayBaijia = Runnable {
        BJFragment.newInstance().showAllowingStateLoss(activity?.supportFragmentManager, "BJFragment")
    }

    private val delayLudo = Runnable {
        LudoComponentUtils.openLudo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomBoxEvent(roomBoxEvent: RoomBoxEvent) {
        if (!roomBoxEvent.enabled) {
            luckyBoxButton?.animation?.cancel()
        }
        luckyBoxButton?.visibility = if (roomBoxEvent.enabled) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomIconEvent(roomIconRotateEvent: RoomIconRotateEvent) {
        if (roomIconRotateEvent.count == 1) {
            luckyBoxButton?.visibility = View.VISIBLE
            ViewAnimationUtils.rotateView(luckyBoxButton, 5)
        } else {
            viewModel?.showGame?.onNext(roomIconRotateEvent.count)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomOnNewIntent(roomReenterEvent: RoomReenterEvent) {
        if (luckyBoxButton?.visibility == View.VISIBLE) {
            ComponentLauncher.closeLuckyBox()
        }
        if (gameConfig?.tarotConfig == 1) {
            ComponentLauncher.closeTarot()
        }
        if (gameConfig?.luckyWheelEnabled == 1) {
            ComponentLauncher.closeRoulette()
        }
        if (gameConfig?.lotteryEnabled == 1) {
            ComponentLauncher.closeLottery()
        }
        if (gameConfig?.diceEnabled == 1) {
            DiceComponentUtils.closeDice()
        }
        if (gameConfig?.voteEnabled == 1) {
            VoteComponentUtils.closeVote()
        }
        if (gameConfig?.foodEnabled == 1) {
            VegetableComponentUtils.closeVegetable()
        }

        if (gameConfig?.raceEnabled == 1) {
            CarComponentUtils.closeCar()
        }

        if (gameConfig?.luckyNumberEnabled == 1) {
            LuckyNumberComponentUtils.closeLuckyNumber()
        }
        if (gameConfig?.bigWinnerEnabled == 1) {
            BigWinnerComponentUtils.closeBigWinner()
        }
        if (gameConfig?.ludoEnabled == 1) {
            LudoComponentUtils.closeLudo()
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomConfig(roomConfig: RoomConfig) {
        setFirstRecharge(roomConfig)
    }

    /**
     * The golden package is requested only while AppState.goldenPackage is null; once stored,
     * every later RoomConfig reuses it. A response without data leaves it null, so the next
     * RoomConfig requests it again.
     */
    private fun setFirstRecharge(config: RoomConfig) {
        roomConfig = config

        if (AppState.goldenPackage == null) {
            val observable = MaiMaiAgent.getGoldenPackage()
            addObserver(observable.subscribeWith(object : HttpResponseObserver<HttpResponse<GoldenPackage>>() {
                override fun onSuccess(goldenPackageHttpResponse: HttpResponse<GoldenPackage>) {
                    val data = goldenPackageHttpResponse.data ?: return
                    AppState.goldenPackage = data
                    setupRechargeIcon()
                }

                override fun onFailure(e: BaseException) {

                }
            }))
        } else {
            setupRechargeIcon()
        }
    }

    /**
     * configType 1 shows the icon only when roomConfig.isCumulateRecharge() is true, configType 2
     * always shows it and any other type hides it. Rotation starts only while
     * AppState.firstAnimTotalRecharge is set and the icon is visible. The click listener is
     * attached in every branch, even when the icon is hidden.
     */
    private fun setupRechargeIcon() {
        if (AppState.goldenPackage.configType == 1) {
            if (roomConfig != null) {
                goldPackageView?.visibility = if (!roomConfig!!.isCumulateRecharge()) View.GONE else View.VISIBLE
                GlideUtils.loadImage(mContext, goldPackageView, AppState.goldenPackage.configIcon)
                if (AppState.firstAnimTotalRecharge.get() && goldPackageView != null && goldPackageView!!.visibility == View.VISIBLE) {
                    ViewAnimationUtils.startRotation(goldPackageView, Integer.MAX_VALUE, 100, 30f)
                }
            }
        } else if (AppState.goldenPackage.configType == 2) {
            GlideUtils.loadImage(mContext, goldPackageView, AppState.goldenPackage.configIcon)
            goldPackageView?.visibility = View.VISIBLE
            if (AppState.firstAnimTotalRecharge.get() && goldPackageView != null && goldPackageView!!.visibility == View.VISIBLE) {
                ViewAnimationUtils.startRotation(goldPackageView, Integer.MAX_VALUE, 100, 30f)
            }
        } else {
            goldPackageView?.visibility = View.GONE
        }
        goldPackageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickFirstRecharge()
            }
        })
    }

    /**
     * Needs a FragmentActivity context and a RoomConfig already received; otherwise the click does
     * nothing. The click is tracked for any configType, but only types 1 and 2 open a dialog. Both
     * clear the shared firstAnimTotalRecharge flag and stop the icon's animation, so later
     * setupRechargeIcon calls do not start the rotation again.
     */
    private fun clickFirstRecharge() {
        if (context is FragmentActivity && roomConfig != null) {
            val activity = context as FragmentActivity
            FirstTimeTracker.trackFirstEvent("Click_Recharge_GiftPackage")
            if (AppState.goldenPackage.configType == 1) {
                AppState.firstAnimTotalRecharge.set(false)
                goldPackageView?.clearAnimation()
                TotalRechargeDialog.create().showAllowingStateLoss(activity.supportFragmentManager, "TotalRechargeDialog")
            } else if (AppState.goldenPackage.configType == 2) {
                AppState.firstAnimTotalRecharge.set(false)
                goldPackageView?.clearAnimation()
                GoldPackageDialog.create().showAllowingStateLoss(activity.supportFragmentManager, "GoldPackageDialog")
            }
        }
    }


    /**
     * The PK result hooks and kitoYue follow the fragment's start, resume and stop; kitoYue is
     * still null before onActivityCreated, so it is skipped then.
     */
    override fun onStart() {
        super.onStart()
        ComponentLauncher.pkResultOnStart(activity)
        kitoYue?.onStart()
    }

    override fun onResume() {
        super.onResume()
        ComponentLauncher.pkResultOnResume(activity)
    }

    override fun onStop() {
        super.onStop()
        ComponentLauncher.pkResultOnStop(activity)
        kitoYue?.onStop()
    }

    companion object {
        const val TAG = "RoomMultiStyleFragment"
    }

    /**
     * kitoYue is released here, after the view-level cleanup in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        kitoYue?.onDestroy()
    }



}
