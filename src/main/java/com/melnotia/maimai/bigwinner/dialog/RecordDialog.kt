/*
 * Shows a bottom-anchored, full-width dialog that loads BigWinnerRecord items into a RecordAdapter
 * while tracking a page index. onActivityCreated runs initView before initData because the views
 * and adapter it creates are used by the request callbacks. handleData either replaces or appends
 * rows and advances pageIndex, and onFinish hides progress, ends any refresh and installs the
 * empty view.
 */
package com.melnotia.maimai.bigwinner.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.adapter.RecordAdapter
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RecordDialog : BaseDialog() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var recordAdapter: RecordAdapter? = null
    /**
     * Pages count from 1, and pageIndex moves past a page only when that page brought data;
     * pageSize is the row count below which a later page counts as the last.
     */
    private val defaultPageIndex = 1
    private var pageIndex = defaultPageIndex
    private val pageSize = 20
    override fun getLayoutId(): Int {
        return R.layout.bigwin_dialog_record
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.let {
            it.gravity = Gravity.BOTTOM
        }

        params?.let {
            it.windowAnimations = R.style.DialogBottomShow
        }
    }

    override fun getHeight(): Int {
        return ResourceUtils.dp2px(328f)
    }

    private fun initView() {
        // These views and the adapter stay null until this point, so every later use goes through
        // safe calls.
        refreshLayout = findViewById(R.id.ptr_dice_record)
        recyclerView = findViewById(R.id.rcv_dice_record)
        recordAdapter = RecordAdapter()
        recordAdapter?.bindToRecyclerView(recyclerView)
        // Pull-to-refresh is disabled, so initData is the only caller of fetchData.
        refreshLayout?.run {
            this.setEnableRefresh(false)
        }
    }

    private fun initData() {
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        addObserver(
            BigWinnerRequests.getRecords()
                .subscribeWith(object : HttpResponseObserver<HttpResponse<List<BigWinnerRecord>>>() {
                    override fun onSuccess(result: HttpResponse<List<BigWinnerRecord>>?) {
                        handleData(result?.data)
                    }

                    override fun onFailure(ex: BaseException?) {
                        // A null or empty error message shows no toast.
                        if (!TextUtils.isEmpty(ex?.message)) {
                            ToastUtils.showToast(ex?.message)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissProgress()
                        refreshLayout?.finishRefresh()
                        // Runs after success or failure, and bigwin_empty is inflated only while
                        // no empty view is set, so repeated fetches do not inflate it again.
                        if (recordAdapter?.hasEmptyView() != true) {
                            recordAdapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.bigwin_empty, null))
                        }
                    }
                })
        )
    }

    private fun handleData(dataList: List<BigWinnerRecord>?) {
        // On the first page, a null or empty result ends load-more and keeps pageIndex at 1, while
        // any data moves it to 2. In both cases the list is replaced, the load-more module checks
        // whether the rows fill a page, and the list scrolls to the top.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(dataList)) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            recordAdapter?.setNewInstance(dataList?.toMutableList())
            recordAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            // Once isNullOrEmpty returns false, dataList is treated as non-null below, so size and
            // addData need no safe call.
            if (dataList.isNullOrEmpty()) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
                if (dataList.size >= pageSize) {
                    recordAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    recordAdapter?.loadMoreModule?.loadMoreEnd()
                }
                recordAdapter?.addData(dataList)
            }
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BigWinRecordDialog"

        /**
         * Skips showing only when a visible RecordDialog is already registered under TAG.
         */
        fun show(manager: FragmentManager?) {
            var fragment = manager?.findFragmentByTag(TAG)
            if (fragment is RecordDialog && fragment.isVisible) {
                return
            }
            RecordDialog().showAllowingStateLoss(manager, TAG)
        }
    }
}
