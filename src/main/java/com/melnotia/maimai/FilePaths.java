/*
 * Builds and caches the download and mixed-music directory paths under the app cache directory.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.utils.StringUtils;

public class FilePaths {
    public static final String DOWNLOAD_DIR = "/keke/download";

    public static final String TMP_EXTENSION = ".tmp";

    public static final String MIX_MUSIC_DIR = "/mixmusic";

    private static String cachedDownloadDir;

    /**
     * The path is computed lazily on the first call, and a null or empty cache triggers a rebuild.
     * For example, a cache dir of /c gives /c/keke/download.
     */
    public static String getDownloadDir() {
        if (StringUtils.isEmpty((CharSequence) cachedDownloadDir))
            cachedDownloadDir = AppContext.get().getCacheDir().getAbsolutePath() + DOWNLOAD_DIR;
        return cachedDownloadDir;
    }

    private static String cachedMixMusicDir;

    /**
     * Nests under the download directory, giving <cache>/keke/download/mixmusic.
     */
    public static String getMixMusicDir() {
        if (StringUtils.isEmpty((CharSequence) cachedMixMusicDir))
            cachedMixMusicDir = getDownloadDir() + MIX_MUSIC_DIR;
        return cachedMixMusicDir;
    }
}
