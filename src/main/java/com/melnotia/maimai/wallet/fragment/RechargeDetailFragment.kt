/*
 * Shows a paged list of wallet detail records for one tab, filling a RecyclerView through
 * WalletDetailAdapter inside a SmartRefreshLayout. When the view is created it reads the tab from
 * the arguments, binds the adapter and loads the first page. Pull-to-refresh resets pageIndex to
 * the first page, and load-more asks for the next one. Every request goes through getDetailList,
 * whose observer passes the list to handleData, which replaces or appends items. pageIndex is the
 * shared state that decides whether a response is treated as a first or a later page.
 */
package com.melnotia.maimai.wallet.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.pay.WalletDetail
import com.melnotia.maimai.net.model.pay.WalletDetailList
import com.melnotia.maimai.wallet.R
import com.melnotia.maimai.wallet.adapter.WalletDetailAdapter
import com.melnotia.maimai.wallet.bean.DetailTab
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RechargeDetailFragment : BaseFragment() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var detailTab: DetailTab? = null
    private var recyclerView: RecyclerView? = null
    private var detailAdapter: WalletDetailAdapter? = null
    /**
     * 分页参数
     */
    private val defaultPageIndex = 1
    /**
     * Next page to request. It starts at 1 and grows only after a non-empty page, so after a
     * failed or empty page the same page is requested again.
     */
    private var pageIndex: Int = defaultPageIndex
    private val pageSize: Int = 20

    /**
     * 外部布局
     */
    override fun getLayoutId(): Int {
        return R.layout.recharge_fragment_detail
    }

    /**
     * 初始化
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If newInstance got no tab there are no arguments, so detailTab stays null and the
        // request is sent with a null type.
        if (arguments?.containsKey(KEY_TAB) == true)
            detailTab = arguments?.getSerializable(KEY_TAB) as DetailTab?

        initView()
        // initData runs after initView so the adapter binds to the RecyclerView already found, and
        // before initListener so detailAdapter exists when the load-more listener is attached.
        initData()
        initListener()
    }


    private fun initView() {
        refreshLayout = findViewById(R.id.srl_recharge_detail) as SmartRefreshLayout?
        recyclerView = findViewById(R.id.rcv_recharge_detail) as RecyclerView?
    }


    private fun initData() {
        detailAdapter = WalletDetailAdapter().apply {
            this.bindToRecyclerView(this@RechargeDetailFragment.recyclerView)
        }
        pageIndex = defaultPageIndex
        getDetailList()
    }

    private fun initListener() {
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener {
            pageIndex = defaultPageIndex
            getDetailList()
        }
        detailAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getDetailList()
        }

    }
    private fun getDetailList(){
        addObserver(MaiMaiAgent.walletWalletDetail(pageIndex, pageSize, detailTab?.type).subscribeWith(object :
            HttpResponseObserver<Any?>() {
            override fun onSuccess(t: Any?) {
                handleResponse(t as HttpResponse<WalletDetailList>?)
            }

            override fun onFailure(error: BaseException?) {
                error?.showServerMsg()
                // A failed first page only stops the refresh in onFinish, while a failed later
                // page marks the load-more footer as failed so the same page can be retried.
                if (pageIndex != defaultPageIndex) {
                    detailAdapter?.loadMoreModule?.loadMoreFail()
                }
            }

            private fun handleResponse(response: HttpResponse<WalletDetailList>?) {
                val data = response?.data?.walletDetailList
                handleData(data)
            }

            override fun onFinish() {
                super.onFinish()
                refreshLayout?.finishRefresh()
                // The empty view is attached after the first request ends, and the hasEmptyView
                // check stops later requests from inflating it again.
                if (detailAdapter?.hasEmptyView() != true) {
                    detailAdapter?.setEmptyView(
                        LayoutInflater
                            .from(context)
                            .inflate(R.layout.layout_recharge_empty, null)
                    )
                }

            }
        }))
    }

    private fun handleData(dataList: List<WalletDetail>?) {
        // On the first page the list is replaced and scrolled to the top; if it is empty,
        // load-more is ended at once.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(dataList)) {
                detailAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex += 1
            }
            detailAdapter?.setNewInstance(dataList?.toMutableList())
            // A first page too short to fill the screen turns load-more off.
            detailAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            if (dataList.isNullOrEmpty()) {
                detailAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex += 1
                // With pageSize 20, a page of 20 keeps load-more open, while a page of 7 ends it.
                if (dataList.size >= pageSize) {
                    detailAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    detailAdapter?.loadMoreModule?.loadMoreEnd()
                }
                detailAdapter?.addData(dataList)
            }
        }
    }

    companion object {
        private const val KEY_TAB = "KEY_TAB"
        fun newInstance(detailTab: DetailTab?): RechargeDetailFragment {
            val rechargeDetailFragment = RechargeDetailFragment()
            if (null != detailTab) {
                val bundle = Bundle()
                bundle.putSerializable(KEY_TAB, detailTab)
                rechargeDetailFragment.arguments = bundle
            }
            return rechargeDetailFragment
        }
    }
}
