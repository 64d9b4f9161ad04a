package com.melnotia.maimai.bigwinner.bean;

import java.util.List;

/**
 * The room's current game (null when none is open) and the stakes a new one may use.
 */
public class BigWinnerInfo {
    public BigWinnerGame game;
    public List<Integer> levelAmount;
}
