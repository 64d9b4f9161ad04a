/*
 * Shows a bottom-anchored dialog with a paged list of BaijiaRecord entries loaded from
 * MaiMaiAgent.baijiaRecord. onActivityCreated runs initView to wire the title gradient, adapter
 * and load-more listener, then initData to show progress and request the first page. Each response
 * goes to handleData, which uses pageIndex to decide between replacing and appending the list.
 * pageIndex advances only after a non-empty page, and each load-more event calls fetchData again
 * with the current index.
 */
package com.melnotia.maimai.baijia.dialog

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.baijia.adapter.RecordAdapter
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.bj.R
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.bj.BaijiaRecord
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RecordDialog : BaseDialog() {
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var recordAdapter: RecordAdapter? = null

    private val defaultPageIndex: Int = 1
    /**
     * The page to request next; it moves from 1 upward, so an empty or failed request asks for the
     * same page again.
     */
    private var pageIndex: Int = defaultPageIndex
    /**
     * A later page with fewer items than this ends load-more.
     */
    private val pageSize: Int = 20;
    override fun getLayoutId()= R.layout.baijia_dialog_record

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getHeight(): Int = ResourceUtils.dp2px(377.5f)

    override fun canceledOnTouchOutside(): Boolean = true

    override fun isTransparent(): Boolean = true

    private fun initView() {
        findViewById<TextView>(R.id.tv_title)?.apply {
            // The title's height is only known after layout, so the gradient is built in a posted
            // runnable; it runs top to bottom over that height and clamps beyond it.
            post(Runnable {
                val paint = findViewById<TextView>(R.id.tv_title)?.paint
                val shader = LinearGradient(
                    0f,
                    0f,
                    0f,
                    findViewById<TextView>(R.id.tv_title)?.height?.toFloat() ?: 0f,
                    intArrayOf(Color.parseColor("#FFF87A"), Color.parseColor("#FF9D08")),
                    null,
                    Shader.TileMode.CLAMP
                )
                paint?.shader = shader
                findViewById<TextView>(R.id.tv_title)?.postInvalidate()
            })
        }
        refreshLayout = findViewById(R.id.ptr_dice_record)
        recyclerView = findViewById(R.id.rcv_dice_record)
        recordAdapter = RecordAdapter()
        recordAdapter?.bindToRecyclerView(recyclerView)
        // Pull-to-refresh stays off, so nothing resets pageIndex to 1 once the first page has
        // loaded.
        refreshLayout?.setEnableRefresh(false)
        recordAdapter?.loadMoreModule?.setOnLoadMoreListener {
            fetchData()
        }
    }

    private fun initData() {
        showProgress("", true)
        fetchData()
    }

    private fun fetchData() {
        addObserver(
            MaiMaiAgent.baijiaRecord(pageIndex, pageSize).subscribeWith(object : HttpResponseObserver<HttpResponse<List<BaijiaRecord>>>() {
                override fun onSuccess(response: HttpResponse<List<BaijiaRecord>>?) {
                    handleData(response?.data)
                }

                // Only non-empty error messages are toasted; pageIndex is untouched, so the next
                // load-more retries the same page.
                override fun onFailure(e: BaseException?) {
                    if (!TextUtils.isEmpty(e?.message)) {
                        ToastUtils.showToast(e?.message)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Hides the progress shown by initData. The empty view is attached only when
                    // the adapter has none yet, so repeated fetches don't inflate it again.
                    dismissProgress()
                    refreshLayout?.finishRefresh()
                    if (recordAdapter?.hasEmptyView() != true) {
                        recordAdapter?.let {
                            it.setEmptyView(LayoutInflater.from(context).inflate(R.layout.baijia_empty, null))
                        }
                    }
                }
            })
        )
    }

    private fun handleData(data: List<BaijiaRecord>?) {
        // First page: the list is replaced rather than appended, and pageIndex becomes 2 only if
        // data is non-empty; an empty first page ends load-more at once.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(data)) {
                recordAdapter?.loadMoreModule?.loadMoreEnd(false)
            } else {
                pageIndex++
            }
            recordAdapter?.setNewInstance(data?.toMutableList())
            recordAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            if (data.isNullOrEmpty()) {
                recordAdapter?.loadMoreModule?.loadMoreEnd(false)
            } else {
                // For example, if page 2 returns 20 items, pageIndex becomes 3 and loading
                // completes normally so the next scroll asks for page 3; 7 items would end
                // load-more instead.
                pageIndex++
                if (data.size < pageSize) {
                    recordAdapter?.loadMoreModule?.loadMoreEnd(false)
                } else {
                    recordAdapter?.loadMoreModule?.loadMoreComplete()
                }
                recordAdapter?.addData(data)
            }
        }
    }

    companion object {
        private const val TAG = "BaijiaRecordDialog"
        /**
         * Returns early when a visible RecordDialog is already registered under TAG, so repeated
         * calls don't stack dialogs; otherwise a new one is shown with state loss allowed.
         */
        fun show(fm: FragmentManager?) {
            val fragment = fm?.findFragmentByTag(TAG)
            if (fragment is RecordDialog && fragment.isVisible) {
                return
            }
            RecordDialog().showAllowingStateLoss(fm, TAG)
        }
    }

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>?=null

    /**
     * Creates the map on first use. A miss falls back to getView().findViewById and stores the
     * result, so later lookups of that id skip the search. A stored null is searched again on the
     * next call. The cast to T is unchecked.
     */
    fun <T : View?> findCachedView(id: Int): T? {
        if (null == viewCache) {
            viewCache =  HashMap()
        }
        var view: View? = viewCache?.let { it.get(id) }
        if (view == null) {
            view = getView()?.findViewById(id)
            viewCache?.let { it.put(id, view) }
        }
        return view as T?
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }

    /**
     * Dropping the cache keeps views from a destroyed hierarchy from being returned after the view
     * is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
