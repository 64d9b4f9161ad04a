/*
 * Asks for confirmation before the host's order switch is turned on. Its check image flips select,
 * and pressing ok while select is true sets AppState.showHostSwitchTip to false, so
 * HostServiceFragment skips this dialog on later toggles.
 */
package com.melnotia.maimai.module.tablive

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_host_switch.*

class HostSwithDialog : BaseDialog() {

    // The width wraps its content, and setupLayoutParams centres the window.
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    companion object {
        fun create(): HostSwithDialog {

            return HostSwithDialog().apply {
                arguments = Bundle()
            }
        }

        /**
         * Kept in the companion object, so all instances share it; onViewCreated resets it to
         * false so each showing starts unchecked.
         */
        var select = false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_host_switch
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        select = false
        select_pk_only_room.setOnClickListener {
            if (!select){
                select = true
                select_pk_only_room.setImageResource(R.drawable.select_arrow)
            }else{
                select = false
                select_pk_only_room.setImageResource(R.drawable.unselect_arrow)
            }
        }

        host_switch_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The tip is turned off only by ok with the box checked; cancel only dismisses.
        host_switch_ok.setOnClickListener {
            dismissAllowingStateLoss()
            if (select){
                AppState.showHostSwitchTip.set(false)
            }
        }

    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
