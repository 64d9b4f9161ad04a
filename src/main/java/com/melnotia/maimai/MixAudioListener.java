/*
 * Callback interface that reports loaded mix file paths and changes in mix audio state.
 */
package com.melnotia.maimai;

import java.util.List;

public interface MixAudioListener {
    void onMixFilesLoaded(List<String> paths);

    void onMixAudioState(MixAudioState state);
}
