/*
 * Opens regiment screens by calling "RegimentComponent" over the CC bus with the caller's context.
 * The activity and dialog variants pass a user id under a key equal to their action name, and the
 * my-regiment variant sends no id.
 */
package com.melnotia.maimai.browser

import android.content.Context
import com.billy.cc.core.component.CC

class RegimentComponentUtils {
    companion object {

        /**
         * Because uid is a primitive Long, a value is always sent. The context may be null and is
         * forwarded as is.
         */
        fun openRegimentActivity(context: Context?,uid: Long) {
            CC.obtainBuilder("RegimentComponent")
                .setContext(context)
                .setActionName("RegimentOpenActivity")
                .addParam("RegimentOpenActivity", uid)
                .build()
                .call()
        }

        fun openRegimentDialog(context: Context?,uid: Long) {
            CC.obtainBuilder("RegimentComponent")
                .setContext(context)
                .setActionName("RegimentOpenDialog")
                .addParam("RegimentOpenDialog", uid)
                .build()
                .call()
        }

        fun openMyRegiment(context: Context?) {
            CC.obtainBuilder("RegimentComponent")
                .setContext(context)
                .setActionName("RegimentOpenMyRegiment")
                .build()
                .call()
        }
    }
}
