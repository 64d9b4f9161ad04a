/*
 * Shows a paged member ranking for a regiment, with a header banner, a settlement countdown and
 * the current user's own rank row. The factory stores type and host uid as arguments, and onCreate
 * reads them back. onActivityCreated binds the views, attaches the header, requests page one, then
 * wires pull-to-refresh and load-more. Each request remembers the page it asked for and drops any
 * reply whose page no longer matches pageIndex. A page-one reply also refreshes the banner,
 * countdown and own-rank views, while handleListData replaces or appends rows and advances
 * pageIndex.
 */
package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.adapter.MemberRankAdapter
import com.melnotia.maimai.regiment.api.RegimentRequests
import com.melnotia.maimai.regiment.bean.MemberRankInfo
import com.melnotia.maimai.regiment.bean.RankUserInfo
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.Timer
import java.util.TimerTask

class RegimentMemberFragment : BaseFragment() {

    /**
     * Stays null when the argument is absent; fetchData then sends 1, and only type 1 makes the
     * countdown and question row visible.
     */
    private var type: Int? = null
    /**
     * Stays null when the argument is absent; fetchData then sends 0.
     */
    private var hostUid: Long? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var memberAdapter: MemberRankAdapter? = null
    private var bannerIv: ImageView? = null
    private var timeQuestionLayout: View? = null
    private var updateTimeTv: TextView? = null
    private var rankTv: TextView? = null
    private var nameTv: TextView? = null
    private var avatarIv: ImageView? = null
    private var amountTv: TextView? = null

    /**
     * At most one timer is kept: each page-one reply cancels the old timer before creating a new
     * one, and onDestroyView cancels the last one.
     */
    private var countDownTimer: Timer? = null

    private val defaultPageIndex = 1
    /**
     * The page the next request will ask for. Refresh and initData reset it to 1, and
     * handleListData increments it only when a page returns rows.
     */
    private var pageIndex = defaultPageIndex
    /**
     * Rows requested per page; a later page returning fewer rows than this ends load-more.
     */
    private val pageSize = 20

    companion object {
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_UID = "KEY_UID"
        fun get(type: Int, uid: Long): RegimentMemberFragment {
            val fragment = RegimentMemberFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_TYPE, type)
            bundle.putLong(KEY_UID, uid)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The containsKey checks leave the fields null when arguments are missing, instead of
        // taking the 0 default of getInt or getLong.
        if (arguments?.containsKey(KEY_TYPE) == true) {
            type = arguments?.getInt(KEY_TYPE)
        }
        if (arguments?.containsKey(KEY_UID) == true) {
            hostUid = arguments?.getLong(KEY_UID)
        }
    }

