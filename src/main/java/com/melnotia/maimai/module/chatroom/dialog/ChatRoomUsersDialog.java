/*
 * Shows a chat room's members in a dialog list, loads them from the room members endpoint and lets
 * privileged viewers kick other users. onActivityCreated binds the adapter, sets up
 * pull-to-refresh and starts the first load. Each response is repacked into a GetRoomUsersRsp and
 * passed to MembersCallback, which holds the dialog weakly and calls applyMembers. applyMembers
 * filters the users, stores them in the shared users list and refreshes the adapter, which reads
 * that list on every bind. Behaviour forks on isRoomUserMode: the ChatRoomSitDialog subclass gets
 * a filtered list with no kick labels or state badges, while every other instance shows all users.
 * setRoomId has to be called before the view is created, because the first load uses roomId.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.callback.ResultCallback;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EquipInfo;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间用户列表
 */
public class ChatRoomUsersDialog extends BaseCircleDialog {

    /**
     * Called from each row's own tap handler before the dialog closes; when it is null, a tap only
     * dismisses the dialog.
     */
    private AdapterView.OnItemClickListener externalItemClickListener;//外部传进来的点击事件
    UserListAdapter adapter;
    SmartRefreshLayout refreshLayout;
    ListView userListView;
    private WeakReference<ChatRoomUsersDialog> selfRef = new WeakReference<>(this);
    private long roomId;
    /**
     * Backing list for the adapter. setUsers replaces it wholesale and onKickResult removes from
     * it in place, so the adapter must be notified after either change.
     */
    private List<RoomUsrListElem> users = new ArrayList<>();
    private TextView managerButton;
    /**
     * One instance is shared by every row's kick label; each tap overwrites its pending element,
     * so only the most recently tapped user is remembered.
     */
    private KickResultCallback kickCallback = new KickResultCallback(ChatRoomUsersDialog.this);
    /**
     * Holds the dialog only weakly, so a members response that arrives after the dialog is gone is
     * dropped and no views are touched.
     */
    private MembersCallback membersCallback = new MembersCallback(ChatRoomUsersDialog.this);

    /**
     * Applies the base dialog's settings through its own methods before returning; the room id
     * still has to be set separately.
     */
    public static ChatRoomUsersDialog newInstance() {
        ChatRoomUsersDialog dialog = new ChatRoomUsersDialog();
        dialog.ʼ(true);
        dialog.ʻ(true);
        dialog.ʻ(Gravity.CENTER);
        dialog.ʽ(0);
        return dialog;
    }

    private boolean showTitle;
    private int listMode;

