/*
 * Shows the members of a voice chat room in a drawer with a paged list, pull-to-refresh, profile
 * navigation and kick buttons. loadRoomUsers fetches the first page of room members and replaces
 * the list, and loadMoreRoomUsers appends later pages. Once a members page comes back shorter than
 * pageSize, loadRelations appends the room owner's relation list, marked with -1000 seat and role
 * values. The page, relationOffset and roomUsers fields carry state between these callbacks.
 * refreshHeader redraws the member count and the manager button from roomUsers and
 * RoomManagerUtils room info.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.callback.ResultCallback;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EquipInfo;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A drawer fragment whose list mixes live room members with relation entries; ChatUserAdapter
 * tells them apart by the -1000 markers.
 */
public class VoiceChatLeftDrawerFragment extends BaseFragment {
    RecyclerView userList;
    SmartRefreshLayout refreshLayout;
    /**
     * Created with the fragment and bound to the RecyclerView in initViews, so its load-more
     * module exists before any request completes.
     */
    ChatUserAdapter userAdapter = new ChatUserAdapter();

    /**
     * Next members page to request: reset to 1 by loadRoomUsers and advanced after each successful
     * members response.
     */
    private int page = 1;
    private final int pageSize = 100;
    /**
     * How many relation entries have been fetched so far, used as the offset of the next
     * loadRelations call; reset to 0 before the first relations request after a fresh members
     * load.
     */
    int relationOffset = 0;
    int relationPageSize = 100;
    /**
     * Latest members response, kept so refreshHeader can read its fans count; null until the first
     * members request succeeds.
     */
    GetRoomUsersRsp roomUsers;
    /**
     * Sent with every members and kick request, and compared with item uids in bindItem to pick
     * the owner tag.
     */
    private long roomId;

    private TextView managerButton;
    TextView membersTitle;

    public static VoiceChatLeftDrawerFragment newInstance() {
        return new VoiceChatLeftDrawerFragment();
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_left_drawer;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be looked up right after the base class inflates the layout, because
        // initViews starts a request whose callbacks touch them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        // roomUsers is still null here, so this first call only sets the manager button's
        // visibility.
        refreshHeader();
        return view;
    }

