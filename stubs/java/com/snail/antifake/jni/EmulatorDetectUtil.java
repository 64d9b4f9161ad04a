// Stand-in for the antifake emulator detector: only the members this app calls, under the names it
// uses (ʻ(Context): is this an emulator). The native check cannot run here; the device this app
// runs on stands for a real phone, so the answer is no.
package com.snail.antifake.jni;

import android.content.Context;

public final class EmulatorDetectUtil {

    private EmulatorDetectUtil() {
    }

    public static boolean ʻ(Context context) {
        return false;
    }
}
