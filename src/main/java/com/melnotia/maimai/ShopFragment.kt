/*
 * Shows a bottom dialog whose figures come from a single fetchGDInfo request made when the view is
 * created. The back button closes the dialog; the recharge button first passes an
 * OpenRechargeEvent to sendMessage and then closes it.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.events.OpenRechargeEvent
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.GoldLotteryInfo

/**
 * The gold draw's shop: shows the gold and ticket balances and the ticket price, and its
 * recharge button opens the recharge page.
 */
class ShopFragment : BottomDialog() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_gd_shop
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss closes the dialog even after its state has been saved, where a
        // plain dismiss would throw.
        view.findViewById<View>(R.id.back_btn)?.setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.recharge)?.setOnClickListener {
            sendMessage(OpenRechargeEvent())
            dismissAllowingStateLoss()
        }
        // The subscription is handed to addObserver; a response without data returns early and
        // leaves the views as laid out.
        addObserver(MaiMaiAgent.fetchGDInfo().subscribeWith(object :
            HttpResponseObserver<HttpResponse<GoldLotteryInfo>>() {
            override fun onSuccess(t: HttpResponse<GoldLotteryInfo>?) {
                val data = t?.data ?: return
                // Concatenating with "" turns each number into its decimal text for the
                // CharSequence text property.
                view.findViewById<TextView>(R.id.gold)?.text = "" + data.goldBalance
                view.findViewById<TextView>(R.id.yuan)?.text = "" + data.ticketBalance
                view.findViewById<TextView>(R.id.pergold)?.text = "" + data.ticketPrice
            }
        }))
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ShopFragment().apply {
                // Gives the fragment an empty arguments bundle.
                arguments = Bundle()
            }
    }
}
