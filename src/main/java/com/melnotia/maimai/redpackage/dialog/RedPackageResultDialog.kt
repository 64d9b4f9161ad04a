/*
 * Shows the outcome of claiming lucky gold in a full-screen translucent dialog: the claimer's
 * avatar, nick and optional remark, the drawn amount or an already-issued notice, a draw count,
 * and a list of individual draws. show() reuses a visible instance through setData, or creates a
 * new one whose arguments carry the result and an optional source Rect. onCreate reads those
 * arguments back, and onActivityCreated runs initView and installs outside-touch dismissal.
 * initView binds every view from luckyGoldResult and, when a fromRect exists, runs a one-time
 * entry animation from it, then flips the card. setData reruns initView, so that state must
 * survive repeated binding.
 */
package com.melnotia.maimai.redpackage.dialog

import android.animation.Animator
import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.redpackage.bean.LuckyGoldDetail
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.EasyFlipView
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.ViewAnimationUtils

/**
 * 幸运金币领取结果弹框
 */
class RedPackageResultDialog : BaseDialog() {

    companion object {

        private const val TAG = "RedPackageResultDialog"

        private const val KEY_RESULT = "result"
        private const val KEY_FROM_RECT = "FromRect"

        /**
         * 若弹框已经显示了，则只是更新数据
         */
        fun show(supportFragmentManager: FragmentManager?, luckyGoldResult: LuckyGoldResult?, fromRect: Rect?) {
            var fragment = supportFragmentManager?.findFragmentByTag(TAG)
            // Only a dialog that is both found by TAG and currently visible is reused; any other
            // case builds a fresh dialog.
            if (fragment is RedPackageResultDialog && fragment.isVisible) {
                fragment.setData(luckyGoldResult)
                return
            }
            fragment = RedPackageResultDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_RESULT, luckyGoldResult)
            if (fromRect != null) {
                // The Rect is stored only when given; without it initView skips the entry
                // animation and shows the back face at once.
                bundle.putParcelable(KEY_FROM_RECT, fromRect)
            }
            fragment.arguments = bundle
            fragment.showAllowingStateLoss(supportFragmentManager, TAG)
        }
    }

    /**
     * Set from arguments in onCreate or replaced by setData; a null value leaves every bound view
     * empty and the draw list empty.
     */
    private var luckyGoldResult: LuckyGoldResult? = null

    private var contentFlipView: EasyFlipView? = null

    private var fromRect: Rect? = null

    /**
     * Becomes true once the layout listener is registered, so later initView calls from setData
     * never add a second animation.
     */
    private var entryAnimationStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type check guards the cast below, so a missing or mismatched argument leaves
        // luckyGoldResult null instead of throwing.
        if (arguments != null && arguments?.containsKey(KEY_RESULT) == true && arguments?.get(
                KEY_RESULT
            ) is LuckyGoldResult
        ) {
            luckyGoldResult = arguments?.get(KEY_RESULT) as LuckyGoldResult
        }
        if (arguments != null && arguments?.containsKey(KEY_FROM_RECT) == true) {
            fromRect = arguments?.getParcelable(KEY_FROM_RECT)
        }
    }

    fun setData(luckyGoldResult: LuckyGoldResult?) {
        this.luckyGoldResult = luckyGoldResult
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_redpack_result
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(STYLE_NO_FRAME, R.style.TranslucentStatusDialog)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.dimAmount = 0.3f
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first binding happens here, once the dialog's view exists; setData on a shown dialog
        // rebinds through the same method.
        initView()
        // Touches outside the content card dismiss the dialog
        view?.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val rect = Rect()
                // If the card is null the rect stays empty, contains() is false, and every touch
                // dismisses.
                contentFlipView?.getGlobalVisibleRect(rect)
                if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    dismissAllowingStateLoss()
                }
                // Returning false leaves the touch to other handlers, so taps inside the card
                // still reach its buttons and list.
                return false
            }
        })
    }

    private fun initView() {

        // initFlipView
        contentFlipView = findViewById(R.id.layout_redpack_result_content)
        // This branch also applies after the animation, because onAnimationEnd clears fromRect;
        // rebinding then keeps the back face showing.
        if (fromRect == null) {
            contentFlipView?.frontLayout?.visibility = View.GONE
            contentFlipView?.backLayout?.visibility = View.VISIBLE
        } else if (!entryAnimationStarted) {
            entryAnimationStarted = true
            contentFlipView?.viewTreeObserver
                ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                    override fun onGlobalLayout() {
                        // The first layout pass can report zero height; waiting for a measured
                        // height gives the animation a real target size, and the listener is
                        // removed only after that.
                        if (contentFlipView?.measuredHeight ?: 0 <= 0) {
                            return
                        }
                        contentFlipView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        ViewAnimationUtils.animateToRect(
                            contentFlipView,
                            fromRect,
                            object : SimpleAnimatorListener() {

                                override fun onAnimationEnd(animation: Animator?) {
                                    super.onAnimationEnd(animation)
                                    contentFlipView?.flipTheView()
                                    // Clearing the rect makes later initView calls treat the card
                                    // as already revealed.
                                    fromRect = null
                                }
                            })
                    }
                })
        }

        with(findViewById<ImageView>(R.id.iv_redpackage_result_avatar)) {
            GlideUtils.loadImage(mActivity, this, luckyGoldResult?.avatar)
        }
        findViewById<TextView>(R.id.tv_redpackage_result_name)?.apply {
            text = luckyGoldResult?.nick
        }
        findViewById<TextView>(R.id.tv_redpackage_result_remark)?.apply {
            if (!TextUtils.isEmpty(luckyGoldResult?.remark)) {
                visibility = View.VISIBLE
                text = luckyGoldResult?.remark
            } else {
                visibility = View.GONE
            }
        }
        val textView_redpackage_result_gold = findViewById<View>(R.id.ll_redpackage_result_gold)
        val textView_gold = findViewById<TextView>(R.id.tv_redpackage_result_gold)
        val textView_status = findViewById<TextView>(R.id.tv_redpackage_result_status)
        // Any other status hides both the gold and status views.
        textView_redpackage_result_gold?.visibility = View.GONE
        textView_status?.visibility = View.GONE
        // Status 2 shows the gold row with drawAmount, and status 3 shows the issued-out text; a
        // null status keeps both hidden.
        when (luckyGoldResult?.status) {
            2 -> {
                textView_redpackage_result_gold?.visibility = View.VISIBLE
                textView_gold?.text = luckyGoldResult?.drawAmount?.toString()
            }
            3 -> {
                textView_status?.visibility = View.VISIBLE
                textView_status?.text = ResourceUtils.getString(R.string.redpack_have_been_issued)
            }
        }
        findViewById<TextView>(R.id.tv_redpack_result_record)?.apply {
            // Both values go through string templates, so drawNum 3 and luckyGoldNum 10 become "3"
            // and "10", while a null field becomes the text "null".
            text = ResourceUtils.getString(R.string.redpack_receive_records_x_y,
                "${luckyGoldResult?.drawNum}",
                "${luckyGoldResult?.luckyGoldNum}")
        }
        findViewById<View>(R.id.btn_redpack_result_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // A new adapter is built and bound to the list on each initView call, so a setData refresh
        // rebinds the list with the new details.
        val mAdapter: PTBaseAdapter<LuckyGoldDetail, BaseViewHolder> =
            object : PTBaseAdapter<LuckyGoldDetail, BaseViewHolder>(
                R.layout.item_redpack_dialog_result) {
                override fun convert(holder: BaseViewHolder?,
                    detail: LuckyGoldDetail?) {
                    super.convert(holder, detail)
                    val avatar =
                        holder?.getViewOrNull<ImageView>(R.id.iv_redpack_result_item_avatar)
                    val nick =
                        holder?.getViewOrNull<TextView>(R.id.tv_redpack_result_item_name)
                    val signDays = holder?.getViewOrNull<IconTextLayout>(R.id.itl_redpack_result_item)
                    GlideUtils.loadCenterCropImage(mContext,
                        avatar,
                        detail?.avatar,
                        R.drawable.ic_mine_avatar)
                    nick?.text = detail?.nick
                    // The amount is shown as its toString() form, so a null amount passes null to
                    // setText.
                    signDays?.setText(detail?.drawAmount?.toString())
                }
            }
        mAdapter.bindToRecyclerView(findViewById(R.id.rcv_redpack_result))
        mAdapter.setNewInstance(luckyGoldResult?.drawDetailList)
    }

    /**
     * Returns true so that touches outside the content can close the dialog.
     */
    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    /**
     * Full-height and full-width windows make the root view cover the screen, which the
     * outside-touch listener needs in order to see taps around the card.
     */
    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
