/*
 * Static helpers around the voice room the user is in now, which AppState.roomInfo and
 * AppState.currentRoomId define. Most queries read the two seat maps (mSeatInfos with seat
 * settings, mSeatUserInfos with who sits where, both keyed by seat index) and fall back to
 * defaults when no room is loaded. The setters write straight into that shared RoomInfo. A
 * separate map keeps one RoomStateBean per room id, which updateRoomState fills with the user's
 * microphone state and getSeatMicState later reads.
 */
package com.melnotia.maimai.utils.roomManager;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.UserSession;

import io.agora.openacall.KitoAudioEngine;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RoomManagerUtils {
    private static final String TAG = "RoomManagerUtils";
    public static RoomOnlineUpdateNotify onlineUpdateNotify;
    /**
     * Keyed by room id and not synchronized. getRoomState adds an entry on every miss, so entries
     * stay until removeRoomState or reset drops them.
     */
    private static Map<Long, RoomStateBean> roomStates = new HashMap<>();
    /**
     * Starts at 2, the same value reset restores and getMode returns for the owner.
     */
    private static int roomMode = 2;
    /**
     * Drops the state of the room in AppState.currentRoomId and sets the mode back to 2.
     */
    public static void reset(){
        removeRoomState(AppState.currentRoomId);
        setMode(2);
    }
    /**
     * The room owner always gets 2; setMode only affects the result for everyone else.
     */
    public static int getMode(){
        if(isMatchRoomOwner()){
            return 2;
        }else {
            return roomMode;
        }
    }

    public static void setMode(int mode){
        roomMode = mode;
    }

    public static void initRoomState(RoomInfo info){
        // The bean is built before the duplicate check and thrown away when the room is already
        // known, so a second call neither replaces nor refreshes the stored state.
        RoomStateBean stateBean = new RoomStateBean();
        stateBean.setUid(UserSession.getUid());
        if(roomStates.containsKey(info.lUid)){
            return;
        }
        roomStates.put(info.lUid,stateBean);
        // Fills in the state at once, but only when info is the current room; otherwise the new
        // bean is left as it was created.
        updateRoomState(info.lUid);
    }

    /**
     * Keyed by AppState.currentRoomId, so a bean is created even when that id is 0.
     */
    public static RoomStateBean getCurrentRoomState(){
        return getRoomState(getRoomId());
    }
    /**
     * Never returns null: a miss creates a bean for the logged-in uid and stores it, so even
     * read-only lookups grow roomStates.
     */
    public static RoomStateBean getRoomState(long roomId){
        RoomStateBean stateBean = roomStates.get(roomId);
        if(stateBean == null){
            stateBean = new RoomStateBean();
            stateBean.setUid(UserSession.getUid());
            roomStates.put(roomId,stateBean);
        }
        return stateBean;
    }

    /**
     * Creates the room's bean first if none exists, then overwrites its state.
     */
    public static void setRoomState(long roomId,int state){
        RoomStateBean stateBean = getRoomState(roomId);
        if(stateBean == null){
            return;
        }
        stateBean.setState(state);
    }

    /**
     * Only acts when roomId is the current room's lUid. Owner: 1 if AppState.micEnabled, else
     * 2. Seated user: 2 if the seat's eMIC is 1, else 1. Not seated: 0.
     */
    public static void updateRoomState(long roomId){
        RoomStateBean stateBean = getRoomState(roomId);
        if(stateBean == null){
            return;
        }
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if(roomInfo != null && roomInfo.lUid == roomId){
            if(RoomUtils.isOwnerUid(roomInfo, UserSession.getUid())){
                if(AppState.micEnabled){
                    stateBean.setState(1);
                }else{
                    stateBean.setState(2);
                }
            }else{
                RoomSeatInfo seatInfo = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid());
                if(seatInfo != null){
                    if(seatInfo.eMIC == 1){
                        stateBean.setState(2);
                    }else{
                        stateBean.setState(1);
                    }
                }else{
                    stateBean.setState(0);
                }
            }
        }
    }

    public static void removeRoomState(long roomId){
        roomStates.remove(roomId);
    }

    public static int getSeatMicState(int position) {
        // Uses the current room from AppState and logs the result on each call.
        int micState = RoomManagerUtils.getSeatMicState(RoomManagerUtils.getRoomInfo(), position);
        Logger.tag(TAG).info("getSeatMicByPosition  " + micState);
        return micState;
    }

    /**
     * 获取麦位的麦克风状态，是否禁麦
     */
    public static int getSeatMicState(RoomInfo roomInfo, int position) {
        if (roomInfo == null) {
            // With no room, the chat manager's noneMode value comes back instead of 0 or 1.
            return ChatRoomManager.noneMode;
        }

        // The owner test here compares the uid with the room id lUid. For the owner the position
        // is ignored and roomStates decides: 0 only when the stored state is 1, which
        // updateRoomState sets while AppState.micEnabled is true. A missing bean or any other
        // state gives 1.
        if (UserSession.getUid() == roomInfo.lUid) { //如果是房主
            if (roomStates.get(roomInfo.lUid) != null) {
                if (roomStates.get(roomInfo.lUid).getState() == 1) {
                    return 0;
                }
            }
            return 1;
        } else {
            // Others get 0 only when the seat at position exists and its eMIC is 0; a missing map
            // or seat gives 1. For example, eMIC 1 at position 2 returns 1.
            if (roomInfo.mSeatInfos != null && roomInfo.mSeatInfos.get(position) != null && roomInfo.mSeatInfos.get(position).eMIC == 0) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * 获取当前房间麦位上的用户信息
     */
    public static Map<Integer, RoomUserInfo> getSeatUserInfos() {
        return getSeatUserInfos(RoomManagerUtils.getRoomInfo());
    }

    public static Map<Integer, RoomUserInfo> getSeatUserInfos(RoomInfo roomInfo) {
        if (roomInfo != null) {
            // Hands back the room's own map, so changes made by the caller change the room info.
            return roomInfo.mSeatUserInfos;
        }
        return null;
    }

    public static RoomUserInfo getSeatUserInfo(int seatIndex) {
        Map<Integer, RoomUserInfo> serUserInfos = getSeatUserInfos();
        if (serUserInfos != null) {
            return serUserInfos.get(seatIndex);
        }
        return null;
    }

    /**
     * 获取当前房间麦位上的Seat信息 遍历所有麦位找到符合的那个
     *
     * @param uid 用户的uid
     * @return 麦位信息
     */
    public static RoomSeatInfo getSeatInfoByUid(long uid) {
        // The uid becomes its decimal text, e.g. 1024 becomes "1024", so the match goes through
        // equalsUid.
        return getSeatInfoByUid(uid + "");
    }

    public static RoomSeatInfo getSeatInfoByUid(RoomInfo info, long uid) {
        return getSeatInfoByUid(info, uid + "");
    }

    /**
     * 获取当前房间麦位上的Seat信息 遍历所有麦位找到符合的那个
     *
     * @param sUid 用户的uid字符串
     * @return 麦位信息
     */
    public static RoomSeatInfo getSeatInfoByUid(String sUid) {
        return getSeatInfoByUid(RoomManagerUtils.getRoomInfo(), sUid);
    }

    public static RoomSeatInfo getSeatInfoByUid(RoomInfo roomInfo, String sUid) {
        if (roomInfo != null && roomInfo.mSeatInfos != null && roomInfo.mSeatUserInfos != null) {
            try {
                // Loops over a copy, so writes to mSeatUserInfos during the loop cannot disturb
                // it. A change while putAll is copying can still raise
                // ConcurrentModificationException, which is caught below and yields null.
                ConcurrentHashMap<Integer, RoomUserInfo> concurrentHashMap = new ConcurrentHashMap<>();
                concurrentHashMap.putAll(roomInfo.mSeatUserInfos);
                for (Map.Entry<Integer, RoomUserInfo> entry : concurrentHashMap.entrySet()) {
                    if (entry != null) {
                        if (entry.getValue() != null) {
                            RoomUserInfo roomUserInfo = entry.getValue();
                            // A user found on a seat that has no entry in mSeatInfos is skipped
                            // and the search goes on; the first hit in the copy's iteration order
                            // wins.
                            if (roomUserInfo != null && KitoAudioEngine.Companion.getInstance().equalsUid(roomUserInfo.lUid, sUid) && roomInfo.mSeatInfos.containsKey(entry.getKey())) {
                                return roomInfo.mSeatInfos.get(entry.getKey());
                            }
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static RoomSeatInfo getSeatInfo(int seatIndex) {
        return getSeatInfo(RoomManagerUtils.getRoomInfo(), seatIndex);
    }

    public static RoomSeatInfo getSeatInfo(RoomInfo info, int seatIndex) {
        if (info != null && info.mSeatInfos != null) {
            // Can still be null when the index has no entry.
            return info.mSeatInfos.get(seatIndex);
        }
        return null;
    }

    public static boolean isOwnerIn() {
        return isOwnerIn(RoomManagerUtils.getRoomInfo());
    }

    public static boolean isOwnerIn(RoomInfo info) {
        if (info == null) {
            return false;
        }
        return info.bOwnerIn;
    }

    public static RoomUserInfo getOwnerInfo() {
        return getOwnerInfo(RoomManagerUtils.getRoomInfo());
    }

    public static RoomUserInfo getOwnerInfo(RoomInfo info) {
        if (info == null) {
            // With no room, a fresh empty RoomUserInfo comes back rather than null; with a room,
            // tOwnerInfo is returned as is and may itself be null.
            return new RoomUserInfo();
        }
        return info.tOwnerInfo;
    }

    /**
     * 当前正在进行的房间信息
     */
    public static RoomInfo getRoomInfo() {
        return AppState.roomInfo;
    }

    /**
     * 获取当前进行中的房间id
     */
    public static long getRoomId() {
        return AppState.currentRoomId;
    }

    public static void putSeatInfo(int iID, int eMic, int eState, int iState, int eMusic) {
        // Builds a new seat and replaces any entry at iID; with no room or no seat map the update
        // is dropped without notice.
        RoomSeatInfo roomSeatInfo = new RoomSeatInfo();
        roomSeatInfo.iId = iID;
        roomSeatInfo.eMIC = eMic;
        roomSeatInfo.eState = eState;
        roomSeatInfo.iState = iState;
        roomSeatInfo.eMusic = eMusic;
        if (RoomManagerUtils.getRoomInfo() != null
                && RoomManagerUtils.getRoomInfo().mSeatInfos != null) {
            RoomManagerUtils.getRoomInfo().mSeatInfos.put(iID, roomSeatInfo);
        }
    }

    public static void putSeatInfo(RoomSeatInfo info) {
        if (RoomManagerUtils.getRoomInfo() != null
                && RoomManagerUtils.getRoomInfo().mSeatInfos != null) {
            // Stored under the seat's own iId.
            RoomManagerUtils.getRoomInfo().mSeatInfos.put(info.iId, info);
        }
    }

    public static void putSeatUserInfo(int id, RoomUserInfo userInfo) {
        if (RoomManagerUtils.getRoomInfo() != null
                && RoomManagerUtils.getRoomInfo().mSeatUserInfos != null) {
            // A null userInfo empties the seat by removing its entry.
            if (userInfo == null) {
                RoomManagerUtils.getRoomInfo().mSeatUserInfos.remove(id);
            } else {
                RoomManagerUtils.getRoomInfo().mSeatUserInfos.put(id, userInfo);
            }
        }
    }

    public static void setRoomType(int type) {
        // Changes the type of the current room, and only when one is loaded.
        setRoomType(RoomManagerUtils.getRoomInfo(), type);
    }

    public static void setRoomType(RoomInfo info, int eType) {
        if (info != null) {
            info.eType = eType;
        }
    }

    public static RoomUserInfo getSeatUserInfoOfCurrentRoom(int seatIndex) {
        return getSeatUserInfo(RoomManagerUtils.getRoomInfo(), seatIndex);
    }

    public static RoomUserInfo getSeatUserInfo(RoomInfo info, int seatIndex) {
        if (info != null && info.mSeatUserInfos != null && info.mSeatUserInfos.containsKey(seatIndex)) {
            return info.mSeatUserInfos.get(seatIndex);
        }
        return null;
    }

    /**
     * The owner counts only when isOwnerIn() holds for the current room in AppState (not info) and
     * their likeValue is above 0. A seat equal to the running maximum clears maxUid to 0 but keeps
     * maxValue, so a larger later value still wins. Example: owner 5 with seats 3 and 5 gives 0;
     * owner 5 with seats 5 and 7 gives the uid at 7. When nobody is above 0 the result is 0. info
     * must be non-null and hold no null seat values.
     */
    public static long getTopLikeUid(RoomInfo info) {
        long maxUid = 0;
        long maxValue = 0;
        if (isOwnerIn() && info.tOwnerInfo != null && info.tOwnerInfo.likeValue > 0) {
            maxValue = info.tOwnerInfo.likeValue;
            maxUid = info.tOwnerInfo.lUid;
        }
        if (info.mSeatUserInfos != null) {
            for (Map.Entry<Integer, RoomUserInfo> entry : info.mSeatUserInfos.entrySet()) {
                if (entry.getValue().likeValue > maxValue) {
                    maxUid = entry.getValue().lUid;
                    maxValue = entry.getValue().likeValue;
                } else if (entry.getValue().likeValue == maxValue) {
                    maxUid = 0;
                }
            }
        }
        return maxUid;
    }

    /**
     * 当前登录是否是房主
     */
    public static boolean isMatchRoomOwner() {
        RoomInfo info = RoomManagerUtils.getRoomInfo();
        if (info == null) {
            return false;
        }
        return isMatchRoomOwner(info);
    }

    public static boolean isCurrentUserOnMic() {
        RoomInfo info = RoomManagerUtils.getRoomInfo();
        if (info == null) {
            return false;
        }
        return RoomUtils.hasSpeakerRole(info, UserSession.getUid());
    }

    public static boolean isCurrentUserManager() {
        RoomInfo info = RoomManagerUtils.getRoomInfo();
        if (info == null) {
            return false;
        }
        return RoomUtils.hasAdminRole(info, UserSession.getUid());
    }

    public static boolean isMatchRoomOwner(RoomInfo roomInfo) {
        // Compares with the logged-in user from AppState.userInfo by plain equality; false when
        // the user, the room or the owner info is missing.
        return AppState.userInfo.get() != null && roomInfo != null && roomInfo.tOwnerInfo != null && roomInfo.tOwnerInfo.lUid == AppState.userInfo.get().lUid;
    }

    /**
     * For the current room the answer comes from isStudioRoom. For any other id it is a plain
     * match against AppState.matchRoomId.
     */
    public static boolean isGameCommunicationRoom(long roomId) {
        RoomInfo info = getRoomInfo();
        long matchRoomId = AppState.matchRoomId;
        if (info != null && info.lUid == roomId) {
            Logger.tag(TAG).debug("isGameCommunicationRoom roomId:%d, matchRoomId:%d, roomInfoRoomId:%d", roomId, AppState.matchRoomId, info.lUid);
            return RoomUtils.isStudioRoom(info);
        } else {
            Logger.tag(TAG).debug("isGameCommunicationRoom roomId:%d, matchRoomId:%d", roomId, AppState.matchRoomId);
            return roomId == matchRoomId;
        }
    }

    public static boolean isGameCommunicationRoom() {
        return isGameCommunicationRoom(AppState.currentRoomId);
    }

    /**
     * 是否在房间内
     */
    public static boolean isInRoom() {
        // All three must hold: a positive current room id, loaded room info, and a positive lUid
        // in that info.
        return AppState.currentRoomId > 0 && getRoomInfo() != null && getRoomInfo().lUid > 0;
    }

    public static boolean isMusicSeat(int seatIndex) {
        RoomSeatInfo seatInfo = getSeatInfo(seatIndex);
        return isMusicSeat(seatInfo);
    }

    public static boolean isMusicSeat(RoomSeatInfo seatInfo) {
        return seatInfo != null && seatInfo.eMusic == 1;
    }

    /**
     * 通过uid查询是否在麦上
     */
    public static int getSeatIndexByUid(long uid) {
        // The owner is reported as -1, apart from any seat. A uid found on a seat gives that
        // seat's index, e.g. 3. When the uid is on no seat, or there is no seat map or it is
        // empty, 9 is returned.
        if (isOwnerUid(uid)) {
            return -1;
        }
        RoomInfo info = getRoomInfo();
        if (info == null || info.mSeatUserInfos == null || info.mSeatUserInfos.size() == 0) {
            return 9;
        }
        Set<Integer> set = info.mSeatUserInfos.keySet();
        for (Integer id : set) {
            if (info.mSeatUserInfos.get(id) != null && info.mSeatUserInfos.get(id).lUid == uid) {
                return id;
            }
        }
        return 9;
    }

    public static RoomUserInfo getUserInfoByUid(long uid) {
        RoomInfo info = getRoomInfo();
        // Reads the current room without a null check, so a room must be loaded. The owner is
        // matched first, then each seat; null means the uid is in neither.
        if (info.tOwnerInfo != null && info.tOwnerInfo.lUid == uid) {
            return info.tOwnerInfo;
        }
        if (info.mSeatUserInfos != null) {
            for (Map.Entry<Integer, RoomUserInfo> entry : info.mSeatUserInfos.entrySet()) {
                if (entry.getValue() != null && entry.getValue().lUid == uid) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static String getRoomDisplayId(RoomInfo info) {
        if (info == null) {
            return "0";
        }
        String displayId = "0";
        // Order of choice: a positive lNo; then, for a party room (judged from the current room,
        // not info), the room's lUid; then the owner's iMMId; else "0". Example: lNo 0, not a
        // party room, owner iMMId 12345 gives "12345".
        if (info.lNo > 0) {
            displayId = info.lNo + "";
        } else if (RoomManagerUtils.isSpecialRoom()) {
            displayId = info.lUid + "";
        } else if (info.tOwnerInfo != null) {
            displayId = info.tOwnerInfo.iMMId + "";
        }
        return displayId;
    }

    /**
     * 同一个房间内查询第一个空的麦位id
     */
    public static int getFirstEmptySeat() {
        if (RoomManagerUtils.getRoomInfo().mSeatUserInfos != null) {
            // Only seat indexes 0 to 6 are scanned, and a current room must be loaded. A seat is
            // free when nobody sits on it and its seat info is missing or has an eState other than
            // 1; with no seat-info map, any unoccupied index is free. Returns -1 when the user map
            // is null or every scanned seat is taken.
            for (int i = 0; i < 7; i++) {
                //不存在，或者存在、状态不是使用的状态、认为是空
                if (RoomManagerUtils.getRoomInfo().mSeatUserInfos.get(i) == null) {
                    if (RoomManagerUtils.getRoomInfo().mSeatInfos != null) {
                        RoomSeatInfo seatInfo = RoomManagerUtils.getRoomInfo().mSeatInfos.get(i);
                        if (seatInfo == null || seatInfo.eState != 1) {
                            return i;
                        }
                    } else {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 是否是房主
     */
    public static boolean isOwnerUid(RoomInfo info, long uid) {
        if (info == null) {
            return false;
        }
        // Without owner info, the uid is compared with the room id lUid instead.
        if (info.tOwnerInfo == null) {
            return KitoAudioEngine.Companion.getInstance().equalsUid(info.lUid, uid + "");
        } else {
            return KitoAudioEngine.Companion.getInstance().equalsUid(info.tOwnerInfo.lUid, uid + "");
        }
    }

    /**
     * 是否是房主
     */
    public static boolean isOwnerUid(long uid) {
        // Checks against the current room, through the string form of the uid.
        return isOwnerUid(uid + "");
    }

    /**
     * 是否是房主
     */
    public static boolean isOwnerUid(RoomInfo info, String uid) {
        if (info == null) {
            return false;
        }
        if (info.tOwnerInfo == null) {
            return KitoAudioEngine.Companion.getInstance().equalsUid(info.lUid, uid);
        } else {
            return KitoAudioEngine.Companion.getInstance().equalsUid(info.tOwnerInfo.lUid, uid);
        }
    }

    /**
     * 是否是房主
     */
    public static boolean isOwnerUid(String uid) {
        return isOwnerUid(RoomManagerUtils.getRoomInfo(), uid);
    }

    /**
     * 当前用户是否在麦位
     */
    public static boolean isCurrentUserInSeat() {
        RoomInfo info = RoomManagerUtils.getRoomInfo();
        if (info == null) {
            return false;
        } else {
            return isCurrentUserInSeat(info);
        }
    }

    public static boolean isCurrentUserInSeat(RoomInfo info) {
        if (info == null) {
            return false;
        }
        // A missing or empty seat map, a user who is not logged in, or a uid of 0 or below all
        // give false; null seats are skipped.
        if (info.mSeatUserInfos != null && info.mSeatUserInfos.size() > 0) {
            if (!UserSession.isLoggedIn()) {
                return false;
            }
            long uid = UserSession.getUid();
            if (uid <= 0) {
                return false;
            }
            for (RoomUserInfo userInfo : info.mSeatUserInfos.values()) {
                if (userInfo == null) {
                    continue;
                }
                if (userInfo.lUid == uid) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isRoomLocked() {
        return RoomUtils.isSubstateActive(getRoomInfo());
    }

    public static int getRoomType(){
        RoomInfo info = getRoomInfo();
        if(info == null){
            return 0;
        }
        return info.eType;
    }

    public static int getUserNum(){
        if(getRoomInfo() == null){
            return 0;
        }
        return getRoomInfo().iUsrNum;
    }

    public static void setSubState(int subState){
        RoomInfo info = getRoomInfo();
        if(info == null){
            return;
        }
        info.subState = subState;
    }

    public static boolean isSpecialRoom() {
        RoomInfo info = getRoomInfo();
        if(info == null){
            return false;
        }
        return RoomUtils.isPartyRoom(info);
    }

    /** A sub room of a party: the same as isSpecialRoom (its parent is prid). */
    public static boolean isSubRoom() {
        return isSpecialRoom();
    }

    /** The side drawer lists the party's sub rooms, so it is open only in a party room. */
    public static boolean isSidePanelEnabled() {
        return isSpecialRoom();
    }

    public static long getPrimaryRoomId(){
        // A party room reports its parent prid and any other room its own lUid; a current room
        // must be loaded.
        return isSpecialRoom() ? getRoomInfo().prid : getRoomInfo().lUid;
    }

    /**
     * Whether the current room's info was ever edited (an iDescTime of 0 marks a room whose info
     * has never been edited).
     */
    public static boolean isRoomInfoEdited() {
        RoomInfo info = getRoomInfo();
        return info != null && info.iDescTime != 0;
    }
}
