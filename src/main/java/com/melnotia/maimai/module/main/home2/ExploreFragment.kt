/*
 * Builds a discovery screen with three lists: a three-column grid of game entries, a three-column
 * grid of countries, and a two-column, paged grid of chat rooms for the selected country.
 * onActivityCreated runs initView, then initData, then initListener, and the later two depend on
 * the views and adapters that initView assigns. fetchData loads games, countries and the first
 * page of rooms, and pull-to-refresh reruns it after resetting pageIndex. Room pages flow from
 * getCountryRooms into handleData, which owns the paging state and the adapter's load-more status.
 * Game taps and room taps both end in ChatRoomLauncher, and game taps add an ActionType extra to
 * the bundle.
 */
package com.melnotia.maimai.module.main.home2

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.LudoComponentUtils
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.main.home2.voice.list.TabVoiceActivity
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.home.ExploreGameAlive
import com.melnotia.maimai.net.model.home.ExploreGameConfig
import com.melnotia.maimai.net.model.home.ExploreLuckyWheelConfig
import com.melnotia.maimai.net.model.home.HomeCountry
import com.melnotia.maimai.net.model.home.HomeRoomListEntry
import com.melnotia.maimai.pk.PKSquareActivity
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_explore.*

class ExploreFragment : BaseFragment() {
    // Pull-to-refresh container; getCountryRooms finishes its refresh in onFinish of every room
    // request.
    private var refreshLayout: SmartRefreshLayout? = null

    private var gameAdapter: ExploreGameAdapter? = null

    private var countryRecyclerView: RecyclerView? = null
    private var countryAdapter: ExploreCountryAdapter? = null

    private var listRecyclerView: RecyclerView? = null
    private var listAdapter: HomeChatAdapter? = null

    // Holds the two fixed entries, types 110 and 111, that are shown before getGames answers;
    // getGames builds a fresh list rather than changing this one.
    private var gameList: MutableList<ExploreGameConfig> = mutableListOf()

