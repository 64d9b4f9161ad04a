/*
 * Starts from the reward item and countdown text passed in its arguments, and RoomOnlineEvent
 * replaces both while this dialog listens. Separately, it fills a two-line list with every reward
 * that MaiMaiAgent.prizeConfig returns. showCurrent turns the item and time into the time label
 * and the claim button's enabled state. A tap while the item is claimable posts PrizeAcceptEvent
 * and closes the dialog.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.PrizeAcceptEvent
import com.melnotia.maimai.events.RoomOnlineEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.KitoOnlineItem
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The room's online-time rewards: every reward with the time it needs, the countdown to the
 * current one, and a button that claims it once its time is up (status 1). The claim itself is
 * done by the task panel, which hears [PrizeAcceptEvent].
 */
class KitoTaskListFragment : BaseDialog() {

    /**
     * Null when opened without an item, which leaves the claim button disabled.
     */
    private var current: KitoOnlineItem? = null
    private var remainingTime: String? = null
    /**
     * text1 shows "name xcount", or stays blank for an entry with no reward. text2 shows the
     * required seconds as a bare number, e.g. "600".
     */
    private val adapter = object : BaseQuickAdapter<KitoOnlineItem, BaseViewHolder>(android.R.layout.simple_list_item_2) {
        override fun convert(holder: BaseViewHolder, item: KitoOnlineItem) {
            val reward = item.reward
            holder.setText(android.R.id.text1, if (reward == null) "" else "${reward.rewardName} x${reward.num}")
            holder.setText(android.R.id.text2, item.requiredSeconds.toString())
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_kito_task_list

    override fun bindMessages(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments survive recreation, so the opening item and time are read back from them.
        // Later values from events are not written back.
        current = arguments?.getSerializable(ARG_ITEM) as KitoOnlineItem?
        remainingTime = arguments?.getString(ARG_TIME)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.kito_task_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<TextView>(R.id.kito_task_list_get).setOnClickListener {
            // The status is checked again at tap time, so a tap does nothing unless the item is
            // claimable.
            if (current?.status == 1) {
                EventBusHelper.postMessage(PrizeAcceptEvent())
                dismissAllowingStateLoss()
            }
        }
        // Shows the opening state before the list request returns.
        showCurrent()
        addObserver(MaiMaiAgent.prizeConfig().subscribeWith(object : HttpResponseObserver<HttpResponse<List<KitoOnlineItem>>>() {
            override fun onSuccess(response: HttpResponse<List<KitoOnlineItem>>?) {
                // Replaces the whole list with the entries the server sent.
                adapter.setList(response?.data)
            }

            // A failed request leaves the list empty and shows no message.
            override fun onFailure(e: BaseException?) {
            }
        }))
    }

    private fun showCurrent() {
        // Events can arrive when there is no view. Then only the fields change, and the next
        // showCurrent call shows them.
        val view = view ?: return
        val claimable = current?.status == 1
        // Once the reward is claimable the countdown text is blanked. Otherwise the label shows
        // the last time string, or nothing if none came.
        view.findViewById<TextView>(R.id.kito_task_list_time).text = if (claimable) "" else remainingTime ?: ""
        view.findViewById<TextView>(R.id.kito_task_list_get).isEnabled = claimable
    }

    /** The task panel posts the countdown every second and the item again when it is due. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RoomOnlineEvent) {
        // Both fields are taken from the event as they are, so an event with null values clears
        // them.
        current = event.item
        remainingTime = event.name
        showCurrent()
    }

    companion object {
        private const val ARG_ITEM = "item"
        private const val ARG_TIME = "remainingTime"

        fun newInstance(item: KitoOnlineItem?, remainingTime: String?): KitoTaskListFragment {
            val fragment = KitoTaskListFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_ITEM, item)
                putString(ARG_TIME, remainingTime)
            }
            return fragment
        }
    }
}
