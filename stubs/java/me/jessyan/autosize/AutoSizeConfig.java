// Stand-in for the AndroidAutoSize library: only the members this app calls.
package me.jessyan.autosize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings of the density adaptation. The design width comes from the application's manifest
 * meta-data "design_width_in_dp"; without it no density is changed.
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private static final String KEY_DESIGN_WIDTH = "design_width_in_dp";

    private DefaultAutoAdaptStrategy autoAdaptStrategy;
    private boolean customFragment;
    private int designWidthInDp = -1;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setAutoAdaptStrategy(DefaultAutoAdaptStrategy strategy) {
        autoAdaptStrategy = strategy;
        return this;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    /** The design width read so far, or 0 when none has been read yet. */
    synchronized int knownDesignWidthInDp() {
        return Math.max(designWidthInDp, 0);
    }

    /** The design width in dp, or 0 when the app declares none. */
    synchronized int getDesignWidthInDp(Context context) {
        if (designWidthInDp < 0) {
            designWidthInDp = 0;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    designWidthInDp = metaData.getInt(KEY_DESIGN_WIDTH, 0);
                }
            } catch (PackageManager.NameNotFoundException e) {
                designWidthInDp = 0;
            }
        }
        return designWidthInDp;
    }
}
