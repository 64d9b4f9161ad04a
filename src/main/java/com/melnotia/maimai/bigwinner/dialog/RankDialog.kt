/*
 * Shows a bottom-anchored, full-width ranking dialog that fetches a BigWinnerRank list once when
 * its activity is created. onActivityCreated wires two top views to dismiss, sets up rcv_rank with
 * RankLayoutManager and RankAdapter, then subscribes to BigWinnerRequests.getRank through
 * addObserver. Success replaces the adapter data, failure shows the server message, and onFinish
 * sets msv_bigwinner by whether any rows arrived.
 */
package com.melnotia.maimai.bigwinner.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.bigwinner.R
import com.melnotia.maimai.bigwinner.adapter.RankAdapter
import com.melnotia.maimai.bigwinner.api.BigWinnerRequests
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank
import com.melnotia.maimai.bigwinner.widget.RankLayoutManager
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.ui.widget.MultiStateView

class RankDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.bigwin_dialog_rank
    }

    /**
     * When params is null both settings are skipped; otherwise the window sits on the bottom edge
     * and uses the DialogBottomShow animation style.
     */
    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.let {
            it.gravity = Gravity.BOTTOM
        }
        params?.let {
            it.windowAnimations = R.style.DialogBottomShow
        }
    }

    override fun getHeight(): Int {
        // Fixed height given in dp and converted to pixels so it scales with screen density.
        return ResourceUtils.dp2px(504.5f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tapping either top view closes the dialog, and the state-loss variant still dismisses
        // after state has been saved.
        view?.findViewById<View>(R.id.view_top1)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissAllowingStateLoss()
                }
            })

        }
        view?.findViewById<View>(R.id.view_top2)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissAllowingStateLoss()
                }
            })
        }
        view?.findViewById<RecyclerView>(R.id.rcv_rank)?.apply {
            layoutManager = RankLayoutManager()
        }

        // The adapter is kept in rankAdapter so the request callbacks below can reach it.
        rankAdapter = RankAdapter()
        rankAdapter?.onAttachedToRecyclerView(requireView().findViewById(R.id.rcv_rank))
        view?.findViewById<RecyclerView>(R.id.rcv_rank)?.apply {
            adapter = rankAdapter
        }
        rankAdapter?.addChildClickViewIds(R.id.iv_avatar)
        rankAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_avatar) {
                // A missing item or uid falls back to 0L.
                AppRouter.openRoomUserDialog(activity, rankAdapter?.getItem(position)?.uid ?: 0L)
            }
        }
        addObserver(
            BigWinnerRequests.getRank()
                .subscribeWith(object : HttpResponseObserver<HttpResponse<List<BigWinnerRank>>>() {
                    override fun onSuccess(result: HttpResponse<List<BigWinnerRank>>?) {
                        super.onSuccess(result)
                        // A null response or null list passes null to setNewInstance; otherwise
                        // the list is copied into a mutable one.
                        rankAdapter?.setNewInstance(result?.data?.toMutableList())
                    }

                    override fun onFailure(ex: BaseException?) {
                        super.onFailure(ex)
                        ex?.showServerMsg()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Runs after either outcome, so any rows give state 0 and none give state
                        // 2; for example, a failed load leaves the new adapter with 0 rows and
                        // selects state 2.
                        if ((rankAdapter?.itemCount ?: 0) > 0) {
                            this@RankDialog.view?.findViewById<MultiStateView>(R.id.msv_bigwinner)?.setViewState(0)
                        } else {
                            this@RankDialog.view?.findViewById<MultiStateView>(R.id.msv_bigwinner)?.setViewState(2)
                        }
                    }
                }))
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    private var rankAdapter: RankAdapter? = null;

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BigWinRankDialog"

        /**
         * Returns early only when a RankDialog under TAG is already visible, so a hidden existing
         * instance does not stop a new one from being shown.
         */
        fun show(manager: FragmentManager?) {
            var fragment = manager?.findFragmentByTag(TAG);
            if (fragment is RankDialog && fragment.isVisible) {
                return
            }
            RankDialog().showAllowingStateLoss(manager, TAG);
        }
    }
}
