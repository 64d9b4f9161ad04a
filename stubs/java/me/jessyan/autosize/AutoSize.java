// Stand-in for the AndroidAutoSize library: only the members this app calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales the density so that the design width in dp fills the screen width.
 */
public final class AutoSize {

    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        int designWidth = AutoSizeConfig.getInstance().getDesignWidthInDp(activity);
        apply(activity.getResources(), designWidth);
        apply(activity.getApplication().getResources(), designWidth);
    }

    static void apply(Resources resources, int designWidthInDp) {
        if (designWidthInDp <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = (float) metrics.widthPixels / designWidthInDp;
        float scaledDensity = density * (metrics.scaledDensity / metrics.density);
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
