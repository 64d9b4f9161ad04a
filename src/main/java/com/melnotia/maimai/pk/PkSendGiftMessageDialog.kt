package com.melnotia.maimai.pk

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melnotia.maimai.AppState
import com.melnotia.maimai.pk.R
import com.melnotia.maimai.utils.Callback

/**
 * Asks before a PK gift is sent. On "ok" the callback gets the code the dialog was made with
 * (1000 for the starter's side, 1001 for the accepter's) and the message; "no more reminder"
 * sets AppState.sendNotTips, so later gifts go without asking.
 */
class PkSendGiftMessageDialog : DialogFragment() {

    private var callback: Callback<Int?, Any?>? = null

    fun setCallback(callback: Callback<Int?, Any?>?) {
        this.callback = callback
    }

    fun setCallBack(callback: Callback<Int?, Any?>?) {
        setCallback(callback)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val code = arguments?.getInt(KEY_CODE) ?: 1000
        val msg = arguments?.getString(KEY_MSG) ?: ""
        val noTips = CheckBox(requireContext())
        noTips.setText(R.string.No_more_reminder)
        return AlertDialog.Builder(requireContext())
            .setMessage(if (msg.isEmpty()) getString(R.string.pk_play_tips) else msg)
            .setView(noTips)
            .setNegativeButton(R.string.cancel) { _, _ -> dismissAllowingStateLoss() }
            .setPositiveButton(R.string.ok) { _, _ ->
                if (noTips.isChecked) {
                    AppState.sendNotTips.set(true)
                }
                callback?.onCallback(code, msg)
                dismissAllowingStateLoss()
            }
            .create()
    }

    companion object {
        private const val KEY_CODE = "code"
        private const val KEY_MSG = "msg"

        fun create(code: Int, msg: String): PkSendGiftMessageDialog {
            val dialog = PkSendGiftMessageDialog()
            dialog.arguments = Bundle().apply {
                putInt(KEY_CODE, code)
                putString(KEY_MSG, msg)
            }
            return dialog
        }
    }
}
