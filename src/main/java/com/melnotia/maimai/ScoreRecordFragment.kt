/*
 * Fetches the jackpot record list over HTTP once the view exists and shows each entry's time and
 * amount in a list. Control runs from onViewCreated to loadData, whose subscription calls
 * setupRecycerView on success, which builds a MyAdapter, binds it to the recycler view and hands
 * it the data. A null response or null data ends the flow, leaving the list empty.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.JackpotLog
import com.melnotia.maimai.utils.DateTimeUtils

class ScoreRecordFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ScoreRecordFragment {
            return ScoreRecordFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gdrecod_jp
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 加载数据
        loadData()
    }

    fun loadData() {
        // 获取奖池记录并显示
        MaiMaiAgent.fetchJPRecord().subscribe(object : HttpResponseObserver<HttpResponse<List<JackpotLog>>>() {
            override fun onSuccess(response: HttpResponse<List<JackpotLog>>?) {
                // Either null case returns silently, so no error or empty state is shown.
                if (null == response || null == response.data) {
                    return
                }

                // The check above ensures data is non-null here.
                setupRecycerView(response.data!!)
            }

        })
    }

    /**
     * Each call creates a fresh adapter, replacing any adapter already bound to the recycler view.
     */
    fun setupRecycerView(data: List<JackpotLog>) {
        // 设置 RecyclerView 的适配器和布局管理器
        val adapter = MyAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(view?.findViewById<RecyclerView>(R.id.recycler_view))
        // toMutableList copies the list because the adapter takes a MutableList.
        adapter.setNewInstance(data.toMutableList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    inner class MyAdapter : PTBaseAdapter<JackpotLog, BaseViewHolder>(R.layout.fragment_gdrecod_jp_item) {

        override fun convert(helper: BaseViewHolder?, item: JackpotLog) {

            // String concatenation shows the raw amount with no grouping, e.g. 12345 stays
            // "12345".
            var count = ""+item.amount

            // createTime holds seconds, so it is multiplied by 1000 to get milliseconds. The
            // pattern's newline puts the date and the time on separate lines.
            var formattedTime = DateTimeUtils.formatMillisWithPattern(
                item.createTime.toLong() * 1000,
                "yyyy/MM/dd\nHH:mm"
            )

            helper?.setText(R.id.time,formattedTime)

            helper?.setText(R.id.count,count)

        }
    }
}
