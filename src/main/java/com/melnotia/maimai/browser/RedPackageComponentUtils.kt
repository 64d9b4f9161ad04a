/*
 * Routes red-package actions to "RedPackageComponent" over the CC bus. Init supplies the host
 * activity and a parent ViewGroup for the component's views. Create, open and clear send bare
 * actions with no context or params.
 */
package com.melnotia.maimai.browser

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class RedPackageComponentUtils {
    companion object {
        //初始化红包框架
        fun initRedPackage(activity: FragmentActivity?, redPackParentView: ViewGroup?) {
            // Both the activity and the parent view may be null and are forwarded unchecked. The
            // view is keyed by the action name "RedPackageInit".
            CC.obtainBuilder("RedPackageComponent")
                .setContext(activity)
                .setActionName("RedPackageInit")
                .addParam("RedPackageInit", redPackParentView)
                .build()
                .call()
        }

        //创建红包
        fun createRedPackage() {
            CC.obtainBuilder("RedPackageComponent")
                .setActionName("RedPackageCreate")
                .build()
                .call()
        }

        fun openRedPackage() {
            CC.obtainBuilder("RedPackageComponent")
                .setActionName("RedPackageOpen")
                .build()
                .call()
        }

        //清除红包视图
        fun clearRedPackage() {
            CC.obtainBuilder("RedPackageComponent")
                .setActionName("RedPackageClear")
                .build()
                .call()
        }
    }
}
