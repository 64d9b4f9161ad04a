/*
 * Lets the user view and change the admins and receptionists of a chat room. On create it resolves
 * the room id and type, builds the list and sends a UidHolder request. The RoomInfoState reply,
 * delivered on the main thread, sets the room type from the room info stored in RoomUserManager
 * and has the RoomUserListModel reload. refreshList pushes the model's items into the adapter and
 * requests user info for the listed uids, which onBatchGetUserInfo fills in. Add and remove
 * results arrive as further events that make the model refresh, and onDestroy clears the room data
 * RoomUserManager holds statically.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.roomusermanager.dialog.RoomUsersDialog;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserIds;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserManager;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserState;
import com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder.UserManagerAdapter;
import com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder.UserManagerItem;
import com.melnotia.maimai.ui.DialogFactory;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.NetworkCheckUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserManagerActivity extends BaseActivity implements View.OnClickListener, UserManagerListener {
    /**
     * Intent extra keys read by initData: a long room id and an int room type.
     */
    public static final String EXTRA_ROOM_ID = "UserManager_RoomId";
    public static final String EXTRA_ROOM_TYPE = "UserManager_RoomType";
    /**
     * Main rooms use the admin and speaker uid lists and the SeqPair and RangePair removals; sub
     * rooms use the guest and cohost lists and the KeyPair and IdPair removals.
     */
    public static final int ROOM_TYPE_MAIN = 0;
    public static final int ROOM_TYPE_SUB = 1;

    private UserManagerAdapter userAdapter;
    private RecyclerView userListView;
    private RoomUserListModel presenter;
    /**
     * Held so showMoreMenu can deal with a dialog it built earlier before building the next one.
     */
    private com.mylhyl.circledialog.u2bc_2.u2bb_2 circleDialog;

    private long roomId;
    private int roomType;

    /**
     * Single menu entry; in showMoreMenu's click callback it is position 0.
     */
    private com.mylhyl.circledialog.params.u2bb_2[] menuItems = new com.mylhyl.circledialog.params.u2bb_2[]{com.mylhyl.circledialog.params.u2bb_2.ʻ(ResourceUtils.getString(R.string.remove_member))};

    /**
     * Main is the default until the intent or the room info reply says otherwise.
     */
    public UserManagerActivity() {
        roomType = ROOM_TYPE_MAIN;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_user_manager;
    }

    /**
     * Order matters: initData must set presenter and roomId before initRecyclerView, which ends by
     * sending the room info request for that roomId and needs the adapter ready for the replies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initRecyclerView();
        initListeners();
    }

    @Override
    public void onDestroy() {
        // RoomUserManager keeps the room info and user map in static fields, so they are emptied
        // here rather than outliving this screen.
        RoomUserManager.roomInfo = null;
        RoomUserManager.userInfos.clear();
        super.onDestroy();
    }

    /**
     * A missing room id extra reads as 0 and is replaced by AppState.currentRoomId, as is any
     * negative id. The presenter is created only once even if this runs again.
     */
    private void initData() {
        if (presenter == null) {
            presenter = new RoomUserListModel(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            roomId = intent.getLongExtra(EXTRA_ROOM_ID, 0);
            roomType = intent.getIntExtra(EXTRA_ROOM_TYPE, ROOM_TYPE_MAIN);
        }
        if (roomId <= 0) {
            roomId = AppState.currentRoomId;
        }
    }

    private void initViews() {
        // 背景图片
        GlideUtils.loadView(this, findViewById(R.id.layout_activity_user_manager),
                GlideUtils.getDrawableUri(R.drawable.roomsetting_bg));

        userListView = findViewById(R.id.chat_room_user_list);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        userListView.setLayoutManager(layoutManager);
        userListView.setHasFixedSize(true);
        userAdapter = new UserManagerAdapter();
        userAdapter.setListener(this);
        userListView.setAdapter(userAdapter);

        // Sent after the adapter is attached so the reply chain that ends in refreshList has a
        // list to fill.
        requestRoomInfo();
    }

    private void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshList() {
        // Replaces the shown rows with the model's current items, then asks for user info for the
        // uids in the stored room info.
        userAdapter.updateItems(presenter.getItems(), true);
        requestBatchUserInfo();
    }

    @Override
    public void showAddAdminDialog() {
        if (NetworkCheckUtils.checkNetworkUnavailable(true)) {
            return;
        }
        // Type 0 is the admin path; showAddReceptionistDialog passes 1 to the same dialog.
        showUsersDialog(0);
    }

    @Override
    public void showAddReceptionistDialog() {
        if (NetworkCheckUtils.checkNetworkUnavailable(true)) {
            return;
        }
        showUsersDialog(1);
    }

    @Override
    public void confirmRemoveAdmin(final int position) {
        if (NetworkCheckUtils.checkNetworkUnavailable(true)) {
            return;
        }
        // A position past the end of the list, or an item without user info, opens no dialog; the
        // removal needs that info's lUid.
        List<UserManagerItem> items = userAdapter.getItems();
        // On confirm, the item confirmed here is removed, even if the list has reloaded meanwhile.
        if (items != null && position < items.size()) {
            final UserManagerItem item = items.get(position);
            if (item != null && item.getUserInfo() != null) {
                PTPowerDialog.Companion.builder(this)
                        .content(R.string.are_you_sure_remove)
                        .cancel(R.string.cancel)
                        .sure(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeAdmin(item);
                            }
                        }).show();
            }
        }
    }

    /**
     * Same flow as confirmRemoveAdmin, ending in removeReceptionist.
     */
    @Override
    public void confirmRemoveReceptionist(final int index) {
        if (NetworkCheckUtils.checkNetworkUnavailable(true)) {
            return;
        }
        List<UserManagerItem> items = userAdapter.getItems();
        if (items != null && index < items.size()) {
            final UserManagerItem item = items.get(index);
            if (item != null && item.getUserInfo() != null) {
                PTPowerDialog.Companion.builder(this)
                        .content(R.string.are_you_sure_remove)
                        .cancel(R.string.cancel)
                        .sure(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeReceptionist(item);
                            }
                        }).show();
            }
        }
    }

    @Override
    public void showManageTips() {
        // Main rooms get the all-room tips text and sub rooms the sub-room text; the dialog has
        // only an acknowledge button.
        String tips = roomType == ROOM_TYPE_MAIN ?
                BaseApplication.getStringRes(R.string.all_room_manage_permision_tips) :
                BaseApplication.getStringRes(R.string.sub_all_room_manage_permision_tips);
        PTPowerDialog.Companion.builder(this)
                .content(tips)
                .sure(R.string.i_know)
                .show();
    }

    @Override
    public void showManageTipsAgain() {
        // Shows the same dialog as showManageTips.
        String tips = roomType == ROOM_TYPE_MAIN ?
                BaseApplication.getStringRes(R.string.all_room_manage_permision_tips) :
                BaseApplication.getStringRes(R.string.sub_all_room_manage_permision_tips);
        PTPowerDialog.Companion.builder(this)
                .content(tips)
                .sure(R.string.i_know)
                .show();
    }

    private void removeAdmin(UserManagerItem item) {
        // The request class depends on the room type; both carry the room id and the listed user's
        // lUid.
        if (roomType == ROOM_TYPE_MAIN) {
            sendMessage(new RoomUserIds.SeqPair(roomId, item.getUserInfo().lUid));
        } else {
            sendMessage(new RoomUserIds.KeyPair(roomId, item.getUserInfo().lUid));
        }
    }

    private void removeReceptionist(UserManagerItem item) {
        // Main rooms send RangePair and sub rooms IdPair, with the same room id and lUid as
        // removeAdmin.
        if (roomType == ROOM_TYPE_MAIN) {
            sendMessage(new RoomUserIds.RangePair(roomId, item.getUserInfo().lUid));
        } else {
            sendMessage(new RoomUserIds.IdPair(roomId, item.getUserInfo().lUid));
        }
    }

    @Override
    public int getRoomType() {
        return this.roomType;
    }

    private void requestBatchUserInfo() {
        // Reads uids from RoomUserManager.roomInfo, so it relies on the room info reply having
        // stored it. Main rooms take admin then speaker uids, sub rooms guest then cohost uids,
        // appended without removing duplicates; e.g. 2 admins and 3 speakers give one UidListBox
        // of 5 uids, and no uids at all sends nothing.
        List<Long> lUids = new ArrayList<>();
        if (roomType == ROOM_TYPE_MAIN) {
            List<Long> adminLUids = RoomUtils.getAdminUids(RoomUserManager.roomInfo);
            if (adminLUids != null && adminLUids.size() > 0) {
                lUids.addAll(adminLUids);
            }
            List<Long> receptionLUids = RoomUtils.getSpeakerUids(RoomUserManager.roomInfo);
            if (receptionLUids != null && receptionLUids.size() > 0) {
                lUids.addAll(receptionLUids);
            }
        } else {
            List<Long> adminLUids = RoomUtils.getGuestUids(RoomUserManager.roomInfo);
            if (adminLUids != null && adminLUids.size() > 0) {
                lUids.addAll(adminLUids);
            }
            List<Long> receptionLUids = RoomUtils.getCohostUids(RoomUserManager.roomInfo);
            if (receptionLUids != null && receptionLUids.size() > 0) {
                lUids.addAll(receptionLUids);
            }
        }
        if (lUids.size() <= 0) {
            return;
        }
        sendMessage(new RoomUserIds.UidListBox(lUids));
    }

    private void showMoreMenu() {
        if (circleDialog != null) {
            circleDialog.ʾ();
            circleDialog = null;
        }
        // The field always points at the dialog built last.
        circleDialog = DialogFactory.showBottomDialog(this);
        circleDialog.setItems(menuItems, new com.mylhyl.circledialog.view.listeners.u2bc_2() {
            @Override
            public void ʻ(View v, com.mylhyl.circledialog.params.u2bb_2 parent, int position) {
                // Position 0 is the remove_member entry and triggers reloadUsers; the cancel
                // button has no listener.
                if (position == 0) {
                    reloadUsers();
                }
            }
        }).setNegative(BaseApplication.getStringRes(R.string.cancel), null);
        circleDialog.show();
    }

    private void reloadUsers() {
        // Asks the model to toggle its tab; nothing happens without a presenter.
        if (presenter != null) {
            presenter.toggleTab();
        }
    }

    private void reloadUsersAgain() {
        if (presenter != null) {
            presenter.toggleTab();
        }
    }

    private void showUsersDialog(int type) {
        // Passes roomId, the caller's dialog type (0 or 1) and this screen's room type; the dialog
        // is shown under the tag ChatRoomUsersDialog.
        WeakReference<FragmentManager> fragmentManagerRef = new WeakReference<>(this.getSupportFragmentManager());
        RoomUsersDialog.newInstance(roomId, type, roomType).show(fragmentManagerRef.get(), "ChatRoomUsersDialog");
    }

    private void requestRoomInfo() {
        // Starts the chain whose reply arrives as RoomInfoState in onGetRoomInfo.
        sendMessage(new RoomUserIds.UidHolder(roomId));
    }

    /***************************** handle listener ********************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRoomInfo(final RoomUserState.RoomInfoState state) {
        // A null or failed reply, or no room info stored in RoomUserManager, only shows a toast
        // and the list stays unloaded.
        if (state == null || !state.flag || RoomUserManager.roomInfo == null) {
            ToastUtils.showToast(R.string.failed);
            return;
        }

        // The room info decides the type and overrides the intent extra: a party room is handled
        // as a sub room.
        if (RoomUtils.isPartyRoom(RoomUserManager.roomInfo)) {
            roomType = ROOM_TYPE_SUB;
        } else {
            roomType = ROOM_TYPE_MAIN;
        }
        presenter.setCategory(roomType);
        presenter.reloadData();
    }

    /**
     * Any non-null reply triggers fillUserInfo; the state's contents are not read here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatchGetUserInfo(RoomUserState.UserMapState state) {
        if (state == null) {
            return;
        }
        userAdapter.fillUserInfo();
    }

    /**
     * Success has the model refresh after the room change; failure code 126 shows a dialog with
     * the full-list error text, and any other code shows the message ErrorMessages returns for it.
     * The next three handlers follow the same rule for their own result types.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTopAdmin(RoomUserState.OrderFlagTime event) {
        if (event == null) {
            return;
        }
        if (event.flag) {
            if (presenter != null) {
                presenter.onRoomChanged();
            }
        } else if (event.index == 126) {
            PTPowerDialog.Companion.builder(this).content(R.string.usermanager_full_error).sure(R.string.ok).show();
        } else {
            ToastUtils.showToast(ErrorMessages.getErrorMessage(event.index));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddSubAdmin(RoomUserState.RankFlagTime event) {
        if (event == null) {
            return;
        }
        if (event.flag) {
            if (presenter != null) {
                presenter.onRoomChanged();
            }
        } else if (event.index == 126) {
            PTPowerDialog.Companion.builder(this).content(R.string.usermanager_full_error).sure(R.string.ok).show();
        } else {
            ToastUtils.showToast(ErrorMessages.getErrorMessage(event.index));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTopReceptionist(RoomUserState.SlotFlagTime event) {
        if (event == null) {
            return;
        }
        if (event.flag) {
            if (presenter != null) {
                presenter.onRoomChanged();
            }
        } else if (event.index == 126) {
            PTPowerDialog.Companion.builder(this).content(R.string.usermanager_full_error).sure(R.string.ok).show();
        } else {
            ToastUtils.showToast(ErrorMessages.getErrorMessage(event.index));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddSubReceptionist(RoomUserState.IndexedFlagTime event) {
        if (event == null) {
            return;
        }
        if (event.flag) {
            if (presenter != null) {
                presenter.onRoomChanged();
            }
        } else if (event.index == 126) {
            PTPowerDialog.Companion.builder(this).content(R.string.usermanager_full_error).sure(R.string.ok).show();
        } else {
            ToastUtils.showToast(ErrorMessages.getErrorMessage(event.index));
        }
    }

    /**
     * Only success acts, by refreshing the model; a false flag shows nothing. The next three
     * handlers behave the same.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelTopAdmin(RoomUserState.ChangeStamp event) {
        if (event == null) {
            return;
        }
        if (event.flag) {
            if (presenter != null) {
                presenter.onRoomChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelSubAdmin(RoomUserState.StateStamp event) {
        if (event == null) {
            return;
        }
        if (event.flag) {
            if (presenter != null) {
                presenter.onRoomChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelTopReception(RoomUserState.ToggleStamp event) {
        if (event == null) {
            return;
        }
        if (event.flag) {
            if (presenter != null) {
                presenter.onRoomChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelSubReception(RoomUserState.StatusStamp event) {
        if (event == null) {
            return;
        }
        if (event.flag) {
            if (presenter != null) {
                presenter.onRoomChanged();
            }
        }
    }

    /**
     * Makes the status bar translucent, calls setLightStatusBar with false and pads the
     * comm_title_ll view for the status bar, then returns false.
     */
    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setStatusBarTranslucent(this);
        StatusBarUtils.setLightStatusBar(this, false);
        StatusBarUtils.setTitleBarPadding(UserManagerActivity.this,findViewById(R.id.comm_title_ll));
        return false;
    }
}
