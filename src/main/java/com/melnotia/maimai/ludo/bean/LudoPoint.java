package com.melnotia.maimai.ludo.bean;

/**
 * A cell of the ludo board (column x, row y).
 */
public class LudoPoint {
    public int x;
    public int y;
}
