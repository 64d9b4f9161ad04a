package com.melnotia.maimai.ludo.bean;

/**
 * One user on the daily ludo ranking: rank (1 = first) and the gold won.
 */
public class LudoRankItem {
    public int rank;
    public long uid;
    public String nick;
    public String avatar;
    public long amount;
}
