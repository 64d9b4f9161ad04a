/*
 * A bottom-anchored dialog that lists dice records page by page, 20 at a time, from
 * DiceRepository. After the activity is created it wires the adapter and its load-more listener,
 * then requests page 1 behind a progress indicator; later pages are requested whenever the
 * adapter's load-more module fires. handleData uses the shared pageIndex and the size of each
 * result to decide whether to replace or append and whether more pages remain. The companion show
 * method opens the dialog only when no visible instance is found under its tag.
 */
package com.melnotia.maimai.dice.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.dice.adapter.DiceRecordAdapter
import com.melnotia.maimai.dice.api.DiceRepository
import com.melnotia.maimai.dice.bean.DiceRecord
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class DiceRecordDialog : BaseDialog() {


    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private val defaultPageIndex = 1
    /**
     * The page to request next. It advances only after a page comes back with at least one record,
     * so a failed or empty fetch asks for the same page again.
     */
    private var pageIndex = defaultPageIndex
    private val pageSize = 20
    private var recordAdapter: DiceRecordAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.dice_dialog_record
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because the callbacks of the request started by initData use
        // the adapter and refresh layout it sets up.
        initView()
        initData()
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ResourceUtils.dpToPx(258f)
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    private fun initView() {

        refreshLayout = findViewById(R.id.ptr_dice_record)
        recyclerView = findViewById(R.id.rcv_dice_record)

        recordAdapter = DiceRecordAdapter()
        recordAdapter?.bindToRecyclerView(recyclerView)

        // Pull-to-refresh is off, so the load-more listener is the only trigger for fetches after
        // the first.
        refreshLayout?.setEnableRefresh(false)
        recordAdapter?.loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener {
            fetchData()
        })
    }

    private fun initData() {
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        addObserver(
            DiceRepository.fetchRecords(pageIndex, pageSize).subscribeWith(object :
                HttpResponseObserver<HttpResponse<List<DiceRecord>?>?>() {
                override fun onSuccess(response: HttpResponse<List<DiceRecord>?>?) {

                    handleData(response?.data)

                }

                override fun onFailure(e: BaseException?) {
                    if (!TextUtils.isEmpty(e?.message)) {
                        ToastUtils.showToast(e?.message)
                    }
                    // A failed first page has no load-more footer to reset. For later pages the
                    // footer is marked as failed, and since pageIndex was not advanced, a retry
                    // asks for the same page.
                    if (pageIndex != defaultPageIndex) {
                        recordAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }

                // This hides the progress indicator, ends any refresh and attaches the empty view.
                // The hasEmptyView check means the empty layout is inflated only once, not on
                // every page.
                override fun onFinish() {
                    super.onFinish()
                    dismissProgress()
                    refreshLayout?.finishRefresh()
                    if (recordAdapter?.hasEmptyView() != true) {
                        recordAdapter?.setEmptyView(
                            LayoutInflater.from(context)
                                .inflate(R.layout.dice_record_empty, null)
                        )
                    }
                }
            })
        )
    }

    private fun handleData(dataList: List<DiceRecord>?) {

        // The first page replaces the list and scrolls back to the top; an empty first page ends
        // load-more at once. checkDisableLoadMoreIfNotFullPage then leaves it to the adapter
        // whether a short list still offers load-more.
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
            if (dataList?.isNotEmpty() == true) {
                pageIndex++
                if (dataList.size >= pageSize) {
                    recordAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    recordAdapter?.loadMoreModule?.loadMoreEnd()
                }
                recordAdapter?.addData(dataList)
            } else {
                //load more end
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "DiceRecordDialog"



        fun show(manager: FragmentManager?) {
            val existsDialog = manager?.findFragmentByTag(TAG)
            // A new dialog is shown unless one with this tag is already visible, so an existing
            // but hidden instance does not block a new one.
            if (!(existsDialog is DiceRecordDialog && existsDialog.isVisible)) {
                DiceRecordDialog().showAllowingStateLoss(manager, TAG)
            }
        }
    }
}
