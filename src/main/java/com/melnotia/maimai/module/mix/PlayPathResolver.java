package com.melnotia.maimai.module.mix;

import com.melnotia.maimai.net.model.Music;

public class PlayPathResolver {

    public static String resolvePlayPath(Music music) {
        if (music == null) {
            return "";
        }

        // songs of source 3 are played from their own path
        if (music.getSongSource() == 3) {
            return music.getSongPath();
        }

        // Other sources play the local copy named after the song path hash.
        return MixDownloadManager.getMixDownloadFilePath2(music);
    }
}
