/*
 * Handles CC component calls by action name, passing them on to SingManager, SingPlayer and the
 * song search dialog. Each call sends a result through CC.sendCCResult. SingIsPlaying sends the
 * player's isPlaying flag and returns true. Every other action, unknown names included, falls
 * through to a plain success and returns false.
 */
package com.melnotia.maimai.sing

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.sing.dialog.SongCountryDialog

/**
 * 房间 歌色
 */
class SingComponent : IComponent {

    companion object {

        private const val TAG = "SingComponent"
    }

    override fun getName(): String {
        return TAG
    }

    override fun onCall(cc: CC?): Boolean {

        val ctx = cc?.context
        when (cc?.actionName) {

            "SingInit" -> {
                // SingInit does nothing unless the caller's context is a FragmentActivity, yet it
                // still reports success. The FrameLayout is read from the param keyed by the
                // action name.
                if (ctx is FragmentActivity) {
                    val liveFl: FrameLayout = cc.getParamItem("SingInit")
                    SingManager.instance.init(ctx, liveFl)
                }
            }

            "SingIsPlaying" -> {
                val result = CCResult.success()
                result.addData("SingIsPlaying", SingPlayer.instance.isPlaying)
                CC.sendCCResult(cc?.callId, result)
                return true
            }

            "SingClear" -> {
                SingManager.instance.clearView()
            }

            "SingOpenSearch" -> {
                // Takes the fragment manager from the activity SingManager holds, so null is
                // passed when SingManager holds no activity.
                SongCountryDialog.show(SingManager.instance.fragmentActivity?.supportFragmentManager)
            }

            "SingDestroy" -> {
                SingManager.instance.destroy()
            }
        }
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }
}
