/*
 * Shows a smaller floating room bubble with the avatar, guest count, a single mic icon and a
 * talking-wave ring, without the fan-out action icons. updateSeatInfo registers the view on the
 * event bus and with OpenCallManager and stores the room id. The mic icon and the kick handler
 * read that id from the field instead of asking RoomManagerUtils.getRoomId(). The @Subscribe
 * handlers keep the mic icon and guest count current; unregister undoes register.
 */
package com.melnotia.maimai.ui.widget.floatWindow.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.MixAudioListener;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.VoiceRoomEvents;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowMessages;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastUtils;

import io.agora.openacall.OpenCallManager;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FloatSingleLayout extends FrameLayout implements EventBinder, MixAudioListener {

    private final ImageView floatIcon;
    private ImageView micIcon;
    private TextView guestText;
    private SeatLightView talkingAnim;

    public FloatSingleLayout(Context context) {
        this(context, null);
    }

    private DecimalFormat decimalFormat = new DecimalFormat("#.0");
    /**
     * The current user's seat, looked up once at construction.
     */
    private RoomSeatInfo seatInfo;

    public FloatSingleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.float_littlesingle_layout, this);

        seatInfo = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid());
        floatIcon = findViewById(R.id.float_id);
        micIcon = (ImageView) findViewById(R.id.iv_microphones);
        guestText = (TextView) findViewById(R.id.tv_guest);
        talkingAnim = findViewById(R.id.chat_room_talking_anim);
        talkingAnim.setInitRadius(ResourceUtils.getDimen(R.dimen.dp20));
        talkingAnim.setWaveStroke(ResourceUtils.getDimen(R.dimen.dp1));
    }
    /**
     * Stays 0 until updateSeatInfo assigns it, so until then updateMicIcon reads the state of room
     * 0.
     */
    private long roomId;

    /**
     * register runs before roomId is assigned, so its own updateMicIcon call uses the previous id;
     * the later updateMicIcon call is the one that shows the new room.
     */
    public void updateSeatInfo(String url, String text, int guestsNum, long startTime, long roomId, SeatLightWave seatLightWave) {
        register();
        this.roomId = roomId;
        guestText.setText(TextFormatUtils.formatCompactCount(guestsNum));
        GlideUtils.loadCenterCropImage(Utils.getApp(), floatIcon, url, R.drawable.icon_personal_unlogin);
        updateMicIcon();
        if (talkingAnim != null) {
            talkingAnim.setSeatLightWave(seatLightWave);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so that FloatWindowManager can update the screen size it holds.
        FloatWindowManager.getInstance().onConfigurationChanged(newConfig);
    }


    /**
     * Subscribes to the event bus and registers as a chat-room listener with OpenCallManager;
     * unregister reverses both.
     */
    public void register() {
        bind();
        OpenCallManager.getInstance().registerChatRoom(this);
        updateMicIcon();
    }

    public void unregister() {
        unbind();
        OpenCallManager.getInstance().unRegisterChatRoom(this);
    }

    /**
     * States 0 and 2 show the closed drawable and state 1 shows the open one. There is no silence
     * check here, and any other state keeps the current image.
     */
    private void updateMicIcon() {
        if (micIcon == null) return;
        if (RoomManagerUtils.getRoomState(roomId).getState() == 0) {
            micIcon.setImageResource(R.drawable.icon_microphone_close);
        } else if (RoomManagerUtils.getRoomState(roomId).getState() == 1) {
            micIcon.setImageResource(R.drawable.icon_microphone_open);
        } else if (RoomManagerUtils.getRoomState(roomId).getState() == 2) {
            micIcon.setImageResource(R.drawable.icon_microphone_close);
        }
    }

    /**
     * View.post queues updateWave on the UI thread.
     */
    public void startWaveAnim() {
        if (talkingAnim != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    talkingAnim.updateWave();
                }
            });
        }
    }


    @Subscribe
    public void UpdateMicStateEvent(VoiceRoomEvents.UpdateMicState event) {
        if (event == null) return;
        updateMicIcon();
    }

    @Override
    public void onMixAudioState(MixAudioState audioState) {

    }

    @Override
    public void onMixFilesLoaded(List<String> mHasVoiceId) {
        // Only a non-empty list starts the wave; null or empty does nothing.
        if (mHasVoiceId != null && mHasVoiceId.size() > 0) {
            startWaveAnim();
        }
    }

    @Override
    public void sendMessage(Object object) {
        EventBusHelper.postMessage(object);
    }

    @Override
    public void bind() {
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    public void unbind() {
        EventBusHelper.unregisterMessageReceiver(this);
    }

    /**
     * Acts only when the kick names the current user. It shows the toast, drops the state stored
     * under this view's roomId field and posts RoomLeftMessage.
     */
    @Subscribe
    public void KickRoomUsrNotify(KickRoomUsrNotify kickRoomUsrNotify) {
        if (kickRoomUsrNotify == null || kickRoomUsrNotify.tInfo == null || kickRoomUsrNotify.tInfo.lUid != UserSession.getUid()) {
            return;
        }
        ToastUtils.showToast(R.string.room_kicked_out_of_room);
        RoomManagerUtils.removeRoomState(roomId);
        sendMessage(new FloatWindowMessages.RoomLeftMessage());
    }

    /**
     * More than 999 guests shows as 999; smaller counts show as they are.
     */
    @Subscribe
    public void onExitRoomUsrNotify(ExitRoomUsrNotify roomUsrNotify) {
        if (roomUsrNotify != null) {
            if (roomUsrNotify.iUsrNum > 999) {
                guestText.setText("999");
            } else {
                guestText.setText(roomUsrNotify.iUsrNum + "");
            }
        }

    }

    @Subscribe
    public void onEnterRoomUsrNotify(EnterRoomUsrNotify enterRoomNotify) {
        if (enterRoomNotify.iUsrNum > 999) {
            guestText.setText("999");
        } else {
            guestText.setText(enterRoomNotify.iUsrNum + "");
        }
    }

}
