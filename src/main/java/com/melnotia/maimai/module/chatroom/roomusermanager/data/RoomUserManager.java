/*
 * Keeps a room's member data and permissions in step with the server, driven by EventBus events.
 * Each handler takes one event, makes one network call through MaiMaiAgent, and answers by posting
 * a RoomUserState message with sendMessage. The static roomInfo is written by onGetRoomInfo, read
 * by the member-list role filter, and edited in place after each successful permission change, so
 * the room info should be fetched before the member list is filtered or roles are changed. The
 * static userInfos map caches user profiles across batch queries, so only ids not yet cached are
 * requested.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.data;

import android.content.Context;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.BaseEventSubscriber;
import com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder.UserManagerItem;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.QueryBatchMUserRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.net.model.jce.SetRoomUserPMSNReq;
import com.melnotia.maimai.net.model.jce.SetRoomUserPMSNRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One shared instance handles the events below; EventBus calls only the methods marked with
 * Subscribe.
 */
public class RoomUserManager extends BaseEventSubscriber {
    private static final String TAG = "UserManagerModule";
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile RoomUserManager instance = null;
    /**
     * Static and shared by all handlers. It is null after a failed room info fetch, and the
     * permission handlers mutate it directly instead of fetching again.
     */
    public static RoomInfo roomInfo;
    //存储拿到的userInfo
    public static HashMap<Long,UserInfo> userInfos = new HashMap<>();

    /**
     * Lazy singleton: the unlocked check skips the lock once the instance exists, and the second
     * check inside the lock stops two threads that both saw null from each building one.
     */
    public static RoomUserManager getInstance() {
        if (instance == null) {
            synchronized (RoomUserManager.class) {
                if (instance == null) {
                    instance = new RoomUserManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        bind();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBatchGetUserInfo(RoomUserIds.UidListBox uidListBox) {
        // A null box, a null list or an empty list returns without posting anything, so a listener
        // waiting for UserMapState gets no reply in these cases.
        if(uidListBox==null||uidListBox.uids==null||uidListBox.uids.size()<=0){
            return;
        }

        // Only ids missing from the cache, or cached as null, are queried. For example, ids [5, 7]
        // with 5 already cached send only [7].
        ArrayList<Long> uids = new ArrayList<>();
        for (Long id:uidListBox.uids) {
            if (!userInfos.containsKey(id) || userInfos.get(id) == null) {
                uids.add(id);
            }
        }
        // Every requested id is already cached, so success is reported at once and no request is
        // made.
        if (uids.size() <= 0) {
            sendMessage(new RoomUserState.UserMapState(true, null));
            return;
        }

        Disposable disposable = (Disposable) MaiMaiAgent.queryBatchUserInfo(uids).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<QueryBatchMUserRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                sendMessage(new RoomUserState.UserMapState(false, null));
            }

            public void handleResponse(HttpResponse<QueryBatchMUserRsp> response) {
                if (response.data != null && response.data.mUserInfo != null) {
                    // Entries with a null UserInfo are skipped. Those ids stay uncached and are
                    // requested again on the next batch.
                    for (Long id : response.data.mUserInfo.keySet()) {
                        UserInfo userInfo = response.data.mUserInfo.get(id);
                        if (userInfo != null) {
                            userInfos.put(id,userInfo);
                        }
                    }
                    // Success means the response carried a map, even if it held none of the ids
                    // asked for. Listeners get no data in the message and read userInfos
                    // themselves.
                    sendMessage(new RoomUserState.UserMapState(true, null));
                } else {
                    sendMessage(new RoomUserState.UserMapState(false, null));
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetRoomInfo(RoomUserIds.UidHolder uidHolder) {
        MaiMaiAgent.getRoomInfo(WupHelper.getLoginUserId().lUid, uidHolder.uid).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<GetRoomInfoRsp>)response);
            }
            @Override
            public void onFailure(BaseException error) {
                // roomInfo is cleared on failure so that no stale room data stays behind for the
                // role filters and permission edits.
                roomInfo = null;
                sendMessage(new RoomUserState.RoomInfoState(false,null));
            }

            public void handleResponse(HttpResponse<GetRoomInfoRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/base/info/getRoomInfo %s",response);
                if (response.success) {
                    // The static field is set before updateMaxNums and before the message, so
                    // listeners that read roomInfo see the new value.
                    roomInfo = response.data.tRoomInfo;
                    // The item limits are refreshed from the new room info before listeners learn
                    // that it arrived.
                    UserManagerItem.updateMaxNums(roomInfo);
                    sendMessage(new RoomUserState.RoomInfoState(true, roomInfo));
                } else {
                    roomInfo = null;
                    sendMessage(new RoomUserState.RoomInfoState(false,null));
                }
            }
        });
    }



    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetRoomUsers(RoomUserIds.PagePosition pagePosition) {
        if(pagePosition==null){
            return;
        }
        // Copied into finals so the anonymous observer can use them once the response arrives.
        final int page = pagePosition.page;
        final int type = pagePosition.count;

        MaiMaiAgent.roomMembers(WupHelper.getLoginUserId().lUid,pagePosition.id).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<GetRoomUsersRsp>)response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                // On failure the list is null. On an unsuccessful response it is an empty list, so
                // listeners must handle both.
                RoomUserState.UserListState state = new RoomUserState.UserListState(false, null);
                sendMessage(state);
            }

