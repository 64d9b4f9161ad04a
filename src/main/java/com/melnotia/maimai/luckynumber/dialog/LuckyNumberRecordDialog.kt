/*
 * Shows a bottom-anchored dialog that lists lucky-number records one page at a time. After the
 * activity is created, the views and adapter are set up first, then page 1 is requested behind a
 * progress indicator. Each response goes to handleData, which fills or extends the adapter and
 * moves pageIndex on. Scrolling to the end triggers fetchData again with the current pageIndex, so
 * pageIndex is the state shared between the load-more listener and the response handling.
 */
package com.melnotia.maimai.luckynumber.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.CollectionUtils
import com.melnotia.maimai.common.util.DensityUtils
import com.melnotia.maimai.luckynumber.R
import com.melnotia.maimai.luckynumber.adapter.LuckyNumberRecordAdapter
import com.melnotia.maimai.luckynumber.api.LuckyNumberRequests
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class LuckyNumberRecordDialog : BaseDialog() {
    companion object {
        private const val TAG = "LuckyNumberRecordDialog"

        /**
         * An existing instance under TAG blocks a new one only while it is visible; a hidden or
         * detached one does not.
         */
        fun show(fm : FragmentManager?) {
            val fragment = fm?.findFragmentByTag(TAG)
            if (fragment is LuckyNumberRecordDialog) {
                if (fragment.isVisible) {
                    return
                }
            }
            LuckyNumberRecordDialog().showAllowingStateLoss(fm, TAG)
        }
    }
    private val defaultPageIndex : Int = 1
    private val pageSize : Int = 20

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Holds the page to request next and moves forward only when a page comes back non-empty, so
     * an empty or failed page is requested again with the same index.
     */
    private var pageIndex: Int = defaultPageIndex
    private var recordAdapter: LuckyNumberRecordAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.luckynumber_dialog_record
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView has to run first, because the callbacks started by initData use the adapter and
        // refresh layout that it creates.
        initView()
        initData()
    }


    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }
    override fun getHeight(): Int {
        // The height is a fixed 328dp, converted to pixels for the current screen density.
        return DensityUtils.dp2px(328f)
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    private fun initView() {
        this.refreshLayout = findViewById(R.id.ptr_dice_record)
        this.recyclerView = findViewById(R.id.rcv_dice_record)
        this.recordAdapter = LuckyNumberRecordAdapter().apply {
            this.bindToRecyclerView(this@LuckyNumberRecordDialog.recyclerView)
            // Each load-more event requests whatever page pageIndex points to at that moment.
            this.loadMoreModule?.setOnLoadMoreListener { this@LuckyNumberRecordDialog.fetchData() }
        }
        // Pull-to-refresh is turned off, so only the first load and load-more ever fetch data.
        refreshLayout?.setEnableRefresh(false)
    }

    private fun initData() {
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        // The subscription is handed to addObserver so that BaseDialog keeps hold of it.
        val request = LuckyNumberRequests.getRecords(pageIndex, pageSize)
            .subscribeWith(object : HttpResponseObserver<HttpResponse<List<LuckyNumberRecord>>>() {

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
                refreshLayout?.finishRefresh()
                // The empty view is inflated and attached only once; later responses find it
                // already set.
                if (recordAdapter?.hasEmptyView() != true) {
                    recordAdapter?.setEmptyView(
                        LayoutInflater.from(context).inflate(R.layout.luckynumber_record_empty, null)
                    )
                }
            }

            override fun onFailure(e: BaseException?) {
                // A failure shows a toast only when the message is non-empty and leaves pageIndex
                // unchanged.
                if (!TextUtils.isEmpty(e?.message)) {
                    ToastUtils.showToast(e?.message)
                }
            }

            override fun onSuccess(t: HttpResponse<List<LuckyNumberRecord>>?) {
                handleData(t?.data)
            }
        })
        addObserver(request)
    }

    // The first page replaces the list, later pages are appended
    private fun handleData(data: List<LuckyNumberRecord>?) {
        // For example, if page 1 returns 20 records, the list is replaced and pageIndex becomes 2.
        // If it returns nothing, loading more is ended and pageIndex stays at 1.
        if (this@LuckyNumberRecordDialog.pageIndex == defaultPageIndex) {
            if (CollectionUtils.isEmpty(data)) {
                this@LuckyNumberRecordDialog.recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }

            this@LuckyNumberRecordDialog.recordAdapter?.setNewInstance(data?.toMutableList())
            this@LuckyNumberRecordDialog.recordAdapter?.loadMoreModule
                ?.checkDisableLoadMoreIfNotFullPage()

            this@LuckyNumberRecordDialog.recyclerView?.scrollToPosition(0)
        } else {
            if (data == null || data.isEmpty()) {
                this@LuckyNumberRecordDialog.recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
                if (data.size >= pageSize) {
                    this@LuckyNumberRecordDialog.recordAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    this@LuckyNumberRecordDialog.recordAdapter?.loadMoreModule?.loadMoreEnd()
                }
                this@LuckyNumberRecordDialog.recordAdapter?.addData(data)
            }
        }
    }

    /**
     * Only delegates to BaseDialog and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
