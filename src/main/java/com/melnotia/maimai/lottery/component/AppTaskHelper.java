/*
 * Asks the component named "AppComponent" to run its "ANAME_App_GoTask" action through the CC
 * component bus, using the given context.
 */
package com.melnotia.maimai.lottery.component;

import android.content.Context;

import com.billy.cc.core.component.CC;

public class AppTaskHelper {

    public static void startGoTask(Context mContext) {
        CC.obtainBuilder("AppComponent")
                .setContext(mContext)
                .setActionName("ANAME_App_GoTask")
                .build().call();
    }

}