    // Paging starts at page 1; pageIndex is the next page to request and advances only in
    // handleData when a page brings items.
    private val defaultPageIndex = 1
    private var pageIndex = defaultPageIndex
    // Sent as the request page size and also used as the threshold in handleData: a later page
    // with fewer items than this ends load-more.
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.fragment_explore
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The top margin is 59dp plus the status bar height on API 19 and above; for example, at
        // density 3 with a 72px status bar it is 177 + 72 = 249px.
        var paddingTop = ResourceUtils.dp2px(mContext, 59F)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            paddingTop += StatusBarUtils.getStatusBarHeight(mContext)
        }

        val srlExplore: View? = view.findViewById(R.id.srl_explore)
        // The cast requires srl_explore to sit in a FrameLayout; when the view is absent,
        // layoutParams stays null and the margin is skipped.
        val layoutParams = srlExplore?.layoutParams as FrameLayout.LayoutParams?
        if (layoutParams != null) {
            layoutParams.topMargin = paddingTop
        }

        srlExplore?.layoutParams = layoutParams
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Order matters: initData and initListener reach the adapters and views that initView
        // assigns, and before that point their safe calls would act on nulls and do nothing.
        initView()
        initData()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun initView() {
        // These views come from findViewById, while rcv_game is reached through the synthetic
        // import; all are held as nullable and used through safe calls.
        refreshLayout = findViewById(R.id.srl_explore) as SmartRefreshLayout?
        countryRecyclerView = findViewById(R.id.rcv_explore_country) as RecyclerView?
        listRecyclerView = findViewById(R.id.rcv_explore_list) as RecyclerView?

        val layoutManager = GridLayoutManager(mContext, 3)
        // The game grid uses three columns.
        rcv_game?.layoutManager = layoutManager
        rcv_game?.addItemDecoration(GameSpacingDecoration())

        gameAdapter = ExploreGameAdapter()
        gameAdapter?.bindToRecyclerView(rcv_game)
        
        // Dispatches on the tapped item's gameType, and each case passes its own fixed ActionType
        // into the room; a null item or a gameType with no case does nothing.
        gameAdapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = gameAdapter?.getItem(position)
                when (item?.gameType) {
                    110 -> {
                        PKSquareActivity.open(activity, 0)
                    }
                    111 -> {
                        TabVoiceActivity.start(activity)
                    }
                    1 -> {
                        // Types 1 and 5 first ask the server which room hosts the game; a null
                        // room id or a failed request falls back to the user's uid as the room id,
                        // so the tap still ends in a room.
                        addObserver(MaiMaiAgent.getLuckyWheelRoom().subscribeWith(object :
                            HttpResponseObserver<HttpResponse<ExploreLuckyWheelConfig>>() {
                            override fun onSuccess(httpResponse: HttpResponse<ExploreLuckyWheelConfig>?) {
                                super.onSuccess(httpResponse)

                                jumpRoomAndOpenGame(
                                    httpResponse?.data?.roomId ?: UserSession.getUid(),
                                    4
                                )
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                jumpRoomAndOpenGame(UserSession.getUid(), 4)
                            }

                        }))
                    }
                    2 -> {
                        // Types 2, 3, 4 and 6 open a room only after the server reports the game
                        // alive; see jumpBeforeGameAlive.
                        jumpBeforeGameAlive(item.gameType, 9)
                    }
                    3 -> {
                        jumpBeforeGameAlive(item.gameType, 7)
                    }
                    4 -> {
                        jumpBeforeGameAlive(item.gameType, 12)
                    }
                    5 -> {
                        addObserver(MaiMaiAgent.getBigWinnerRoom().subscribeWith(object :
                            HttpResponseObserver<HttpResponse<ExploreLuckyWheelConfig>>() {
                            override fun onSuccess(httpResponse: HttpResponse<ExploreLuckyWheelConfig>?) {
                                super.onSuccess(httpResponse)

                                jumpRoomAndOpenGame(
                                    httpResponse?.data?.roomId ?: UserSession.getUid(),
                                    13
                                )
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                jumpRoomAndOpenGame(UserSession.getUid(), 13)
                            }

                        }))
                    }
                    6 -> {
                        jumpBeforeGameAlive(item.gameType, 14)
                    }
                    7 -> {
                        LudoComponentUtils.openSquare(activity)
                    }
                }
            }
        })

        // Seeds the two fixed entries so the grid is not empty before getGames answers, and stays
        // filled if getGames fails.
        gameList.add(ExploreGameConfig(110))
        gameList.add(ExploreGameConfig(111))
        gameAdapter?.setNewInstance(gameList)

        val countryLayoutManager = GridLayoutManager(mContext, 3)
        countryRecyclerView?.layoutManager = countryLayoutManager
        countryRecyclerView?.addItemDecoration(CountrySpacingDecoration())
        countryAdapter = ExploreCountryAdapter()
        countryAdapter?.bindToRecyclerView(countryRecyclerView)

        val listLayoutManager = GridLayoutManager(mContext, 2)
        listRecyclerView?.layoutManager = listLayoutManager
        listAdapter = HomeChatAdapter()
        listAdapter?.setupRecyclerView(listRecyclerView)
    }

    // Sends the Explore gameType to the server and, only when data.alive is true, enters the
    // current room with roomGameType as the ActionType. A false or missing alive value shows the
    // not_alive toast, and a failed request shows the server message without navigating.
    private fun jumpBeforeGameAlive(gameType: Int, roomGameType: Int) {
        addObserver(MaiMaiAgent.getGameAlive(gameType).subscribeWith(object: HttpResponseObserver<HttpResponse<ExploreGameAlive>>() {
            override fun onSuccess(httpResponse: HttpResponse<ExploreGameAlive>?) {
                super.onSuccess(httpResponse)
                if (httpResponse != null && httpResponse?.data?.alive == true) {
                    jumpRoomAndOpenGame(roomGameType)
                } else {
                    ToastUtils.showToast(R.string.not_alive)
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
            }
        }))
    }

    private fun jumpRoomAndOpenGame(roomGameType: Int) {
        // A currentRoomId of 0 falls back to the uid as the room id.
        var roomId = if (AppState.currentRoomId == 0L) UserSession.getUid() else AppState.currentRoomId
        jumpRoomAndOpenGame(roomId, roomGameType)
    }

    // Both overloads end here: the action type travels in the bundle under the "ActionType" key,
    // and the activity comes from AppContext.getActivity(context) cast to FragmentActivity.
    private fun jumpRoomAndOpenGame(roomId: Long, roomGameType: Int) {
        val bundle = Bundle()
        bundle.putInt("ActionType", roomGameType)
        ChatRoomLauncher.enterRoom(AppContext.getActivity(context) as FragmentActivity, roomId, bundle);
    }

    private fun initData() {
        fetchData()
    }

    private fun fetchData() {
        getGames()
        getCountryList()
        getCountryRooms()
    }

    private fun getGames() {
        addObserver(MaiMaiAgent.getExploreGames()
            .subscribeWith(object: HttpResponseObserver<HttpResponse<List<ExploreGameConfig>>>() {
                override fun onSuccess(
                    httpResponse: HttpResponse<List<ExploreGameConfig>>?
                ) {
                    super.onSuccess(httpResponse)

                    // The two fixed entries are always placed first; an empty or missing server
                    // list leaves the current adapter data, seeded or from an earlier load,
                    // unchanged.
                    if (!ListUtils.isEmpty(httpResponse?.data)) {
                        val tempList = mutableListOf<ExploreGameConfig>()
                        tempList.add(ExploreGameConfig(110))
                        tempList.add(ExploreGameConfig(111))
                        tempList.addAll(httpResponse!!.data)

                        gameAdapter?.setNewInstance(tempList)
                    }

                }

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    e?.showServerMsg()
                }
            }))
    }

    private fun getCountryList() {
        // Countries load only once: when the adapter already has items, a refresh skips this
        // request and only games and rooms reload.
        val count = countryAdapter?.getItemCount() ?: 0
        if (count > 0) {
            return
        }

        addObserver(MaiMaiAgent.getCountryList()
            .subscribeWith(object: HttpResponseObserver<HttpResponse<List<HomeCountry>>>() {
                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                }

                override fun onSuccess(
                    httpResponse: HttpResponse<List<HomeCountry>>?
                ) {
                    var countries = httpResponse?.data?.toMutableList()
                    countryAdapter?.setNewInstance(countries)
                }
            }))
    }

    private fun getCountryRooms() {
        // With no country selected, countryCode is null and the request is sent with a null code.
        val country = countryAdapter?.getSelectCountry()
        val countryCode = country?.countryCode

        addObserver(MaiMaiAgent.getCountryRooms(countryCode, pageIndex, pageSize)
            .subscribeWith(object: HttpResponseObserver<HttpResponse<List<HomeRoomListEntry>>>() {
                override fun onSuccess(
                    httpResponse: HttpResponse<List<HomeRoomListEntry>>?
                ) {
                    // Only the first entry of the response is used: its countryCode becomes the
                    // selected country, which keeps the country grid in step with the rooms the
                    // server returned, and its rooms become the page.
                    val roomListEntry = ListUtils.getItem(httpResponse?.data, 0)
                    if (!TextUtils.isEmpty(roomListEntry?.countryCode)) {
                        countryAdapter?.setSelectCountry(HomeCountry(roomListEntry?.countryCode))
                    }

                    // Each room info is wrapped in a HomeItem; a missing first entry or missing
                    // rooms yields an empty list, which handleData treats as the end of the data.
                    val tempList = mutableListOf<HomeItem>()
                    roomListEntry?.rooms?.also {
                        for (homeInfo in it) {
                            val homeItem = HomeItem()
                            homeItem.setHomeInfo(homeInfo)
                            tempList.add(homeItem)
                        }
                    }
                    handleData(tempList)
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                    // On page 1 a failure leaves the current list as it is; only a failed
                    // load-more is reported to the load-more module.
                    if (pageIndex != defaultPageIndex) {
                        listAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Stops the pull-to-refresh spinner after every room request, including
                    // load-more requests.
                    refreshLayout?.finishRefresh()
                }
            }))
    }

    // On the first page it replaces the list, scrolls to the top, and advances pageIndex only when
    // there are items; later pages are appended. Example: page 1 brings 20 items, so pageIndex
    // becomes 2; load-more brings 20, so load-more completes and pageIndex becomes 3; the next
    // brings 7, which are appended, pageIndex becomes 4, and load-more ends.
    private fun handleData(dataList: List<HomeItem>?) {
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(dataList)) {
                listAdapter?.loadMoreModule?.loadMoreEnd();
            } else {
                pageIndex++;
            }

            listAdapter?.setNewInstance(dataList?.toMutableList())
            // Turns load-more off when the first page does not fill the screen.
            listAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            listRecyclerView?.scrollToPosition(0)
        } else {
            // An empty or null later page ends load-more without changing pageIndex or the list.
            if (dataList != null && !dataList.isEmpty()) {
                pageIndex++;
                if (dataList.size >= pageSize) {
                    listAdapter?.loadMoreModule?.loadMoreComplete();
                } else {
                    listAdapter?.loadMoreModule?.loadMoreEnd();
                }
                listAdapter?.addData(dataList)
            } else {
                listAdapter?.loadMoreModule?.loadMoreEnd();
            }
        }
    }

    private fun initListener() {
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh resets paging before refetching games, countries (skipped once they are
                // loaded) and rooms.
                pageIndex = defaultPageIndex;
                fetchData();
            }
        })

        listAdapter?.loadMoreModule?.setOnLoadMoreListener(object: OnLoadMoreListener{
            override fun onLoadMore() {
                // Requests pageIndex, which handleData has already advanced past the last loaded
                // page; after a failure the same page is requested again.
                getCountryRooms()
            }
        })

        countryAdapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val country = countryAdapter?.getItem(position)

                // Selecting a country restarts paging at page 1 so handleData replaces the list
                // instead of appending to it; the first countryCode in the response may then set
                // the selection again.
                countryAdapter?.setSelectCountry(country)

                pageIndex = defaultPageIndex;
                getCountryRooms()
            }
        })

        listAdapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = listAdapter?.getItem(position)

                enterRoom(item)
            }
        })
    }

    /**
     * 进入直播间
     */
    private fun enterRoom(item: HomeItem?) {
        // The timestamp is kept in AppState rather than in this fragment, so any earlier join that
        // recorded it also counts toward the 500ms gap.
        val now = System.currentTimeMillis()
        // 点击太快不作处理
        if (now - AppState.roomJoinTime < 500) {
            return
        }
        AppState.roomJoinTime = System.currentTimeMillis()

        // mContext is cast to FragmentActivity, and a missing HomeInfo or roomId gives room id 0;
        // roomEntryLocation is set only after the launcher call.
        if (item != null && mContext != null) {
            val activity = mContext as FragmentActivity
            val homeInfo = item?.getHomeInfo()

            ChatRoomLauncher.enterRoom(activity, homeInfo?.roomId ?: 0)
            AppState.roomEntryLocation = "room"
        }
        return
    }

    companion object {
        private const val KEY_SELECT_COUNTRY = "KEY_SELECT_COUNTRY"
    }
}
