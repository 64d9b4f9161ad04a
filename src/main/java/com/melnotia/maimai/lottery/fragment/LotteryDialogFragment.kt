/*
 * Both boxes are fetched in parallel, and each answer stores its info and redraws through
 * showInfo, which reads whichever tab is selected. Switching tabs only redraws from the stored
 * infos and sends no new request. play picks its request by the tab at call time, copies the
 * returned balance into that box's info, and opens the prizes as a child dialog. The two infos and
 * tab are the state that the loaders, showInfo and play share.
 */
package com.melnotia.maimai.lottery.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.events.OpenRechargeEvent
import com.melnotia.maimai.lottery.R
import com.melnotia.maimai.lottery.api.LotteryRequests
import com.melnotia.maimai.lottery.bean.GiftsItem
import com.melnotia.maimai.lottery.bean.LotteryInfo
import com.melnotia.maimai.lottery.bean.LotteryResultInfo
import com.melnotia.maimai.lottery.ui.LotteryDialogManager
import com.melnotia.maimai.ui.glide.GlideUtils

/**
 * The lottery panel over the room: two boxes (tab 0 gold, tab 1 kito), each with its gift pool,
 * price and the user's balance; draws once or ten times and shows the prizes in
 * ResultDialogFragment. Too little gold offers a recharge; too few kito shows NoEnoughKitoFragment.
 */
class LotteryDialogFragment : BaseFragment() {

