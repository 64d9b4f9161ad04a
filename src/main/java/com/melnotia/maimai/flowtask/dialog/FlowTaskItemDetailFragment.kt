/*
 * Shows one flow task's detail in a fragment, either as a progress bar over a reward grid or as a
 * top-three ranking podium, chosen by the task's status. newInstance puts the task detail into the
 * fragment's arguments, onCreate reads it back, and onActivityCreated renders it once initView has
 * looked up every view and attached the adapter to a four-column grid. Status 1 shows the reward
 * list and status 2 shows the podium. Any other status, or a missing detail, hides both layouts.
 */
package com.melnotia.maimai.flowtask.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.flowtask.R
import com.melnotia.maimai.flowtask.adapter.FlowTaskDetailAdapter
import com.melnotia.maimai.flowtask.bean.FlowRankUser
import com.melnotia.maimai.flowtask.bean.FlowTaskDetail
import com.melnotia.maimai.flowtask.widget.FlowTaskProgressView
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.ui.glide.GlideUtils

class FlowTaskItemDetailFragment : BaseFragment() {

    private var listLayout: View? = null
    private var progressView: FlowTaskProgressView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: FlowTaskDetailAdapter? = null

    private var fullLayout: View? = null
    private var goldAvatarView: ImageView? = null
    private var goldNameView: TextView? = null
    private var silverAvatarView: ImageView? = null
    private var silverNameView: TextView? = null
    private var copperAvatarView: ImageView? = null
    private var copperNameView: TextView? = null


    companion object {
        private const val KEY_DATA = "KEY_DATA"

        /**
         * The detail, which may be null, goes into the arguments bundle under KEY_DATA, so it is
         * kept with the fragment's arguments when the system recreates the fragment.
         */
        fun newInstance(flowTaskData: FlowTaskDetail?): FlowTaskItemDetailFragment {
            val fragment = FlowTaskItemDetailFragment()
            val args = Bundle()
            args.putSerializable(KEY_DATA, flowTaskData)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_flowtask_item_detail
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // If the key is absent, flowTaskDetail stays null, and onActivityCreated takes the else
        // branch, which hides both layouts.
        if (args != null && args.containsKey(KEY_DATA)) {
            flowTaskDetail = arguments?.getSerializable(KEY_DATA) as FlowTaskDetail?
        }
    }

    /**
     * Property initializers run at construction, before onCreate, so this null default never
     * overwrites the value read from the arguments.
     */
    private var flowTaskDetail: FlowTaskDetail? = null


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run before the status switch, because until then every view field is null
        // and the safe calls below would silently do nothing.
        initView()
        when (flowTaskDetail?.status) {
            1 -> {
                listLayout?.visibility = View.VISIBLE
                fullLayout?.visibility = View.GONE
                // A null percent is drawn as 0 on the progress view.
                showTaskList(flowTaskDetail?.percent ?: 0, flowTaskDetail?.rewardList)
            }
            2 -> {
                listLayout?.visibility = View.GONE
                fullLayout?.visibility = View.VISIBLE
                showTaskFull(flowTaskDetail?.rankingList)
            }
            else -> {
                listLayout?.visibility = View.GONE
                fullLayout?.visibility = View.GONE
            }
        }

    }

    private fun initView() {
        // Each lookup is cast to a nullable type, so an id missing from the layout leaves that
        // field null instead of throwing.
        listLayout = findViewById(R.id.layout_flowtask_detail_list) as View?
        progressView = findViewById(R.id.view_flowtask_progress) as FlowTaskProgressView?
        recyclerView = findViewById(R.id.rcv_flowtask_detail) as RecyclerView?

        fullLayout = findViewById(R.id.layout_flowtask_detail_full) as View?
        goldAvatarView = findViewById(R.id.iv_flowtask_rank_gold_avatar) as ImageView?
        goldNameView = findViewById(R.id.tv_flowtask_rank_gold_name) as TextView?
        silverAvatarView = findViewById(R.id.iv_flowtask_rank_silver_avatar) as ImageView?
        silverNameView = findViewById(R.id.tv_flowtask_rank_silver_name) as TextView?
        copperAvatarView = findViewById(R.id.iv_flowtask_rank_copper_avatar) as ImageView?
        copperNameView = findViewById(R.id.tv_flowtask_rank_copper_name) as TextView?

        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        // A new adapter is created each time the view is built, and binding it ties it to the grid
        // set up just above.
        adapter = FlowTaskDetailAdapter()
        adapter?.bindToRecyclerView(recyclerView)
    }

    private fun showTaskList(percent: Int, rewardList: List<Reward>?) {
        progressView?.setProgress(percent)
        // The rewards are handed over as a mutable copy, so the adapter does not hold the detail's
        // own list.
        adapter?.setNewInstance(rewardList?.toMutableList())
    }

    private fun showTaskFull(rankingList: List<FlowRankUser>?) {
        // Every slot is reset to the default avatar and an empty name first, so places without a
        // ranked user stay blank. For example, with two users, gold and silver are filled and
        // copper keeps the default.
        val defaultAvatar = R.drawable.ic_mine_avatar
        goldAvatarView?.setImageResource(defaultAvatar)
        goldNameView?.text = ""
        silverAvatarView?.setImageResource(defaultAvatar)
        silverNameView?.text = ""
        copperAvatarView?.setImageResource(defaultAvatar)
        copperNameView?.text = ""

        val rankSize = rankingList?.size ?: 0
        if (rankSize >= 1) {
            // defaultAvatar is passed along to the loader as the fallback image for this slot.
            GlideUtils.loadCenterCropImage(context, goldAvatarView, rankingList?.get(0)?.avatar, defaultAvatar)
            goldNameView?.text = rankingList?.get(0)?.nick
        }
        if (rankSize >= 2) {
            GlideUtils.loadCenterCropImage(context, silverAvatarView, rankingList?.get(1)?.avatar, defaultAvatar)
            silverNameView?.text = rankingList?.get(1)?.nick
        }
        if (rankSize >= 3) {
            GlideUtils.loadCenterCropImage(context, copperAvatarView, rankingList?.get(2)?.avatar, defaultAvatar)
            copperNameView?.text = rankingList?.get(2)?.nick
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
