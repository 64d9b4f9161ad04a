/*
 * Shows the current red packets from RedPackageManager in a three-column grid, keeping only those
 * whose status is 1, and lets the user tap one to draw it through RedPackageApi. A successful draw
 * updates the packet's status and redraws its cell. When the status becomes 2, it also measures
 * the tapped cell's background on screen. It then passes the result and that rectangle to
 * RedPackageResultDialog. The two main-thread @Subscribe handlers add or remove packets in the
 * same adapter, so they only take effect after initView has created it in onActivityCreated.
 */
package com.melnotia.maimai.redpackage.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.redpackage.RedPackageManager
import com.melnotia.maimai.redpackage.adapter.RedPackageListAdapter
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult
import com.melnotia.maimai.redpackage.event.AddRedPackageEvent
import com.melnotia.maimai.redpackage.event.RemoveRedPackageEvent
import com.melnotia.maimai.redpackage.net.RedPackageApi
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 当前始用红包列表
 *
 */
class RedPackageListDialog : BaseDialog() {

    companion object {

        private const val TAG = "RedPackageListDialog"

        /**
         * Returns early only when a RedPackageListDialog under this tag is already visible. One
         * that is attached but not visible does not stop a new instance from being shown.
         */
        fun show(manager: FragmentManager?) {
            val dialog = manager?.findFragmentByTag("RedPackageListDialog")
            if (dialog != null && dialog is RedPackageListDialog && dialog.isVisible) {
                //正在显示中
                return
            }

            RedPackageListDialog().showAllowingStateLoss(manager, "RedPackageListDialog")
        }
    }


    private var recyclerView: RecyclerView? = null
    private var adapter: RedPackageListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_redpack_list
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)

        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        params?.dimAmount = 0f
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Called here rather than earlier because findViewById needs the dialog's view to exist.
        initView()
    }

    override fun bindMessages(): Boolean {
        return true
    }

    private fun initView() {
        recyclerView = findViewById<RecyclerView>(R.id.rcv_redpack_list)
        recyclerView?.layoutManager = GridLayoutManager(context, 3)

        adapter = RedPackageListAdapter()
        adapter?.bindToRecyclerView(recyclerView)

        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Reads the item through the dialog's own adapter field, not the listener's
                // adapter parameter.
                val pack = this@RedPackageListDialog.adapter?.getItem(position)
                openRedPackageResult(view, position, pack)
            }
        })

        adapter?.let {
            val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_redpackage_empty, null)
            it.setEmptyView(emptyView)
        }

        //读取红包数据
        val list = RedPackageManager.instance.redPackageList
        if (list.size > 0) {
            // Copies the shared list while holding its lock, so the filtering below never changes
            // the manager's list. Other threads that also lock on the list cannot change it during
            // the copy.
            val filterList = synchronized(list) { ArrayList<LuckyGoldPack>(list) }

            val iterator = filterList.iterator()
            while (iterator.hasNext()) {
                val i = iterator.next()
                // Drops every packet whose status is not 1. For example, statuses [1, 2, 1, 3]
                // leave two packets in the grid.
                if (i.status != 1) {
                    iterator.remove()
                }
            }

            adapter?.setNewInstance(filterList)
        } else {
            // With a null list the adapter holds no items and shows the empty view set above.
            adapter?.setNewInstance(null)
        }


        findViewById<View>(R.id.btn_redpack_list_close)?.let {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    dismissAllowingStateLoss()
                }
            })
        }

    }

    private fun openRedPackageResult(itemView: View, position: Int, pack: LuckyGoldPack?) {
        if (pack != null) {
            // A status-1 packet with leaveSecond 0 does nothing on tap. A status-1 packet with
            // leaveSecond 5, or any packet with a status other than 1, starts a draw request.
            if (pack.status != 1 || pack.leaveSecond > 0) {
                // The progress indicator stays up until onSuccess or onFailure dismisses it.
                showProgress("", true, 0f)

                addObserver(
                    RedPackageApi.drawRedPacket(RoomManagerUtils.getRoomId(), pack.packId)
                        .subscribeWith(object : HttpResponseObserver<HttpResponse<LuckyGoldResult>>() {
                            override fun onSuccess(response: HttpResponse<LuckyGoldResult>?) {
                                dismissProgress()

                                // A response without data only clears the progress indicator and
                                // shows no result.
                                if (response?.data != null) {
                                    var srcRect: Rect? = null
                                    // Only a packet still at status 1 takes its new status from
                                    // the response. For other packets the result dialog opens with
                                    // a null rectangle.
                                    if (pack.status == 1) {//当前状态为未打开，一次可以直接打开
                                        //更新红包状态
                                        pack.status = response.data.status
                                        if (pack.status == 2) {//红包已经打开
                                            //需要做动画
                                            val bgView = itemView!!.findViewById<View>(R.id.bg_redpackage_item)
                                            if (bgView != null) {
                                                var xy = intArrayOf(0, 0)
                                                srcRect = Rect()
                                                // Builds the rectangle from the screen position and
                                                // size. For example, position (40, 300) with width
                                                // 200 and height 260 gives left 40, top 300, right
                                                // 240, bottom 560.
                                                bgView!!.getLocationOnScreen(xy)
                                                srcRect!!.left = xy[0]
                                                srcRect!!.top = xy[1]
                                                srcRect!!.right = srcRect!!.left + bgView.width
                                                srcRect!!.bottom = srcRect!!.top + bgView.height
                                            }
                                        }

                                        // Redraws the tapped cell so it reflects the status just
                                        // stored on the packet.
                                        this@RedPackageListDialog.adapter?.notifyItemChanged(position)
                                    }


                                    //显示结果
                                    RedPackageResultDialog.show(
                                        this@RedPackageListDialog.mActivity?.supportFragmentManager,
                                        response.data, srcRect
                                    )
                                }
                            }

                            override fun onFailure(exception: BaseException?) {
                                dismissProgress()

                                // Shows a toast only when showServerMsg() returns false for the
                                // exception.
                                if (exception != null && !exception.showServerMsg()) {
                                    ToastUtils.showToast(exception.message)
                                }
                            }
                        })
                )
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddEvent(addRedPackageEvent: AddRedPackageEvent) {
        //增加
        if (addRedPackageEvent.luckyGoldPack != null) {
            // Appends the packet whatever its status, unlike the status-1 filter applied when the
            // list first loads.
            this@RedPackageListDialog.adapter?.addData(addRedPackageEvent.luckyGoldPack)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveEvent(removeRedPackageEvent: RemoveRedPackageEvent) {
        //remove
        if (removeRedPackageEvent.luckyGoldPack != null) {
            // Stays -1 when the adapter is missing or indexOf finds no equal packet, so nothing is
            // removed.
            var index = -1
            this@RedPackageListDialog.adapter?.data?.let {
                index = it.indexOf(removeRedPackageEvent.luckyGoldPack)
            }

            if (index >= 0) {
                this@RedPackageListDialog.adapter?.remove(index)
            }
        }
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    /**
     * 缓存的ViewMap集合
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Clears the cache so later lookups cannot return views from the destroyed hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Creates the map on first use, then returns a cached view or finds it under the root view.
     * Only found views are cached, so a missing id is searched again on every call. It returns
     * null before the view exists.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var subView: View? = viewCache!![id]
        if (subView == null) {
            val rootView = view ?: return null
            subView = rootView.findViewById(id)
            if (subView != null) {
                viewCache!![id] = subView
            }
        }

        return subView
    }

    /**
     * Empties the map but keeps it, so findCachedView can reuse it after the view is recreated.
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

}
