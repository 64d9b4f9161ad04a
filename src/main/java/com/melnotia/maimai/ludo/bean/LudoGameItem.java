package com.melnotia.maimai.ludo.bean;

/**
 * A room with a ludo game, as listed on the square's hot tab. status 1: waiting for players.
 */
public class LudoGameItem {
    public long roomId;
    public long roomNum;
    public String roomName;
    public String roomCoverUrl;
    public String roomCountryIcon;
    public long golds;
    public int roomUserNum;
    public int status;
}
