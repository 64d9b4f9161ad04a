package com.melnotia.maimai.ludo.bean;

import java.util.List;

/**
 * A player of a ludo game, kept in LudoInfo.playerMap under its camp (seat 1 to 4).
 */
public class LudoUser {
    public long uid;
    public String nick;
    public String avatar;
    public int camp;
    public List<LudoPiece> chessList;
}
