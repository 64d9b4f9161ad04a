/*
 * Routes component calls by action name to the shared QuranManager: init with the caller's
 * activity and a FrameLayout parameter, destroy, clear the view, or open the article dialog. Every
 * action except a failed init, including unknown or null action names, ends by sending a success
 * result for the call id.
 */
package com.melnotia.maimai.quran

import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.quran.dialog.QuranArticleDialog

class QuranComponent : IComponent {
    companion object {
        private const val TAG: String = "QuranComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.context
        when (cc?.actionName) {
            "QuranInit" -> {
                // Init runs only when the caller's context is a FragmentActivity. For any other
                // context an error result is reported.
                if (context is FragmentActivity) {
                    QuranManager.instance
                        .init(context, cc?.getParamItem<FrameLayout>("QuranInit"))
                } else {
                    CC.sendCCResult(cc?.callId, CCResult.error("QuranInit requires a FragmentActivity context"))
                    // Returning here keeps the success result below from also being sent for this
                    // call.
                    return false
                }
            }
            "QuranDestroy" -> {
                QuranManager.instance.destroy()
            }
            "QuranClear" -> {
                QuranManager.instance.clearView()
            }
            "QuranOpenSearch" -> {
                // This activity is whatever QuranManager holds, so it is null if init has not
                // succeeded, and a null fragment manager is then passed to show.
                val activity = QuranManager.instance.fragmentActivity
                QuranArticleDialog.show(activity?.supportFragmentManager)
            }
        }
        //返回结果
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    override fun getName(): String {
        // The component registers under the same string used as TAG.
        return TAG
    }
}
