package com.melnotia.maimai.ludo.bean;

/**
 * One piece on the ludo board: its id and its cell (x, y).
 */
public class LudoPiece {
    public int id;
    public int x;
    public int y;

    public LudoPiece() {
    }

    public LudoPiece(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
