/*
 * Conversation list shown inside a RoomMoreDialog. It reuses TabConversationFragment with its own
 * layout and shows the second right head button with its own icon. It paints the header view light
 * grey, skips the status-bar head adjustment, and passes chat opening up to the parent dialog.
 */
package com.melnotia.maimai.module.conversation;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.dialog.RoomMoreDialog;
import com.melnotia.maimai.net.model.im.Conversation;

public class RoomConversationFragment extends TabConversationFragment {

    @Override protected void initViews(View view) {
        super.initViews(view);
        ImageButton middleButton = headView.getRightImgSecond();
        if (middleButton != null) {
            middleButton.setVisibility(View.VISIBLE);
            middleButton.setImageResource(R.drawable.yijian1);
        }
    }

    @Override
    public void openChat(Conversation conversation) {
        // Chat opens only when the parent fragment is a RoomMoreDialog. With any other parent the
        // tap does nothing, and the base openChat is never called.
        if (getParentFragment() instanceof RoomMoreDialog) {
            ((RoomMoreDialog) getParentFragment()).openChat(conversation);
        }
    }

    @Override public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override protected void onHeaderViewAdded(View headerView) {
        headerView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_room_conversation;
    }

    /**
     * Empty body, so the base status-bar adjustment of the head never runs here.
     */
    @Override protected void adjustHeadForStatusBar() {
    }
}
