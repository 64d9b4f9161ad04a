/*
 * Shows a ranking bottom dialog: once the view exists it fetches rank data, builds a list with the
 * user's own entry at index 0 followed by the ranking entries, and binds it to the RecyclerView
 * through a new MyAdapter. bindItem styles each row by its adapter position: row 0 gets the
 * highlighted background and a medal if the user's own rank is 1 to 3, rows 1 to 3 always get the
 * three medals, and other rows show their rank as text, capped at "+99". Avatar, nickname and
 * amount are filled for every row.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.LotteryRank
import com.melnotia.maimai.net.model.gd.LotteryRankItem
import com.melnotia.maimai.ui.glide.GlideUtils

class RankFragment: BottomDialog() {
    companion object {
        @JvmStatic
        fun newInstance(): RankFragment {
            return RankFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun getLayoutId() = R.layout.fragment_gdrank

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        requireView().findViewById<ImageView>(R.id.back_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismissAllowingStateLoss()
            }

        });
    }

    fun loadData() {
        MaiMaiAgent.fetchRank().subscribe(object : HttpResponseObserver<Any?>() {
            override fun onSuccess(value: Any?) {
                val rs = value as? HttpResponse<LotteryRank>?
                rs?.data?.let {
                    // the user's own rank goes first, followed by the ranking list
                    var list = mutableListOf<LotteryRankItem>();
                    var userRank = rs?.data?.userRank;
                    // The user entry is asserted non-null and placed first, which is what makes
                    // position 0 mean the current user in bindItem.
                    list.add(userRank!!);
                    var rank = it.rank;
                    list.addAll(rank);
                    setupRecycerView(list)
                }
            }
        })
    }

    fun setupRecycerView(data: List<LotteryRankItem>) {
        // Each call creates and binds a new adapter, replacing any earlier one; toMutableList
        // gives setNewInstance the mutable list it takes.
        val adapter = MyAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(view?.findViewById<RecyclerView>(R.id.recycler_view))
        adapter.setNewInstance(data.toMutableList())
    }

    /**
     * An inner class, so bindItem can pass the fragment's context to Glide.
     */
    inner class MyAdapter : PTBaseAdapter<LotteryRankItem, BaseViewHolder>(R.layout.fragment_gdrank_item) {
        override fun convert(holder: BaseViewHolder?, item: LotteryRankItem) {
            bindItem(holder, item);
        }

        protected fun bindItem(holder: BaseViewHolder?,item: LotteryRankItem) {
            // Styling below keys on the holder's layout position rather than item.rank, except for
            // row 0.
            var position = holder?.layoutPosition;
            var rankImg: ImageView? = holder?.getViewOrNull<ImageView>(R.id.rankimg);
            var bg: View? = holder?.getViewOrNull<View>(R.id.bg);
            // The plain background is set on every bind because holders are reused; without this a
            // reused row-0 holder would keep the highlighted background.
            bg?.setBackgroundResource(R.drawable.rankitembg);
            // position 0 holds the user's own rank
            if (position != null && position == 0) {
                bg?.setBackgroundResource(R.drawable.rankitembgme);
                holder?.setGone(R.id.myrank, false);
                holder?.setGone(R.id.rankimg, true);
                // Row 0 shows a medal only when the user's rank is 1, 2 or 3, for example rank 2
                // shows rank2 and hides the text; any other rank shows the text instead.
                when(item.rank) {
                    1 -> { holder?.setGone(R.id.myrank, true); holder?.setGone(R.id.rankimg, false);rankImg?.setImageResource(R.drawable.rank1);}
                    2 -> { holder?.setGone(R.id.myrank, true); holder?.setGone(R.id.rankimg, false);rankImg?.setImageResource(R.drawable.rank2);}
                    3 -> { holder?.setGone(R.id.myrank, true); holder?.setGone(R.id.rankimg, false);rankImg?.setImageResource(R.drawable.rank3);}
                    else -> { holder?.setGone(R.id.myrank, false); holder?.setGone(R.id.rankimg, true);}
                }
            } else if (position != null && position == 1) {
                // Each branch sets both visibilities so a reused holder never keeps the previous
                // row's state.
                holder?.setGone(R.id.myrank, true);
                holder?.setGone(R.id.rankimg, false);
                rankImg?.setImageResource(R.drawable.rank1)
            } else if (position != null && position == 2) {
                holder?.setGone(R.id.myrank, true);
                holder?.setGone(R.id.rankimg, false);
                rankImg?.setImageResource(R.drawable.rank2)
            } else if (position != null && position == 3) {
                holder?.setGone(R.id.myrank, true);
                holder?.setGone(R.id.rankimg, false);
                rankImg?.setImageResource(R.drawable.rank3)
            } else {
                holder?.setGone(R.id.myrank, false);
                holder?.setGone(R.id.rankimg, true);
            }

            var rank = ((item.rank).toString());
            // Ranks above 99 show "+99": 150 gives "+99" while 99 stays "99". The text is set even
            // on rows where the label is hidden.
            if (item.rank > 99) {
                rank = "+99";
            }

            holder?.setText(R.id.myrank, rank)
            var img = holder?.getViewOrNull<ImageView>(R.id.img);
            // The avatar is loaded center-cropped into the row's image view using the fragment's
            // context.
            GlideUtils.loadCenterCropImage(context, img, item.avatar, 0);
            holder?.setText(R.id.name, item.nickname)
            holder?.setText(R.id.amount, item.amount.toString())
        }
    }
}
