/*
 * A ChatFragment variant for rooms whose factories store the conversation, and optionally a
 * message, in the arguments Bundle, and whose view setup restyles the inherited header with a
 * transparent background, dark title and dark back icon.
 */
package com.melnotia.maimai.oversea.ui.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.melnotia.maimai.net.model.im.Conversation;

import tv.master.module.im.R;

public class RoomChatFragment extends ChatFragment {
    public static RoomChatFragment newRoomInstance(Conversation conversation) {
        RoomChatFragment fragment = new RoomChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conversation", conversation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unlike the ChatFragment factory used by ChatActivity, this overload takes no type value.
     */
    public static RoomChatFragment newRoomInstance(Conversation conversation, String message) {
        RoomChatFragment fragment = new RoomChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conversation", conversation);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated runs first, so these header settings are applied after the parent's
        // view setup.
        super.onViewCreated(view, savedInstanceState);
        headView.setHeadBg(R.color.transparent);
        headView.setRightImg(R.drawable.person_icon);
        headView.setTitleColor(Color.parseColor("#FF333333"));
        headView.setBackImg(R.drawable.icon_back_normal_black);
    }
}
