// Stand-in for the AndroidAutoSize library: only the members this app calls.
package me.jessyan.autosize;

import android.content.res.Resources;

/**
 * Applies the adapted density to a Resources object, for code that has no activity at hand.
 */
public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /** Uses the design width read by an earlier activity conversion, if any. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSize.apply(resources, AutoSizeConfig.getInstance().knownDesignWidthInDp());
    }
}
