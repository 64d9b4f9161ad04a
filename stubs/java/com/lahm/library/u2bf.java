// Stand-in for the EasyProtector emulator check: only the members this app calls, under the names
// it uses (class u2bf, ʻ(Context, callback): is this an emulator; the app passes no callback).
// The device this app runs on stands for a real phone, so the answer is no.
package com.lahm.library;

import android.content.Context;

public final class u2bf {

    private u2bf() {
    }

    public static boolean ʻ(Context context, Object callback) {
        return false;
    }
}
