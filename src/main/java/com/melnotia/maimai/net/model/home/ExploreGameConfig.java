/*
 * Describes one game entry by a type code, plus start and end times held as int values.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

public class ExploreGameConfig implements Serializable {
    public static final int TYPE_ROULETTE = 1;
    public static final int TYPE_FOOD = 2;
    public static final int TYPE_DICE = 3;
    public static final int TYPE_NUMBER = 4;
    public static final int TYPE_BIGWIN = 5;
    public static final int TYPE_BAIJI = 6;
    public static final int TYPE_LUDO = 7;
    /**
     * Type codes jump from 7 to 110 here, so the known types do not form one contiguous range.
     */
    public static final int TYPE_PK = 110;
    public static final int TYPE_VOICE = 111;

    public int gameType;

    public int startTime;

    public int endTime;

    public ExploreGameConfig() {
    }

    public ExploreGameConfig(int gameType) {
        this.gameType = gameType;
    }
}
