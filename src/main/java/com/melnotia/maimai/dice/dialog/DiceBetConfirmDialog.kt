/*
 * Shows a fixed-size confirmation dialog for a dice bet of a given coin amount and reports the
 * user's choice through OnClickListener. The companion show() puts the amount in the arguments
 * Bundle, and onCreate reads it back into coin. The listener is set directly on the instance, so a
 * dialog restored from saved state has no listener. onActivityCreated binds the views and wires
 * the buttons, and each button dismisses the dialog before calling its listener method.
 */
package com.melnotia.maimai.dice.dialog

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dice.DiceManager
import com.melnotia.maimai.dice.R
import com.melnotia.maimai.ui.widget.IconTextLayout

class DiceBetConfirmDialog : BaseDialog() {
    private var coin: Int = 0
    private var coinLayout: IconTextLayout? = null
    private var hideBox: CheckBox? = null
    private var okBtn: View? = null
    private var cancelBtn: View? = null
    var onClickListener: OnClickListener? = null
    companion object {
        const val TAG = "DiceBetConfirmDialog"
        private const val KEY_DATA = "KEY_DATA"
        fun show(
            fragmentManager: FragmentManager?, coin: Int,
            onClickListener: OnClickListener
        ) {
            // Do nothing while a confirm dialog is already showing
            val f = fragmentManager?.findFragmentByTag(TAG)
            // A dialog found under TAG that is not visible does not stop a new one from being
            // shown.
            if (f is DiceBetConfirmDialog && f.isVisible) {
                return
            }
            val diceBetConfirmDialog = DiceBetConfirmDialog()
            val bundle = Bundle().apply {
                // Only the amount goes in the Bundle, because the listener cannot be stored there.
                putInt(KEY_DATA, coin)
            }
            diceBetConfirmDialog.arguments = bundle
            diceBetConfirmDialog.onClickListener = onClickListener
            diceBetConfirmDialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    interface OnClickListener {
        fun onConfirm()
        fun onCancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.dice_dialog_confirm
    }

    override fun getHeight(): Int {
        return ResourceUtils.dp2px(137.5f)
    }

    override fun getWidth(): Int {
        return ResourceUtils.dp2px(270f)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(KEY_DATA)) {
                // If the key is absent, coin keeps its default of 0 and the dialog shows 0.
                coin = it.getInt(KEY_DATA)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        coinLayout?.setText("$coin ?")
        okBtn?.setOnClickListener {
            // setHideRemind is called only when the box is ticked, and only on confirm, before the
            // dialog closes.
            if (hideBox?.isChecked == true) {
                DiceManager.instance.setHideRemind()
            }
            dismissAllowingStateLoss()
            onClickListener?.onConfirm()
        }
        cancelBtn?.setOnClickListener {
            dismissAllowingStateLoss()
            onClickListener?.onCancel()
        }
    }

    private fun initView() {
        coinLayout = findViewById(R.id.itl_dice_coin)
        hideBox = findViewById(R.id.cb_dice_hide_remind)
        okBtn = findViewById(R.id.tv_confirm_ok)
        cancelBtn = findViewById(R.id.tv_confirm_cancel)
    }

    override fun onDestroyView() {
        // The listener is cleared before super so that no stale callback keeps a reference to the
        // caller after the views are gone.
        onClickListener = null
        super.onDestroyView()
    }

}
