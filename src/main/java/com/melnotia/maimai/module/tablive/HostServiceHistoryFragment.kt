/*
 * Shows a host's order history for a selected date, with income totals and an average score in a
 * list header. View creation builds the header, pull-to-refresh, load-more and the date picker,
 * and each of these ends in loadData or loadMoreData. Both share the page, hasMore and selectDate
 * fields: loadData fetches the first page of orders plus the income summary, and loadMoreData
 * fetches the following pages. Results pass through updateActivityItem, which appends rows and
 * toggles the empty view, and the inner Adapter renders each order row.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.HostIncome
import com.melnotia.maimai.net.model.live.HostOrder
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.wheelpicker.TimePicker
import com.melnotia.maimai.utils.DateTimeUtils

import kotlinx.android.synthetic.main.fragment_host_service_history.*

import java.util.Calendar
import java.util.Date

class HostServiceHistoryFragment : BaseFragment() {
    companion object {
        /**
         * Returns a new fragment whose arguments Bundle is empty.
         */
        fun create(): HostServiceHistoryFragment {
            val fragment = HostServiceHistoryFragment()
            val arguments = Bundle()
            fragment.arguments = arguments
            return fragment
        }
    }

    private var headerView: View? = null
    private var detailTimeTv: TextView? = null
    var thisWeekly: TextView? = null
    var lastWeekly: TextView? = null
    var thisMonth: TextView? = null
    var avgScoreLayout: View? = null
    var avgScoreTv: TextView? = null
    var adapter: Adapter? = null
    /**
     * Its compact form is sent with every order request; it starts at the current time and is
     * replaced by the date picker's choice.
     */
    internal var selectDate: Date = Date()
    /**
     * Last page requested: loadData sets it back to 1 while the fragment is visible, loadMoreData
     * increments it before a request and decrements it again if that request fails.
     */
    var page = 1
    val size = 20
    /**
     * True when the last response filled a whole page, so with size 20 a reply of 20 orders keeps
     * it true and a reply of 13 sets it false.
     */
    var hasMore = true
    var date = 20191121

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    override fun lazyData() {
        super.onVisible()
        // Loads only once the view exists, because loadData ends up touching the header and list
        // views.
        if(view!=null) {
            loadData()
        }
    }
    override fun onVisible() {
        super.onVisible()
        if(view!=null) {
            loadData()
        }
    }

    private fun setSmartRefreshLayout() {
        live_smart_refresh_layout.setOnRefreshListener {
                loadData()
                // finishRefresh runs right after loadData starts its requests, not from inside
                // their callbacks.
                live_smart_refresh_layout.finishRefresh()
        }
    }


    private fun setRecyclerView() {
        val inflater = LayoutInflater.from(context)
        // The header is inflated with no parent, and its child views are kept in fields so
        // setupIncome and the date label can update them later.
        headerView = inflater.inflate(R.layout.host_order_header, null)
        thisWeekly = headerView?.findViewById(R.id.host_order_weekly)
        lastWeekly = headerView?.findViewById(R.id.host_order_last_weekly)
        thisMonth = headerView?.findViewById(R.id.host_order_month)
        avgScoreLayout = headerView?.findViewById(R.id.rl_host_order_avgscore)
        avgScoreTv =headerView?.findViewById(R.id.host_order_avgscore)
        val listener = View.OnClickListener {
            PTPowerDialog.builder(activity)
                .content(R.string.host_details_tip)
                .sure(R.string.ok)
                .show()
        }
        headerView?.findViewById<View>(R.id.tv_host_order_details)?.setOnClickListener(listener)
        headerView?.findViewById<View>(R.id.iv_host_order_details)?.setOnClickListener(listener)
        adapter =  Adapter().apply {
                bindToRecyclerViewWithLinearLayoutManager(recycler_view)
                loadMoreModule?.setOnLoadMoreListener({
                    loadMoreData()
                })
                addChildClickViewIds(R.id.host_order_avatar)
                // Only the avatar view is registered for child clicks, so tapping it opens the
                // zone of that order's visitId; the cast expects every item to be a HostOrder.
                setOnItemChildClickListener { adapter, view, position ->
                    val order = adapter.getItem(position) as HostOrder
                    if (view.id == R.id.host_order_avatar) {
                        Navigator.openUserZone(activity, order.visitId)
                    }
                }
                // Clearing the headers first means exactly one header is present after
                // addHeaderView.
                removeAllHeaderView()
                addHeaderView(headerView!!)
            }
        val instance = Calendar.getInstance()
        instance.time = selectDate
        selectDate = instance.time
        detailTimeTv = headerView?.findViewById(R.id.detail_time)
        // The header shows the selected date in dot format, and tapping it opens the date picker.
        detailTimeTv?.text = DateTimeUtils.formatDotDate(selectDate)
        detailTimeTv?.setOnClickListener { onDateClick() }
    }


    private fun loadData() {
        // Always requests page 1 of orders for selectDate. The list is cleared only while the
        // fragment is visible; otherwise updateActivityItem drops the result too, but hasMore and
        // AppState.userTime are still updated.
        MaiMaiAgent.getHostOrderList(DateTimeUtils.formatCompactDate(selectDate), 1, size).subscribe({
            if (isFragmentVisible) {
                page = 1
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
            }
            updateActivityItem(it.data)
            hasMore = (it.data?.size ?: 0) >= size
            // Stores the current time in seconds.
            AppState.userTime.set(System.currentTimeMillis() / 1000)
        }, {
            empty.visibility = View.VISIBLE
        })

        // The income request runs separately from the order request, its errors are ignored, and
        // the header is only updated when the response is ok and carries data.
        MaiMaiAgent.getHostIncome().subscribe({
            if (it.isOk && it.data != null) {
                setupIncome(it.data)
            }
        }, {
        })
    }

    private fun setupIncome(income: HostIncome?) {
        thisWeekly?.text = income?.thisWeek.toString()
        lastWeekly?.text = income?.lastWeek.toString()
        thisMonth?.text = income?.thisMonth.toString()
        // The average-score row is hidden when avgScore is null or empty.
        if(TextUtils.isEmpty(income?.avgScore)){
            avgScoreLayout?.visibility = View.GONE
        }else {
            avgScoreLayout?.visibility = View.VISIBLE
            avgScoreTv?.text = income?.avgScore
        }
    }

    private fun loadMoreData() {
        // Starting after loadData at page 1, the next request asks for page 2, and so on, until a
        // short page sets hasMore to false.
        if (hasMore) {
            page++
            MaiMaiAgent.getHostOrderList(DateTimeUtils.formatCompactDate(selectDate), page, size).subscribe({
                updateActivityItem(it.data)
                hasMore = (it.data?.size ?: 0) >= size
                adapter?.loadMoreModule?.loadMoreComplete()
            }, {
                // Rolling page back means the next load-more retries the same page; the empty view
                // appears only when no rows are loaded at all.
                page--
                if (adapter?.data.isNullOrEmpty()) {
                    empty.visibility = View.VISIBLE
                }
                adapter?.loadMoreModule?.loadMoreFail()
            })
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    fun onDateClick() {
        // A picked date replaces selectDate, updates the header label and reloads from page 1
        // through onSelect.
        val pvTime: TimePicker = TimePicker.Builder(context, TimePicker.OnDateSelectListener { date, v ->
            selectDate = date
            detailTimeTv?.text = DateTimeUtils.formatDotDate(selectDate)
            onSelect()
        })
            .setType(booleanArrayOf(true, true, true, false, false, false)) //年月日时分秒 的显示与否
            .setLabel("", "", "", "", "", "")
            .isCyclic(false) //设置是否循环滚动
            .setDividerColor(Color.DKGRAY) //设置分割线的颜色
            .setContentTextSize(21)
            .setDecorView(null)
            .build()
        // The picker always opens on today's date, not on selectDate.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }

    private fun onSelect() {
        loadData()
    }


    /**
     * Does nothing while the fragment is hidden. A null list shows the empty view; a non-null but
     * empty list hides it and adds no rows.
     */
    private fun updateActivityItem(list: List<HostOrder>?) {
        if (!isFragmentVisible) {
            return
        }
        if (list != null) {
            adapter?.addData(list)
        }
        if (list == null) {
            empty.visibility = View.VISIBLE
        } else {
            empty.visibility = View.GONE
        }
    }

    /**
     * Renders one order row: avatar, duration, per-minute price, nickname, start time and either
     * the diamond amount or a settlement label.
     */
    inner class Adapter : PTBaseAdapter<HostOrder, BaseViewHolder>(R.layout.host_item_order) {
        override fun convert(holder: BaseViewHolder, item: HostOrder) {
            GlideUtils.loadCenterCropImage(activity, holder.getViewOrNull<ImageView>(R.id.host_order_avatar), item.avatar, R.drawable.ic_mine_avatar)
            val s: String
            // durations under an hour get a zero hour part in front of mm:ss
            s = if (item.orderDuration < 3600) {
                "00:" + DateTimeUtils.formatMillisInZone(item.orderDuration * 1000.toLong(),
                    "mm:ss", DateTimeUtils.UTC_ZONE)
            } else {
               // orderDuration is in seconds and is formatted in UTC, so 754 becomes "00:" plus
               // "12:34", and 3725 becomes "01:02:05".
               DateTimeUtils.formatMillisInZone(item.orderDuration * 1000.toLong(),
                    "HH:mm:ss", DateTimeUtils.UTC_ZONE)
            }
            holder.setText(R.id.host_order_duration, ResourceUtils.getStringRes(R.string.host_take_time) + ": " + s)
            holder.setText(com.melnotia.kitolite.R.id.price_min, item.price.toString() + "/" + ResourceUtils.getStringRes(R.string.host_take_minute))
            holder.setText(R.id.host_order_name, item.nick)
            // startTime is in seconds and is multiplied by 1000 for the Date constructor.
            holder.setText(R.id.host_order_time, BaseApplication.getStringRes(R.string.host_start) + ": " +
                    DateTimeUtils.formatShortDateTime(Date(item.startTime * 1000)))
            // A settlementStatus of 0 shows the in-settlement label in one color; any other value
            // shows diamondAmount in another.
            if (item.settlementStatus==0) {
                holder.setText(R.id.host_order_diamond, BaseApplication.getStringRes(R.string.host_In_settlement))
                holder.setTextColor(R.id.host_order_diamond, Color.parseColor("#E6AF75"))
            } else {
                holder.setText(R.id.host_order_diamond, "" + item.diamondAmount)
                holder.setTextColor(R.id.host_order_diamond, Color.parseColor("#A2AAB3"))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_host_service_history
    }

    override fun useImmersionMode(): Boolean {
       return false
    }
}
