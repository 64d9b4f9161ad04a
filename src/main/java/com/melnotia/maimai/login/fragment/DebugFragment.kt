/*
 * Shows a debug switch only when ClipboardUtils.isDebugVisible() holds. Tapping the view flips the
 * switch and opens a dialog: cancel flips it back, while confirm stores the switch state in
 * AppState.debugMode and relaunches the app 500 ms later.
 */
package com.melnotia.maimai.login.fragment

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.util.ClipboardUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.login.R
import com.melnotia.maimai.ui.widget.SwitchButton
import com.melnotia.maimai.utils.ThreadUtils2

class DebugFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_debug

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When debug is not visible, the view keeps whatever visibility the layout gives it and
        // gets no click listener.
        if (ClipboardUtils.isDebugVisible()) {
            view?.visibility = View.VISIBLE
            val debugBtn = findViewById<SwitchButton>(R.id.sb_login_main_debug)
            // Starts from the stored debug state, so the switch matches the mode the app is
            // running in.
            debugBtn.isChecked = ClipboardUtils.isDebugOn()
            view?.setOnClickListener {
                // The switch is flipped before the dialog opens so the sure branch reads the new
                // value, and the cancel branch undoes exactly this flip.
                debugBtn.isChecked = !debugBtn.isChecked
                PTPowerDialog.builder(activity)
                        .content("准备重启！")
                        .cancelTouchOutside(false)
                        .cancel("取消", View.OnClickListener { debugBtn.isChecked = !debugBtn.isChecked })
                        .sure("确定") {
                            AppState.debugMode.let { debugMode ->
                                debugMode.set(debugBtn.isChecked)
                                // Relaunch the app shortly after the new debug mode is saved
                                ThreadUtils2.runOnUiThreadDelayed(Runnable {
                                    AppUtils.relaunchApp(true)
                                }, 500)
                            }
                        }
                        .show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