    private void initViews(View contentView) {
        membersTitle = contentView.findViewById(R.id.Members);
        userList = contentView.findViewById(R.id.chat_room_user_list);
        userList.setLayoutManager(new LinearLayoutManager(mContext));
        userAdapter.bindToRecyclerView(userList);

        refreshLayout = contentView.findViewById(R.id.chat_room_user_list_ptr);
        // Pull-to-refresh only; paging comes from the adapter's load-more module instead.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRoomUsers();
            }
        });

        managerButton = contentView.findViewById(R.id.text_chat_room_user_manager);
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manager button only posts an event; the action itself is handled by whoever
                // receives EmptyRoomEvent.
                sendMessage(new ChatRoomEvents.EmptyRoomEvent());
            }
        });

        // Starts the first members load as soon as the views exist, without waiting for a pull.
        loadRoomUsers();
        // Each time the adapter's load-more module fires, the next members page is requested at
        // the current page number.
        userAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreRoomUsers();
            }
        });

        userAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Ignores taps once the fragment is detached, since the intent needs an activity.
                if (getActivity() == null) return;
                RoomUsrListElem elem = userAdapter.getItem(position);
                if (elem == null) return;
                Intent intent = new Intent(VoiceChatLeftDrawerFragment.this.getActivity(),
                        UserZoneActivity.class);
                // The profile screen is opened for the uid of the tapped entry, which works the
                // same for members and relation entries.
                intent.putExtra("USER_ZONE_UID", elem.tInfo.lUid);
                Navigator.startActivityWithTransition(VoiceChatLeftDrawerFragment.this.getActivity(), intent, null);
            }
        });

        // Registers the kick button so taps on it reach the child click listener below instead of
        // the row click listener.
        userAdapter.addChildClickViewIds(R.id.chat_room_list_users_out);
        userAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                RoomUsrListElem elem = userAdapter.getItem(position);
                if (elem == null) return;
                if (view.getId() == R.id.chat_room_list_users_out) {
                    // Records the entry on kickListener before the request goes out, so a result
                    // delivered through that callback knows which row to remove.
                    kickListener.setPendingElem(elem);
                    // The kick request names the logged-in user, the room and the target uid; the
                    // list is only changed after the server answers.
                    addObserver(MaiMaiAgent.roomMemberKick(WupHelper.getLoginUserId().lUid,  roomId, elem.tInfo.lUid).subscribeWith(new HttpResponseObserver() {
                        @Override
                        public void onSuccess(Object body) {

                            onKickResponse((HttpResponse<KickRoomUsrRsp>) body);
                        }

                        @Override
                        public void onFailure(BaseException exception) {
                            // On failure a toast shows the exception message unless the exception
                            // reports that it has already shown the server's message.
                            Logger.tag("MaiMaiAgent").debug(exception, "/room/member/kick %s");
                            if (!exception.showServerMsg())
                                ToastUtils.showToast(exception.getMessage());
                        }

                        public void onKickResponse(HttpResponse<KickRoomUsrRsp> response) {
                            Logger.tag("MaiMaiAgent").debug("/room/member/kick %s", response);
                            KickRoomUsrRsp rsp = response.data;
                            // Uses elem from the enclosing click, so the row removed is the one
                            // tapped even if other kicks run at the same time.
                            removeKickedUser(rsp, elem);
                        }
                    }));
                }
            }
        });

    }

    /**
     * Redraws the header from roomUsers and RoomManagerUtils; safe to call repeatedly, and called
     * after each response and on resume.
     */
    private void refreshHeader() {
        if (roomUsers != null) {
            // Shows online and online-plus-fans counts; with totalNum 12 and fans 30 the title
            // ends in "(12/42)".
            String users = "(" + RoomManagerUtils.getRoomInfo().totalNum + "/"
                    + (RoomManagerUtils.getRoomInfo().totalNum + roomUsers.fans) + ")";
            membersTitle.setText(ResourceUtils.getString(R.string.Room_members) + users);
        }

        // The manager button appears only for the current room owner, and is hidden again if
        // ownership is lost.
        if (RoomUtils.isCurrentRoomOwner(UserSession.getUid())) {
            managerButton.setVisibility(View.VISIBLE);
        } else {
            managerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Re-checks ownership and counts when the drawer comes back into view, because they may have
     * changed while it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshHeader();
    }

    public void loadRoomUsers() {
        // Restarting at page 1 makes this a full reload; the success callback replaces the list
        // instead of appending.
        page = 1;

        addObserver(MaiMaiAgent.roomMembers(WupHelper.getLoginUserId().lUid, roomId, page, pageSize).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object body) {

                onRoomUsersLoaded((HttpResponse<GetRoomUsersRsp>) body);
            }

            @Override
            public void onFinish() {
                // Stops the refresh spinner when the request ends; refreshLayout is null if this
                // method runs before the views are created.
                super.onFinish();
                if (refreshLayout != null)
                    refreshLayout.finishRefresh();
            }

            public void onRoomUsersLoaded(HttpResponse<GetRoomUsersRsp> response) {
                // Responses that arrive after the fragment is detached are dropped.
                if (getActivity() == null) return;
                roomUsers = response.data;
                refreshHeader();
                // After page 1 loads, page becomes 2, which is the page loadMoreRoomUsers asks for
                // next.
                page++;
                if (response.data.vRoomUsers != null) {
                    userAdapter.setNewInstance(response.data.vRoomUsers);
                    // A short page means all room members have been fetched, so the list goes on
                    // with the owner's relations from offset 0; a full page of 100 leaves
                    // load-more enabled for the next members page.
                    if (response.data.vRoomUsers.size() < pageSize) {
                        relationOffset = 0;
                        loadRelations();
                    } else
                        userAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        }));
    }

    /**
     * Requests the page held in page and appends it; it runs only from the load-more listener,
     * after loadRoomUsers has set page to 2 or more.
     */
    private void loadMoreRoomUsers() {
        addObserver(MaiMaiAgent.roomMembers(WupHelper.getLoginUserId().lUid, roomId, page, pageSize).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object body) {

                onRoomUsersMoreLoaded((HttpResponse<GetRoomUsersRsp>) body);
            }

            @Override
            public void onFailure(BaseException exception) {
                // loadMoreFail lets the load-more footer offer another attempt at the same page,
                // since page was not advanced.
                exception.printStackTrace();
                userAdapter.getLoadMoreModule().loadMoreFail();
            }

            public void onRoomUsersMoreLoaded(HttpResponse<GetRoomUsersRsp> response) {
                if (getActivity() == null) return;
                // roomUsers is overwritten with each page's response, so the header's fans count
                // follows the latest page.
                roomUsers = response.data;
                refreshHeader();
                if (response.data.vRoomUsers != null) {
                    // page only advances when the page had a user list, so a response without one
                    // leaves the same page to be asked for again.
                    page++;
                    userAdapter.addData(response.data.vRoomUsers);
                    // As in the first load, a short page moves on to the relation list; unlike
                    // loadRoomUsers, relationOffset is not reset here.
                    if (response.data.vRoomUsers.size() < pageSize) {
                        loadRelations();
                    } else {
                        userAdapter.getLoadMoreModule().loadMoreComplete();
                        refreshLayout.finishRefresh();
                    }
                }
            }
        }));
    }

    public void loadRelations() {
        // Without room info there is no owner uid to ask for, so no relations are loaded and the
        // load-more state is left as it is.
        if (RoomManagerUtils.getRoomInfo() == null) {
            return;
        }
        // Asks for the room owner's relation list in the window starting at relationOffset,
        // relationPageSize entries long.
        addObserver(MaiMaiAgent.userRelation(RoomManagerUtils.getRoomInfo().tOwnerInfo.lUid, 4, relationOffset, relationPageSize).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object body) {

                onRelationsLoaded((HttpResponse<GetRelaListRsp>) body);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (refreshLayout != null)
                    refreshLayout.finishRefresh();
            }

            public void onRelationsLoaded(HttpResponse<GetRelaListRsp> response) {
                // Responses that arrive after the fragment is detached are ignored.
                if (getActivity() == null) return;
                refreshHeader();
                if (response.data.vInfos != null) {
                    List<RoomUsrListElem> list = new ArrayList<>();
                    for (UsrRelaInfo info : response.data.vInfos) {
                        // Each relation becomes a list entry carrying only avatar, name, uid and
                        // display titles; other fields keep their defaults.
                        RoomUsrListElem elem = new RoomUsrListElem();
                        elem.tInfo = new RoomUserInfo();
                        elem.tInfo.sAvatar = info.sAvatar;
                        elem.tInfo.sNickName = info.sName;
                        elem.tInfo.lUid = info.lTid;
                        elem.tInfo.displayTitles = info.displayTitles;
                        // -1000 marks entries taken from the relation list instead of the room
                        elem.iSeatId = -1000;
                        elem.ePMSN = -1000;
                        list.add(elem);
                    }
                    userAdapter.addData(list);
                    // A short relation page ends paging: for 37 entries the offset grows by 37 and
                    // loadMoreEnd shows the footer's end state.
                    if (response.data.vInfos.size() < relationPageSize) {
                        relationOffset += response.data.vInfos.size();
                        userAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        // A full page advances the offset by 100 and leaves load-more active.
                        relationOffset += relationPageSize;
                        userAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }
        }));
    }

    /**
     * Binds each member or relation entry to a row: avatar, name, title icon, kick button, seat or
     * owner tag and role tags.
     */
    private class ChatUserAdapter extends PTBaseAdapter<RoomUsrListElem, BaseViewHolder> {

        public ChatUserAdapter() {
            super(R.layout.chat_room_left_list_user_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, RoomUsrListElem item) {
            bindItem(holder, item);
        }

        /**
         * The values shown are chosen from ePMSN, iSeatId and the entry's uid, together with the
         * viewer's own roles in the current room.
         */
        protected void bindItem(BaseViewHolder helper, RoomUsrListElem item) {
            super.convert(helper, item);
            TextView itemTv = helper.getView(R.id.chat_room_list_users_tv);
            ImageView itemAvatar = helper.getView(R.id.chat_room_list_users_avatar);
            PowerTextView state = helper.getView(R.id.chat_room_list_users_state);
            TextView out = helper.getView(R.id.chat_room_list_users_out);
            View outPoint = helper.getView(R.id.chat_room_list_users_out_point);
            TextView admin_tag = helper.getView(R.id.text_admin);
            TextView receptionist_tag = helper.getView(R.id.text_receptionist);
            UserLevelView titleIV = helper.getView(R.id.user_list_level);
            // Title icons are set only when present, so a recycled row can keep the icon of an
            // earlier entry.
            if (item.tInfo.displayTitles != null) {
                titleIV.setIcon(item.tInfo.displayTitles);
            }
            // The avatar falls back to the unlogged-in placeholder drawable while loading or when
            // there is no URL.
            GlideUtils.loadImage(Utils.getApp(), itemAvatar, item.tInfo.sAvatar, R.drawable.icon_personal_unlogin);
            itemTv.setText(item.tInfo.sNickName);
            // Every row starts with the kick button hidden; the branches below decide whether to
            // show it.
            out.setVisibility(View.GONE);
            // ePMSN 0 marks the owner entry, and isCurrentOwner also counts an entry whose uid
            // equals roomId as the owner.
            boolean isOwner = item.ePMSN == 0;
            boolean isCurrentOwner = item.tInfo != null && item.tInfo.lUid == roomId;
            boolean isCurUserRoomOwner = RoomUtils.isCurrentRoomOwner(UserSession.getUid());
            // Relation entries (-1000) never get a kick button or the dot view, because they are
            // not in the room.
            if (item.iSeatId == -1000) {
                out.setVisibility(View.GONE);
                outPoint.setVisibility(View.GONE);
            } else if (item.ePMSN != 0 && item.tInfo != null && (item.tInfo.lUid != AppState.userInfo.get().lUid && // 排除自己
                    (isCurUserRoomOwner // i 是房主
                            || RoomUtils.hasSpeakerRole(RoomManagerUtils.getRoomInfo(), AppState.userInfo.get().lUid) // 有主持身份 删除权限
                            || RoomUtils.hasAdminRole(RoomManagerUtils.getRoomInfo(), AppState.userInfo.get().lUid) // 有管理 删除权限
                    ))) {
                out.setText(ResourceUtils.getString(R.string.kick_out));
                out.setVisibility(View.VISIBLE);
                outPoint.setVisibility(View.GONE);
            } else {
                out.setVisibility(View.GONE);
                outPoint.setVisibility(View.VISIBLE);
            }

            // Owner entries always get the owner tag; other entries show the mic tag only when
            // seated.
            if (!isOwner && !isCurrentOwner) {
                // Any seat id of 0 or more counts as seated; room members without a seat and
                // relation entries (-1000) get no tag.
                if (item.iSeatId > -1) {
                    state.setVisibility(View.VISIBLE);
                    state.setText(ResourceUtils.getString(R.string.mic));
                    state.setBgGradientColor(new int[]{Color.parseColor("#FF9375"), Color.parseColor("#FF6363")});
                } else {
                    state.setVisibility(View.GONE);
                }
            } else {
                state.setVisibility(View.VISIBLE);
                state.setText(ResourceUtils.getString(R.string.room_tag_owner));
                state.setBgGradientColor(new int[]{Color.parseColor("#04DEC8"), Color.parseColor("#56C1FD")});
            }
            // ePMSN 1 or 3 shows the admin tag and 2 or 4 the receptionist tag; 0 and the -1000 of
            // relation entries show neither.
            int admin_tag_visible = item.ePMSN == 1 || item.ePMSN == 3 ? View.VISIBLE : View.GONE;
            int receptionist_tag_visible = item.ePMSN == 2 || item.ePMSN == 4 ? View.VISIBLE : View.GONE;
            admin_tag.setVisibility(admin_tag_visible);
            receptionist_tag.setVisibility(receptionist_tag_visible);

        }
    }

    /**
     * One shared instance, so only the most recent pending entry is remembered.
     */
    private KickListener kickListener = new KickListener();

    /**
     * A result callback for kick responses that removes whichever entry was last stored with
     * setPendingElem.
     */
    class KickListener implements ResultCallback<KickRoomUsrRsp> {

        /**
         * Set before each kick request and overwritten by the next one.
         */
        private RoomUsrListElem pendingElem;

        public void setPendingElem(RoomUsrListElem pendingElem) {
            this.pendingElem = pendingElem;
        }

        @Override
        public void onFailure2(Throwable throwable) {

        }

        @Override
        public void onSuccess2(KickRoomUsrRsp kick, boolean isFromCache) {
            // A null response leaves the list unchanged.
            if (kick == null) return;
            removeKickedUser(kick, pendingElem);
        }
    }

    /**
     * Drops the kicked user's row and posts a kick notification; both steps need only the entry,
     * not the response.
     */
    private void removeKickedUser(KickRoomUsrRsp rsp, RoomUsrListElem elem) {
        if (elem != null && userAdapter != null) {
            final int count = userAdapter.getItemCount();
            // Matches rows by uid and stops at the first hit, so at most one row is removed per
            // call.
            for (int i = 0; i < count; i++) {
                RoomUsrListElem item = userAdapter.getItem(i);
                if (item != null && item.tInfo != null && elem.tInfo != null && item.tInfo.lUid == elem.tInfo.lUid) {
                    userAdapter.remove(i);
                    break;
                }
            }
        }

        // The notification is posted even when no row matched, as long as the kicked entry has
        // user info.
        if (elem != null && elem.tInfo != null) {
            // The operator is described by the current user's uid with empty strings, zeros and
            // blank EquipInfo, while the aristocracy level, icon and seat light wave are copied
            // from the kicked user.
            KickRoomUsrNotify notify = new KickRoomUsrNotify(elem.tInfo, 0, new RoomUserInfo(UserSession.getUid(), "", "", 0, 0, 0, new EquipInfo(), 0L, new EquipInfo(), elem.tInfo.aristocracyLevel, elem.tInfo.aristocracyIcon, elem.tInfo.seatLightWave));
            sendMessage(notify);
        }
    }

    /**
     * Runs on the main thread, so it can touch the header views directly; events without a
     * response or arriving after detach are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomInfoEvent(ChatRoomEvents.GetRoomInfoEvent event) {
        if (event == null || getActivity() == null) return;
        if (event.response == null) return;
        refreshHeader();
    }

    /**
     * Takes the same GetRoomInfoEvent type and forwards it to onRoomInfoEvent, so it applies the
     * same checks and header refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSubRoomListEvent(ChatRoomEvents.GetRoomInfoEvent event) {
        onRoomInfoEvent(event);
    }
}
