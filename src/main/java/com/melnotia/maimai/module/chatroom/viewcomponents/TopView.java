package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.module.mix.MixPlayer;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

/**
 * Strip over the room showing the music being mixed into the room, while the user may play it.
 */
public class TopView extends VoiceChatView {

    private TextView mixInfoView;

    public TopView(Context context) {
        super(context);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_top;
    }

    @Override
    public void init() {
        mixInfoView = findViewById(R.id.top_mix_info);
    }

    @Override
    public void onHostResume() {
        refreshMixInfo();
    }

    public void refresh() {
        refreshMixInfo();
    }

    /**
     * Shows the strip while music plays and the user may play music in this room.
     */
    public void refreshMixInfo() {
        boolean show = MixPlayer.Companion.getInstance().isPlaying()
                && ChatRoomLauncher.isShowMixPlay(RoomManagerUtils.getRoomId());
        mixInfoView.setText(R.string.room_this_mic_can_use_music);
        mixInfoView.setVisibility(show ? VISIBLE : GONE);
    }

    public void refreshPermission() {
        refreshMixInfo();
    }

    /**
     * The mix was stopped (the user lost the seat or the permission): the strip hides.
     */
    public void stopMix(RoomMessageWrappers.RoomTypeHolder event) {
        mixInfoView.setVisibility(GONE);
    }
}
