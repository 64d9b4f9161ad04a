/*
 * Holds two lookup tables that turn a PlayerState into an int case number. The static initializer
 * fills both once, when the class loads. The two tables number the states differently, so each
 * caller must read the table that matches the case numbers it tests.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import kotlin.Metadata;

// Ordinal lookup tables used when switching on the player state.
@Metadata(k = 3, mv = {1, 4, 0}, bv = {1, 0, 3})
public final class PlayerStateSwitchMaps {
    // First table: ENDED 1, PAUSED 2, PLAYING 3, UNSTARTED 4. Any other state, such as BUFFERING,
    // stays 0.
    public static final int[] $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState = new int[PlayerConstants.PlayerState.values().length];
    // This field is final with no initializer, so the static block below must assign it exactly
    // once.
    public static final int[] $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$;

    static {
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState[PlayerConstants.PlayerState.ENDED.ordinal()] = 1;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState[PlayerConstants.PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState[PlayerConstants.PlayerState.PLAYING.ordinal()] = 3;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState[PlayerConstants.PlayerState.UNSTARTED.ordinal()] = 4;
        // Built after the first table, with the same length, so any state's ordinal is a valid
        // index here as well.
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$ = new int[PlayerConstants.PlayerState.values().length];
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$[PlayerConstants.PlayerState.PLAYING.ordinal()] = 1;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$[PlayerConstants.PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$[PlayerConstants.PlayerState.VIDEO_CUED.ordinal()] = 3;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$[PlayerConstants.PlayerState.BUFFERING.ordinal()] = 4;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$[PlayerConstants.PlayerState.UNSTARTED.ordinal()] = 5;
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$[PlayerConstants.PlayerState.UNKNOWN.ordinal()] = 6;
        // ENDED maps to 7 in this table but to 1 in the first. PAUSED is 2 in both, while PLAYING
        // is 1 here and 3 in the first.
        $SwitchMap$com$pierfrancescosoffritti$androidyoutubeplayer$core$player$PlayerConstants$PlayerState$[PlayerConstants.PlayerState.ENDED.ordinal()] = 7;
    }
}
