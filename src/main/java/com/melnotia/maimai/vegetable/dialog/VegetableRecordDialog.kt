/*
 * Shows a dialog with a paged list of vegetable records fetched from VegetableApi. When the
 * activity is created, initView wires the close button and an adapter with load-more, and initData
 * then shows a progress indicator and requests the first page. fetchData requests the page at
 * pageIndex, and handleData either replaces the list (first page) or appends to it. pageIndex
 * advances only when a non-empty page arrives. Pull-to-refresh is disabled, so later pages arrive
 * only through the adapter's load-more callback.
 */
package com.melnotia.maimai.vegetable.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.adapter.VegetableRecordAdapter
import com.melnotia.maimai.vegetable.api.VegetableApi
import com.melnotia.maimai.vegetable.bean.VegetableRecord
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class VegetableRecordDialog : BaseDialog() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var recordAdapter: VegetableRecordAdapter? = null
    /**
     * Created lazily by findViewCached and emptied in onDestroyView, so views from a destroyed
     * layout are not handed out again.
     */
    private var cachedViews: HashMap<Int, View?>? = null

    private val defaultPageIndex = 1
    /**
     * Page to request next. It starts at 1 and grows by one after each non-empty page, so an empty
     * or failed page is requested again on the next load.
     */
    private var pageIndex = defaultPageIndex
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.vegetable_dialog_record
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    override fun getHeight(): Int {
        return ResourceUtils.dp(420F)
    }

    override fun getWidth(): Int {
        return ResourceUtils.dp(320F)
    }

    private fun initView() {
        findViewById<View>(R.id.btn_record_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        refreshLayout = findViewById(R.id.ptr_dice_record)
        recyclerView = findViewById(R.id.rcv_dice_record)
        recordAdapter = VegetableRecordAdapter()
        recordAdapter?.let {
            it.bindToRecyclerView(recyclerView)
        }

        refreshLayout?.setEnableRefresh(false)
        recordAdapter?.let {
            // Each load-more reuses fetchData with the current pageIndex, which handleData has
            // already moved past the last loaded page.
            it.loadMoreModule?.setOnLoadMoreListener {
                fetchData()
            }
        }
    }

    private fun initData() {
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        addObserver(VegetableApi.getRecords(pageIndex, pageSize)
            .subscribeWith(object : HttpResponseObserver<HttpResponse<List<VegetableRecord>>>() {
                override fun onSuccess(o: HttpResponse<List<VegetableRecord>>?) {
                    handleData(o?.data)
                }

                override fun onFailure(e: BaseException?) {
                    if (!TextUtils.isEmpty(e?.message)) {
                        ToastUtils.showToast(e?.message)
                    }
                    // A failure on the first page has no load-more state to mark. Only later pages
                    // report failure, so the user can retry them.
                    if (pageIndex != defaultPageIndex) {
                        recordAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissProgress()
                    refreshLayout?.finishRefresh()

                    // The empty view is added once, after the first request ends, so it does not
                    // appear while the first load is in progress. Later requests skip this block
                    // because hasEmptyView is then true.
                    if (recordAdapter?.hasEmptyView() != true) {
                        recordAdapter?.let {
                            val v = LayoutInflater.from(context).inflate(R.layout.vegetable_record_empty, null)
                            it.setEmptyView(v)
                        }
                    }
                }
            }))
    }

    private fun handleData(list: List<VegetableRecord>?) {
        // The first page replaces all data. An empty first page ends load-more and leaves
        // pageIndex at 1.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(list)) {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            recordAdapter?.setNewInstance(list?.toMutableList())
            // Lets the adapter turn off load-more when the first page does not fill the list.
            recordAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            if (list != null && list.isNotEmpty()) {
                pageIndex++
                if (list.size >= pageSize) {
                    recordAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    recordAdapter?.loadMoreModule?.loadMoreEnd()
                }
                recordAdapter?.addData(list)
            } else {
                recordAdapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    // Looks up a child of the fragment's view, remembering found views by id
    fun findViewCached(id: Int): View? {
        if (cachedViews == null) cachedViews = HashMap()

        // A cached view is returned directly. Otherwise the fragment's view is searched, and only
        // a non-null result is stored, so a missing id is looked up again on every call.
        val result: View? = (cachedViews as HashMap<Int, View?>).get(id) ?: return view?.findViewById<View>(id)?.apply {
            cachedViews?.put(id, this)
        }

        return result
    }

    fun clearViewCache() {
        cachedViews?.clear()
    }

    companion object {
        private const val TAG = "VegetableRecordDialog"

        fun show(manager: FragmentManager?) {
            var d = manager?.findFragmentByTag("VegetableRecordDialog")
            // A visible dialog under this tag blocks a second one. An existing but hidden dialog
            // does not block a new instance.
            if (d is VegetableRecordDialog && d.isVisible) {
                return
            }

            VegetableRecordDialog().showAllowingStateLoss(manager, "VegetableRecordDialog")
        }
    }
}