    /**
     * Stored answers of the two boxes; they stay null until their requests succeed, and until then
     * showInfo shows zeros and an empty pool.
     */
    var goldInfo: LotteryInfo? = null
    var kitoInfo: LotteryInfo? = null
    /**
     * 0 is gold and 1 is kito; isKito treats any value other than 1 as gold.
     */
    private var tab = 0
    private var poolAdapter: PoolAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_lottery
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab comes only from the arguments, and later tab switches are not saved back, so a
        // recreated fragment starts again on its first tab.
        tab = arguments?.getInt(KEY_TAB) ?: 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        poolAdapter = PoolAdapter()
        val pool = view.findViewById<RecyclerView>(R.id.recycler_view)
        // Four gifts per row.
        pool.layoutManager = GridLayoutManager(context, 4)
        pool.adapter = poolAdapter
        view.findViewById<View>(R.id.close).setOnClickListener { LotteryDialogManager.getInstance().dismiss() }
        view.findViewById<View>(R.id.help).setOnClickListener {
            LotteryDialogManager.getInstance().showHelp(if (isKito()) kitoInfo else goldInfo)
        }
        view.findViewById<View>(R.id.rank).setOnClickListener { LotteryDialogManager.getInstance().showRanking() }
        // Tab switches redraw from the stored infos without a new request.
        view.findViewById<View>(R.id.gold).setOnClickListener { selectTab(0) }
        view.findViewById<View>(R.id.tag_room).setOnClickListener { selectTab(1) }
        view.findViewById<View>(R.id.draw1).setOnClickListener { play(1) }
        view.findViewById<View>(R.id.draw10).setOnClickListener { play(10) }
        // Both boxes are fetched each time the view is created. Because each answer redraws the
        // current tab, they may arrive in either order.
        loadData()
    }

    private fun isKito(): Boolean {
        return tab == 1
    }

    private fun selectTab(index: Int) {
        tab = index
        showInfo()
    }

    private fun loadData() {
        addObserver(LotteryRequests.fetchGoldInfo().subscribeWith(object : HttpResponseObserver<com.melnotia.maimai.net.http.HttpResponse<LotteryInfo>>() {
            override fun onSuccess(response: com.melnotia.maimai.net.http.HttpResponse<LotteryInfo>?) {
                goldInfo = response?.data
                showInfo()
            }
        }))
        addObserver(LotteryRequests.fetchKitoInfo().subscribeWith(object : HttpResponseObserver<com.melnotia.maimai.net.http.HttpResponse<LotteryInfo>>() {
            override fun onSuccess(response: com.melnotia.maimai.net.http.HttpResponse<LotteryInfo>?) {
                kitoInfo = response?.data
                showInfo()
            }
        }))
    }

    private fun showInfo() {
        // An answer that arrives after the view is gone is dropped here.
        val root = view ?: return
        val info = if (isKito()) kitoInfo else goldInfo
        // The kito box is priced by kitoNum and the gold box by price; a missing info shows 0.
        val price = if (isKito()) info?.kitoNum ?: 0 else info?.price ?: 0
        root.findViewById<TextView>(R.id.price).text = "" + price
        root.findViewById<TextView>(R.id.amount).text = "" + (info?.balance ?: 0)
        root.findViewById<TextView>(R.id.draw_1).text = "" + price
        // Ten draws cost ten times one, e.g. a price of 50 shows 500.
        root.findViewById<TextView>(R.id.draw_2).text = "" + price * 10
        // A null gift list clears the pool, and toMutableList gives the adapter a fresh list.
        poolAdapter?.setNewInstance(info?.gifts?.toMutableList())
    }

    /**
     * Draws count times from the current box. The result dialog is this fragment's child, so its
     * "again" button comes back here.
     */
    fun play(count: Int) {
        // The tab is captured now, so the answer updates the box it was drawn from even if the
        // user switches tabs meanwhile.
        val kito = isKito()
        val request = if (kito) LotteryRequests.playKitoLottery(count) else LotteryRequests.playGoldLottery(count)
        addObserver(request.subscribeWith(object : HttpResponseObserver<com.melnotia.maimai.net.http.HttpResponse<LotteryResultInfo>>() {
            override fun onSuccess(response: com.melnotia.maimai.net.http.HttpResponse<LotteryResultInfo>?) {
                // An answer without data changes nothing.
                val result = response?.data ?: return
                val info = if (kito) kitoInfo else goldInfo
                // Only the balance is updated locally; the pool and price stay as loaded.
                info?.balance = result.balance
                showInfo()
                // The fragment may have been detached while the request ran, and
                // childFragmentManager needs it added.
                if (isAdded) {
                    // count == 1 tells the result dialog whether this was a single draw.
                    ResultDialogFragment.create(result, goldInfo, kitoInfo, kito, count == 1)
                        .showAllowingStateLoss(childFragmentManager, "ResultDialogFragment")
                }
            }

            override fun onFailure(e: BaseException?) {
                // Only NOT_ENOUGH leads to the top-up screens. Any other error shows a generic
                // toast unless showServerMsg returns true.
                if (e != null && e.getmErrCode() == NOT_ENOUGH && isAdded) {
                    if (kito) {
                        NoEnoughKitoFragment.create().showAllowingStateLoss(childFragmentManager, "NoEnoughKitoFragment")
                    } else {
                        PTPowerDialog.builder(activity)
                            .content(R.string.Insufficient_golds_recharge_now)
                            .cancel(R.string.cancel)
                            .sure(R.string.recharge, object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // The recharge screen is opened by whatever receives
                                    // OpenRechargeEvent.
                                    sendMessage(OpenRechargeEvent())
                                }
                            })
                            .show()
                    }
                } else if (e != null && !e.showServerMsg()) {
                    ToastUtils.showShort(R.string.something_is_wrong)
                }
            }
        }))
    }

    /**
     * Each pool cell shows the gift image, passing lottery_ic_gift as the fallback drawable, along
     * with the name and the money value as its cost.
     */
    inner class PoolAdapter : PTBaseAdapter<GiftsItem, BaseViewHolder>(R.layout.result_item1) {
        override fun convert(holder: BaseViewHolder, item: GiftsItem) {
            GlideUtils.loadImage(context, holder.getViewOrNull(R.id.gift_image), item.img, R.drawable.lottery_ic_gift)
            holder.setText(R.id.name, item.rewardName)
            holder.setText(R.id.result_cost, "" + item.money)
        }
    }

    companion object {
        private const val KEY_TAB = "tab"
        /** The server's code for too little gold or kito. */
        private const val NOT_ENOUGH = 11000

        /**
         * tab selects the starting box: 0 for gold, 1 for kito.
         */
        fun newInstance(tab: Int): LotteryDialogFragment {
            val fragment = LotteryDialogFragment()
            val args = Bundle()
            args.putInt(KEY_TAB, tab)
            fragment.arguments = args
            return fragment
        }
    }
}
