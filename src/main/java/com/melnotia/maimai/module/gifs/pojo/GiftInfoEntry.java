/*
 * Wraps one of four kinds of gift notification in a BaseGiftRecord. Each constructor sets only its
 * own fields and leaves the others null. Only the multi-gift form feeds the record getters: gift
 * id, send type, sender id and count come from it. Each getter falls back to a default when the
 * entry was built from another kind: -1, 0, -1 and the superclass count.
 */
package com.melnotia.maimai.module.gifs.pojo;

import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.net.model.jce.GuardGiftNotify;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.MushRoomPlayNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

public class GiftInfoEntry extends BaseGiftRecord implements Serializable {
    private MultiGiftNotify multiGiftNotify;
    private RoomUserInfo horseUser;
    private HorseInfo horseInfo;
    private MushRoomPlayNotify mushRoomNotify;
    private GuardGiftNotify regimentGiftNotify;

    public GiftInfoEntry(MultiGiftNotify multiGiftNotify) {
        this.multiGiftNotify = multiGiftNotify;
    }

    /**
     * Horse entries carry both the user and the horse info; the other constructors leave these two
     * null.
     */
    public GiftInfoEntry(RoomUserInfo horseUser, HorseInfo horseInfo) {
        this.horseUser = horseUser;
        this.horseInfo = horseInfo;
    }

    public GiftInfoEntry(MushRoomPlayNotify mushRoomNotify) {
        this.mushRoomNotify = mushRoomNotify;
    }

    public GiftInfoEntry(GuardGiftNotify regimentGiftNotify) {
        this.regimentGiftNotify = regimentGiftNotify;
    }

    public MultiGiftNotify getGift(){
        return multiGiftNotify;
    }

    public HorseInfo getHorseInfo(){
        return horseInfo;
    }

    public RoomUserInfo getHorseUser(){
        return horseUser;
    }

    public MushRoomPlayNotify getMushRoomNotify() {
        return mushRoomNotify;
    }

    public GuardGiftNotify getGuardGiftNotify() {
        return regimentGiftNotify;
    }

    /**
     * Returns -1 when there is no multi-gift notification or it has no sender.
     */
    public long getSenderId(){
        if (multiGiftNotify != null && multiGiftNotify.tSender != null){
            return multiGiftNotify.tSender.lUid;
        }
        return -1;
    }

    /**
     * Returns a uid only when exactly one accepter exists. An empty list and a list of two or more
     * both give -1, so -1 does not mean the gift had no target.
     */
    public long getAccepterId(){
        if (multiGiftNotify != null && multiGiftNotify.tAccepter != null){
            if (multiGiftNotify.tAccepter.size() == 1){
                return multiGiftNotify.tAccepter.get(0).lUid;
            }
            return  -1;
        }
        return -1;
    }

    public RoomUserInfo getSenderInfo(){
        if (multiGiftNotify != null && multiGiftNotify.tSender != null){
            return multiGiftNotify.tSender;
        }
        return null;
    }

    /**
     * Unlike getAccepterId, returns the first accepter even when there are several; returns null
     * when the list is missing or empty.
     */
    public RoomUserInfo getAccepterInfo(){
        if (multiGiftNotify != null && multiGiftNotify.tAccepter != null
                && multiGiftNotify.tAccepter.size() > 0){
            return multiGiftNotify.tAccepter.get(0);
        }
        return null;
    }

    @Override
    public int getTheGiftId() {
        if (multiGiftNotify != null){
            return multiGiftNotify.iGiftId;
        }
        return -1;
    }

    @Override
    public int getSendGiftType() {
        if (multiGiftNotify != null){
            return multiGiftNotify.sendGiftType;
        }
        return 0;
    }

    /**
     * The record's user is the sender, so entries built without a multi-gift notification report
     * -1.
     */
    @Override
    public long getTheUserId() {
        return getSenderId();
    }

    @Override
    public int getTheGiftCount() {
        if (multiGiftNotify != null){
            return multiGiftNotify.iGiftNum;
        }
        return super.getTheGiftCount();
    }
}
