/*
 * Serializable notification of a game start, carrying the game id, its GameInfo, a message and the
 * PlayerInfo of the starter.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;

import java.io.Serializable;

public class GamePKStartNotify implements Serializable {
    public long gameId;
    public GameInfo gameInfo;
    public String message;
    public PlayerInfo starter;
}
