/*
 * Carries a gift notification with one sender and possibly several receivers, and splits it into
 * one copy per receiver for display. Gson builds instances when MessageDispatcher.onNotify meets
 * uri 120015, which the dispatcher registers for this class. toSingleAccepterNotify fans out the
 * plain multi-send case. luckyGiftToSingleNotify fans out by the luckyGifts entries instead, and
 * looks each receiver up in tAccepter through getAccepterByUid. Image lookup goes through the
 * static getImg, which picks the gift table or the equip table by sendGiftType.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.module.gift.EquipManager;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.net.model.Gift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群发列表
 */

public class MultiGiftNotify implements Serializable{

    //有人赠送礼物会收到
    public RoomUserInfo tSender;
    public List<RoomUserInfo> tAccepter;
    public int multiType;//群发类型
    public int evilOrAngel; // 恶魔点模式下为1 天使点模式下为2
    public int evilOrAngelGiftId;
    public int sendGiftType;// 礼物或道具类型 1；礼物

    public static final int TYPE_EVIL = 1;
    public static final int TYPE_ANGEL = 2;

    public int iAmount;
    public int iGiftId;
    public int iGiftNum;
    public  int giftType;//礼物类型
    public List<UserLuckyGift> luckyGifts;

    public long roomId;

    public String getImg(){
        return getImg(sendGiftType,iGiftId);
    }

    /**
     * Returns one copy per receiver, each with a one-element tAccepter and every other field
     * copied. tSender and luckyGifts are shared by reference, not cloned. A null or empty
     * tAccepter yields an empty list, and three receivers give three notifies.
     */
    public ArrayList<MultiGiftNotify> toSingleAccepterNotify() {
        ArrayList<MultiGiftNotify> result = new ArrayList<>();
        if (tAccepter != null && tAccepter.size()> 0) {
            for(RoomUserInfo info: tAccepter) {
                MultiGiftNotify notify = new MultiGiftNotify();
                notify.tSender = this.tSender;

                List<RoomUserInfo> accepters = new ArrayList<>();
                accepters.add(info);
                notify.tAccepter = accepters;
                notify.multiType = this.multiType;
                notify.evilOrAngel = this.evilOrAngel;
                notify.evilOrAngelGiftId = this.evilOrAngelGiftId;
                notify.sendGiftType = this.sendGiftType;
                notify.giftType = this.giftType;
                notify.iAmount = this.iAmount;
                notify.iGiftId = this.iGiftId;
                notify.iGiftNum = this.iGiftNum;
                notify.luckyGifts = this.luckyGifts;
                notify.roomId = this.roomId;
                result.add(notify);
            }
        }
        return result;
    }

    // 幸运礼物模式下，luckyGifts字段不为空
    public ArrayList<MultiGiftNotify> luckyGiftToSingleNotify() {
        // Builds one notify per luckyGifts entry, using that entry's gift id, count and
        // sendGiftType instead of the parent's. Entries whose uid matches no receiver in tAccepter
        // are skipped, so the result can be shorter than luckyGifts.
        ArrayList<MultiGiftNotify> result = new ArrayList<>();
        if (luckyGifts != null && luckyGifts.size() > 0) {
            for (UserLuckyGift luckyGift : luckyGifts) {
                RoomUserInfo info = getAccepterByUid(luckyGift.uid);
                if (info == null) {
                    continue;
                }
                MultiGiftNotify notify = new MultiGiftNotify();

                List<RoomUserInfo> accepters = new ArrayList<>();
                accepters.add(info);
                notify.tAccepter = accepters;
                notify.iGiftId = luckyGift.giftId;
                notify.iGiftNum = luckyGift.giftNum;
                notify.sendGiftType = luckyGift.sendGiftType;
                notify.tSender = this.tSender;
                notify.iAmount = this.iAmount;
                // Each copy is marked as a single send, with giftType 0 here and luckyGifts
                // cleared below, so calling this method again on a copy returns an empty list.
                notify.giftType = 0; // 单送
                notify.evilOrAngel = this.evilOrAngel;
                notify.multiType = this.multiType;
                notify.evilOrAngelGiftId = this.evilOrAngelGiftId;
                notify.luckyGifts = null;
                notify.roomId = this.roomId;
                result.add(notify);
            }
        }
        return result;
    }

    /**
     * Linear scan that returns the first receiver whose lUid equals uid, or null when tAccepter is
     * null or holds no match.
     */
    private RoomUserInfo getAccepterByUid(long uid) {
        if (tAccepter == null) {
            return null;
        }
        for (RoomUserInfo info : tAccepter) {
            if (info.lUid == uid){
                return info;
            }
        }
        return null;
    }

    public static class UserLuckyGift implements Serializable{
        public long uid; // 收礼用户ID
        public int giftId;// 礼物ID
        public int giftNum; // 礼物个数
        public int sendGiftType;//收礼theme类型
    }

    /**
     * A sendGiftType of 1 reads the gift table by id, and any other value reads the equip table
     * with the type from toEquipType. Returns null when the lookup finds nothing, for example
     * sendGiftType 1 with an id the gift table lacks.
     */
    public static String getImg(int sendGiftType, int id){
        if(sendGiftType == 1){
            Gift gift = GiftManager.getGiftById(id);
            if(gift != null){
                return gift.getGUrl();
            }
        }else {
            Equip equip = EquipManager.getEquip(toEquipType(sendGiftType),id);
            if(equip != null){
                return equip.img;
            }
        }
        return null;
    }

    /**
     * Maps sendGiftType to an equip type: 2 gives 1, 4 gives 2, 9 gives 3, 10 gives 4 and 11 gives
     * 5. Any other value, such as 3, falls through to 0.
     */
    public static int toEquipType(int sendGiftType){
        int theme = 0;
        switch (sendGiftType){
            case 2:
                theme = 1;
                break;
            case 4:
                theme = 2;
                break;
            case 9:
                theme = 3;
                break;
            case 10:
                theme = 4;
                break;
            case 11:
                theme = 5;
                break;
        }
        return theme;
    }
}
