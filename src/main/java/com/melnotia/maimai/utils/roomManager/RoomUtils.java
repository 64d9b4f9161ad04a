/*
 * Reads and edits room state held in RoomInfo objects: per-uid role codes in mPermissions, seat
 * occupants in mSeatUserInfos, owner details in tOwnerInfo, and room fields such as template,
 * music state and cover. Most methods take a RoomInfo and treat null as "nothing to do" or a
 * neutral result, while the "current" variants fetch the active room from
 * RoomManagerUtils.getRoomInfo(). Role checks combine the permission map with the room template,
 * and getPlayMixPermission layers those role checks over seat lookups. Edits change the passed
 * RoomInfo in place, so every caller holding the same object sees them.
 */
package com.melnotia.maimai.utils.roomManager;

import com.melnotia.log.Logger;
import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.jce.EquipInfo;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;
import com.melnotia.maimai.utils.ImageUploadUtils;
import com.melnotia.maimai.utils.StringUtils;

import io.agora.openacall.KitoAudioEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RoomUtils {
    private static final String TAG = "RoomUtils";
    /**
     * Sentinel returned by findSeatIndexByUid when the uid sits in no seat; getSeatInfoByUid tests
     * for it to return null.
     */
    public static final int NO_SEAT_INDEX = -99;
    /**
     * Seat ids run from MIN_SEAT_ID to MAX_SEAT_ID inclusive, eight seats in all, which is why the
     * seat loops in getSeatUserList and getSeatUserListOnly run for i from 0 to 7.
     */
    public static final int MIN_SEAT_ID = 0;
    public static final int MAX_SEAT_ID = 7;
    /**
     * Fallback limits returned by the max-count getters when mPmsnMaxNum has no entry for that
     * role code.
     */
    private static final int DEFAULT_ADMIN_MAX = 3;
    private static final int DEFAULT_GUEST_MAX = 3;
    private static final int DEFAULT_SPEAKER_MAX = 2;
    private static final int DEFAULT_COHOST_MAX = 2;

    /**
     * Returns 0 when the room or its tOwnerInfo is null, so 0 means no owner is known; unlike
     * isOwnerUidString, this does not fall back to roomInfo.lUid.
     */
    public static long getOwnerUid(RoomInfo roomInfo) {
        if (roomInfo == null) return 0;

        long ownerUid = 0;
        if (roomInfo.tOwnerInfo != null){
            ownerUid = roomInfo.tOwnerInfo.lUid;
        }

        return ownerUid;
    }

    /**
     * Counts by building the uid list with getAdminUids, which always returns a list, so a null
     * room or an empty map gives 0.
     */
    public static int countAdmins(RoomInfo roomInfo) {
        List<Long> list = getAdminUids(roomInfo);
        return list != null ? list.size() : 0;
    }

    public static int countGuests(RoomInfo roomInfo) {
        List<Long> list = getGuestUids(roomInfo);
        return list != null ? list.size() : 0;
    }

    /**
     * Each uid has a single value in mPermissions, so it can hold only one role code at a time;
     * this scans every key looking for uid with value 1.
     */
    public static boolean isAdmin(RoomInfo roomInfo, long uid) {
        boolean result = false;

        if (roomInfo == null) return result;

        if (roomInfo.mPermissions != null && roomInfo.mPermissions.size() > 0) {
            for (Long id : roomInfo.mPermissions.keySet()){
                int value = roomInfo.mPermissions.get(id);
                // id is a Long and uid a primitive long, so id is unboxed and the comparison is by
                // value rather than by reference.
                if (id == uid && value == 1){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static boolean isGuest(RoomInfo roomInfo, long uid) {
        boolean result = false;

        if (roomInfo == null) return result;

        if (roomInfo.mPermissions != null && roomInfo.mPermissions.size() > 0) {
            for (Long id : roomInfo.mPermissions.keySet()){
                int value = roomInfo.mPermissions.get(id);
                if (id == uid && value == 3){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The uids come out in HashMap key iteration order, not in the order they were added.
     */
    public static List<Long> getAdminUids(RoomInfo roomInfo) {
        List<Long> list = new ArrayList<>();

        if (roomInfo == null) return list;

        if (roomInfo.mPermissions != null && roomInfo.mPermissions.size() > 0) {
            for (Long id : roomInfo.mPermissions.keySet()){
                int value = roomInfo.mPermissions.get(id);
                if (value == 1){
                    list.add(id);
                }
            }
        }

        return list;
    }

    public static List<Long> getGuestUids(RoomInfo roomInfo) {
        List<Long> list = new ArrayList<>();

        if (roomInfo == null) return list;

        if (roomInfo.mPermissions != null && roomInfo.mPermissions.size() > 0) {
            for (Long id : roomInfo.mPermissions.keySet()){
                int value = roomInfo.mPermissions.get(id);
                if (value == 3){
                    list.add(id);
                }
            }
        }

        return list;
    }

    /**
     * The map is created on first use; put replaces any earlier code, so a uid holding 3 becomes 1
     * and stops counting as a guest.
     */
    public static void addAdmin(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return;

        if (roomInfo.mPermissions == null) {
            roomInfo.mPermissions = new HashMap<>();
        }
        roomInfo.mPermissions.put(uid, 1);
    }

    /**
     * Compares owner lUid with AppState.userInfo directly and returns false if either side is
     * missing; it does not use the roomInfo.lUid fallback that isOwnerUidString has.
     */
    public static boolean isCurrentOwner(RoomInfo roomInfo){
        return AppState.userInfo.get() != null && (roomInfo != null)
                && roomInfo.tOwnerInfo != null && roomInfo.tOwnerInfo.lUid == AppState.userInfo.get().lUid;
    }

    /**
     * Like addAdmin but stores code 3, which isGuest and getGuestUids match on.
     */
    public static void addGuest(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return;

        if (roomInfo.mPermissions == null) {
            roomInfo.mPermissions = new HashMap<>();
        }
        roomInfo.mPermissions.put(uid, 3);
    }

    /**
     * Removes the uid only while its code is 1; a uid holding another code such as 3 keeps it.
     * clearPermission removes whatever code is stored.
     */
    public static void removeAdmin(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return;

        if (roomInfo.mPermissions == null) return;

        if (!roomInfo.mPermissions.containsKey(uid)) {
            return;
        }
        int value = roomInfo.mPermissions.get(uid);
        if (value != 1) {
            return;
        }
        roomInfo.mPermissions.remove(uid);
    }

    public static void removeGuest(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return;

        if (roomInfo.mPermissions == null) return;

        if (!roomInfo.mPermissions.containsKey(uid)) {
            return;
        }
        int value = roomInfo.mPermissions.get(uid);
        if (value != 3) {
            return;
        }

        roomInfo.mPermissions.remove(uid);
    }

    /**
     * Same scan as isAdmin, matching code 2 instead of 1.
     */
    public static boolean isSpeaker(RoomInfo roomInfo, long uid) {
        boolean result = false;

        if (roomInfo == null) return result;

        if (roomInfo.mPermissions != null && roomInfo.mPermissions.size() > 0) {
            for (Long id : roomInfo.mPermissions.keySet()){
                int value = roomInfo.mPermissions.get(id);
                if (id == uid && value == 2){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same scan as isAdmin, matching code 4.
     */
    public static boolean isCohost(RoomInfo roomInfo, long uid) {
        boolean result = false;

        if (roomInfo == null) return result;

        if (roomInfo.mPermissions != null && roomInfo.mPermissions.size() > 0) {
            for (Long id : roomInfo.mPermissions.keySet()){
                int value = roomInfo.mPermissions.get(id);
                if (id == uid && value == 4){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static List<Long> getSpeakerUids(RoomInfo roomInfo) {
        List<Long> list = new ArrayList<>();

        if (roomInfo == null) return list;

        if (roomInfo.mPermissions != null && roomInfo.mPermissions.size() > 0) {
            for (Long id : roomInfo.mPermissions.keySet()){
                int value = roomInfo.mPermissions.get(id);
                if (value == 2){
                    list.add(id);
                }
            }
        }

        return list;
    }

    public static List<Long> getCohostUids(RoomInfo roomInfo){
        List<Long> list = new ArrayList<>();

        if (roomInfo == null) return list;

        if (roomInfo.mPermissions != null && roomInfo.mPermissions.size() > 0) {
            for (Long id : roomInfo.mPermissions.keySet()){
                int value = roomInfo.mPermissions.get(id);
                if (value == 4){
                    list.add(id);
                }
            }
        }

        return list;
    }

    public static int countSpeakers(RoomInfo roomInfo) {
        List<Long> list = getSpeakerUids(roomInfo);
        return list != null ? list.size() : 0;
    }

    public static int countCohosts(RoomInfo roomInfo) {
        List<Long> list = getCohostUids(roomInfo);
        return list != null ? list.size() : 0;
    }

    /**
     * Stores code 2 and replaces any role the uid had before.
     */
    public static void addSpeaker(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return ;

        if (roomInfo.mPermissions == null) {
            roomInfo.mPermissions = new HashMap<>();
        }
        roomInfo.mPermissions.put(uid, 2);
    }

    /**
     * Stores code 4 and replaces any role the uid had before.
     */
    public static void addCohost(RoomInfo roomInfo, long uid){
        if (roomInfo == null) return ;

        if (roomInfo.mPermissions == null) {
            roomInfo.mPermissions = new HashMap<>();
        }
        roomInfo.mPermissions.put(uid, 4);
    }

    /**
     * Drops the uid's entry whatever its code, so after this every is-role check for that uid
     * returns false.
     */
    public static void clearPermission(RoomInfo roomInfo, long uid){
        if (roomInfo == null) return ;

        if (roomInfo.mPermissions == null) return;

        if (!roomInfo.mPermissions.containsKey(uid)) {
            return;
        }

        roomInfo.mPermissions.remove(uid);
    }

    /**
     * Removes the uid only while its code is 4, the same guard removeAdmin uses for 1.
     */
    public static void removeCohost(RoomInfo roomInfo, long uid){
        if (roomInfo == null) return ;

        if (roomInfo.mPermissions == null) return;

        if (!roomInfo.mPermissions.containsKey(uid)) {
            return;
        }
        int value = roomInfo.mPermissions.get(uid);
        if (value != 4) {
            return;
        }

        roomInfo.mPermissions.remove(uid);
    }

    /**
     * Limit for code 1, read from mPmsnMaxNum under key 1; for example {1:5} gives 5, and a map
     * without key 1, a null map or a null room gives DEFAULT_ADMIN_MAX, 3.
     */
    public static int getMaxAdminCount(RoomInfo roomInfo) {
        return roomInfo != null && roomInfo.mPmsnMaxNum != null
                && roomInfo.mPmsnMaxNum.containsKey(1)
                ? roomInfo.mPmsnMaxNum.get(1)
                : DEFAULT_ADMIN_MAX;
    }

    /**
     * Performs the same lookup as getMaxAdminCount and returns the same value for any input.
     */
    public static int getMaxAdminCountFallback(RoomInfo roomInfo) {
        return roomInfo != null && roomInfo.mPmsnMaxNum != null
                && roomInfo.mPmsnMaxNum.containsKey(1)
                ? roomInfo.mPmsnMaxNum.get(1)
                : DEFAULT_ADMIN_MAX;
    }

    /**
     * Limit for code 2 under key 2 of mPmsnMaxNum, falling back to DEFAULT_SPEAKER_MAX, 2.
     */
    public static int getMaxSpeakerCount(RoomInfo roomInfo){
        return roomInfo != null && roomInfo.mPmsnMaxNum != null
                && roomInfo.mPmsnMaxNum.containsKey(2)
                ? roomInfo.mPmsnMaxNum.get(2)
                : DEFAULT_SPEAKER_MAX;
    }

    /**
     * Same lookup and result as getMaxSpeakerCount.
     */
    public static int getMaxSpeakerCountFallback(RoomInfo roomInfo){
        return roomInfo != null && roomInfo.mPmsnMaxNum != null
                && roomInfo.mPmsnMaxNum.containsKey(2)
                ? roomInfo.mPmsnMaxNum.get(2)
                : DEFAULT_SPEAKER_MAX;
    }

    /**
     * In a room with template 1, code 3 also grants the role: a uid with code 3 passes there but
     * fails when template is 0 or 2, where only code 1 counts.
     */
    public static boolean hasAdminRole(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return false;

        if (isPartyRoom(roomInfo)) {
            return isAdmin(roomInfo, uid) || isGuest(roomInfo, uid);
        } else {
            return isAdmin(roomInfo, uid);
        }
    }

    /**
     * Same template rule as hasAdminRole: with template 1, code 4 counts alongside code 2;
     * otherwise only code 2 counts.
     */
    public static boolean hasSpeakerRole(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return false;

        if (isPartyRoom(roomInfo)) {
            return isSpeaker(roomInfo, uid) || isCohost(roomInfo, uid);
        } else {
            return isSpeaker(roomInfo, uid);
        }
    }

    /**
     * The three template checks compare roomInfo.template with 0, 1 and 2; any other value makes
     * all three return false, as does a null room.
     */
    public static boolean isNormalRoom(RoomInfo roomInfo) {
        if (roomInfo == null) return false;
        return roomInfo.template == 0;
    }

    public static boolean isPartyRoom(RoomInfo roomInfo) {
        if (roomInfo == null) return false;
        return roomInfo.template == 1;
    }

    public static boolean isStudioRoom(RoomInfo roomInfo) {
        if (roomInfo == null) return false;
        return roomInfo.template == 2;
    }

    /**
     * Uses the session uid from UserSession, while isCurrentOwner compares against
     * AppState.userInfo. The two can differ if those sources disagree.
     */
    public static boolean isCurrentUserOwner() {
        return isOwnerUid(RoomManagerUtils.getRoomInfo(), UserSession.getUid());
    }

    public static boolean isCurrentRoomOwner(long uid) {
        return isOwnerUid(RoomManagerUtils.getRoomInfo(), uid);
    }

    /**
     * Turns the uid into a decimal string by concatenation, so 42 becomes "42", before the string
     * comparison.
     */
    public static boolean isOwnerUid(RoomInfo roomInfo, long uid) {
        return isOwnerUidString(roomInfo, "" + uid);
    }

    /**
     * Compares against tOwnerInfo.lUid when owner info is present, otherwise against the room's
     * own lUid; the match itself is decided by the audio engine's equalsUid.
     */
    public static boolean isOwnerUidString(RoomInfo roomInfo, String uid) {
        if (roomInfo == null) return false;

        if (roomInfo.tOwnerInfo != null) {
            return KitoAudioEngine.Companion.getInstance().equalsUid(roomInfo.tOwnerInfo.lUid, uid);
        }

        return KitoAudioEngine.Companion.getInstance().equalsUid(roomInfo.lUid, uid);
    }

    /**
     * Reads the bOwnerIn flag; a null room counts as owner absent, which makes getSeatUserList
     * skip the leading owner entry.
     */
    public static boolean isOwnerIn(RoomInfo roomInfo) {
        if (roomInfo == null) return false;
        return roomInfo.bOwnerIn;
    }

    /**
     * Returns the first seat key, in map iteration order, whose occupant has this uid, or -99,
     * equal to NO_SEAT_INDEX, when there is none.
     */
    public static int findSeatIndexByUid(RoomInfo roomInfo, long uid){
        int index = -99;

        if (roomInfo == null) return index;

        if (roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.size() > 0) {
            for (int i : roomInfo.mSeatUserInfos.keySet()) {
                if (roomInfo.mSeatUserInfos.containsKey(i)) {
                    RoomUserInfo tInfo = roomInfo.mSeatUserInfos.get(i);
                    if (tInfo != null && tInfo.lUid == uid) {
                        index = i;
                        break;
                    }
                }
            }
        }

        return index;
    }

    /**
     * The index comes from mSeatUserInfos, but the returned object is read from mSeatInfos at that
     * same index; an unseated uid or an empty seat map gives null.
     */
    public static RoomSeatInfo getSeatInfoByUid(RoomInfo roomInfo, long uid){
        RoomSeatInfo seatInfo = null;

        if (roomInfo == null) return seatInfo;

        if (roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.size() > 0) {
            int index = findSeatIndexByUid(roomInfo, uid);
            if (index == NO_SEAT_INDEX) return null;

            if (roomInfo.mSeatUserInfos.containsKey(index)) {
                seatInfo = roomInfo.mSeatInfos.get(index);
            }
        }

        return seatInfo;
    }

    /**
     * Seat keys are gathered first and removed afterwards, because removing from a HashMap while
     * iterating its keySet would throw ConcurrentModificationException; every seat holding the uid
     * is cleared, not only the first.
     */
    public static void removeUserFromSeats(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return;

        if (roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.size() > 0) {
            List<Integer> idList = new ArrayList<>();

            for (int i : roomInfo.mSeatUserInfos.keySet()){
                RoomUserInfo tInfo = roomInfo.mSeatUserInfos.get(i);
                if (tInfo == null) continue;
                if (tInfo.lUid == uid) {
                    idList.add(i);
                }
            }

            if (idList.size() <= 0) return;

            for (int i : idList){
                roomInfo.mSeatUserInfos.remove(i);
            }
        }
    }

    /**
     * The room, its seat map, the user and a positive uid are all required; when any is missing
     * nothing changes.
     */
    public static void setUserSeat(RoomInfo roomInfo, int seatId, RoomUserInfo userInfo) {
        if (roomInfo == null) return ;

        if (roomInfo.mSeatUserInfos == null) return ;

        if (userInfo == null) return ;
        if (userInfo.lUid <= 0) return ;

        // Clearing runs before the seat range check, so a call with seatId 9 still removes the
        // user from their current seat and then only logs, leaving them in no seat.
        removeUserFromSeats(roomInfo, userInfo.lUid);

        if (seatId < MIN_SEAT_ID || seatId > MAX_SEAT_ID) {
            Logger.tag(TAG).info("setUserSeat seatId(%d) is error.", seatId);
            return ;
        }

        // put replaces whoever held seatId; that earlier occupant then sits in no seat.
        roomInfo.mSeatUserInfos.put(seatId, userInfo);
    }

    /**
     * True only when musicState is 1; a null room gives false.
     */
    public static boolean isMusicPlaying(RoomInfo roomInfo) {
        if (roomInfo == null) return false;
        return roomInfo.musicState == 1;
    }

    /**
     * Decision order: null room, then owner, then the admin or speaker roles, which need any seat,
     * then everyone else, who need a seat that RoomManagerUtils.isMusicSeat accepts. Role checks
     * use the passed room, while the seat lookups go through RoomManagerUtils and so read the
     * current room.
     */
    public static EPermissionPlayMix getPlayMixPermission(RoomInfo roomInfo) {
        final RoomInfo roomInfo1 = roomInfo;
        if (roomInfo1 == null) {
            return EPermissionPlayMix.EPermission_PlayMix_No_Other;
        } else if (isOwnerUid(roomInfo1, UserSession.getUid())) {
            return EPermissionPlayMix.EPermission_Play_Mix_CanPlay;
        } else if (hasAdminRole(roomInfo1, UserSession.getUid()) || hasSpeakerRole(roomInfo1, UserSession.getUid())) {
            RoomSeatInfo info = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid());
            if (info != null) {
                return EPermissionPlayMix.EPermission_Play_Mix_CanPlay;
            }
            return EPermissionPlayMix.EPermission_Play_Mix_No_NoSeat;
        } else {
            RoomSeatInfo seatInfo = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid());
            if (seatInfo != null) {
                if (RoomManagerUtils.isMusicSeat(seatInfo)) {
                    return EPermissionPlayMix.EPermission_Play_Mix_CanPlay;
                }

                return EPermissionPlayMix.EPermission_Play_Mix_No_SeatMusic;
            }
            return EPermissionPlayMix.EPermission_Play_Mix_No_NoSeat;
        }
    }

    /**
     * The list starts with the owner at position -1 when bOwnerIn is set, followed by occupied
     * seats 0 to 7 in seat order; empty seats are skipped.
     */
    public static List<RoomSeatUserInfo> getSeatUserList() {
            List<RoomSeatUserInfo> seatUserInfoList = new ArrayList();
            RoomUserInfo ownerInfo;
            RoomSeatUserInfo userInfo;
            if (isOwnerIn(RoomManagerUtils.getRoomInfo())) {
                ownerInfo = RoomManagerUtils.getOwnerInfo();
                userInfo = new RoomSeatUserInfo();
                userInfo.setInfo(ownerInfo);
                // -1 marks the owner entry as not sitting in a numbered seat.
                userInfo.setUserPos(-1);
                seatUserInfoList.add(userInfo);
            }

            for (int i = 0; i < 8; ++i) {
                RoomSeatUserInfo seatUserInfo = new RoomSeatUserInfo();
                RoomUserInfo seatUser = RoomManagerUtils.getSeatUserInfo(i);
                if (seatUser != null) {
                    seatUserInfo.setInfo(seatUser);
                    seatUserInfo.setUserPos(i);
                    seatUserInfoList.add(seatUserInfo);
                }
            }

            // When the owner is away and every seat is empty, the owner is still listed at -1, so
            // the returned list always has at least one entry.
            if (seatUserInfoList.size() == 0) {
                ownerInfo = RoomManagerUtils.getOwnerInfo();
                userInfo = new RoomSeatUserInfo();
                userInfo.setInfo(ownerInfo);
                userInfo.setUserPos(-1);
                seatUserInfoList.add(userInfo);
            }

            return seatUserInfoList;
    }

    /**
     * Removes only the first entry whose uid equals the session uid; if that uid shows up twice,
     * for example as owner and in a seat, the later entry stays.
     */
    public static List<RoomSeatUserInfo> getSeatUserListWithoutSelf() {
        List<RoomSeatUserInfo> list = getSeatUserList();
        if (list != null) {
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                RoomSeatUserInfo roomSeatUserInfo = list.get(i);
                if (roomSeatUserInfo != null) {
                    RoomUserInfo userInfo = roomSeatUserInfo.getInfo();
                    if (userInfo != null) {
                        if (userInfo.lUid == UserSession.getUid()) {
                            index = i;
                            break;
                        }
                    }
                }
            }

            if (index >= 0) {
                list.remove(index);
            }
            return list;
        } else {
            return list;
        }
    }
    
    /**
     * Seat occupants only, in seat order, with no owner entry, so this list can be empty.
     */
    public static List<RoomSeatUserInfo> getSeatUserListOnly() {
        List<RoomSeatUserInfo> seatUserInfoList = new ArrayList();
        for (int i = 0; i < 8; i++) {
            RoomSeatUserInfo userInfo = new RoomSeatUserInfo();
            RoomUserInfo seatUser = RoomManagerUtils.getSeatUserInfo(i);
            if (seatUser != null) {
                userInfo.setInfo(seatUser);
                userInfo.setUserPos(i);
                seatUserInfoList.add(userInfo);
            }
        }
        return seatUserInfoList;
    }

    /**
     * Reads the current room; with no room getMusicTimbre returns 0, so this reports true.
     */
    public static boolean isTimbreDefault() {
        int musicTimbre = getMusicTimbre(RoomManagerUtils.getRoomInfo());
        return musicTimbre == 0;
    }

    /**
     * Active when subState is 1 or prid is positive; for example subState 0 with prid 7 counts as
     * active.
     */
    public static boolean isSubstateActive(RoomInfo roomInfo) {
        if (roomInfo == null) return false;

        return roomInfo.subState == 1 || roomInfo.prid > 0;
    }

    public static int getMusicTimbre(RoomInfo roomInfo) {
        if (roomInfo == null) return 0;

        return roomInfo.musicTimbre;
    }

    public static void setMusicTimbre(RoomInfo roomInfo, int musicTimbre) {
        if (roomInfo == null) return ;

        roomInfo.musicTimbre = musicTimbre;
    }

    /**
     * Goes through getSeatInfoByUid, so a uid in no seat, or whose index has no entry in
     * mSeatInfos, gives false.
     */
    public static boolean hasSeatMusic(RoomInfo roomInfo, long uid){
        if (roomInfo == null) return false;

        RoomSeatInfo tSeatInfo = getSeatInfoByUid(roomInfo, uid);
        if (tSeatInfo == null) return false;

        return RoomManagerUtils.isMusicSeat(tSeatInfo);
    }

    /**
     * Sets the level on every seat entry with this uid, not only the first; owner info is left
     * untouched.
     */
    public static void setUserRichLevel(RoomInfo roomInfo, long uid, int iRichLevel) {
        if (roomInfo == null) return;

        if (roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.size() > 0) {
            for (RoomUserInfo tInfo : roomInfo.mSeatUserInfos.values()) {
                if (tInfo == null) continue;

                if (tInfo.lUid == uid) {
                    tInfo.iRichLevel = iRichLevel;
                }
            }
        }
    }

    /**
     * Seated users take rich and charm levels from the first matching entry in userInfoList. The
     * signed-in user's AppState copy and, when checkOwner is true, the owner info are also updated. The result is true only
     * if a seat or the owner changed, so a list touching only the signed-in user returns false.
     */
    public static boolean updateUserLevels(RoomInfo roomInfo, List<RoomUserInfo> userInfoList, boolean checkOwner) {
        boolean result = false;

        if (roomInfo == null) {
            return result;
        }
        if (userInfoList == null || userInfoList.size() <= 0) {
            return result;
        }
        if (roomInfo != null && roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.size() > 0) {
            for (RoomUserInfo tInfo : roomInfo.mSeatUserInfos.values()) {
                if (tInfo == null) continue;

                for (RoomUserInfo tmpInfo : userInfoList) {
                    if (tmpInfo == null) continue;

                    if (tInfo.lUid == tmpInfo.lUid) {
                        tInfo.iRichLevel = tmpInfo.iRichLevel;
                        tInfo.iCharmLevel = tmpInfo.iCharmLevel;
                        result = true;
                        break;
                    }
                }
            }
        }

        for (RoomUserInfo tInfo : userInfoList) {
            if (tInfo == null) continue;

            if (tInfo.lUid == UserSession.getUid()) {
                UserInfo userInfo = AppState.userInfo.get();
                if (userInfo != null) {
                    userInfo.iRichLevel = tInfo.iRichLevel;
                    userInfo.iCharmLevel = tInfo.iCharmLevel;

                    AppState.userInfo.set(userInfo);
                }
            }

            // Owner info is updated even when the owner also sits in a seat, so both copies end up
            // with the same levels.
            if (checkOwner && roomInfo.tOwnerInfo != null && tInfo.lUid == roomInfo.tOwnerInfo.lUid) {
                roomInfo.tOwnerInfo.iRichLevel = tInfo.iRichLevel;
                roomInfo.tOwnerInfo.iCharmLevel = tInfo.iCharmLevel;

                result = true;
            }
        }

        return result;
    }

    public static RoomUserInfo getSeatUserByUid(long uid){
        return findUserInSeats(RoomManagerUtils.getRoomInfo(), uid);
    }

    /**
     * Returns the first occupant in map value order whose lUid matches; a uid of 0 or less, a null
     * room or an empty seat map gives null.
     */
    public static RoomUserInfo findUserInSeats(RoomInfo roomInfo, long uid){
        RoomUserInfo tUserInfo = null;

        if (roomInfo == null) return tUserInfo;

        if (uid <= 0) return tUserInfo;

        if (roomInfo.mSeatUserInfos == null || roomInfo.mSeatUserInfos.isEmpty()) return tUserInfo;

        for (RoomUserInfo tInfo : roomInfo.mSeatUserInfos.values()){
            if (tInfo == null) continue;

            if (tInfo.lUid == uid) {
                tUserInfo = tInfo;
                break;
            }
        }

        return tUserInfo;
    }

    public static void setCurrentUserHead(long uid, EquipInfo head) {
        setUserHead(RoomManagerUtils.getRoomInfo(), uid, head);
    }

    /**
     * The seat entry and tOwnerInfo are separate objects, so both are set when the uid is the
     * owner's; a null head is ignored here, while setOwnerHead stores null.
     */
    public static void setUserHead(RoomInfo roomInfo, long uid, EquipInfo head){
        if (roomInfo == null) return;

        if (uid <= 0) return;

        if (head == null) return;

        RoomUserInfo uInfo = findUserInSeats(roomInfo, uid);
        if (uInfo != null){
            uInfo.head = head;
        }

        if (isOwnerUid(roomInfo, uid)) {
            if (roomInfo.tOwnerInfo != null){
                roomInfo.tOwnerInfo.head = head;
            }
        }
    }

    /**
     * Unlike setUserHead, a null seatLightWave is stored, which clears the value on both the seat
     * entry and the owner info.
     */
    public static void setUserSeatLightWave(long uid, SeatLightWave seatLightWave){
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null) return;

        if (uid <= 0) return;

        RoomUserInfo uInfo = findUserInSeats(roomInfo, uid);
        if (uInfo != null){
            uInfo.seatLightWave = seatLightWave;
        }

        if (isOwnerUid(roomInfo, uid)) {
            if (roomInfo.tOwnerInfo != null){
                roomInfo.tOwnerInfo.seatLightWave = seatLightWave;
            }
        }
    }

    public static void setCurrentOwnerHead(EquipInfo head){
        setOwnerHead(RoomManagerUtils.getRoomInfo(), head);
    }

    /**
     * Sets only tOwnerInfo and does not touch a seat entry the owner may also have.
     */
    public static void setOwnerHead(RoomInfo roomInfo, EquipInfo head){
        if (roomInfo == null) return;

        if (roomInfo.tOwnerInfo != null){
            roomInfo.tOwnerInfo.head = head;
        }
    }

    public static String getCurrentRoomName() {
        return getRoomName(RoomManagerUtils.getRoomInfo());
    }

    /**
     * A null room gives an empty string; otherwise sName is returned as stored.
     */
    public static String getRoomName(RoomInfo roomInfo) {
        if (roomInfo != null) {
            return roomInfo.sName;
        } else {
            return "";
        }
    }

    public static String getCurrentRoomNotice() {
        return getRoomNotice(RoomManagerUtils.getRoomInfo());
    }

    public static String getRoomNotice(RoomInfo roomInfo) {
        if (roomInfo == null) return "";
        return roomInfo.sNotice;
    }

    public static String getCurrentRoomContent() {
        return getRoomContent(RoomManagerUtils.getRoomInfo());
    }

    public static String getRoomContent(RoomInfo roomInfo) {
        if (roomInfo == null) return "";
        return roomInfo.content;
    }

    /**
     * An unknown typeId gives an empty string, not null.
     */
    public static String getRoomTypeShortName(int typeId) {
        RoomTypeInfo typeInfo = findRoomType(typeId);
        if (typeInfo == null) return "";
        return typeInfo.shortName;
    }

    /**
     * Scans AppState.roomTypeList in order and returns the first entry with a matching typeId;
     * null when the list is null or nothing matches.
     */
    public static RoomTypeInfo findRoomType(int typeId) {
        List<RoomTypeInfo> typeInfos = AppState.roomTypeList.get();
        if (typeInfos == null) return null;

        for (RoomTypeInfo typeInfo : typeInfos) {
            if (typeInfo.typeId == typeId) return typeInfo;
        }

        return null;
    }

    /**
     * Priority: an explicit sCoverUrl is treated as an asset name, then the owner's avatar becomes
     * a custom URL, and otherwise the default cover is returned.
     */
    public static RoomCover getCoverImage(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return RoomCover.createDefault();
        }

        if (!StringUtils.isEmpty(roomInfo.sCoverUrl)) {
            return RoomCover.fromAssetName(roomInfo.sCoverUrl);
        }

        if (roomInfo.tOwnerInfo != null && !StringUtils.isEmpty(roomInfo.tOwnerInfo.sAvatar)) {
            String resize = ImageUploadUtils.buildResizeParam(100);
            // A processing query built from ImageUploadUtils.buildResizeParam(100) is added to the
            // avatar URL.
            String imageUrl = roomInfo.tOwnerInfo.sAvatar + "?x-oss-process=image/";
            imageUrl += resize;
            // Avatars ending in "gif" drop the processing query and use the bare avatar URL.
            if (roomInfo.tOwnerInfo.sAvatar.endsWith("gif")) {
                imageUrl = roomInfo.tOwnerInfo.sAvatar;
            }
            return RoomCover.fromUrl(imageUrl);
        }

        return RoomCover.createDefault();
    }

    /**
     * isCustomUrl is true only for covers built from a URL; asset names and the default share
     * false and are told apart by imageUrl.
     */
    public static class RoomCover {
        public boolean isCustomUrl;
        public String imageUrl;

        public RoomCover(boolean isCustomUrl, String imageUrl) {
            this.isCustomUrl = isCustomUrl;
            this.imageUrl = imageUrl;
        }

        /**
         * isDefault compares imageUrl with this name ignoring case, so a room whose sCoverUrl
         * holds it in any case also counts as default.
         */
        public static final String DEFAULT_BACKGROUND = "Default_Background_Gay99";

        public boolean isDefault() {
            return DEFAULT_BACKGROUND.equalsIgnoreCase(imageUrl);
        }

        public static RoomCover createDefault() {
            return new RoomCover(false, DEFAULT_BACKGROUND);
        }

        public static RoomCover fromUrl(String url) {
            return new RoomCover(true, url);
        }

        public static RoomCover fromAssetName(String assetName) {
            return new RoomCover(false, assetName);
        }

        @Override
        public boolean equals(Object obj) {
            // Comparison ignores case; when this cover's imageUrl is empty the method returns
            // false, even when the other object is this one.
            if (obj instanceof RoomCover && !StringUtils.isEmpty(imageUrl)) {
                RoomCover coverObj = (RoomCover) obj;
                return imageUrl.equalsIgnoreCase(coverObj.imageUrl);
            }

            return false;
        }
    }

}