            public void handleResponse(HttpResponse<GetRoomUsersRsp> response) {
                Logger.tag("UserManagerModule").debug("/room/members %s",response);
                ArrayList<RoomUsrListElem> arrayList = new ArrayList<>();
                // The response is rewrapped into a GetRoomUsersRsp. Only vRoomUsers is read below,
                // and data may be null, so the list is taken with a guard.
                GetRoomUsersRsp got = new GetRoomUsersRsp();
                got.eCode = response.code;
                got.vRoomUsers = response.data != null ? response.data.vRoomUsers : null;

                if(response.success){
                    // -1 stands for "no logged-in profile". With no profile, no member is skipped
                    // as self unless its uid is -1.
                    long selfUid = -1;
                    if(AppState.userInfo.get() != null){
                        selfUid = AppState.userInfo.get().lUid;
                    }

                    for (RoomUsrListElem roomUsrListElem : got.vRoomUsers) {
                        // Null entries, entries without user info, and the current user are never
                        // listed.
                        if(roomUsrListElem==null||roomUsrListElem.tInfo==null||roomUsrListElem.tInfo.lUid==selfUid){
                            continue;
                        }
                        // members who already hold the matching roles are left out
                        switch (page) {
                            // Page 0, type 0 drops speakers and cohosts. Any other type on page 0
                            // also drops admins. For example, an admin who is neither speaker nor
                            // cohost is kept for type 0 but dropped for type 1.
                            case 0:
                                switch (type){
                                    case 0:
                                        if(RoomUtils.isSpeaker(roomInfo,roomUsrListElem.tInfo.lUid)
                                                ||RoomUtils.isCohost(roomInfo,roomUsrListElem.tInfo.lUid)){
                                            continue;
                                        }
                                        break;
                                    default:
                                        if(RoomUtils.isAdmin(roomInfo,roomUsrListElem.tInfo.lUid)
                                                ||RoomUtils.isSpeaker(roomInfo,roomUsrListElem.tInfo.lUid)
                                                ||RoomUtils.isCohost(roomInfo,roomUsrListElem.tInfo.lUid)){
                                            continue;
                                        }
                                        break;
                                }

                                break;
                            // Page 1, type 0 drops admins and guests. Any other type also drops
                            // speakers. Pages other than 0 and 1 match no case, so they keep every
                            // member that passed the self and null checks.
                            case 1:
                                switch (type){
                                    case 0:
                                        if(RoomUtils.isAdmin(roomInfo,roomUsrListElem.tInfo.lUid)
                                                ||RoomUtils.isGuest(roomInfo,roomUsrListElem.tInfo.lUid)){
                                            continue;
                                        }
                                        break;
                                    default:
                                        if(RoomUtils.isSpeaker(roomInfo,roomUsrListElem.tInfo.lUid)
                                                ||RoomUtils.isAdmin(roomInfo,roomUsrListElem.tInfo.lUid)
                                                ||RoomUtils.isGuest(roomInfo,roomUsrListElem.tInfo.lUid)){
                                            continue;
                                        }
                                        break;
                                }
                                break;
                        }
                        // Reached only when no role rule hit, since continue skips the add for
                        // excluded members.
                        arrayList.add(roomUsrListElem);
                    }
                }

                // The success flag comes from the server response, not from whether any member
                // survived the filter.
                RoomUserState.UserListState state = new RoomUserState.UserListState(response.success, arrayList);
                sendMessage(state);

            }
        });

    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddTopAdmin(RoomUserIds.StampPair stampPair) {
        if(stampPair==null){
            return;
        }
        // The request object only gathers the fields. Just the login uid, room id, target id and
        // code are passed to roomMemberPermissionUpdate. It is final so the observer can read lTid
        // in its callbacks.
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = WupHelper.getLoginUserId();
        req.lRoomId=stampPair.first;
        req.lTid=stampPair.second;
        req.ePMSN = 1;

        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<SetRoomUserPMSNRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update [onError]");
                // A transport failure is reported with code -1. A server rejection passes the
                // server's code, so listeners can tell the two apart.
                sendMessage(new RoomUserState.OrderFlagTime(-1,false,req.lTid));
            }

            public void handleResponse(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update %s", response);
                if (response.success) {
                    // The local room info is updated before the message is posted, so listeners
                    // that check roles on receipt see the new admin.
                    RoomUtils.addAdmin(roomInfo,req.lTid);
                    sendMessage(new RoomUserState.OrderFlagTime(response.code,true,req.lTid));
                    Logger.tag(TAG).info("onAddTopAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new RoomUserState.OrderFlagTime(response.code,false,req.lTid));
                    Logger.tag(TAG).info("onAddTopAdmin error, tid:%d", req.lTid);
                }
            }
        });

    }




    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddSubAdmin(RoomUserIds.CursorPair cursorPair) {

        if(cursorPair==null){
            return;
        }

        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = WupHelper.getLoginUserId();
        req.lRoomId = cursorPair.first;
        req.lTid = cursorPair.second;
        req.ePMSN = 3;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<SetRoomUserPMSNRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update [onError]");
                // -1 marks a failed call, not a server code, as in the other add handlers.
                sendMessage(new RoomUserState.RankFlagTime(-1,false,req.lTid));
            }

            public void handleResponse(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update %s", response);
                if (response.success) {
                    // The local guest list is updated before the reply, keeping the member-list
                    // filter for page 1 in line with the server.
                    RoomUtils.addGuest(roomInfo,req.lTid);

                    sendMessage(new RoomUserState.RankFlagTime(response.code,true, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new RoomUserState.RankFlagTime(response.code,false,req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddTopReceptionist(RoomUserIds.TokenPair tokenPair) {
        if(tokenPair==null){
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = WupHelper.getLoginUserId();
        req.lRoomId = tokenPair.first;
        req.lTid = tokenPair.second;
        req.ePMSN = 2;

        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<SetRoomUserPMSNRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update [onError]");
                // Failure carries code -1 and the target id, so the UI can find the row that
                // failed.
                sendMessage(new RoomUserState.SlotFlagTime(-1,false,req.lTid));
            }

            public void handleResponse(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update %s", response);
                if (response.success) {
                    // After this, the target is excluded by the speaker checks of the member-list
                    // filter.
                    RoomUtils.addSpeaker(roomInfo, req.lTid);
                    sendMessage(new RoomUserState.SlotFlagTime(response.code,true, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new RoomUserState.SlotFlagTime(response.code,false,req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddSubReceptionist(RoomUserIds.ReqPair pair) {
        if(pair==null){
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = WupHelper.getLoginUserId();
        req.lRoomId = pair.first;
        req.lTid = pair.second;
        req.ePMSN = 4;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<SetRoomUserPMSNRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update [onError]");
                sendMessage(new RoomUserState.IndexedFlagTime(-1,false,req.lTid));
            }

            public void handleResponse(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update %s", response);
                if (response.success) {
                    // The local cohost record is updated before listeners are told, so a list
                    // refresh right after the reply already filters this member out.
                    RoomUtils.addCohost(roomInfo,req.lTid);
                    sendMessage(new RoomUserState.IndexedFlagTime(response.code,true, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new RoomUserState.IndexedFlagTime(response.code,false,req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDelTopAdmin(RoomUserIds.KeyPair keyPair) {
        if (keyPair == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = WupHelper.getLoginUserId();
        req.lRoomId = keyPair.first;
        req.lTid = keyPair.second;
        // Every remove handler sends this same code 9. They differ only in which local role list
        // they update and which message type they post.
        req.ePMSN = 9;


        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<SetRoomUserPMSNRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update [onError]");

                // Unlike the add handlers, no code is sent, so listeners see only success or
                // failure.
                sendMessage(new RoomUserState.ChangeStamp(false,req.lTid));
            }

            public void handleResponse(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update %s", response);
                if (response.success) {
                    // Only the admin role is removed locally. Any other role the member holds in
                    // roomInfo stays as it is.
                    RoomUtils.removeAdmin(roomInfo,req.lTid);
                    sendMessage(new RoomUserState.ChangeStamp(true, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new RoomUserState.ChangeStamp(false, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDelSubAdmin(RoomUserIds.SeqPair memberPair) {
        if (memberPair == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = WupHelper.getLoginUserId();
        req.lRoomId = memberPair.first;
        req.lTid = memberPair.second;
        req.ePMSN = 9;


        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<SetRoomUserPMSNRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update [onError]");
                sendMessage(new RoomUserState.StateStamp(false,req.lTid));
            }

            public void handleResponse(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update %s", response);
                if (response.success) {
                    // Keeps the page 1 guest filter in line with the server once the removal
                    // succeeds.
                    RoomUtils.removeGuest(roomInfo,req.lTid);

                    sendMessage(new RoomUserState.StateStamp(true, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin success, tid:%d",req.lTid);
                } else {
                    sendMessage(new RoomUserState.StateStamp(false, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDelTopReception(RoomUserIds.RangePair rangePair) {
        if (rangePair == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = WupHelper.getLoginUserId();
        req.lRoomId = rangePair.first;
        req.lTid = rangePair.second;
        req.ePMSN = 9;


        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<SetRoomUserPMSNRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update [onError]");
                sendMessage(new RoomUserState.ToggleStamp(false,req.lTid));
            }

            public void handleResponse(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update %s", response);
                if (response.success) {
                    // Clearing every role makes the member visible again under every role rule of
                    // the member-list filter.
                    RoomUtils.clearPermission(roomInfo,req.lTid);
                    sendMessage(new RoomUserState.ToggleStamp(true, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new RoomUserState.ToggleStamp(false, req.lTid));

                    Logger.tag(TAG).info("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDelTopReception(RoomUserIds.IdPair idPair) {
        if (idPair == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = WupHelper.getLoginUserId();
        req.lRoomId = idPair.first;
        req.lTid = idPair.second;
        req.ePMSN = 9;

        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<SetRoomUserPMSNRsp>) response);
            }

            @Override
            public void onFailure(BaseException error) {
                error.printStackTrace();
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update [onError]");
                sendMessage(new RoomUserState.StatusStamp(false,req.lTid));
            }

            public void handleResponse(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").debug("/room/member/permission/update %s", response);
                if (response.success) {
                    // Only the cohost entry is removed, unlike the RangePair overload, which
                    // clears all permissions.
                    RoomUtils.removeCohost(roomInfo,req.lTid);
                    sendMessage(new RoomUserState.StatusStamp(true, req.lTid));
                    Logger.tag(TAG).info("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new RoomUserState.StatusStamp(false, req.lTid));

                    Logger.tag(TAG).info("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }
        });
    }


    /**
     * 接收后台通知，在线人数的变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomOnlineUpdateNotify(RoomOnlineUpdateNotify roomOnlineUpdateNotify){
        // Runs on the main thread and only keeps the latest notification in a static field. Each
        // new one replaces the previous one, and nothing is posted in reply.
        RoomManagerUtils.onlineUpdateNotify = roomOnlineUpdateNotify;
    }



}
