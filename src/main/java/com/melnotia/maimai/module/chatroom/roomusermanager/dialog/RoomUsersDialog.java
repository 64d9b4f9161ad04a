/*
 * Dialog that lists room users and assigns one of four room roles when a row is tapped, talking to
 * the rest of the app only through the event bus. When its view is created it subscribes itself,
 * builds the list with pull-to-refresh and posts a PagePosition request; the UserListState reply
 * fills the adapter. A tap checks the network and checks a count limit from
 * RoomUserManager.roomInfo. It then posts one of four pair messages, first asking for confirmation
 * when the user already holds the paired role. Room-info and role-change events only redraw the
 * adapter, which rereads the shared room info for its labels.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserIds;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserManager;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserState;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.utils.NetworkCheckUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

public class RoomUsersDialog extends BaseCircleDialog implements EventBinder {

    /**
     * Under ACTION_REMOVE the dialog works on the speaker and cohost counts and messages; under
     * ACTION_ADD it works on the admin and guest ones.
     */
    public static final int ACTION_ADD = 0;
    public static final int ACTION_REMOVE = 1;


    private long roomId;
    private int action = ACTION_ADD;
    /**
     * handleItemClick treats any non-zero value like 1, while the adapter recognises only 0 and 1.
     */
    private int role = 0;
    private RoomUserAdapter adapter;
    private View rootView;
    private ListView userList;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * Lets the refresh listener reach the dialog without the anonymous listener holding it
     * strongly.
     */
    private WeakReference<RoomUsersDialog> weakThis = new WeakReference<>(this);

    /**
     * 创建一个Dialog
     */
    public static RoomUsersDialog newInstance(long roomId, int action, int role) {
        // action and role are set before the dialog is shown, so createView has them when it
        // configures the adapter.
        RoomUsersDialog dialog = new RoomUsersDialog();
        dialog.setRoomId(roomId);
        dialog.ʼ(true);
        dialog.ʻ(true);
        dialog.ʻ(Gravity.CENTER);
        dialog.ʽ(0);
        dialog.setAction(action);
        dialog.setRole(role);
        return dialog;
    }


    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setRole(int role) {
        // Also forwarded to the adapter once it exists, so a later role change affects labels on
        // the next redraw. setAction has no such forwarding.
        if (adapter != null) {
            adapter.setRole(role);
        }
        this.role = role;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Event registration happens here and is undone in onDestroyView, so the two follow the
        // view's lifetime.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        bind();
        return v;
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.dialog_room_users_manager, parent, false);
        // A new adapter gets role and action copied in here, on each view creation.
        adapter = new RoomUserAdapter();
        adapter.setRole(role);
        adapter.setAction(action);
        userList = (ListView) rootView.findViewById(R.id.chat_room_user_list);
        userList.setAdapter(adapter);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position);
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.chat_room_user_list_ptr);
        // Only pull-to-refresh is enabled. Each pull repeats the full list request, and the
        // spinner stops when the result event arrives.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (weakThis.get() != null)
                    weakThis.get().requestUserList();
            }
        });
        emptyView = rootView.findViewById(R.id.layout_empty);
        // 请求获取群成员
        requestUserList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbind();
    }

    private void handleItemClick(int position) {
        // With no network the tap does nothing further.
        if (NetworkCheckUtils.checkNetworkUnavailable(true)) {
            return;
        }
        if (action == ACTION_ADD) {
            // Each branch first compares the current count of the target role with its cap from
            // room info. Example: 3 admins and a cap of 3 show the limit toast and stop. The
            // tapped user is looked up only after the limit passes.
            if (role == 0) {
                // 添加主管理
                if (RoomUtils.countAdmins(RoomUserManager.roomInfo) >= RoomUtils.getMaxAdminCount(RoomUserManager.roomInfo)) {
                    // 超过限制
                    ToastUtils.showToast(R.string.manage_people_limit);
                    return;
                }
                // A null element or a null tInfo, for example from a position past the end of the
                // list, drops the tap without feedback.
                RoomUsrListElem elem = adapter.getUser(position);
                if (elem == null || elem.tInfo == null) {
                    return;
                }
                promoteToMainAdmin(elem);
            } else {
                // 添加副管理
                if (RoomUtils.countGuests(RoomUserManager.roomInfo) >= RoomUtils.getMaxAdminCountFallback(RoomUserManager.roomInfo)) {
                    // 超过限制
                    ToastUtils.showToast(R.string.number_limit);
                    return;
                }
                RoomUsrListElem elem = adapter.getUser(position);
                if (elem == null || elem.tInfo == null) {
                    return;
                }
                demoteMainAdmin(elem);
            }
        } else if (action == ACTION_REMOVE) {
            // Same pattern for the other role pair: speaker count against getMaxSpeakerCount,
            // cohost count against getMaxSpeakerCountFallback. An action equal to neither constant
            // ignores taps.
            if (role == 0) {
                // 添加主接待
                if (RoomUtils.countSpeakers(RoomUserManager.roomInfo) >= RoomUtils.getMaxSpeakerCount(RoomUserManager.roomInfo)) {
                    // 超过限制
                    ToastUtils.showToast(R.string.number_limit);
                    return;
                }
                RoomUsrListElem elem = adapter.getUser(position);
                if (elem == null || elem.tInfo == null) {
                    return;
                }
                promoteToMainReceptionist(elem);
            } else {
                // 添加副接待
                if (RoomUtils.countCohosts(RoomUserManager.roomInfo) >= RoomUtils.getMaxSpeakerCountFallback(RoomUserManager.roomInfo)) {
                    // 超过限制
                    ToastUtils.showToast(R.string.number_limit);
                    return;
                }
                RoomUsrListElem elem = adapter.getUser(position);
                if (elem == null || elem.tInfo == null) {
                    return;
                }
                demoteMainReceptionist(elem);
            }
        }
    }


    /**
     * 添加主管理; 已是副管理时先确认
     */
    private void promoteToMainAdmin(RoomUsrListElem elem) {
        if (elem == null || elem.tInfo == null) {
            return;
        }
        RoomInfo roomInfo = RoomUserManager.roomInfo;
        // A missing room ends the call without feedback.
        if (roomInfo == null) {
            // 房间丢失
            return;
        }
        long uid = elem.tInfo.lUid;
        FragmentActivity fa = getActivity();
        // Confirmation is asked only when the user is currently a guest and the dialog is attached
        // to an activity. Otherwise, including when it is detached, StampPair is posted at once.
        if (RoomUtils.isGuest(roomInfo, uid) && fa != null) {
            PTPowerDialog.Companion.builder(fa)
                    .content(ResourceUtils.getFormattedString(R.string.room_sub_admin_to_main_admin, elem.tInfo.sNickName))
                    .cancel(R.string.cancel)
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // uid is captured as a local, while roomId is read from the field when
                            // OK is tapped.
                            sendMessage(new RoomUserIds.StampPair(roomId, uid));
                        }
                    }).show();
        } else {
            sendMessage(new RoomUserIds.StampPair(roomId, uid));
        }
    }

    /**
     * 添加副管理; 已是主管理时先确认
     */
    private void demoteMainAdmin(RoomUsrListElem elem) {
        if (elem == null || elem.tInfo == null) {
            return;
        }
        RoomInfo roomInfo = RoomUserManager.roomInfo;
        if (roomInfo == null) {
            // 房间丢失
            return;
        }
        long uid = elem.tInfo.lUid;
        FragmentActivity fa = getActivity();
        // Mirrors promoteToMainAdmin: confirm when the user is currently an admin, then post
        // CursorPair.
        if (RoomUtils.isAdmin(roomInfo, uid) && fa != null) {
            PTPowerDialog.Companion.builder(fa)
                    .content(ResourceUtils.getFormattedString(R.string.room_main_admin_to_sub_admin, elem.tInfo.sNickName))
                    .cancel(R.string.cancel)
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendMessage(new RoomUserIds.CursorPair(roomId, uid));
                        }
                    }).show();
        } else {
            sendMessage(new RoomUserIds.CursorPair(roomId, uid));
        }
    }

    /**
     * 添加主接待; 已是副接待时先确认
     */
    private void promoteToMainReceptionist(RoomUsrListElem elem) {
        if (elem == null || elem.tInfo == null) {
            return;
        }
        RoomInfo roomInfo = RoomUserManager.roomInfo;
        if (roomInfo == null) {
            // 房间丢失
            return;
        }
        long uid = elem.tInfo.lUid;
        FragmentActivity fa = getActivity();
        // Confirms when the user is currently a cohost, then posts TokenPair; the check and the
        // fallback work as in the admin case.
        if (RoomUtils.isCohost(roomInfo, uid) && fa != null) {
            PTPowerDialog.Companion.builder(fa)
                    .content(ResourceUtils.getFormattedString(R.string.room_sub_receptionist_to_main_receptionist, elem.tInfo.sNickName))
                    .cancel(R.string.cancel)
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendMessage(new RoomUserIds.TokenPair(roomId, uid));
                        }
                    }).show();
        } else {
            sendMessage(new RoomUserIds.TokenPair(roomId, uid));
        }
    }

    /**
     * 添加副接待; 已是主接待时先确认
     */
    private void demoteMainReceptionist(RoomUsrListElem elem) {
        if (elem == null || elem.tInfo == null) {
            return;
        }
        RoomInfo roomInfo = RoomUserManager.roomInfo;
        if (roomInfo == null) {
            // 房间丢失
            return;
        }
        long uid = elem.tInfo.lUid;
        FragmentActivity fa = getActivity();
        // Confirms when the user is currently a speaker, then posts ReqPair.
        if (RoomUtils.isSpeaker(roomInfo, uid) && fa != null) {
            PTPowerDialog.Companion.builder(fa)
                    .content(ResourceUtils.getFormattedString(R.string.room_main_receptionist_to_sub_receptionist, elem.tInfo.sNickName))
                    .cancel(R.string.cancel)
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendMessage(new RoomUserIds.ReqPair(roomId, uid));
                        }
                    }).show();
        } else {
            sendMessage(new RoomUserIds.ReqPair(roomId, uid));
        }
    }

    private void requestUserList() {
        // The reply comes later as a UserListState event, handled by onGetUsesSuccess.
        sendMessage(new RoomUserIds.PagePosition(roomId, action, role));
    }


    @Subscribe
    public void onGetUsesSuccess(RoomUserState.UserListState state) {
        if (state == null) {
            return;
        }
        // A failed result, or one with null members, keeps the old rows, but the empty view and
        // the spinner are still updated. A successful result replaces the rows instead of
        // appending them.
        if (state.getFlag() && state.getMembers() != null) {
            adapter.updateUsers(state.getMembers(), true);
        }
        // The empty view follows the adapter count after any update, including when no data has
        // ever loaded.
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
    /**
     * None of these events refetch users. The adapter only redraws, and bind rereads
     * RoomUserManager.roomInfo to update each add or added label.
     */
    @Subscribe
    public void onGetRoomInfo(RoomUserState.RoomInfoState event){
        refreshAdapter();
    }

    /**
     * The eight role-change subscribers that follow all do the same thing and differ only in event
     * type.
     */
    @Subscribe
    public void onAddTopAdmin(RoomUserState.OrderFlagTime event){
        refreshAdapter();
    }

    @Subscribe
    public void onAddTopReceptionist(RoomUserState.SlotFlagTime event){ refreshAdapter(); }

    @Subscribe
    public void onDelTopAdmin(RoomUserState.ChangeStamp event){
        refreshAdapter();
    }

    @Subscribe
    public void onDelTopReception(RoomUserState.ToggleStamp event){refreshAdapter();}

    @Subscribe
    public void onAddSubAdmin(RoomUserState.RankFlagTime event){refreshAdapter();}

    @Subscribe
    public void onAddSubReceptionist(RoomUserState.IndexedFlagTime event){refreshAdapter();}

    @Subscribe
    public void onDelSubAdmin(RoomUserState.StateStamp event){refreshAdapter();}

    @Subscribe
    public void onDelSubReception(RoomUserState.StatusStamp event){refreshAdapter();}

    public void refreshAdapter(){
        // adapter is null until createView runs.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every outgoing request goes through the shared event bus; results come back as subscriber
     * events, not return values.
     */
    @Override
    public void sendMessage(Object message) {
        EventBusHelper.postMessage(message);
    }

    @Override
    public void bind() {
        // Must be balanced by unbind; onCreateView and onDestroyView pair the two calls.
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    public void unbind() {
        EventBusHelper.unregisterMessageReceiver(this);
    }
}
