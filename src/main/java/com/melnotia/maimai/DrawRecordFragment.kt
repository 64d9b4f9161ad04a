/*
 * Fragment that lists the user's draw reward history. onViewCreated triggers one fetchGDrecord
 * request, and on success setupRecycerView binds a fresh MyAdapter to recycler_view and gives it
 * the records. MyAdapter then fills each row with the reward image, a two-line date and time, and
 * a label built as reward name, " * ", then count.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.LotteryRewardLog
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.DateTimeUtils
import kotlinx.android.synthetic.main.fragment_gdrecod_reward.*

/**
 * Use the [DrawRecordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DrawRecordFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gdrecod_reward
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    fun loadData(){
        // Only onSuccess is overridden, so a null response or null data list leaves the list
        // unchanged.
        MaiMaiAgent.fetchGDrecord().subscribe(object : HttpResponseObserver<HttpResponse<List<LotteryRewardLog>>>(){

            override fun onSuccess(result: HttpResponse<List<LotteryRewardLog>>?) {
                result?.data?.let { data->
                    setupRecycerView(data)
                }
            }

        })
    }


    // Each call creates and binds a new adapter, replacing any earlier one rather than adding to
    // it.
    fun setupRecycerView(data:List<LotteryRewardLog>){
        val adater = MyAdapter()
        adater.bindToRecyclerViewWithLinearLayoutManager(recycler_view)
        // toMutableList copies the records into a new mutable list for the adapter.
        adater.setNewInstance(data.toMutableList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class MyAdapter: PTBaseAdapter<LotteryRewardLog, BaseViewHolder>(R.layout.fragment_gdrecod_reward_item) {
        override fun convert(helper: BaseViewHolder?, item: LotteryRewardLog) {
            var count =item.reward?.rewardName + " * " + item.reward?.num
            val imgV = helper?.getViewOrNull<ImageView>(R.id.img)
            // createTime is in seconds
            val time = DateTimeUtils.formatMillisWithPattern(item.createTime.toLong() * 1000,"yyyy/MM/dd\nHH:mm")
            GlideUtils.loadImage(context,imgV,item.reward?.img)
            helper?.setText(R.id.time, "$time")
            helper?.setText(R.id.count, count)
        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment with empty arguments.
         */
        @JvmStatic
        fun newInstance() =
            DrawRecordFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
