/*
 * Shows a centered confirmation dialog with a message, a toggleable check image, and cancel and OK
 * buttons. create() stores the code and message in the arguments, and onCreate reads them back.
 * onViewCreated wires cancel to dismiss only. OK dismisses, writes the toggle state to
 * AppState.buyNotTips and passes the code to the callback. setupView then wires the toggle and
 * sets the title. The callback lives only in a field, so it must be set before OK is tapped.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.utils.Callback
import kotlinx.android.synthetic.main.dialog_ok.*

class OKDialog : BaseDialog() {

    // Only the OK button invokes it, passing code and an empty string.
    var callback: Callback<Int, String>? = null
    // Replaced in onCreate by the "code" argument, which Bundle.getInt reads as 0 when absent;
    // arguments!! there requires the dialog to have arguments, as create() supplies.
    var code = 12009
    // Starts true, so OK stores true unless the user taps the image an odd number of times.
    private var selected: Boolean = true
    var message: CharSequence? = null
    fun setOnCallback(callback: Callback<Int, String>) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        code = arguments!!.getInt("code")
        if (arguments?.containsKey("message") == true)
            message = arguments?.getCharSequence("message")
    }

    override fun bindMessages(): Boolean {
        return false
    }

    fun setupView() {
        select_pk_only_room.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (selected) {
                    selected = false
                    select_pk_only_room.setImageResource(R.drawable.unselect_arrow)

                } else {
                    selected = true
                    select_pk_only_room.setImageResource(R.drawable.select_arrow)
                }
            }
        })
        // Sets the image from the current state so it matches selected whatever drawable the
        // layout starts with.
        if (selected) {
            select_pk_only_room.setImageResource(R.drawable.select_arrow)
        } else {
            select_pk_only_room.setImageResource(R.drawable.unselect_arrow)
        }

        // Shows the message from the arguments, or null when none was given.
        findViewById<TextView>(R.id.tv_title)?.text = message
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        host_switch_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()

            }
        })
        host_switch_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismisses before recording the choice and notifying the callback.
                dismissAllowingStateLoss()
                AppState.buyNotTips.set(selected)

                callback?.let { it.onCallback(code, "") }
            }
        })
        // Runs after the button wiring, once the synthetic view references can be resolved.
        setupView()
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_ok
    }

    override fun getWidth(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    companion object {
        /**
         * Only builds the dialog; the caller sets the callback and shows it.
         */
        fun create(code: Int, message: CharSequence): OKDialog {
            val dialog = OKDialog()
            val bundle = Bundle()
            bundle.putInt("code", code)
            bundle.putCharSequence("message", message)
            dialog.arguments = bundle
            return dialog
        }
    }
}
