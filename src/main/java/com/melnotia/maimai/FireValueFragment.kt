/*
 * Shows a bottom dialog with the user's fire score and a table of fire-score ranges and the gold
 * each range exchanges for. Once the view exists, it requests the data from
 * MaiMaiAgent.fetchFireValue. A successful response with non-null data goes to setupValue, which
 * fills the score and tips text and passes the rule list to setupRecycerView. That method binds a
 * new MyAdapter to the list, and the adapter renders each rule as a "min~max" range plus a gold
 * amount.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.FireScoreIntro
import com.melnotia.maimai.net.model.gd.FireScoreRule

class FireValueFragment : BottomDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fire_value
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request starts here, after the view exists, because the response is written into
        // views looked up through view.
        loadData()

        view.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            // The allowing-state-loss variant does not throw if the tap lands after the fragment's
            // state has been saved.
            dismissAllowingStateLoss()
        }
    }

    private fun loadData() {
        MaiMaiAgent.fetchFireValue().subscribe(object :
            HttpResponseObserver<HttpResponse<FireScoreIntro>>() {
            override fun onSuccess(t: HttpResponse<FireScoreIntro>?) {
                // A null response or null data leaves every view at its layout default.
                t?.data?.let {
                    setupValue(it)
                }
            }
        })
    }

    private fun setupValue(intro: FireScoreIntro?) {
        // The view may already be gone when the response arrives
        view?.findViewById<TextView?>(R.id.firevalue)?.let {
            it.text = intro!!.fireScore.toString()
        }

        view?.findViewById<TextView?>(R.id.fire_value_tips)?.let {
            it.text = ResourceUtils.getString(R.string.firepower_value_tips)
        }
        // Without a rule list, no adapter is bound, so the list stays empty.
        intro?.rule?.let {
            setupRecycerView(it)
        }
    }

    fun setupRecycerView(data: List<FireScoreRule>) {
        val recyclerView = view?.findViewById<RecyclerView?>(R.id.recycler_view)
        val adapter = MyAdapter()

        // Each successful load builds and binds a fresh adapter rather than updating an existing
        // one.
        adapter.bindToRecyclerViewWithLinearLayoutManager(recyclerView)
        // toMutableList copies the rules, so the adapter never holds the caller's list.
        adapter.setNewInstance(data.toMutableList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class MyAdapter :
        PTBaseAdapter<FireScoreRule, BaseViewHolder>(R.layout.fragment_fire_value_item) {

        override fun convert(helper: BaseViewHolder?, item: FireScoreRule?) {
            // With a null item, toString yields the text "null" instead of failing.
            var to: String? = item?.maxFire.toString()
            // -1 marks an open upper bound
            if (item != null && item.maxFire === -1) {
                to = "∞"
            }
            // For example, minFire 100 with maxFire 500 shows "100~500", and maxFire -1 shows
            // "100~∞".
            helper?.setText(R.id.range, item?.minFire.toString() + "~" + to)
            helper?.setText(R.id.amout, item?.exchangeGold.toString())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            FireValueFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
