/*
 * Fragment for the right-hand drawer that lists the sub rooms of the current primary room and lets
 * the user switch rooms or manage them. onCreateView binds the views, then setupViews decides
 * whether the create button shows, requests the list through ChatRoomLauncher.fetchSubRoomList and
 * builds the adapter. The list comes back asynchronously as a GetSubRoomListEvent on the main
 * thread and replaces the adapter's data. Tapping a row moves to that room through the activity's
 * onUserKicked and closes the drawer, a long press lets the owner delete a sub room, and a
 * CreateRoomEvent refetches the list and jumps to the new room. currentRoomId, set from outside,
 * decides which row is highlighted.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.dialog.CreateChildRoomDialog;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetSubRoomListReq;
import com.melnotia.maimai.net.model.jce.RoomElem;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.room.RoomChatStatus;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceChatRightDrawerFragment extends BaseFragment {

    private ImageView createButton;
    RecyclerView recyclerView;
    /**
     * Compared with each row's lRoomId to pick the highlight and to choose between switching rooms
     * and the "already in room" toast; it stays 0 until setCurrentRoomId is called.
     */
    private long currentRoomId;
    /**
     * Starts as the empty list handed to the adapter and is later reassigned to the server's
     * vRoomList in onGetSubRoomListEvent.
     */
    List<RoomElem> roomList;
    SubRoomAdapter adapter;

    public static VoiceChatRightDrawerFragment newInstance() {
        VoiceChatRightDrawerFragment fragment = new VoiceChatRightDrawerFragment();
        return fragment;
    }

    @Override
    protected
    int getLayoutId() {
        return R.layout.fragment_right_drawer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        setupViews();
        return view;
    }

    private void setupViews() {
        createButton.setVisibility(View.GONE);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateChildRoomDialog();
            }
        });
        // The button is hidden first and shown only when RoomManagerUtils reports the user as a
        // room manager and the room as locked.
        if (ChatRoomLauncher.isRoomManager() && RoomManagerUtils.isRoomLocked()) {
            createButton.setVisibility(View.VISIBLE);
        } else {
            createButton.setVisibility(View.GONE);
        }

        // Sends a request only if room info is known; the result reaches the list through
        // onGetSubRoomListEvent, not as a return value.
        loadSubRoomList();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        roomList = new ArrayList<>();
        adapter = new SubRoomAdapter(roomList, R.layout.nav_chat_room_list_item);
        adapter.bindToRecyclerView(recyclerView);
        // Intentionally empty; row taps are handled by the click listener set on each row in
        // convert.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        // Registers the row layout as a child view so long presses on it reach the listener below.
        adapter.addChildLongClickViewIds(R.id.chat_room_list_rl);
        adapter.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // When the owner is not in the room, the long press is consumed (true) and no
                // dialog appears.
                if (!RoomManagerUtils.isOwnerIn()){
                    return true;
                }
                PTPowerDialog.Companion.builder(getActivity()).title("Are you sure to remove the sub room?").cancel(R.string.cancel).sure(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at long-press time is only resolved to an element
                        // when the user confirms.
                        RoomElem elem = (RoomElem) adapter.getData().get(position);
                        addObserver(MaiMaiAgent.delSubRoom(elem.lRoomId).subscribeWith(new HttpResponseObserver() {
                            @Override
                            public void onSuccess(Object o) {
                                // The response body is not inspected; a success of any content
                                // removes the row.
                                handleResponse((HttpResponse<RoomChatStatus>) o);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                // The generic failure toast shows only when showServerMsg()
                                // returns false.
                                if (!e.showServerMsg()) {
                                    ToastUtils.showToast(R.string.failed);
                                }
                            }

                            public void handleResponse(HttpResponse<RoomChatStatus> httpResponse) {
                                // Removes the captured element via List.remove(Object), which
                                // matches with equals, rather than by position, so a list that has
                                // shifted since the dialog opened still loses the right row.
                                adapter.getData().remove(elem);
                                adapter.notifyDataSetChanged();
                            }
                        }));
                    }
                }).show();

                return true;
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateRoom(ChatRoomEvents.CreateRoomEvent event) {
        handleCreateRoom(event);
    }

    /**
     * A null event is ignored and a null response shows a failure toast. On an OK iCode it
     * refetches the primary room's list with the same request shape as loadSubRoomList, moves into
     * the new room via onUserKicked and closes the drawer. Other codes are handled only while the
     * fragment still has an activity.
     */
    public void handleCreateRoom(ChatRoomEvents.CreateRoomEvent event) {
        if (null == event) {
            return;
        }
        if (null == event.response) {
            ToastUtils.showToast(R.string.failed);
            return;
        }
        Logger.info("createRoomEvent " + event.response.lRoomId);
        if (HttpResponse.isOk(event.response.iCode)) {
            ToastUtils.showToast(R.string.succeed);
            long roomId = RoomManagerUtils.getPrimaryRoomId();
            ChatRoomLauncher.fetchSubRoomList(new GetSubRoomListReq(UserSession.getUid(), roomId, 0, 100));
            if (getActivity() instanceof VoiceChatActivity) {
                ((VoiceChatActivity) getActivity()).onUserKicked(event.response.lRoomId);
                ((VoiceChatActivity) getActivity()).closeRightDrawer();
            }
        } else if (getActivity() != null){
            // 403 gets a dialog with the sub-room limit text; any other failing code shows the
            // server's sMsg.
            if (event.response.iCode==403){
                PTPowerDialog.Companion.builder(getActivity()).content(R.string.room_subroom_limit).sure(R.string.i_know).show();
            }else {
                ToastUtils.showToast(event.response.sMsg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSubRoomListEvent(ChatRoomEvents.GetSubRoomListEvent event) {
        if (null == event) {
            return;
        }
        // A missing response is treated as failure and the drawer is closed as well.
        if (null == event.response) {
            ToastUtils.showToast(R.string.failed);
            if (getActivity() instanceof VoiceChatActivity) {
                ((VoiceChatActivity) getActivity()).closeRightDrawer();
            }
            return;
        }

        // vRoomList is read before iCode is checked, so it is logged even for failing responses.
        Logger.info("getSubRoomListEvent " + event.response.vRoomList.size());

        if (HttpResponse.isOk(event.response.iCode)) {
            // setNewInstance swaps the adapter's backing list for the server's list, and roomList
            // is pointed at the same list.
            roomList = event.response.vRoomList;
            adapter.setNewInstance(roomList);
        } else {
            // 129: the sub room has been closed
            if (event.response.iCode == 129) {
                // Besides the toast, the END drawer is locked closed, so it stays shut; any other
                // failing code is ignored without feedback.
                ToastUtils.showToast(R.string.room_subroom_closed);
                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) getActivity()).lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                    ((VoiceChatActivity) getActivity()).closeRightDrawer();
                }
            }
        }
    }

    private void bindViews(View view) {
        createButton = view.findViewById(R.id.chat_room_list_create);
        recyclerView = view.findViewById(R.id.chat_room_list_view);
    }

    private void showCreateChildRoomDialog(){

        RoomInfo currentRoomInfo = RoomManagerUtils.getRoomInfo();
        if (currentRoomInfo == null) return;
        // The dialog is given the object returned by clone() rather than the instance
        // RoomManagerUtils holds, and both the original and the clone are checked for null.
        RoomInfo roomInfo = currentRoomInfo.clone();
        if (roomInfo == null) return;

        CreateChildRoomDialog.newInstance(roomInfo).show(getActivity())
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    /**
     * Only stores the id; rows already bound keep their highlight until the adapter binds them
     * again.
     */
    public void setCurrentRoomId(long roomId) {
        this.currentRoomId = roomId;
    }


    public void loadSubRoomList() {
        // With no room info nothing is requested and the current list stays as it is.
        if (RoomManagerUtils.getRoomInfo() != null) {
            long roomId = RoomManagerUtils.getPrimaryRoomId();
            GetSubRoomListReq req = new GetSubRoomListReq(UserSession.getUid(), roomId, 0, 100);
            ChatRoomLauncher.fetchSubRoomList(req);
        }
    }

    private class SubRoomAdapter extends PTBaseAdapter<RoomElem, BaseViewHolder> {

        public SubRoomAdapter(List<RoomElem> data, int layoutResId) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, RoomElem item) {
            View layout = holder.getView(R.id.chat_room_list_rl);
            ImageView lockIcon = holder.getView(R.id.chat_room_list_ic);
            TextView name = holder.getView(R.id.chat_room_list_name);
            TextView number = holder.getView(R.id.chat_room_list_num);
            // The element is looked up by the holder's adapter position instead of using the item
            // argument, and the row is left unbound if that lookup yields null.
            RoomElem elem = getItem(holder.getAdapterPosition());
            if (elem == null) {
                return;
            }
            if (currentRoomId == elem.lRoomId) {
                layout.setBackgroundColor(getActivity().getResources().getColor(R.color.white_transparent_40));
            } else {
                layout.setBackgroundColor(Color.TRANSPARENT);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row for another room moves the user there through the activity and closes
                    // the drawer; the row for the current room only shows a toast.
                    if (currentRoomId != elem.lRoomId) {
                        // Not in current room
                        if (getActivity() instanceof VoiceChatActivity) {
                            ((VoiceChatActivity) getActivity()).onUserKicked(elem.lRoomId);
                            ((VoiceChatActivity) getActivity()).closeRightDrawer();
                        }
                    } else {
                        ToastUtils.showToast(R.string.already_in_room);
                    }
                }
            });
            if (elem.bLocked) {
                lockIcon.setImageResource(R.drawable.ic_nav_room_list_lock);
            } else {
                // Unlocked rows get a transparent resource so a recycled view does not keep a lock
                // icon from an earlier row.
                lockIcon.setImageResource(R.color.transparent);
            }
            name.setText(elem.sName);
            // Concatenating with "" turns the count into text; passing the int directly to setText
            // would select the resource-id overload.
            number.setText("" + elem.iUsrNum);
        }
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }
}
