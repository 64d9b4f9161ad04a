package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.module.chatroom.fragment.RoomSettingFragment;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

/**
 * Top bar of the room: the room's name, how many are online, and a follow button for the owner
 * while the user does not follow them yet.
 */
public class HeaderView extends VoiceChatView {

    private TextView nameView;
    private TextView onlineView;
    private TextView followView;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_header;
    }

    @Override
    public void init() {
        nameView = findViewById(R.id.header_room_name);
        // The room's name opens its settings page.
        nameView.setOnClickListener(v -> RoomSettingFragment.Companion.create().showAllowingStateLoss(
                ((FragmentActivity) AppContext.getActivityContext(getContext())).getSupportFragmentManager(), "RoomSettingFragment"));
        onlineView = findViewById(R.id.header_online_num);
        followView = findViewById(R.id.header_follow);
        followView.setOnClickListener(v -> {
            RoomInfo info = RoomManagerUtils.getRoomInfo();
            if (info != null && info.tOwnerInfo != null) {
                ChatRoomLauncher.updateRelation(info.tOwnerInfo.lUid, true);
            }
        });
    }

    /**
     * Shows the cached room's name and online count.
     */
    public void refresh() {
        RoomInfo info = RoomManagerUtils.getRoomInfo();
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.sName)) {
            setRoomName(info.sName);
        }
        setRoomOnlineNum(info.totalNum);
        refreshRelation();
    }

    public void refreshRoomInfo() {
        refresh();
    }

    /**
     * The follow button shows for everyone but the owner while the relation is not a follow.
     */
    public void refreshRelation() {
        boolean following = RoomManagerUtils.getMode() == ERelaType.ERelaAttention.value();
        boolean owner = RoomManagerUtils.isOwnerUid(UserSession.getUid());
        followView.setVisibility(owner || following ? GONE : VISIBLE);
    }

    public void setRoomName(CharSequence roomName) {
        nameView.setText(roomName);
    }

    public void setRoomOnlineNum(int num) {
        onlineView.setText(String.valueOf(Math.max(num, 0)));
    }

    /**
     * An online-count update for this room: the count shown is the cached room's.
     */
    public void setupOnlineUserInfo(RoomOnlineUpdateNotify notify) {
        RoomInfo info = RoomManagerUtils.getRoomInfo();
        if (notify != null && info != null) {
            setRoomOnlineNum(info.totalNum);
        }
    }
}
