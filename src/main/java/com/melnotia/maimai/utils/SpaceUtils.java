package com.melnotia.maimai.utils;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Free storage space where the app keeps its downloads.
 */
public class SpaceUtils {

    private SpaceUtils() {
    }

    /**
     * Bytes free for the app on the storage of its external files folder (its internal files
     * folder when there is no external storage).
     */
    public static long getAvailableSize() {
        File dir = Utils.getApp().getExternalFilesDir(null);
        if (dir == null) {
            dir = Utils.getApp().getFilesDir();
        }
        return dir.getUsableSpace();
    }
}
