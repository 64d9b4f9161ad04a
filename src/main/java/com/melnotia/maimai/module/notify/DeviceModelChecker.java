/*
 * Tells whether Build.MODEL equals one specific model name, ignoring letter case.
 */
package com.melnotia.maimai.module.notify;

import android.os.Build;

public class DeviceModelChecker {

    public static boolean isOppoR7sm(){
        return Build.MODEL.equalsIgnoreCase("OPPO R7sm");
    }

}
