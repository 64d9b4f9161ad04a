/*
 * Shows a full-screen dialog for sending a red packet in the current room. The user picks a
 * recipient count from a three-column grid and an amount from a server-supplied list, and can add
 * a remark. onActivityCreated binds the views and listeners, then loads the config: its
 * quantityList fills the grid and the first entry of amountList becomes the default amount. The
 * amount popup writes the picked value back into amountTv, and the send button reads that same
 * text. Sending parses the count and amount, rejects values that are not positive, posts the
 * request, and then either closes the dialog or reports the failure.
 */
package com.melnotia.maimai.redpackage.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.redpackage.adapter.RedPackagePeopleAdapter
import com.melnotia.maimai.redpackage.bean.LuckyGoldConfig
import com.melnotia.maimai.redpackage.net.RedPackageApi
import com.melnotia.maimai.utils.RtlUtil
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils

/**
 * 创建红包
 */
class RedPackageCreateDialog : BaseDialog() {

    companion object {
        private const val TAG = "RedPackageManager-RedPackageCreateDialog"

        fun show(supportFragmentManager: FragmentManager?) {
            RedPackageCreateDialog().showAllowingStateLoss(supportFragmentManager, "RedPackageCreateDialog")
        }
    }

    private var mainView: View? = null
    private var peopleRcv: RecyclerView? = null
    private var peopleAdapter: RedPackagePeopleAdapter? = null
    private var amountLayout: View? = null
    private var amountTv: TextView? = null
    /**
     * Set only from the config response. Indexes reported by the amount popup are looked up here,
     * so the popup must list amounts in this same order.
     */
    private var amountList: List<Long>? = null
    private var remarkEt: EditText? = null
    private var sendBtn: View? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_redpack_create
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * dimAmount 0 leaves the screen behind undimmed. Because width and height are MATCH_PARENT,
     * the window covers the screen and mainView is the visible card inside it.
     */
    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.dimAmount = 0f
        params?.gravity = Gravity.CENTER
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window fills the screen, so taps outside the card land on the root view. The raw
        // screen coordinates are tested against mainView's global visible rect; for example, a tap
        // at y=50 above a card spanning y 400–1200 dismisses the dialog. Returning false lets the
        // event keep propagating.
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                val rect = Rect()
                mainView?.getGlobalVisibleRect(rect)
                if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    dismissAllowingStateLoss()
                }
                return false
            }
        })
    }

    /**
     * initView must run before initListener, because the listeners attach to views and to the
     * adapter it creates. The progress indicator stays up until onFinish, whether the request
     * succeeds or fails.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        showProgress("", true)
        addObserver(RedPackageApi.getConfig().subscribeWith(object : HttpResponseObserver<Any>() {
            override fun onSuccess(o: Any?) {
                val response = o as HttpResponse<LuckyGoldConfig>?
                if (peopleAdapter != null) {
                    // setNewInstance replaces the grid items with the server's quantityList.
                    peopleAdapter!!.setNewInstance(response?.data?.quantityList)
                }
                amountList = response?.data?.amountList
                if (amountTv != null) {
                    // The first amount becomes the default. If amountList is null, the text is set
                    // to null, and both the amount click and the send click then return early on
                    // empty text.
                    amountTv!!.text = amountList?.get(0)?.toString()
                }
            }

            override fun onFailure(e: BaseException?) {
                if (e != null && !e.showServerMsg()) {
                    ToastUtils.show(e.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
            }
        }))
    }

    private fun initView() {
        mainView = findViewById(R.id.mainview_redpack_create)
        peopleRcv = findViewById(R.id.rcv_redpack_create_peoplenum)
        peopleRcv?.layoutManager = GridLayoutManager(context, 3)
        peopleRcv?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Sets the spacing for a three-column grid with margin m: column 0 gets right 2m,
            // column 1 gets left m and right m, and column 2 gets left 2m. Each column therefore
            // gives up 2m in total, so the cells stay the same width. The offsets are written in
            // left-to-right order and then passed to RtlUtil.mirrorRect.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val pos = parent.getChildAdapterPosition(view)
                val margin = ResourceUtils.dpToPx(context, 4.2f)
                when (pos % 3) {
                    0 -> {
                        outRect.right = margin * 2
                    }
                    1 -> {
                        outRect.left = margin
                        outRect.right = margin
                    }
                    2 -> {
                        outRect.left = margin * 2
                    }
                }
                RtlUtil.mirrorRect(outRect)
            }
        })
        peopleAdapter = RedPackagePeopleAdapter()
        peopleAdapter?.bindToRecyclerView(peopleRcv)

        amountLayout = findViewById(R.id.rl_redpack_create_amount)
        amountTv = findViewById(R.id.tv_redpack_create_amount)
        remarkEt = findViewById(R.id.et_redpack_create_remark)
        sendBtn = findViewById(R.id.btn_redpack_create_send)
    }

    private fun initListener() {
        peopleAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // setSelect records the tapped index. The send handler reads it back through
                // selectPosition.
                peopleAdapter?.setSelect(i)
            }
        })

        amountLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (TextUtils.isEmpty(amountTv?.text)) {
                    return
                }
                // If parsing fails, amount stays 0 and the popup opens with 0 as the current
                // value.
                var amount: Long = 0
                try {
                    amount = amountTv?.text.toString().toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                val popWindow = CreateAmountPopWindow(context, amount, amountList, object : OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                        // i is an index into amountList, not the amount itself.
                        amountTv?.text = amountList?.get(i)?.toString()
                    }
                })
                popWindow.show(view)
            }
        })

        sendBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (TextUtils.isEmpty(amountTv?.text)) {
                    return
                }
                // num is the grid item at the selected position, falling back to position 0 when
                // selectPosition is null. It is 0 when the adapter or the item is missing.
                var num: Int = peopleAdapter?.getItem(peopleAdapter?.selectPosition ?: 0) ?: 0
                var amount: Long = 0
                try {
                    amount = amountTv?.text.toString().toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                // Blocks the request for a bad count or amount. For example, text that does not
                // parse leaves amount at 0, so nothing is sent.
                if (num <= 0 || amount <= 0) {
                    return
                }
                showProgress("", true)
                // The packet is sent to whatever room RoomManagerUtils reports when the button is
                // tapped.
                val roomId = RoomManagerUtils.getRoomId()
                val remark = remarkEt?.text?.toString()
                addObserver(RedPackageApi.sendRedPacket(roomId, num, amount, remark).subscribeWith(object : HttpResponseObserver<Any>() {
                    override fun onSuccess(o: Any?) {
                        val response = o as HttpResponse<String>?
                        dismissProgress()
                        ToastUtils.show(R.string.succeed)
                        // The dialog closes only after a successful send. On failure it stays open
                        // so the user can retry.
                        dismissAllowingStateLoss()
                    }

                    override fun onFailure(e: BaseException?) {
                        dismissProgress()
                        // Error code 11000 is the only case that shows the not_enough_pay prompt
                        // with a recharge button. Other errors are toasted only when showServerMsg
                        // returns false.
                        if (e != null && e.getmErrCode() == 11000) {
                            PTPowerDialog.builder(mActivity)
                                    .content(R.string.not_enough_pay)
                                    .cancel(R.string.cancel)
                                    .sure(R.string.recharge, object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            AppRouter.openRecharge(mActivity as Context)
                                        }
                                    })
                                    .show()
                        } else if (e != null && !e.showServerMsg()) {
                            ToastUtils.show(e.message)
                        }
                    }
                }))
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
