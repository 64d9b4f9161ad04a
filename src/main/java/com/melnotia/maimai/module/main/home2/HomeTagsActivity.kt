/*
 * Lists the chat rooms of one group in a two-column grid, with pull-to-refresh and paged
 * load-more, and opens a room when one is tapped. start() passes the group type and name as intent
 * extras. onCreate reads them, builds the views, requests the first page and then wires the
 * listeners. Every request goes through getHomeRoomList with pageIndex, the next page to fetch.
 * Refresh resets it to 1, and handleData advances it only when a non-empty page arrives.
 */
package com.melnotia.maimai.module.main.home2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.home.HomeRoomListEntry
import com.melnotia.maimai.ui.widget.HeadView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class HomeTagsActivity : BaseActivity() {

    /**
     * 分组类型
     */
    private var groupType = 0
    private var groupName: String? = null
    private var headView: HeadView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var listAdapter: HomeChatAdapter? = null

    /**
     * Page numbers start at 1. Comparing pageIndex with this value tells a first-page load, which
     * replaces the list, from a load-more, which appends to it.
     */
    private val defaultPageIndex = 1
    /**
     * 下一页的页码
     */
    private var pageIndex = defaultPageIndex
    /**
     * A load-more page with fewer rows than this is taken as the last page.
     */
    private val pageSize = 20

    override fun getLayoutId(): Int = R.layout.activity_hometags

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this extra, groupType stays 0 and group 0 is requested.
        if (intent != null && intent.hasExtra(KEY_TYPE)) {
            groupType = intent?.getIntExtra(KEY_TYPE, 0) ?: 0
        }
        if (intent != null && intent.hasExtra(KEY_NAME)) {
            groupName = intent?.getStringExtra(KEY_NAME)
        }

        // initView must run first, since initData and initListener use the views and adapter it
        // creates.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        headView = findViewById(R.id.comm_title_ll)
        refreshLayout = findViewById(R.id.srl_home_tags)
        recyclerView = findViewById(R.id.rcv_home_tags)

        val linearLayoutManager = GridLayoutManager(this, 2)
        recyclerView?.layoutManager = linearLayoutManager
        listAdapter = HomeChatAdapter()
        listAdapter?.setupRecyclerView(recyclerView)
    }

    private fun initData() {
        groupName?.let {
            headView?.setTitleText(it)
        }

        getHomeRoomList()
    }

    private fun initListener() {
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // The response is then handled as a first page and replaces the current rows.
                pageIndex = defaultPageIndex
                getHomeRoomList()
            }
        })

        // Load-more fetches pageIndex, which already points past the last page loaded.
        listAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getHomeRoomList()
        }

        // Only the position is used. A null item is ignored in enterRoom.
        listAdapter?.setOnItemClickListener { adapter, view, position ->
            enterRoom(listAdapter?.getItem(position))
        }
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_NAME = "name"

        /**
         * Both extras are optional, and a null value is simply not stored. An Application context
         * has no task of its own, so the activity must start in a new task. A null context starts
         * nothing.
         */
        fun start(context: Context?, type: Int?, name: String?) {
            val intent = Intent(context, HomeTagsActivity::class.java)

            //extras
            val bundle = Bundle()
            // These keys match KEY_TYPE and KEY_NAME, which onCreate reads.
            type?.let { bundle.putInt("type", it) }
            name?.let { bundle.putString("name", name) }
            intent.putExtras(bundle)
            context?.let {
                if (it is Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * 某分组id[groupType]下的房间列表
     */
    private fun getHomeRoomList() {
        addObserver(MaiMaiAgent.getHomeRoomList(groupType, pageIndex, pageSize)
                .subscribeWith(object : HttpResponseObserver<HttpResponse<List<HomeRoomListEntry>>>() {
                    override fun onSuccess(response: HttpResponse<List<HomeRoomListEntry>>?) {
                        // Only the first entry's rooms are used. With no entry or null rooms,
                        // handleData is not called, so the list and pageIndex stay unchanged, and
                        // a later page ends load-more.
                        val item: HomeRoomListEntry? = ListUtils.getOrNull(response?.data, 0)
                        item?.rooms?.let {
                            val list = mutableListOf<HomeItem>()
                            it.mapNotNullTo(list) {
                                HomeItem().apply {
                                    homeInfo = it
                                }
                            }
                            handleData(list)
                        } ?: run {
                            if (pageIndex != defaultPageIndex) {
                                listAdapter?.loadMoreModule?.loadMoreEnd()
                            }
                        }
                    }

                    // A failed first page leaves the current rows shown. Only a failed load-more
                    // is marked as failed.
                    override fun onFailure(e: BaseException?) {
                        e?.showServerMsg()
                        if (pageIndex != defaultPageIndex) {
                            listAdapter?.loadMoreModule?.loadMoreFail()
                        }
                    }

                    // Stops the refresh indicator for every request, including load-more requests.
                    override fun onFinish() {
                        super.onFinish()

                        refreshLayout?.finishRefresh()
                    }
                }))
    }

    /**
     * With pageSize 20, a first page of 20 rooms replaces the list and sets pageIndex to 2. A
     * second page of 7 rooms is appended, sets pageIndex to 3 and ends load-more, because 7 is
     * less than 20. An empty second page ends load-more and leaves pageIndex unchanged.
     */
    private fun handleData(list: List<HomeItem>?) {
        if (pageIndex == defaultPageIndex) {
            // An empty or null first page still replaces the old rows, but pageIndex stays at 1.
            if (ListUtils.isEmpty(list)) {
                listAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            listAdapter?.setNewInstance(list?.toMutableList())
            //内容不足一屏时禁用加载更多
            listAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            // Returns to the top once the rows have been replaced.
            recyclerView?.scrollToPosition(0)
        } else {
            if (list == null || list.isEmpty()) {
                listAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
                if (list.size >= pageSize) {
                    listAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    listAdapter?.loadMoreModule?.loadMoreEnd()
                }
                listAdapter?.addData(list)
            }
        }
    }

    /**
     * The time is kept in AppState rather than in this activity. It is stamped before the null
     * check, so even a tap on a missing item blocks further taps for 500 ms.
     */
    private fun enterRoom(item: HomeItem?) {
        //为避免重复点击，构成重复调用
        if (System.currentTimeMillis() - AppState.roomJoinTime < 500) {
            return
        }
        AppState.roomJoinTime = System.currentTimeMillis()

        if (item == null) {
            return
        }
        // A room without homeInfo or roomId is entered with id 0.
        ChatRoomLauncher.enterRoom(this, item.homeInfo?.roomId ?: 0L)
        AppState.roomEntryLocation = "room"
    }
}
