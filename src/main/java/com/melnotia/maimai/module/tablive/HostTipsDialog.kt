package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog

/**
 * Tells a host why the 1v1 service could not be switched on: the server's message for the
 * refusal code (12009, 12010), with an OK button.
 */
class HostTipsDialog : BaseDialog() {

    companion object {
        private const val KEY_MESSAGE = "message"

        /**
         * code is the server's refusal code; message is what the server said about it.
         */
        fun create(code: Int, message: String): HostTipsDialog {
            return HostTipsDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_MESSAGE, message)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_host_tips
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.host_tips_message).text = arguments?.getString(KEY_MESSAGE)
        view.findViewById<View>(R.id.host_tips_ok).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }
}