    /**
     * initView must run before initData, which binds the adapter to recyclerView. initListener
     * comes last because it needs the adapter that initData creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_regiment_member
    }

    private fun initView() {
        // The own-rank views come from the fragment layout, not from the list header, so they stay
        // outside the scrolling rows.
        refreshLayout = findViewById(R.id.ptr_member) as SmartRefreshLayout?
        recyclerView = findViewById(R.id.rcv_member) as RecyclerView?
        rankTv = findViewById(R.id.tv_rank_num) as TextView?
        avatarIv = findViewById(R.id.iv_avatar) as ImageView?
        nameTv = findViewById(R.id.tv_nickname) as TextView?
        amountTv = findViewById(R.id.tv_amount) as TextView?
    }

    private fun initData() {
        memberAdapter = MemberRankAdapter()
        memberAdapter?.bindToRecyclerView(recyclerView)

        //header
        val headerView =
            LayoutInflater.from(context).inflate(R.layout.layout_regiment_header_member, null)
        // These views live in the header inflated above and are looked up on headerView, not on
        // the fragment.
        bannerIv = headerView.findViewById(R.id.iv_banner)
        timeQuestionLayout = headerView.findViewById(R.id.layout_time_and_question)
        // Only type 1 sets this row visible; other types keep whatever visibility the header
        // layout declares.
        if (type == 1) {
            timeQuestionLayout?.visibility = View.VISIBLE
        }
        updateTimeTv = headerView.findViewById(R.id.tv_update_time)
        // The question icon opens the rules page with an empty title.
        headerView.findViewById<View?>(R.id.iv_question)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                AppRouter.openWeb(context, "", UrlConfig.UrlStrings.rankGroupRulesUrl)
            }

        })
        bannerIv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppRouter.openWeb(context, "", UrlConfig.UrlStrings.rankGroupUrl)
            }

        })
        memberAdapter?.setHeaderView(headerView)

        // Starts from page one so that the first reply takes the replace branch in handleListData.
        pageIndex = defaultPageIndex
        fetchData()
    }

    private fun initListener() {
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting to page one makes the reply replace the list and rebuild the banner,
                // countdown and own-rank views.
                pageIndex = defaultPageIndex
                fetchData()
            }
        })
        // Load-more requests pageIndex as it stands, which handleListData has already advanced
        // past the last page received.
        memberAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                fetchData()
            }
        })
        memberAdapter?.addChildClickViewIds(R.id.iv_avatar)
        memberAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.iv_avatar) {
                    // When no item exists at the position, 0 is passed as the uid.
                    AppRouter.openPersonalPage(context, memberAdapter?.getItem(position)?.uid ?: 0)
                }
            }

        })
    }

    private fun fetchData() {
        // Captures the page for this request. If the user refreshes while page 3 is loading,
        // pageIndex becomes 1. The page 3 reply then has requestPage 3, not 1, so it is ignored.
        val requestPage = pageIndex
        addObserver(
                RegimentRequests.getMemberRankInfo(
                    type ?: 1,
                    hostUid ?: 0,
                    pageIndex,
                    pageSize
                )
                    .subscribeWith(object : HttpResponseObserver<HttpResponse<MemberRankInfo>>() {

                        override fun onSuccess(data: HttpResponse<MemberRankInfo>?) {
                            handleResponse(data)
                        }

                        override fun onFailure(e: BaseException?) {
                            if (!TextUtils.isEmpty(e?.message)) {
                                ToastUtils.showToast(e?.message)
                            }
                            // Marks load-more as failed only for a later page that is still
                            // current. A page-one failure just shows the toast and ends the
                            // refresh.
                            if (requestPage != defaultPageIndex && requestPage == pageIndex) {
                                memberAdapter?.loadMoreModule?.loadMoreFail()
                            }
                        }

                        override fun onFinish() {
                            super.onFinish()
                            // Ends the pull-to-refresh animation here for every request, whatever
                            // page it asked for.
                            refreshLayout?.finishRefresh()
                        }

                        private fun handleResponse(response: HttpResponse<MemberRankInfo>?) {
                            // Discards replies overtaken by a refresh or a newer page, so stale
                            // rows are never shown.
                            if (requestPage != pageIndex) return
                            if (pageIndex == defaultPageIndex) {
                                //banner
                                val banner = response?.data?.banner
                                // A null or empty banner hides the image; otherwise the image is
                                // loaded with a grey placeholder colour.
                                if (TextUtils.isEmpty(banner)) {
                                    bannerIv?.visibility = View.GONE
                                } else {
                                    bannerIv?.visibility = View.VISIBLE
                                    GlideUtils.loadImage(
                                        context,
                                        bannerIv,
                                        banner,
                                        R.color.color_d8d8d8
                                    )
                                }
                                //时间倒数
                                val endTime = response?.data?.endTime ?: 0L
                                // endTime is treated as seconds, so 90 becomes 90000 ms. A missing
                                // endTime becomes 0, so the remaining time is negative and the
                                // text is never set.
                                val endMillis = endTime * 1000L
                                // Cancels the previous countdown so repeated refreshes do not
                                // leave several timers running.
                                countDownTimer?.cancel()
                                countDownTimer = Timer()
                                // Ticks at once and then every second on the Timer's own thread,
                                // so each tick posts to the view before touching UI.
                                countDownTimer?.schedule(object : TimerTask() {
                                    override fun run() {
                                        updateTimeTv?.post(object : Runnable {
                                            override fun run() {
                                                val currentMillis = System.currentTimeMillis()
                                                val remainMillis = endMillis - currentMillis
                                                // Once the end time passes, the label keeps the last
                                                // value it showed.
                                                if (remainMillis > 0) {
                                                    // The day part and the hour-minute-second part are
                                                    // formatted separately and passed as two arguments
                                                    // to the string resource.
                                                    val time =
                                                        DateTimeUtils.formatMillisWithPattern(
                                                            remainMillis,
                                                            "dd"
                                                        )
                                                    val time2 =
                                                        DateTimeUtils.formatMillisWithPattern(
                                                            remainMillis,
                                                            "HH:mm:ss"
                                                        )
                                                    updateTimeTv?.text =
                                                        ResourceUtils.getString(
                                                            R.string.regiment_settlement_time_,
                                                            time,
                                                            time2
                                                        )
                                                }
                                            }

                                        })
                                    }

                                }, 0, 1000)

                                //个人信息
                                val myRankInfo = response?.data?.myRank
                                // A null rank or amount shows an empty string rather than the text
                                // "null".
                                rankTv?.text = myRankInfo?.rank?.toString() ?: ""
                                GlideUtils.loadImage(context, avatarIv, myRankInfo?.avatar)
                                nameTv?.text = myRankInfo?.nick
                                amountTv?.text = myRankInfo?.amount?.toString() ?: ""
                            }
                            // Runs for every page, after the page-one header work.
                            handleListData(response?.data?.rankList)
                        }

                    }))
    }

    /**
     * Because the stale check has passed, pageIndex here equals the page this reply was for.
     */
    private fun handleListData(dataList: List<RankUserInfo>?) {
        if (pageIndex == defaultPageIndex) {
            // An empty first page ends load-more and leaves pageIndex at 1, and the list is still
            // replaced, so old rows are cleared.
            if (ListUtils.isEmpty(dataList)) {
                memberAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            // Replaces all rows, disables load-more if the first page does not fill the screen,
            // and scrolls back to the top.
            memberAdapter?.setNewInstance(dataList?.toMutableList())
            memberAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            if (dataList.isNullOrEmpty()) {
                memberAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                //更新分页位置
                pageIndex++
                if (dataList.size >= pageSize) {
                    memberAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    memberAdapter?.loadMoreModule?.loadMoreEnd()
                }
                memberAdapter?.addData(dataList)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the timer so it no longer posts countdown updates to views that have been torn
        // down.
        countDownTimer?.cancel()
    }

}
