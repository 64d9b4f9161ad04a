/*
 * Keeps a per-room record of remote users whose audio stream is muted, and mutes or unmutes them
 * in the voice engine. The single instance registers itself with OpenCallManager when it is built.
 * The onMixFilesLoaded callback hands in the uids of people speaking, and any speaker without a
 * seat in the current room goes through setUserRemoteMute. That method records the uid in
 * mutedUids and calls muteRemoteAudioStream. checkRoomRemoteMute goes the other way and unmutes
 * seated users the record still holds. Both paths do nothing unless CacheUtil.isLeaveMic() is
 * true, and setUserRemoteMute never acts on the room owner.
 */
package com.melnotia.maimai.module.chatroom;

import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.MixAudioListener;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.utils.CacheUtil;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import io.agora.openacall.KitoAudioEngine;
import io.agora.openacall.OpenCallManager;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomAgoraManager implements MixAudioListener {

    private static final String TAG = "RoomAgoraManager";

    private static RoomAgoraManager instance;

    private CompositeDisposable disposables = null;

    /**
     * Lazily creates the one instance. It is synchronized so two threads can't both see null and
     * build two instances, each of which would register itself with OpenCallManager.
     */
    public static synchronized RoomAgoraManager getInstance(){
        if(instance == null){
            instance = new RoomAgoraManager();
        }
        return instance;
    }

    private RoomAgoraManager(){
        init();
    }

    /**
     * Registers this object as the chat-room listener, so OpenCallManager's onMixFilesLoaded and
     * onMixAudioState calls reach it. It runs once, from the private constructor.
     */
    private void init(){
        noOpInit();
        //注册语音混音监听
        OpenCallManager.getInstance().registerChatRoom(this);
    }

    private void noOpInit() {
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
     * created after disposeAll before the new disposable is added.
     */
    private void addDisposable(Disposable disposable) {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    private void disposeAll() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Maps a room's lUid to the int uids, after uidToInt, whose remote audio is muted. A list
     * holds no duplicates because addMuteUidInt checks contains first.
     */
    private Map<Long,List<Integer>> mutedUids = new HashMap<>();

    //房间内有人说话时回调
    @Override
    public void onMixFilesLoaded(List<String> strings){
        Logger.tag(TAG).debug("onUserSpeaking..");
        handleUserSpeaking(strings);
    }

    /**
     * The room is fetched for each uid, so when there is no current room every uid is skipped. A
     * speaker for whom getSeatInfoByUid returns null is muted. Seated speakers are left as they
     * are here, and unmuting them is done by checkRoomRemoteMute.
     */
    private void handleUserSpeaking(List<String> speakingUids) {
        if(speakingUids!=null && speakingUids.size()>0){
            for (String speakingUid : speakingUids){
                RoomInfo room = RoomManagerUtils.getRoomInfo();
                if(room==null){
                    continue;
                }
                //包含不在座位上的人
                Logger.tag(TAG).debug("handleUserSpeaking uid:%d..",speakingUid);
                RoomSeatInfo userInSeat = RoomManagerUtils.getSeatInfoByUid(room,speakingUid);
                if(userInSeat==null){//说话人不在座位上则进行屏蔽
                    setUserRemoteMute(room,speakingUid,true);
                }
            }
        }
    }

    //设置用户屏蔽和恢复状态
    public void setUserRemoteMute(RoomInfo room,String uid,boolean isSetMute){
        if(room != null && room.lUid>0){
            long channelId = room.lUid;
            if(!CacheUtil.isLeaveMic()){
                Logger.tag(TAG).debugAll("handleUserSpeaking ids:(%d,%d)  return leavemicopen is false",channelId,uid);
                return;
            }
            //房主说话时不屏蔽
            if(RoomUtils.isOwnerUidString(room,uid)){
                Logger.tag(TAG).debugAll("handleUserSpeaking ids:(%d,%d)  return isOwnerRoom",channelId,uid);
                return;
            }
            String message = "";
            if(isSetMute){
                try {
                    // The uid must be a decimal number. Long.valueOf throws otherwise, and the try
                    // here covers only this check, so the addMuteUid call below throws for the
                    // same input.
                    if(!isUidRemoteMuted(channelId,Long.valueOf(uid))){
                        message = "屏蔽用户音频流uid："+uid;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addMuteUid(channelId,Long.valueOf(uid));
                //设置sdk屏蔽
                OpenCallManager.getInstance().muteRemoteAudioStream(Long.valueOf(uid),true);
            }else{
                try {
                    if(isUidRemoteMuted(channelId,Long.valueOf(uid))){
                        message = "恢复屏蔽用户音频流uid："+uid;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                removeMuteUid(channelId,Long.valueOf(uid));
                OpenCallManager.getInstance().muteRemoteAudioStream(Long.valueOf(uid),false);
            }
            if(!TextUtils.isEmpty(message)){
                try {
                    Logger.tag(TAG).debugAll(message,channelId,uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //座位上的用户若被屏蔽则恢复
    public void checkRoomRemoteMute(RoomInfo room){
        // Reads seated users from the values of mSeatUserInfos and skips null entries and those
        // with lUid <= 0. Each recorded as muted is unmuted through setUserRemoteMute, which
        // repeats the leave-mic check and the owner check.
        if(!CacheUtil.isLeaveMic()){
            Logger.tag(TAG).debugAll("checkRoomRemoteMuteStats return,  leavemicopen is false");
            return;
        }
        if(room != null){
            if(room.lUid <=0 || room.mSeatUserInfos==null || room.mSeatUserInfos.size()<=0){
                return;
            }
            long channelId = room.lUid;
            Collection<RoomUserInfo> userInfos = room.mSeatUserInfos.values();
            for (RoomUserInfo userInfo : userInfos){
                if(userInfo==null || userInfo.lUid<=0){
                    continue;
                }
                long uid = userInfo.lUid;
                if(isUidRemoteMuted(channelId,uid)){//有屏蔽进行恢复
                    setUserRemoteMute(room, String.valueOf(uid),false);
                    Logger.tag(TAG).debugAll("checkRoomRemoteMuteStats." + "恢复屏蔽用户音频流uid："+uid+"roomId:"+channelId+",channelId:"+AppState.joinedChannel,channelId,uid);
                }
            }
        }
    }

    //房间屏蔽用户操作
    public void addMuteUid(long swQId,long uid){
        // Add, remove and lookup all convert the long uid with uidToInt, so a given long uid
        // always maps to the same stored int.
        int iUid = KitoAudioEngine.Companion.getInstance().uidToInt(uid);
        this.addMuteUidInt(swQId,iUid);
    }
    /**
     * Creates the room's list on first use, and the map is written only when the uid is new.
     * Example: adding 42 twice to room 7 leaves [42].
     */
    public void addMuteUidInt(long swQId,int iUid){
        List<Integer> muteUids = mutedUids.get(swQId);
        if(muteUids==null){
            muteUids = new ArrayList<>();
        }
        if(!muteUids.contains(iUid)){
            muteUids.add(iUid);
            mutedUids.put(swQId,muteUids);
            Logger.tag(TAG).debugAll("addMuteUid (%d, %d)",swQId,iUid );
        }
    }
    public void removeMuteUid(long swQId,long uid){
        int iUid = KitoAudioEngine.Companion.getInstance().uidToInt(uid);
        this.removeMuteUidInt(swQId,iUid);
    }
    public void removeMuteUidInt(long swQId,int iUid){
        if(mutedUids.containsKey(swQId)){
            List<Integer> removeRes = mutedUids.get(swQId);
            if(removeRes!=null){
                // Boxing to Integer selects List.remove(Object), which removes the value. Passing
                // the bare int would remove by index instead.
                removeRes.remove(Integer.valueOf(iUid));
            }
            mutedUids.put(swQId,removeRes);
            Logger.tag(TAG).debugAll("removeMuteUid：roomId -> "+swQId+" , uid -> "+iUid );
        }
    }

    /**
     * Drops a room's whole record without calling muteRemoteAudioStream, so the engine's mute
     * state is left untouched.
     */
    public void removeRoomMute(long roomId){
        Logger.tag(TAG).debugAll("removeMute：roomId -> "+roomId);
        mutedUids.remove(roomId);
    }

    public boolean isUidRemoteMuted(long swQId,long uid){
        int iUid = KitoAudioEngine.Companion.getInstance().uidToInt(uid);
        return isUidRemoteMutedInt(swQId,iUid);
    }

    /**
     * True only when the room has an entry and its non-null list holds the uid. A missing room
     * gives false.
     */
    public boolean isUidRemoteMutedInt(long swQId,int iUid){
        boolean res = false;
        //判断房间有无被屏蔽的用户
        if(mutedUids.containsKey(swQId)){
            List<Integer> muteUids = mutedUids.get(swQId);
            //判断指定房间是否有指定用户
            if(muteUids!=null && muteUids.contains(iUid)){
                res = true;
            }
        }
        if(res){
            Logger.tag(TAG).debugAll("checkUidRemoteMute is true："+"roomId ->"+swQId +" , uid -> " +iUid);
        }
        return res;
    }

    @Override
    public void onMixAudioState(MixAudioState mixAudioState) {

    }

}
