/*
 * Shows the room owner's seat by reusing the inherited guest seat logic with its own layout. The
 * avatar gets host artwork in every empty or placeholder state, and a lock badge follows the
 * room's locked flag. refreshSeat picks either a fixed empty-owner look or the inherited avatar
 * and nick display, depending on whether the owner is in the room.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ResUtils;
import com.melnotia.maimai.module.chatroom.dialog.RoomUserInfoDialog;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

public class ChatHostSeatView extends ChatGuestSeatView {

    private View lockIcon;

    public ChatHostSeatView(Context context) {
        super(context);
    }

    public ChatHostSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();
        lockIcon = findViewById(R.id.chat_room_lock);
        // Set right after the views are found, so the avatar shows host artwork before any room or
        // user data arrives.
        avatarView.setImageResource(R.drawable.host_icon);
    }

    @Override
    public void setRoomInfo(RoomInfo roomInfo) {
        // The avatar is reset to host artwork before the parent updates the seat. roomInfo must be
        // non-null, because its bLocked field is read after the parent call.
        avatarView.setImageResource(R.drawable.host_icon);
        super.setRoomInfo(roomInfo);
        setRoomLock(roomInfo.bLocked);
    }

    @Override
    public void onSeatClick() {
        // An empty seat has no userInfo, so taps on it do nothing. The dialog also needs a
        // FragmentActivity behind the view's context, or nothing is shown.
        if (userInfo != null && getContext() != null) {
            Context context = AppContext.getActivity(getContext());
            if (context instanceof FragmentActivity) {
                RoomUserInfoDialog.Companion.show((FragmentActivity) context, userInfo.lUid);
            }
        }
    }

    @Override
    public void refreshSeat() {
        // When the owner is absent, a fixed placeholder replaces the inherited avatar, nick and
        // follow prompt.
        if (!RoomManagerUtils.isOwnerIn()) {
            parseSeatTag();
        } else {
            showSeatAvatar();
            showSeatNick();
            showFollowDialog();
        }
    }

    private void parseSeatTag() {
        nickView.setText("1");
        nickView.setTextColor(ResUtils.getColor(R.color.white));
        nickView.setVisibility(VISIBLE);
        setSeatState(1);
        avatarView.setImageResource(R.drawable.host_icon);
    }

    private void setRoomLock(boolean isLocked) {
        if (isLocked)
            lockIcon.setVisibility(VISIBLE);
        else
            lockIcon.setVisibility(GONE);
    }

    @Override
    protected void showLockIcon() {
        avatarView.setImageResource(R.drawable.host_icon);
    }

    @Override
    protected void showSitPlaceholder() {
        avatarView.setImageResource(R.drawable.host_icon);
    }

    /**
     * The null check lets this run before findViews has assigned avatarView.
     */
    public void resetHostIcon() {
        if (avatarView != null) {
            avatarView.setImageResource(R.drawable.host_icon);
        }
    }

    @Override
    public int getResId() {
        return R.layout.activity_chatroom_seat_owner;
    }
}
