/*
 * Receives a picked Music, with an overload that also takes a number and a total count.
 */
package com.melnotia.maimai.module.mix;

import com.melnotia.maimai.net.model.Music;

public interface MixMusicListener {

    void onMusicPicked(Music music);

    void onMusicPicked(Music music, int number, int totalCount);
}
