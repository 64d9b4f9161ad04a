/*
 * Shows a dialog that lists flow-task rewards in a grid of up to three columns. The companion's
 * show() puts the reward data into the fragment arguments, onCreate reads it back, and
 * onActivityCreated builds the grid and passes the list to the adapter. The OK button closes the
 * dialog.
 */
package com.melnotia.maimai.flowtask.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.flowtask.R
import com.melnotia.maimai.flowtask.adapter.FlowTaskRewardAdapter
import com.melnotia.maimai.flowtask.bean.FlowTaskRewardData
import com.melnotia.maimai.ui.ScreenUtils
import kotlin.math.min

class FlowTaskRewardDialog : BaseDialog() {

    companion object {
        private const val TAG = "FlowTaskRewardDialog"
        private const val KEY_DATA = "KEY_DATA"
        /**
         * Returns early only when a dialog with this tag is already visible. In every other case a
         * new instance is created and shown.
         */
        fun show(manager: FragmentManager?, data: FlowTaskRewardData?) {
            val targetFragment = manager?.findFragmentByTag(TAG)
            if (targetFragment is FlowTaskRewardDialog && targetFragment.isVisible) {
                return
            }
            val temp = FlowTaskRewardDialog()
            val bundle = Bundle()
            // Passing the data through arguments lets it survive fragment recreation. A null value
            // is stored as it is.
            bundle.putSerializable(KEY_DATA, data)
            temp.arguments = bundle
            temp.showAllowingStateLoss(manager, TAG)
        }

    }

    private var recyclerView: RecyclerView? = null

    private var flowTaskRewardData: FlowTaskRewardData? = null

    private var adapter: FlowTaskRewardAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is missing, flowTaskRewardData stays null and the grid falls back to one
        // column and zero width.
        if (arguments != null && arguments?.containsKey(KEY_DATA) == true) {
            flowTaskRewardData = arguments?.getSerializable(KEY_DATA) as FlowTaskRewardData?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_flowtask_reward
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)

        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        params?.dimAmount = 0f
    }

    override fun getWidth(): Int {
        return ResourceUtils.dpToPx(281f);
    }


    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true;
    }

    override fun isTransparent(): Boolean {
        return true
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView relies on flowTaskRewardData, which onCreate has already set, and on the
        // inflated layout.
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.tv_flowtask_reward_ok).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissAllowingStateLoss()
                }
            }
        )
        recyclerView = findViewById(R.id.rcv_flowtask_reward)

        // 设置布局管理器
        val layoutManager: GridLayoutManager =
            GridLayoutManager(context, min(flowTaskRewardData?.rewardList?.size ?: 0, 3).coerceAtLeast(1))
        // The span count is the reward count capped at 3 and raised to at least 1, because a grid
        // needs a span of one or more. For example, 5 rewards give 3 columns and 0 rewards give 1.
        recyclerView?.layoutManager = layoutManager
        val layoutParams: ViewGroup.LayoutParams? = recyclerView?.layoutParams
        if (layoutParams != null) {
            // Each column gets a quarter of the screen width, so 2 rewards on a 1080 px screen
            // give 540 px. There is no lower limit here, so an empty list gives a width of 0.
            layoutParams.width =
                (ScreenUtils.screenWidth(context) / 4) * min(
                    flowTaskRewardData?.rewardList?.size ?: 0,
                    3
                )
        }

        recyclerView?.layoutParams = layoutParams;
        adapter = FlowTaskRewardAdapter()
        adapter?.bindToRecyclerView(recyclerView)
        adapter?.setNewInstance(flowTaskRewardData?.rewardList)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
