/*
 * Drives the home page: a two-column grid of grouped chat rooms, an optional banner row and a rank
 * header, all under pull-to-refresh. After the activity is created it binds the views, builds the
 * adapter, shows the cached room list, and then fetches the banner and the room list from the
 * network. handleRoomList turns each room list, cached or fresh, into flat HomeItem rows.
 * loadHomeBanner splices the banner into those rows, and handleRoomList places it again whenever
 * the list is rebuilt. Lifecycle and visibility callbacks start and stop the rank timer, show and
 * hide the guide, and refresh when the last request is 30 or more minutes old.
 */
package com.melnotia.maimai.module.main.home2

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.EnterPopularRandomRoomEvent
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.chatroom.rank.RankActivity
import com.melnotia.maimai.module.chatroom.rank.home.HomeRankView
import com.melnotia.maimai.module.main.guide.HomeGuideHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.banner.PageBannerEntry
import com.melnotia.maimai.net.model.home.HomeRoomListEntry
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.utils.CacheUtil
import com.melnotia.maimai.utils.ThreadUtils2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeChatFragment : BaseFragment() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var homeRecyclerView: RecyclerView? = null

    private var homeChatAdapter: HomeChatAdapter? = null

    private var rankView:HomeRankView? = null

    /**
     * Time in ms when downRefresh last started. Starting at 0 makes the 30-minute checks pass
     * until the first refresh.
     */
    private var mLastRequestTime: Long = 0

    /**
     * Latest banner response, kept so handleRoomList can place the banner again each time it
     * rebuilds the rows.
     */
    private var homeBannerEntry: PageBannerEntry? = null

    /**
     * Set in onPause and cleared in onResume, so only a resume after a real pause can trigger the
     * timed refresh. The first resume after creation skips it, since initData already refreshes.
     */
    private var mIsPause = false

    /**
     * Set when a random room was requested but no rooms were loaded yet; handleRoomList retries
     * after the next network list.
     */
    private var needEnterRandomRoom = false

    /**
     * Registered as a message receiver while the page is shown, and released when it is hidden.
     */
    private var checkDaily = CheckDaily(this)

    override fun getLayoutId(): Int {
        return R.layout.fragment_home2
    }

    /**
     * Pushes the refresh layout down by 59dp, plus the status bar height on KitKat and later. For
     * example, at density 3 with a 72px status bar, 177 + 72 gives a top margin of 249px.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var marginTop = ResourceUtils.dpToPx(mContext, 59f)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            marginTop += StatusBarUtils.getStatusBarHeight(mContext)
        }
        var lp = view.findViewById<View>(R.id.srl_home)?.layoutParams as FrameLayout.LayoutParams?
        lp?.topMargin = marginTop
        view.findViewById<View>(R.id.srl_home)?.layoutParams = lp
    }

    /**
     * initView must run first because initData and initListener use its view fields. initListener
     * in turn needs the adapter that initData creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
        HomeGuideHelper.instance.init(activity)
    }

    private fun initView() {
        refreshLayout = findViewById(R.id.srl_home) as SmartRefreshLayout?
        homeRecyclerView = findViewById(R.id.rcv_home) as RecyclerView?
        rankView = findViewById(R.id.iv_home_header_rank) as HomeRankView?
    }

    private fun initData() {
        val gridLayoutManager = GridLayoutManager(mContext, 2)
        homeRecyclerView?.layoutManager = gridLayoutManager
        homeChatAdapter = HomeChatAdapter().apply {
            setupRecyclerView(homeRecyclerView)
        }
        // Room rows take one of the two columns, so rooms pair up side by side. Header and banner
        // rows have no homeInfo and span both columns. For example, a header at position 0 fills
        // its own row, and rooms at 1 and 2 share the next.
        homeChatAdapter?.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, i: Int, i2: Int): Int {
                val item = homeChatAdapter?.getItem(i2)
                if (item?.homeInfo != null)
                    return 1
                else
                    return 2
            }
        })

        // 先显示缓存的房间列表
        Observable.create(ObservableOnSubscribe<List<HomeRoomListEntry>> {
            // The cached list is read on the io thread and handled on the main thread with isCache
            // = true. That way it is neither saved again nor able to trigger the random room
            // entry.
            it.onNext(CacheUtil.loadList(HomeRoomListEntry::class.java, KEY_HOME_LIST))
            it.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                handleRoomList(it, isCache = true)
            })

        // The network request starts right away; its result replaces whatever rows are shown when
        // it arrives.
        downRefresh()
    }

    private fun initListener() {
        // Only pull-down refresh is offered, and it reruns the full downRefresh.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener(OnRefreshListener { refresh -> downRefresh() })

        homeRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The rank timer runs only while the list is idle; any drag or fling pauses it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startView()
                } else {
                    pauseView()
                }
            }
        })

        rankView?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                RankActivity.start(mContext)

                FirstTimeTracker.trackFirstEvent("Click_Firstpage_Leaderboard")
            }
        })

        homeChatAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only room rows open a room; taps on header and banner rows do nothing here.
                val item = homeChatAdapter?.getItem(position)
                item?.apply {
                    homeInfo?.let {
                        enterRoom(it)
                    }
                }
            }
        })

        homeChatAdapter?.addChildClickViewIds(R.id.layout_item_group)
        homeChatAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A header opens the tag page only when its group allows more, a flag copied from
                // entry.enableLoad.
                if (view.id == R.id.layout_item_group) {
                    val item = homeChatAdapter?.getItem(position)
                    item?.apply {
                        if (groupMore) {
                            HomeTagsActivity.start(context, groupType, groupName)
                        }
                    }
                }
            }
        })
    }

    private fun enterRoom(listItemInfo: HomeRoomListItemInfo?) {
        // Debounce shared through AppState. If the last join was at t=1000 and this tap is at
        // t=1300, the 300ms gap is under 500 and the tap is dropped. The time is recorded before
        // the room is checked.
        if (System.currentTimeMillis() - AppState.roomJoinTime < 500) {
            return
        }
        AppState.roomJoinTime = System.currentTimeMillis()
        listItemInfo?.apply {
            mContext?.let {
                ChatRoomLauncher.enterRoom(
                    it as FragmentActivity,
                    roomId
                )
                // The entry location is recorded only when a context was available to launch from.
                AppState.roomEntryLocation = "room"
            }
        }
    }
    private fun loadRoomList() {
        addObserver(MaiMaiAgent.getHomeRoomList()
            .subscribeWith(object : HttpResponseObserver<HttpResponse<List<HomeRoomListEntry>>>() {
                override fun onSuccess(response: HttpResponse<List<HomeRoomListEntry>>?) {
                    // A null body still reaches handleRoomList, which then shows an empty list.
                    handleRoomList(response?.data, isCache = false)
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                }

                override fun onFinish() {
                    super.onFinish()
                    homeChatAdapter?.apply {
                        // Installed after each request ends, so the empty layout appears whenever
                        // the adapter holds no rows. The refresh animation is also finished here.
                        setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.layout_empty_home, null))
                    }
                    refreshLayout?.finishRefresh()
                }
            }))
    }

    private fun loadHomeBanner() {
        addObserver(MaiMaiAgent.getHomePageBanner()
            .subscribeWith(object : HttpResponseObserver<HttpResponse<PageBannerEntry>>() {
                override fun onSuccess(response: HttpResponse<PageBannerEntry>?) {
                    homeBannerEntry = response?.data
                    val dataList = homeChatAdapter?.data
                    if (dataList != null) {
                        var index: Int = -1
                        var updateBanner: Boolean = false
                        for (i in 0 until dataList.size) {
                            val item = dataList[i]
                            // The scan stops at the first row of group 1 or at an existing banner
                            // row. Since the banner sits after group 0, whichever comes first is
                            // where it belongs. Banner rows have a null groupIndex, so they are
                            // matched only by the second check.
                            if (item.groupIndex != null && item.groupIndex == 1) {
                                index = i
                                break
                            }
                            if (item.homeBanner != null) {
                                updateBanner = true
                                index = i
                                break
                            }
                        }
                        // 更新或添加banner数据
                        var bannerEntry: PageBannerEntry? = homeBannerEntry
                        if (bannerEntry != null && !ListUtils.isEmpty(bannerEntry!!.bannerList)) {
                            val bannerItem = HomeItem()
                            bannerItem.homeBanner = homeBannerEntry
                            // With rows [header0, room, room, header1…], index is 3. An existing
                            // banner at 3 is replaced in place; otherwise the banner is inserted
                            // at 3. With no group 1 and no banner, it is appended at the end.
                            if (updateBanner) {
                                homeChatAdapter?.data?.set(index, bannerItem)
                                homeChatAdapter?.notifyItemChanged(index)
                            } else if (index >= 0) {
                                homeChatAdapter?.addData(index, bannerItem)
                            } else {
                                homeChatAdapter?.addData(bannerItem)
                            }
                        } else {
                            // 删除banner
                            if (updateBanner) {
                                // An empty or missing banner list removes the banner row only if
                                // one is already shown.
                                homeChatAdapter?.remove(index)
                            }
                        }
                    }
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                }
            }))
    }

    private fun handleRoomList(listEntry: List<HomeRoomListEntry>?, isCache: Boolean) {
        // 缓存RoomList
        if (listEntry != null && !isCache) {
            // Only non-null network lists are written back, so a cache load never re-saves its own
            // data.
            ThreadUtils2.runOnUiThread(Runnable { CacheUtil.saveList(listEntry, KEY_HOME_LIST) })
        }

        val itemList = ArrayList<HomeItem>()
        var firstRoom: HomeRoomListItemInfo? = null
        var firstPendingRoom: HomeRoomListItemInfo? = null
        if (listEntry != null) {
            listEntry.forEachIndexed { index, entry ->
                if (!TextUtils.isEmpty(entry.groupName) || !TextUtils.isEmpty(entry.groupIcon)) {
                    val item = HomeItem()
                    item.groupIndex = index
                    item.groupName = entry.groupName
                    item.groupIcon = entry.groupIcon
                    item.groupMore = entry.enableLoad
                    item.groupType = entry.type
                    itemList.add(item)
                }
                val roomList: List<HomeRoomListItemInfo>? = entry.rooms
                if (roomList != null) {
                    roomList.forEach { room ->
                        val homeItem = HomeItem()
                        homeItem.groupIndex = index
                        homeItem.homeInfo = room
                        itemList.add(homeItem)

                        // firstRoom is the first room across all groups in list order.
                        // firstPendingRoom is the first room whose roomType equals 20.
                        if (firstRoom == null) {
                            firstRoom = room
                        }

                        if (firstPendingRoom == null && room.roomType == 20) {
                            firstPendingRoom = room
                        }
                    }
                }
                // The banner goes right after group 0's rows, the same spot loadHomeBanner
                // chooses. For example, header0 plus two rooms puts the banner at index 3.
                if (index == 0) {
                    if (homeBannerEntry != null && !ListUtils.isEmpty(homeBannerEntry!!.bannerList)) {
                        val item = HomeItem()
                        item.homeBanner = homeBannerEntry!!
                        itemList.add(item)
                    }
                }
            }

            // 将第一个房间设为当前房间
            AppState.currentRoom = firstRoom
            // These are set only for a non-null list, so a null response leaves the previous
            // AppState rooms in place.
            AppState.pendingRoom = firstPendingRoom
        }

        // 更新数据
        homeChatAdapter?.apply {
            // Replaces all rows; an empty list lets the adapter show its empty view.
            setNewInstance(itemList)
        }

        // A pending random-room request is honoured only with fresh network rows, not cached ones.
        if (!isCache && needEnterRandomRoom) {
            enterRandomTop4Room()
        }
    }

    /**
     * Notifies other receivers that a refresh started, then reloads the rank, banner and room
     * list. The time is taken when requests start, so the 30-minute window counts from the start.
     */
    private fun downRefresh() {
        sendMessage(OnDownRefreshEvent())
        rankView?.notifyUpdateRank()
        loadHomeBanner()
        loadRoomList()
        mLastRequestTime = System.currentTimeMillis()
    }

    private fun pauseView() {
        rankView?.pauseTimerTask()
    }
    private fun startView() {
        rankView?.startTimerTask()
    }

    /**
     * 当前页面对用户可见
     */
    override fun onVisible() {
        super.onVisible()
        // Registered again each time the page shows, since onInvisible releases it.
        EventBusHelper.registerMessageReceiver(checkDaily)
        // The receiver is registered even before the view exists; the remaining steps need the
        // created views.
        if (!isFragmentCreated) {
            return
        }

        // 距上次请求超过30分钟则自动刷新
        if (System.currentTimeMillis() - mLastRequestTime >= 1800000) {
            refreshLayout?.autoRefresh()
        }
        startView()

        // 显示引导
        HomeGuideHelper.instance.attach()
    }

    /**
     * 当前页面对用户不可见
     */
    override fun onInvisible() {
        super.onInvisible()

        // Unregistered before the creation check so the receiver is always released when the page
        // is hidden; onVisible registers it again.
        EventBusHelper.unregisterMessageReceiver(checkDaily)
        // Same guard as onVisible: the receiver is released first, and the view work is skipped
        // before creation.
        if (!isFragmentCreated) {
            return
        }
        pauseView()

        // 隐藏引导
        HomeGuideHelper.instance.detach()
    }

    override fun lazyData() {
        super.lazyData()
        EventBusHelper.registerMessageReceiver(checkDaily)
    }

    override fun onResume() {
        super.onResume()

        // The threshold is 1800000 ms, the same as in onVisible.
        if (mIsPause && System.currentTimeMillis() - mLastRequestTime >= 1800000) {
            refreshLayout?.autoRefresh()
        }
        startView()
        // 显示引导
        HomeGuideHelper.instance.attach()

        mIsPause = false
    }

    override fun onPause() {
        super.onPause()

        pauseView()

        // 隐藏引导
        HomeGuideHelper.instance.detach()

        mIsPause = true
    }

    /**
     * Sticky delivery lets the request arrive even if it was posted before this receiver was
     * registered. Removing the sticky copy stops it from being delivered again on a later
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEnterPopularRandomRoomEvent(event: EnterPopularRandomRoomEvent?) {
        EventBusHelper.removeStickyMessageOfType(EnterPopularRandomRoomEvent::class.java)
        enterRandomTop4Room()
    }

    /**
     * Picks at random among the first four room rows in list order. With 6 rooms the index is
     * drawn from 0..3; with 2 rooms, from 0..1. With no rooms the request is kept in
     * needEnterRandomRoom, and if the adapter is missing nothing changes.
     */
    private fun enterRandomTop4Room() {
        val dataList = homeChatAdapter?.data
        if (dataList != null) {
            var top4Rooms = mutableListOf<HomeRoomListItemInfo>()
            dataList.forEach {
                if (it.homeInfo != null) {
                    if (top4Rooms.size < 4) {
                        top4Rooms.add(it.homeInfo!!)
                    }
                }
            }
            if (top4Rooms.size > 0) {
                needEnterRandomRoom = false
                val randomIndex = (0..((top4Rooms.size - 1).coerceAtMost(3))).random()
                val room = top4Rooms[randomIndex]
                ChatRoomLauncher.enterRoom(
                    mContext as FragmentActivity,
                    room.roomId
                )
            } else {
                needEnterRandomRoom = true
            }
        }
    }

    companion object {
        private const val TAG = "HomeChatFragment"
        /**
         * Shared by the cache load in initData and the cache save in handleRoomList.
         */
        private const val KEY_HOME_LIST = "KEY_HOME_LIST"
    }

    /**
     * Carries no data; it is posted at the start of every downRefresh.
     */
    class OnDownRefreshEvent
}
