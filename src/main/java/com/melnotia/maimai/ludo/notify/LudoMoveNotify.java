package com.melnotia.maimai.ludo.notify;

import com.melnotia.maimai.ludo.bean.LudoPiece;

import java.util.List;

/**
 * Pushed after a move: every piece's place, the game's step count and when it was sent.
 */
public class LudoMoveNotify {
    public List<LudoPiece> chessList;
    public int gameStep;
    public long timestamp;
}
