/*
 * Handles component calls by action name. It opens a regiment dialog for a game, the user's
 * regiment list, or one regiment's page, each from the caller's activity. Every call, including
 * one with an unknown or null action, is answered at once with a success result.
 */
package com.melnotia.maimai.regiment

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.regiment.activity.MyRegimentActivity
import com.melnotia.maimai.regiment.activity.RegimentInfoActivity
import com.melnotia.maimai.regiment.dialog.RegimentDialog

class RegimentComponent : IComponent {
    companion object {
        private const val TAG = "RegimentComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context = cc?.context
        when (cc?.actionName) {
            "RegimentOpenDialog" -> {
                val activity = AppContext.getActivity(context) as BaseActivity?
                val gameId = cc.getParamItem<Long?>("RegimentOpenDialog")
                // A missing game id falls back to 0; the parameter key is the action name itself,
                // and the same holds for the regiment id below.
                RegimentDialog.show(activity?.supportFragmentManager, gameId ?: 0)
            }
            "RegimentOpenMyRegiment" -> {
                val activity = AppContext.getActivity(context) as BaseActivity?
                MyRegimentActivity.startActivity(activity)
            }
            "RegimentOpenActivity" -> {
                val activity = AppContext.getActivity(context) as BaseActivity?
                val regimentId = cc.getParamItem<Long?>("RegimentOpenActivity")
                RegimentInfoActivity.startActivity(activity, regimentId ?: 0)
            }

        }

        CC.sendCCResult(cc?.callId, CCResult.success())
        // Returning false matches the result having already been sent above, within this call.
        return false
    }

    override fun getName() = TAG
}
