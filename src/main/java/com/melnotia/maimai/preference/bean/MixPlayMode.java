package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.preference.PreferenceRegistry;

/**
 * Holds the mix playback mode, which defaults to list mode. The static getMode and setMode go
 * through PreferenceRegistry, so they use the registered saver's overridden accessors rather than
 * this field.
 */
public class MixPlayMode {

    public static final int MODE_LIST = 1;
    public static final int MODE_RANDOM = 2;
    public static final int MODE_SINGLE = 3;

    private int mixPlayMode = MODE_LIST;

    /**
     * Package-private so the Preference subclass in this package can override both accessors.
     */
    int getMixPlayMode() {
        return mixPlayMode;
    }

    void setMixPlayMode(int mixPlayMode) {
        this.mixPlayMode = mixPlayMode;
    }

    public static int getMode() {
        return PreferenceRegistry.get(MixPlayMode.class).getMixPlayMode();
    }

    public static void setMode(int mode) {
        PreferenceRegistry.get(MixPlayMode.class).setMixPlayMode(mode);
    }
}
