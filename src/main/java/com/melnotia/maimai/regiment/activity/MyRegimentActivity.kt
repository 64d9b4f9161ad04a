/*
 * Shows the current user's regiment screen: a shared header with host stats and medal when the
 * user owns a group, above either a paged list of groups they guard or a list of recommendations.
 * onCreate wires pull-to-refresh and calls updateData, which resets paging and calls fetchData.
 * fetchData loads MyRegimentInfo and, depending on hasGroup, builds a fresh GuardAdapter or
 * RecommendAdapter and moves the single headerView onto it. For guards it then calls
 * fetchGroupList, whose results handleListData either replaces or appends depending on pageIndex.
 * pageIndex is the shared paging state: it is reset to defaultPageIndex before every full reload
 * and is incremented after each non-empty page.
 */
package com.melnotia.maimai.regiment.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.adapter.GuardAdapter
import com.melnotia.maimai.regiment.adapter.RecommendAdapter
import com.melnotia.maimai.regiment.api.RegimentRequests
import com.melnotia.maimai.regiment.bean.FansGroup
import com.melnotia.maimai.regiment.bean.MyRegimentInfo
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.FansGroupMedalView
import com.melnotia.maimai.utils.TextFormatUtils
import com.melnotia.maimai.utils.ViewAnimationUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class MyRegimentActivity : BaseActivity() {

    companion object {
        /**
         * Adds FLAG_ACTIVITY_NEW_TASK only for an Application context, because starting an
         * activity from outside an activity needs it. The custom transition is applied only when
         * the caller is an Activity. With a null context the intent is built but nothing is
         * started.
         */
        fun startActivity(context: Context?) {
            val intent = Intent(context, MyRegimentActivity::class.java)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(
                    R.anim.activity_splash_in, R.anim.activity_splash_out)
            }
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Replaced on every successful fetchData. If the response has no data it becomes null, and
     * both the groupOwner and hasGroup checks fail, so the host section is hidden and the
     * recommend branch runs with a null list.
     */
    private var myRegimentInfo: MyRegimentInfo? = null

    private var recommendAdapter: RecommendAdapter? = null

    private var guardAdapter: GuardAdapter? = null

    /**
     * Inflated once with no parent and reused across adapters. All header widgets below are looked
     * up inside it, not in the activity layout, because it is attached to a list adapter only
     * later.
     */
    private var headerView: View? = null

    private var layoutHost: View? = null
    private var avatarIv: ImageView? = null
    private var nameTv: TextView? = null
    private var gapValueTv: TextView? = null
    private var scoreTv: TextView? = null
    private var rankTv: TextView? = null
    private var peopleTv: TextView? = null

    private var layoutMyMetal: View? = null
    private var fansMedalView: FansGroupMedalView? = null

    private var layoutRecommendHeader: View? = null

    private var layoutMyGuardHeader: View? = null


    /**
     * Paging: defaultPageIndex is the first page, pageIndex is the next page to request, and
     * pageSize is both the request size and the threshold for deciding whether more pages may
     * exist.
     */
    private val defaultPageIndex = 1
    private var pageIndex = 1
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.activity_myregiment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        // Pull-to-refresh resets paging and calls fetchData directly, so unlike updateData it
        // shows no progress dialog; the refresh indicator is stopped by whichever request finishes
        // the flow.
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageIndex = defaultPageIndex
                fetchData()
            }
        })
        // initView must already have run, since updateData's callbacks write into the header views
        // it found.
        updateData()
    }

    private fun initView() {
        refreshLayout = findViewById(R.id.ptr_myregiment)
        recyclerView = findViewById(R.id.rcv_myregiment)

        val inflater = LayoutInflater.from(this)
        headerView = inflater.inflate(R.layout.header_myregiment_host, null)
        layoutHost = headerView?.findViewById(R.id.layout_host)
        avatarIv = headerView?.findViewById(R.id.iv_avatar)
        nameTv = headerView?.findViewById(R.id.tv_name)
        gapValueTv = headerView?.findViewById(R.id.tv_gap_name)
        scoreTv = headerView?.findViewById(R.id.tv_num_score)
        rankTv = headerView?.findViewById(R.id.tv_num_rank)
        peopleTv = headerView?.findViewById(R.id.tv_num_people)
        // Score and rank both open the same rank web page; people opens the member list for the
        // logged-in user's uid, or 0 when there is no user info.
        headerView?.findViewById<View>(R.id.layout_score)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppRouter.openWeb(getContext(), "", UrlConfig.UrlStrings.rankGroupUrl)
            }
        })
        headerView?.findViewById<View>(R.id.layout_rank)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppRouter.openWeb(getContext(), "", UrlConfig.UrlStrings.rankGroupUrl)
            }
        })
        headerView?.findViewById<View>(R.id.layout_people)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RegimentMemberActivity.startActivity(getContext(), AppState.userInfo?.get()?.lUid ?: 0L, 0)
            }
        })
        headerView?.findViewById<View>(R.id.btn_name_setup)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RegimentUpdateNameActivity.startActivity(this@MyRegimentActivity)
            }
        })

        layoutMyMetal = headerView?.findViewById(R.id.layout_my_metal)
        fansMedalView = headerView?.findViewById(R.id.view_fansmedal)

        layoutRecommendHeader = headerView?.findViewById(R.id.layout_recommend)
        layoutMyGuardHeader = headerView?.findViewById(R.id.layout_my_guard)
    }

    /**
     * Used on first open and after a RESULT_OK return; shows the progress dialog that fetchData or
     * fetchGroupList later dismisses.
     */
    private fun updateData() {
        showProgress("", true)
        pageIndex = defaultPageIndex
        fetchData()
    }

    private fun fetchData() {
        addObserver(RegimentRequests.getMyRegimentInfo().subscribeWith(object : HttpResponseObserver<HttpResponse<MyRegimentInfo>>() {
            // On failure no adapter is built, so the list keeps whatever it showed before;
            // progress and refresh are ended here because no follow-up request runs.
            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
                dismissProgress()
                refreshLayout?.finishRefresh()
            }

            override fun onSuccess(response: HttpResponse<MyRegimentInfo>?) {
                super.onSuccess(response)
                myRegimentInfo = response?.data
                // The host stats and medal are shown only when groupOwner is exactly true; null
                // counts as not owner.
                if (myRegimentInfo?.groupOwner == true) {
                    layoutHost?.visibility = View.VISIBLE
                    layoutMyMetal?.visibility = View.VISIBLE

                    val medal = myRegimentInfo?.groupInfo?.fansGroupMedal
                    fansMedalView?.setData(medal)
                    val groupInfo = myRegimentInfo?.groupInfo
                    GlideUtils.loadImage(getContext(), avatarIv, groupInfo?.avatar, R.drawable.ic_mine_avatar)
                    nameTv?.text = groupInfo?.name
                    val gapValue = groupInfo?.gapValue ?: 0L
                    // Rank 1 shows a fixed top-rank text instead of a gap. Otherwise, for example,
                    // gapValue 350 is put into the gap string and "350" is passed as the text to
                    // highlight in the given color. A missing gapValue shows 0.
                    if (groupInfo?.rank == 1) {
                        gapValueTv?.text = ResourceUtils.getString(R.string.current_rank_top1)
                    } else {
                        val gapValueString = ResourceUtils.getString(R.string.regiment_gap_value, gapValue.toString())
                        gapValueTv?.text = TextFormatUtils.highlightText(gapValueString, gapValue.toString(), Color.parseColor("#84F8FE"))
                    }
                    // Missing values show as empty text rather than "null".
                    scoreTv?.text = groupInfo?.intimacyValue?.toString() ?: ""
                    rankTv?.text = groupInfo?.rank?.toString() ?: ""
                    peopleTv?.text = groupInfo?.fansNum?.toString() ?: ""
                } else {
                    layoutHost?.visibility = View.GONE
                    layoutMyMetal?.visibility = View.GONE
                }

                // Each success creates a new adapter, so a refresh throws away the old list, its
                // listeners and its load-more state.
                if (myRegimentInfo?.hasGroup == true) {
                    layoutMyGuardHeader?.visibility = View.VISIBLE
                    layoutRecommendHeader?.visibility = View.GONE
                    guardAdapter = GuardAdapter()
                    guardAdapter?.bindToRecyclerView(recyclerView)
                    // A view can have only one parent, and the header may still sit in the
                    // previous adapter's list, so it is detached before being set as the new
                    // header.
                    ViewAnimationUtils.removeFromParent(headerView)
                    guardAdapter?.setHeaderView(headerView!!)
                    // Load-more requests the page held in pageIndex, which handleListData has
                    // already advanced past the last loaded page.
                    guardAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                        override fun onLoadMore() {
                            fetchGroupList()
                        }
                    })
                    // Only these child ids reach the listener below; any other view in an item is
                    // ignored by it.
                    guardAdapter?.addChildClickViewIds(R.id.btn_group, R.id.btn_wear, R.id.iv_avatar)
                    guardAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
                        override fun onItemChildClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int,
                        ) {
                            val item = guardAdapter?.getItem(position)
                            val id = view.id
                            when (id) {
                                R.id.btn_group -> {
                                    RegimentInfoActivity.startActivity(getContext(), item?.hostUid ?: 0L)
                                }
                                R.id.btn_wear -> {
                                    // A worn medal is cancelled; any other case, including a null
                                    // item, requests wearing with the item's hostUid or 0.
                                    if (item != null && item.wear) {

                                        showProgress()
                                        addObserver(RegimentRequests.cancelWearMedal(item.hostUid).subscribeWith(object : HttpResponseObserver<HttpResponse<Any?>>() {
                                            override fun onFailure(e: BaseException?) {
                                                super.onFailure(e)
                                                e?.showServerMsg()
                                            }

                                            override fun onSuccess(response: HttpResponse<Any?>?) {
                                                super.onSuccess(response)
                                                // Only the local flag changes on success; no reload
                                                // happens, so the list shows the new state until the
                                                // next refresh.
                                                item.wear = false
                                                guardAdapter?.notifyDataSetChanged()
                                            }

                                            override fun onFinish() {
                                                super.onFinish()
                                                dismissProgress()
                                            }
                                        }))
                                    } else {
                                        addObserver(RegimentRequests.wearMedal(item?.hostUid ?: 0L).subscribeWith(object : HttpResponseObserver<HttpResponse<Any?>>() {
                                            override fun onFailure(e: BaseException?) {
                                                super.onFailure(e)
                                                e?.showServerMsg()
                                            }

                                            override fun onSuccess(response: HttpResponse<Any?>?) {
                                                super.onSuccess(response)
                                                // After a successful wear, only items whose hostUid
                                                // matches get wear = true and every other item is
                                                // cleared. For example, with hostUids 5, 7 and 9,
                                                // wearing 7 leaves only 7 marked.
                                                guardAdapter?.data?.forEach {
                                                    it.wear = item?.hostUid == it.hostUid
                                                }
                                                guardAdapter?.notifyDataSetChanged()
                                            }

                                            override fun onFinish() {
                                                super.onFinish()
                                                dismissProgress()
                                                guardAdapter?.notifyDataSetChanged()
                                            }
                                        }))
                                    }
                                }
                                R.id.iv_avatar -> {
                                    AppRouter.openPersonalPage(getContext(), item?.hostUid ?: 0L)
                                }
                            }

                        }
                    })
                    // Loads the first page; the progress dialog and refresh indicator are ended in
                    // fetchGroupList's onFinish, not here.
                    fetchGroupList()
                } else {
                    // The recommend list arrives with the info response, so loading ends at once
                    // and there is no paging or load-more.
                    dismissProgress()
                    refreshLayout?.finishRefresh()
                    layoutMyGuardHeader?.visibility = View.GONE
                    layoutRecommendHeader?.visibility = View.VISIBLE
                    recommendAdapter = RecommendAdapter()
                    recommendAdapter?.bindToRecyclerView(recyclerView)
                    ViewAnimationUtils.removeFromParent(headerView)
                    recommendAdapter?.setHeaderView(headerView!!)
                    recommendAdapter?.setNewInstance(myRegimentInfo?.recommendList)
                    recommendAdapter?.addChildClickViewIds(R.id.btn_guard, R.id.iv_avatar)
                    recommendAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
                        override fun onItemChildClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int,
                        ) {
                            val item = recommendAdapter?.getItem(position)
                            val id = view.id
                            when (id) {
                                R.id.btn_guard -> {
                                    RegimentInfoActivity.startActivity(getContext(), item?.hostUid ?: 0L)
                                }
                                R.id.iv_avatar -> {
                                    AppRouter.openPersonalPage(getContext(), item?.hostUid ?: 0L)
                                }
                            }
                        }
                    })
                }
            }
        }))
    }

    /**
     * Requests the page in pageIndex. A failure marks load-more as failed only for later pages; a
     * first-page failure just shows the message. onFinish ends progress and refresh in both cases.
     */
    private fun fetchGroupList() {
        addObserver(
            RegimentRequests.getGroupList(pageIndex, pageSize).subscribeWith(object : HttpResponseObserver<HttpResponse<List<FansGroup>>>() {
                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    e?.showServerMsg()
                    if (pageIndex != defaultPageIndex) {
                        guardAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }

                override fun onSuccess(response: HttpResponse<List<FansGroup>>?) {
                    super.onSuccess(response)
                    // Any exception while applying the page is printed and swallowed, so onFinish
                    // still runs and the screen stays usable.
                    try {
                        handleListData(response?.data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissProgress()
                    refreshLayout?.finishRefresh()
                }
            }))
    }

    /**
     * The first page replaces the data: if it is empty, load-more is ended; otherwise pageIndex
     * moves to 2. Later pages append and advance pageIndex, and a page of at least pageSize items
     * keeps load-more open. For example, 20 items on page 1 sets pageIndex to 2; 12 items on page
     * 2 sets it to 3, appends them and ends load-more.
     */
    private fun handleListData(list: List<FansGroup>?) {
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(list)) {
                guardAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            guardAdapter?.setNewInstance(list?.toMutableList())
            // Turns load-more off when the first page does not fill the screen, so a short list
            // does not trigger a pointless next-page request.
            guardAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else if (list != null && list.isNotEmpty()) {
            pageIndex++
            if (list.size >= pageSize) {
                guardAdapter?.loadMoreModule?.loadMoreComplete()
            } else {
                guardAdapter?.loadMoreModule?.loadMoreEnd()
            }
            guardAdapter?.addData(list)
        } else {
            // An empty or null later page means there is nothing more, so load-more is ended
            // without touching the data or pageIndex.
            guardAdapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK return, whatever the requestCode, triggers a full reload with the progress
        // dialog.
        if (resultCode == RESULT_OK) {
            updateData()
        }
    }
}