    /** Whether the dialog is opened with its title; kept with the dialog's settings. */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /** The list layout mode the dialog was opened with; kept with the dialog's settings. */
    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    /**
     * The adapter is built in the constructor, so setUsers can notify it even before the list view
     * exists.
     */
    public ChatRoomUsersDialog() {
        adapter = new UserListAdapter();
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_chat_room_users_list, container, false);
    }

    /**
     * Runs once the fragment view exists. It wires the list, the refresh layout and the manager
     * button, then starts the first load; the refresh spinner is later stopped by applyMembers or
     * by the failure path.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        userListView = view.findViewById(R.id.chat_room_user_list);
        userListView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.chat_room_user_list_ptr);
        // Only pull-to-refresh is enabled, because loadMembers always fetches the full list and
        // applyMembers replaces users, so there is nothing to page.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMembers();
            }
        });
        managerButton = view.findViewById(R.id.text_chat_room_user_manager);
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first and then posts an EmptyRoomEvent for whichever
                // subscriber handles it.
                dismissAllowingStateLoss();
                EventBusHelper.postMessage(new ChatRoomEvents.EmptyRoomEvent());
            }
        });
        // Visibility is decided once, from the current room owner, and is not checked again on
        // refresh.
        if (RoomUtils.isCurrentRoomOwner(UserSession.getUid()))
            managerButton.setVisibility(View.VISIBLE);
        else managerButton.setVisibility(View.GONE);

        loadMembers();
    }

    /**
     * Sends the members request with the logged-in uid and roomId. On success, applyMembers is
     * reached through membersCallback's weak-reference check; on failure, the spinner is stopped
     * directly.
     */
    private void loadMembers() {
        //  使用 /room/members 接口
        long uid = WupHelper.getLoginUserId().lUid;
        MaiMaiAgent.roomMembers(uid, roomId)
                .subscribe(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object response) {
                        // The observer delivers a plain Object, so this cast to the members
                        // payload is not checked at run time because of generic erasure.
                        HttpResponse<GetRoomUsersRsp> resp = (HttpResponse<GetRoomUsersRsp>) response;
                        handleResponse(resp);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        if (membersCallback != null) {
                            membersCallback.onFailure2(e);
                        }
                        if (null != refreshLayout) {
                            refreshLayout.finishRefresh();
                        }
                    }

                    /**
                     * 处理房间成员接口
                     */
                    public void handleResponse(HttpResponse<GetRoomUsersRsp> response) {
                        Logger.tag("MaiMaiAgent").debug("/room/members %s", response);
                        // Copies the HTTP code, and the user list when data is present, into a
                        // GetRoomUsersRsp so MembersCallback can test eCode with
                        // HttpResponse.isOk.
                        GetRoomUsersRsp rsp = new GetRoomUsersRsp();
                        rsp.eCode = response.code;
                        if (response.data != null) {
                            rsp.vRoomUsers = response.data.vRoomUsers;
                        }
                        if (membersCallback != null) {
                            membersCallback.onSuccess2(rsp, false);
                        }
                    }
                });
    }

    /**
     * In room-user mode every returned user is kept. Otherwise only users off seat, with a nonzero
     * ePMSN, a known tInfo and a uid other than the current user's are kept. A null vRoomUsers
     * yields an empty, non-null list, so setUsers shows an empty list and does not trigger another
     * load.
     */
    private void applyMembers(GetRoomUsersRsp rspData) {
        List<RoomUsrListElem> members = new ArrayList<>();
        if (!isRoomUserMode() && rspData.vRoomUsers != null) {
            // 筛选规则：非座位用户
            //             自己不在其中
            for (RoomUsrListElem usr : rspData.vRoomUsers) {
                // Both seat tests must hold, so only iSeatId exactly -1 passes. For example, seat
                // -1 with ePMSN 2 and another user's uid is kept; seat 3, seat -2 or ePMSN 0 is
                // dropped.
                if (usr.iSeatId < 0
                        && usr.ePMSN != 0
                        && usr.tInfo != null
                        && usr.tInfo.lUid != UserSession.getUid()
                        && usr.iSeatId == -1)
                    members.add(usr);
            }
        } else {
            if (rspData.vRoomUsers != null)
                members.addAll(rspData.vRoomUsers);
        }
        setUsers(members);
        // The spinner is stopped only after setUsers, so the list is already updated when the
        // refresh finishes.
        if (null != refreshLayout) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Takes effect only once the view exists; before onActivityCreated, userListView is null and
     * the listener is not stored.
     */
    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        if (userListView != null)
            userListView.setOnItemClickListener(listener);
    }

    /**
     * In room-user mode this value is also compared with each user's uid to mark the anchor badge.
     */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * A null list means reload from the server rather than clear. A non-null list is kept by
     * reference, so the caller's later changes to it show up at the next notify.
     */
    public void setUsers(List<RoomUsrListElem> list) {
        if (list == null)
            loadMembers();
        else {
            users = list;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public void setExternalItemClickListener(AdapterView.OnItemClickListener listener) {
        this.externalItemClickListener = listener;
    }


    /**
     * Every call reads the dialog's users field directly, so a replaced list is picked up on the
     * next notifyDataSetChanged.
     */
    class UserListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getUserAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across reloads.
            return position;
        }

        public RoomUsrListElem getUserAt(int pos) {
            // An empty list yields null, which getView treats as a row with nothing to bind.
            if (users.size() == 0)
                return null;
            return users.get(pos);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // View-holder reuse: a new row inflates its layout and caches its child views in the
            // tag, while a recycled row reads them back.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.chat_room_list_user_item, null);

                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.chat_room_list_users_tv);
                holder.avatarView = (ImageView) view.findViewById(R.id.chat_room_list_users_avatar);
                holder.levelView = view.findViewById(R.id.user_list_level);
                holder.stateView = (PowerTextView) view.findViewById(R.id.chat_room_list_users_state);
                holder.outText = (TextView) view.findViewById(R.id.chat_room_list_users_out);
                holder.adminText = (TextView) view.findViewById(R.id.text_admin);
                holder.receptionistText = (TextView) view.findViewById(R.id.text_receptionist);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final RoomUsrListElem item = getUserAt(position);
            if (item == null)
                return view;
            holder.levelView.setUserIcons(item.tInfo.aristocracyLevel,item.tInfo.aristocracyIcon,item.tInfo.iRichLevel, item.tInfo.iCharmLevel);
            GlideUtils.loadCenterCropImage(Utils.getApp(), holder.avatarView, item.tInfo.sAvatar, R.drawable.icon_personal_unlogin);
            holder.nameText.setText(item.tInfo.sNickName);

            // Hidden on every bind because rows are recycled; it is shown again below only when
            // the viewer may kick this user.
            holder.outText.setVisibility(View.GONE);
            if (isRoomUserMode()) {
                // Both flags lead to the same owner-style badge below. isAnchor holds when the
                // user's uid equals roomId.
                boolean isTourist = (item.ePMSN == 0);
                boolean isAnchor = item.tInfo != null && item.tInfo.lUid == roomId;

                boolean isRoomHome = RoomUtils.isCurrentRoomOwner(UserSession.getUid());
                // The kick label appears only for other users with a nonzero ePMSN, and only when
                // the viewer owns the room or holds a speaker or admin role in the current room
                // info.
                if (item.ePMSN != 0 && item.tInfo != null && item.tInfo.lUid != AppState.userInfo.get().lUid) {//用户不为自己时
                    if (isRoomHome || RoomUtils.hasSpeakerRole(RoomManagerUtils.getRoomInfo(), AppState.userInfo.get().lUid) || RoomUtils.hasAdminRole(RoomManagerUtils.getRoomInfo(), AppState.userInfo.get().lUid)) {
                        holder.outText.setVisibility(View.VISIBLE);
                        holder.outText.setText(ResourceUtils.getString(R.string.kick_out));
                        holder.outText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The target is recorded before the request so a callback can
                                // remove the right entry; a tap on another row replaces it.
                                kickCallback.setPendingElem(item);

                                //踢出房间
                                long uid = WupHelper.getLoginUserId().lUid;
                                // The kick is sent by the target's uid within this room; the
                                // success handler below only logs the response.
                                MaiMaiAgent.roomMemberKick(uid, roomId, item.tInfo.lUid)
                                        .subscribe(new HttpResponseObserver() {
                                            @Override
                                            public void onSuccess(Object response) {
                                                HttpResponse<KickRoomUsrRsp> resp = (HttpResponse<KickRoomUsrRsp>) response;
                                                handleKickResponse(resp);
                                            }

                                            @Override
                                            public void onFailure(BaseException e) {
                                                Logger.tag("MaiMaiAgent").debug(e, "/room/member/kick %s");
                                                if (!e.showServerMsg()) {
                                                    ToastUtils.showToast(e.getMessage());
                                                }
                                            }

                                            public void handleKickResponse(HttpResponse<KickRoomUsrRsp> response) {
                                                Logger.tag("MaiMaiAgent").debug("/room/member/kick %s", response);
                                            }
                                        });
                            }
                        });
                    }
                }
                // Badge precedence: the owner tag comes first, then the mic tag for any seated
                // user (iSeatId 0 or above), otherwise the badge is hidden. For example, a user
                // with ePMSN 0 on seat 2 still gets the owner tag.
                if (isTourist || isAnchor) {
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setText(ResourceUtils.getString(R.string.room_tag_owner));
                    int[] gradientColors = {Color.parseColor("#04DEC8"), Color.parseColor("#56C1FD")};
                    holder.stateView.setBgGradientColor(gradientColors);
                } else if (item.iSeatId > -1) {
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setText(ResourceUtils.getString(R.string.mic));
                    int[] gradientColors = {Color.parseColor("#FF9375"), Color.parseColor("#FF6363")};
                    holder.stateView.setBgGradientColor(gradientColors);
                }else{
                    holder.stateView.setVisibility(View.GONE);
                }
            } else {
                holder.stateView.setVisibility(View.GONE);
            }

            //设置房间用户角色
            int adminVisibility = View.GONE;
            int receptionistVisibility = View.GONE;
            // Role tags come from ePMSN alone and are shown in both modes: 1 or 3 shows the admin
            // tag, 2 or 4 the receptionist tag, and any other value neither. Both tags start as
            // GONE, so recycled rows drop stale tags.
            if (item.ePMSN == 1 || item.ePMSN == 3) {
                adminVisibility = View.VISIBLE;
            } else if (item.ePMSN == 2 || item.ePMSN == 4) {
                receptionistVisibility = View.VISIBLE;
            }

            holder.adminText.setVisibility(adminVisibility);
            holder.receptionistText.setVisibility(receptionistVisibility);

            // The listener sits on the row's inner layout. A tap passes position as both position
            // and id to the external listener, and the dialog then closes whether or not a
            // listener is set.
            view.findViewById(R.id.chat_room_list_item_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (externalItemClickListener != null)
                        externalItemClickListener.onItemClick(userListView, view, position, position);
                    dismissAllowingStateLoss();
                }
            });
            return view;
        }

        /**
         * Caches a row's child views so a recycled row skips findViewById.
         */
        private class ViewHolder {
            TextView nameText = null;
            ImageView avatarView = null;
            PowerTextView stateView = null;
            TextView outText = null;
            TextView adminText = null;
            TextView receptionistText = null;
            UserLevelView levelView;
        }
    }

    /**
     * Every instance except the ChatRoomSitDialog subclass is in room-user mode. The mode changes
     * member filtering, the kick label and the state badge.
     */
    private boolean isRoomUserMode() {
        return !(this instanceof ChatRoomSitDialog);
    }

    /**
     * For eCode 0 or 110, removes the element from users, posts a KickRoomUsrNotify naming the
     * current user as kicker, refreshes the list and closes the dialog. Any other code leaves
     * everything unchanged.
     */
    private void onKickResult(KickRoomUsrRsp rspData, RoomUsrListElem elem) {//移除房间人员
        if (rspData == null)
            return;
        if (rspData.eCode == 0 || rspData.eCode == 110) {
            users.remove(elem);
            RoomUserInfo kicked = elem.tInfo;
            // The kicker entry uses the current uid with empty text and zeroed fields, and reuses
            // the kicked user's aristocracy and light-wave values.
            RoomUserInfo kicker = new RoomUserInfo(UserSession.getUid(),
                    "", "", 0, 0, 0, new EquipInfo(), 0, new EquipInfo(), elem.tInfo.aristocracyLevel, elem.tInfo.aristocracyIcon,
                    elem.tInfo.seatLightWave);

            EventBusHelper.postMessage(new KickRoomUsrNotify(kicked, 0, kicker));
            adapter.notifyDataSetChanged();
            dismissAllowingStateLoss();
        }
    }
    /**
     * 成员踢人的结果
     */
    private static class KickResultCallback implements ResultCallback<KickRoomUsrRsp> {

        /**
         * The kick label sets this just before each request, and onSuccess2 passes it to
         * onKickResult. The dialog is held weakly, so a pending callback does not keep it alive.
         */
        private RoomUsrListElem pendingElem;
        private WeakReference<ChatRoomUsersDialog> dialogRef;

        public KickResultCallback(ChatRoomUsersDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        public void setPendingElem(RoomUsrListElem pendingElem) {
            this.pendingElem = pendingElem;
        }

        //接受返回的数据
        @Override
        public void onSuccess2(KickRoomUsrRsp response, boolean isFromServer) {
            if (response == null) {
                return;
            }
            // The result is dropped once the dialog has been garbage-collected.
            if (dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().onKickResult(response, pendingElem);//踢出场上人员的回调
            }
        }

        @Override
        public void onFailure2(Throwable error) {
        }

    }

    /**
     * With an OK code, it applies the members to the dialog. With any other code, it only stops
     * the refresh spinner, leaving the current list in place.
     */
    private static class MembersCallback implements ResultCallback<GetRoomUsersRsp> {
        private WeakReference<ChatRoomUsersDialog> dialogRef;

        public MembersCallback(ChatRoomUsersDialog dialog) {
            this.dialogRef = new WeakReference(dialog);
        }

        @Override
        public void onSuccess2(GetRoomUsersRsp response, boolean isFromServer) {
            if (response == null) {
                return;
            }
            if (dialogRef != null && dialogRef.get() != null) {
                if (HttpResponse.isOk(response.eCode)) {
                    dialogRef.get().applyMembers(response);
                } else if (dialogRef.get().refreshLayout != null) {
                    dialogRef.get().refreshLayout.finishRefresh();
                }
            }
        }

        @Override
        public void onFailure2(Throwable error) {
        }
    }
}
