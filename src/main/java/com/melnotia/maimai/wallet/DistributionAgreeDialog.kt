/*
 * Shows a centred rules dialog whose two buttons each dismiss it and then report to the callback
 * stored by show, passing the clicked view; agree does so only while the box is ticked.
 */
package com.melnotia.maimai.wallet

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.utils.ToastUtils

/**
 * Shows the distribution rules before a distribution page opens. Agree needs the "I agree" box
 * ticked; the caller hears which button closed the dialog.
 */
class DistributionAgreeDialog : BaseDialog() {

    /**
     * Declares nothing itself; it only holds AgreeCallback.
     */
    interface OnAgreeListener {
        interface AgreeCallback {
            fun onAgree(view: View)
            fun onDisagree(view: View)
        }
    }

    /**
     * Set only through show; if it is null, both buttons just close the dialog.
     */
    private var callback: OnAgreeListener.AgreeCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_distribution_agree
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val agreeBox = findViewById<CheckBox>(R.id.cb_distribution_agree)
        findViewById<View>(R.id.tv_distribution_agree).setOnClickListener { v ->
            // Without the box ticked the dialog stays open and says why.
            if (!agreeBox.isChecked) {
                ToastUtils.showToast(R.string.please_choose_i_agree)
                return@setOnClickListener
            }
            dismissAllowingStateLoss()
            callback?.onAgree(v)
        }
        findViewById<View>(R.id.tv_distribution_disagree).setOnClickListener { v ->
            dismissAllowingStateLoss()
            callback?.onDisagree(v)
        }
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    companion object {
        private const val TAG = "DistributionAgreeDialog"

        /**
         * A null manager shows nothing, and the callback is never called.
         */
        fun show(fragmentManager: FragmentManager?, callback: OnAgreeListener.AgreeCallback) {
            if (fragmentManager == null) return
            val dialog = DistributionAgreeDialog()
            dialog.callback = callback
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
