/*
 * Turns a PlayerConstants.PlayerState into a small int case number, so code can branch on an int
 * instead of the enum: ENDED gives 1, PAUSED gives 2 and PLAYING gives 3.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import kotlin.Metadata;

// Ordinal lookup table used when switching on the player state.
@Metadata(k = 3, mv = {1, 4, 0}, bv = {1, 0, 3})
public final class PlayerStateSwitchMap {
    // Sized from values().length, so every state's ordinal is a valid index. States not set below,
    // such as BUFFERING, read as 0, which matches none of the numbered cases.
    public static final int[] $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState = new int[PlayerConstants.PlayerState.values().length];

    static {
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState[PlayerConstants.PlayerState.ENDED.ordinal()] = 1;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState[PlayerConstants.PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState[PlayerConstants.PlayerState.PLAYING.ordinal()] = 3;
    }
}
