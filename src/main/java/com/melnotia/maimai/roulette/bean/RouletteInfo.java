package com.melnotia.maimai.roulette.bean;

import com.melnotia.maimai.roulette.notify.RouletteUserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A room's wheel. state: 0 none, 1 waiting for players, 2 spinning, 3 over. Each player pays
 * consumeAmount of consumeType to join; the winner takes gameAmount.
 */
public class RouletteInfo implements Serializable {
    public long gameId;
    public long roomId;
    public int state;
    public int consumeType;
    public int consumeAmount;
    public long gameAmount;
    public int maxSeat;
    public List<RouletteUserInfo> players;
}
