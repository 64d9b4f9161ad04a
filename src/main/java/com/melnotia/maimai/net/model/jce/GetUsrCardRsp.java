/*
 * Serializable user card: profile info, charm and rich levels with icons, relation and fan counts,
 * room fields, gift totals and details, photos, fans-group data and a list of UserRelationship
 * entries. Beyond plain fields it offers a lookup of one relationship and a partial toString.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetUsrCardRsp implements Serializable {
    public String charmIcon;
    public int charmLevel;
    public String countryIcon;
    public int eRela;
    public FansGroupProfile fansGroupProfile;
    public int iAttentionNum;
    public int iFansNum;
    public int iFriendNum;
    public long lInRoomId;
    public long lMMId;
    public long lMRoomId;
    public Map<Integer, Integer> mGifts;
    public int medalNum;
    public boolean officialHost;
    public int relationType;
    public List<UserRelationship> relationships;
    public String richIcon;
    public int richLevel;
    public String sInRoomCoverUrl;
    public String sMRoomName;
    public UserInfo tInfo;
    public List<GiftInfo> vGiftInfos;
    public List<UsrPhoto> vPhotos;

    /**
     * Scans relationships in list order and returns the first whose type is 1, so of two such
     * entries the earlier wins; returns null when the list is null, empty or holds none of type 1.
     */
    public UserRelationship cp() {
        if (this.relationships == null) {
            return null;
        }
        for (UserRelationship relationship : this.relationships) {
            if (relationship.type == 1) {
                return relationship;
            }
        }
        return null;
    }

    /**
     * Prints only a subset: levels, icons, friend and medal counts, host and relation flags,
     * relationships and fans-group data are left out.
     */
    public String toString() {
        return "GetUsrCardRsp{tInfo=" + this.tInfo + ", lMMId=" + this.lMMId + ", lMRoomId=" + this.lMRoomId + ", sMRoomName='" + this.sMRoomName + '\'' + ", lInRoomId=" + this.lInRoomId + ", sInRoomCoverUrl='" + this.sInRoomCoverUrl + '\'' + ", iAttentionNum=" + this.iAttentionNum + ", iFansNum=" + this.iFansNum + ", vPhotos=" + this.vPhotos + ", mGifts=" + this.mGifts + ", eRela=" + this.eRela + ", vGiftInfos=" + this.vGiftInfos + '}';
    }
}
