/*
 * Shows a floating room bubble with the room's avatar, guest count and a talking-wave ring, plus
 * three action icons (voice, main and audio control) that fan out from the bubble's centre when
 * toggled. updateSeatInfo registers the view on the event bus and with OpenCallManager, then fills
 * in the data. After that, the @Subscribe handlers keep the mic icon and guest count current and
 * react when the user is kicked. The mic icon reflects the per-room state held in RoomManagerUtils
 * (0, 1 or 2), which the voice icon's click handler also advances. Call setLeftOrRight before
 * toggleIcons so the fan-out direction matches the docked side; unregister undoes register.
 */
package com.melnotia.maimai.ui.widget.floatWindow.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.MixAudioListener;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.browser.QuranComponentUtils;
import com.melnotia.maimai.browser.SingComponentUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.VoiceRoomEvents;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers;
import com.melnotia.maimai.module.launch.JumpActivity;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.jce.ERoomMICState;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowManager;
import com.melnotia.maimai.ui.widget.floatWindow.FloatWindowMessages;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import io.agora.openacall.OpenCallManager;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FloatLayout extends FrameLayout implements EventBinder , MixAudioListener{

    private static final String TAG = "FloatLayout";
    /**
     * Read by toggleIcons, and true while the three action icons are showing. It starts false to
     * match the INVISIBLE state set at the end of the constructor.
     */
    private boolean hidden = false;

    private int screenWidth;
    private int screenHeight;

    private final ImageView floatIcon;
    private RelativeLayout monkRoot;
    private ImageView voiceIcon;
    private ImageView mainIcon;
    private ImageView microCtrlIcon;
    private ImageView microphonesIcon;
    private TextView guestText;
    private SeatLightView talkingAnim;
    private FrameLayout container;

    /**
     * Set by setLeftOrRight; toggleIcons uses it to pick the sign of offsetX and voiceOffsetX.
     */
    private boolean isLeft = false;

    /**
     * Container size in pixels, taken from the dp130 and dp140 dimensions; updatePosition uses it
     * when clamping.
     */
    private int width, height;
    /**
     * Top-left position that centres an icon of the dp35 size inside the width-by-height box.
     * Every icon animation starts here, and integer division rounds both values down.
     */
    private int baseY, baseX;
    /**
     * Pixel distances from the base to each icon's end point: 10dp and 45dp for the main and
     * control icons, 40dp sideways for the voice icon. toggleIcons changes their sign in place.
     */
    private int offsetX, offsetY, voiceOffsetX;

    private ERoomMICState micState = ERoomMICState.ERoomMICOpen;


    public FloatLayout(Context context) {
        this(context, null);
    }

    private DecimalFormat decimalFormat = new DecimalFormat("#.0");

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this makes the layout's views children of this FrameLayout, so the
        // findViewById lookups below search inside it.
        LayoutInflater.from(context).inflate(R.layout.float_littlemonk_layout, this);
        floatIcon = findViewById(R.id.float_id);
        monkRoot = (RelativeLayout) findViewById(R.id.monk_relative_root);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        mainIcon = (ImageView) findViewById(R.id.iv_main);
        microCtrlIcon = (ImageView) findViewById(R.id.iv_micro_ctro);
        microphonesIcon = (ImageView) findViewById(R.id.iv_microphones);
        guestText = (TextView) findViewById(R.id.tv_guest);
        talkingAnim = findViewById(R.id.chat_room_talking_anim);
        talkingAnim.setInitRadius(ResourceUtils.getDimen(R.dimen.dp20));
        talkingAnim.setWaveStroke(ResourceUtils.getDimen(R.dimen.dp1));
        container = (FrameLayout) findViewById(R.id.fl_container);

        width = getResources().getDimensionPixelOffset(R.dimen.dp130);
        height = getResources().getDimensionPixelOffset(R.dimen.dp140);
        baseY = height / 2 - getResources().getDimensionPixelOffset(R.dimen.dp35) / 2;
        baseX = width / 2 - getResources().getDimensionPixelOffset(R.dimen.dp35) / 2;
        offsetX = SizeUtils.dp2px(10.0F);
        voiceOffsetX = SizeUtils.dp2px(40.0F);
        offsetY = SizeUtils.dp2px(45.0F);

        // Silenced users only get a toast, using their own silence text when it is present.
        // Otherwise the room state decides the action: 0 hands off to handleVoiceMode with
        // noneMode, 1 closes the mic and 2 reopens it.
        voiceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.userInfo.get().isSilent()) {
                    if (!TextUtils.isEmpty(AppState.userInfo.get().silentContent)) {
                        ToastUtils.showToast(AppState.userInfo.get().silentContent);
                    } else {
                        ToastUtils.showToast(R.string.you_are_silented_to_use_this);
                    }
                    return;
                }
                long roomId = RoomManagerUtils.getRoomId();
                if (RoomManagerUtils.getRoomState(roomId).getState() == 0) {
                    ChatRoomLauncher.handleVoiceMode(ChatRoomManager.noneMode);
                } else if (RoomManagerUtils.getRoomState(roomId).getState() == 1) {
                    // Closing the mic clears micEnabled and moves to state 2. closeVoice gets
                    // true only when no mixed audio is playing and neither the sing nor the Quran
                    // component is open.
                    AppState.micEnabled = false;
                    RoomManagerUtils.setRoomState(roomId, 2);
                    boolean playing = MixAudioHelper.getInstance().isPlaying();
                    boolean singOpen = SingComponentUtils.Companion.singRoomIsPlaying();
                    boolean quranOpen = QuranComponentUtils.Companion.quranRoomIsPlaying();
                    OpenCallManager.getInstance().closeVoice(!playing && !singOpen && !quranOpen);

                    updateMicIcon();
                    sendMessage(new RoomMessageWrappers.MicClosed());
                } else if (RoomManagerUtils.getRoomState(roomId).getState() == 2) {
                    // Only non-owners are checked against their seat. With no seat, or with the
                    // seat's eMIC equal to 1, the click is logged and ignored and the state stays
                    // 2. The match room owner skips both checks.
                    if (!RoomManagerUtils.isMatchRoomOwner()) {
                        RoomSeatInfo seatInfoByUid = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid());
                        if (seatInfoByUid == null) {
                            Logger.tag("FloatLayout").info("voice setOnClickListener no seat");
                            return;
                        }
                        if (seatInfoByUid.eMIC == 1) {
                            Logger.tag("FloatLayout").info("voice setOnClickListener seat mic is close");
                            return;
                        }
                    }
                    // Reopening reverses the close path: micEnabled becomes true and the state
                    // becomes 1 before handleVoiceMode runs, so the icon refresh that follows
                    // reads the new state.
                    AppState.micEnabled = true;
                    RoomManagerUtils.setRoomState(roomId, 1);
                    ChatRoomLauncher.handleVoiceMode(ChatRoomManager.mode);
                    updateMicIcon();
                }
            }
        });


        mainIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK is required to start an activity from a context that may not be an
                // activity. The extra named "maimai_room_id" carries AppState.currentRoomId as text.
                Intent intent = new Intent(Utils.getApp(), JumpActivity.class);
                intent.putExtra("maimai_room_id", AppState.currentRoomId + "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent that
                // already exists gets its extras replaced, so it carries the latest room id.
                PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // send throws CanceledException if the pending intent has been cancelled; the
                // exception is only printed, so the tap then has no effect.
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        });

        microCtrlIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 0 means audio is off, so audio is opened; any other value closes it.
                // updateVoiceIcon then reads the value again to show the result.
                switch (OpenCallManager.getInstance().getCurrentVoice()){
                    case 0:
                        OpenCallManager.getInstance().openAudio();
                        break;
                    default:
                        OpenCallManager.getInstance().closeAudio();

                }
                updateVoiceIcon();
            }
        });

        // The action icons start hidden, which matches hidden = false, so the first toggleIcons
        // call reveals them.
        voiceIcon.setVisibility(INVISIBLE);
        mainIcon.setVisibility(INVISIBLE);
        microCtrlIcon.setVisibility(INVISIBLE);
    }

    /**
     * Moves target from (baseX, baseY) to its fan-out point over 100 ms at a constant rate. The
     * evaluator ignores the start and end values and builds each frame from the fraction t, the
     * base and the offsets, so the offsets' signs at call time decide the direction. The y flag
     * changes only the main icon: false moves it up (baseY - offsetY * t), true moves it down. For
     * example, when docked on the right offsetX is -10dp, so at t = 1 the main icon ends 10dp left
     * of and 45dp above its start.
     */
    private void animateIcon(View target, boolean y) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(100L);
        valueAnimator.setObjectValues(new PointF(baseX, baseY));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return evaluatePoint(fraction, (PointF) startValue, (PointF) endValue);
            }

            public PointF evaluatePoint(float t, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                if (!y) {
                    if (target.getId() == R.id.iv_main) {
                        point.x = baseX + offsetX * t;
                        point.y = baseY - offsetY * t;
                    } else if (target.getId() == R.id.iv_voice) {
                        point.x = baseX + voiceOffsetX * t;
                        point.y = baseY;
                    } else if (target.getId() == R.id.iv_micro_ctro) {
                        point.x = baseX + offsetX * t;
                        point.y = baseY + offsetY * t;
                    }
                } else {
                    if (target.getId() == R.id.iv_main) {
                        point.x = baseX + offsetX * t;
                        point.y = baseY + offsetY * t;
                    } else if (target.getId() == R.id.iv_voice) {
                        point.x = baseX + voiceOffsetX * t;
                        point.y = baseY;
                    } else if (target.getId() == R.id.iv_micro_ctro) {
                        point.x = baseX + offsetX * t;
                        point.y = baseY + offsetY * t;
                    }
                }
                return point;
            }
        });
        valueAnimator.start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                PointF pp = (PointF) valueAnimator.getAnimatedValue();
                target.setX(pp.x);
                target.setY(pp.y);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Places the container so its horizontal centre is at x and its top edge is at y, clamped to
     * the screen size held by FloatWindowManager. With screenWidth 1080 and width 390, x = 100
     * gives 100 - 195 = -95, which is clamped to 0; x = 1000 gives 805, which is clamped to 690.
     * The upper bounds are applied after the lower ones.
     */
    public void updatePosition(int x, int y) {

        // The screen size is read again on every call rather than cached at construction.
        screenHeight = FloatWindowManager.getInstance().screenHeight;
        screenWidth = FloatWindowManager.getInstance().screenWidth;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = x - width / 2;
        if (layoutParams.leftMargin < 0) {
            layoutParams.leftMargin = 0;
        }
        if (layoutParams.leftMargin > screenWidth - width) {
            layoutParams.leftMargin = screenWidth - width;
        }
        layoutParams.topMargin = y;
        if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
        }
        if (layoutParams.topMargin > screenHeight - height) {
            layoutParams.topMargin = screenHeight - height;
        }
        container.setLayoutParams(layoutParams);
    }


    /**
     * Shows a room. register runs first so that event and voice callbacks arrive. Then the method
     * refreshes the audio-control icon and the guest count, which uses the compact format unlike
     * the notify handlers' 999 cap. It also loads the avatar with the logged-out placeholder,
     * refreshes the mic icon and hands the wave data to the talking ring.
     */
    public void updateSeatInfo(String url, String text, int guestsNum, long startTime, long roomId, SeatLightWave seatLightWave) {

        register();

        updateVoiceIcon();

        guestText.setText(TextFormatUtils.formatCompactCount(guestsNum));

        GlideUtils.loadCenterCropImage(Utils.getApp(), floatIcon, url, R.drawable.icon_personal_unlogin);
        updateMicIcon();

        if (talkingAnim != null) {
            talkingAnim.setSeatLightWave(seatLightWave);
        }
    }

    /**
     * Each call flips the action icons. If hidden is true they become invisible; otherwise the
     * offsets get the sign for the current side, the three animations start and the icons become
     * visible. In that second branch temp and hidden are both false, so animateIcon always
     * receives y = false from here.
     */
    public void toggleIcons() {
        // icons fan out to the right when docked on the left, otherwise to the left
        if (isLeft) {
            offsetX = Math.abs(offsetX);
            voiceOffsetX = Math.abs(voiceOffsetX);
        } else {
            offsetX = -Math.abs(offsetX);
            voiceOffsetX = -Math.abs(voiceOffsetX);
        }
        boolean temp = hidden;
        if (hidden) {
            voiceIcon.setVisibility(INVISIBLE);
            mainIcon.setVisibility(INVISIBLE);
            microCtrlIcon.setVisibility(INVISIBLE);
        } else {
            animateIcon(mainIcon, temp);
            animateIcon(voiceIcon, hidden);
            animateIcon(microCtrlIcon, hidden);
            voiceIcon.setVisibility(View.VISIBLE);
            mainIcon.setVisibility(View.VISIBLE);
            microCtrlIcon.setVisibility(View.VISIBLE);
        }
        // Flipped last, after both branches have read the old value.
        hidden = !hidden;
    }


    /**
     * Anchors the bubble root to the left or right edge, centred vertically, and records the side.
     * Offsets change sign only on the next toggleIcons call, so icons already showing keep their
     * old direction.
     */
    public void setLeftOrRight(boolean left) {
        isLeft = left;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) monkRoot.getLayoutParams();
        if (isLeft) {
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else {
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        monkRoot.setLayoutParams(layoutParams);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Setting hidden to true makes toggleIcons take its hide branch. The icons become invisible
     * and hidden ends up false, so the next attach starts collapsed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hidden = true;
        toggleIcons();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so that FloatWindowManager can update the screenWidth and screenHeight that
        // updatePosition reads.
        FloatWindowManager.getInstance().onConfigurationChanged(newConfig);
    }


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
     * Maps the room state to both mic drawables. States 0 and 2 show closed; state 1 shows open
     * unless the user is silenced. Any other state keeps the current images.
     */
    private void updateMicIcon() {

        if (voiceIcon == null || microphonesIcon == null) return;

        long roomId = RoomManagerUtils.getRoomId();
        if (RoomManagerUtils.getRoomState(roomId).getState() == 0 || RoomManagerUtils.getRoomState(roomId).getState() == 2) {
            voiceIcon.setImageResource(R.drawable.icon_microphone_close_big);
            microphonesIcon.setImageResource(R.drawable.icon_microphone_close);
        } else if (RoomManagerUtils.getRoomState(roomId).getState() == 1) {
            if (AppState.userInfo.get().isSilent()) {
                voiceIcon.setImageResource(R.drawable.icon_microphone_close_big);
                microphonesIcon.setImageResource(R.drawable.icon_microphone_close);
            } else {
                voiceIcon.setImageResource(R.drawable.icon_microphone_open_big);
                microphonesIcon.setImageResource(R.drawable.icon_microphone_open);
            }
        }
    }

    /**
     * View.post queues updateWave on the UI thread, so callers do not need to be on that thread.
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

    /**
     * A value at or below 0 counts as audio off and shows the closed icon; any other value shows
     * the open one.
     */
    private void updateVoiceIcon() {
        if (OpenCallManager.getInstance().getCurrentVoice() <= 0) {
            microCtrlIcon.setImageResource(R.drawable.icon_voice_close);
        } else {
            microCtrlIcon.setImageResource(R.drawable.icon_voice_open);
        }
    }

    /**
     * Every non-null UpdateMicState event, whatever it contains, just triggers a fresh read of the
     * room state.
     */
    @Subscribe
    public void UpdateMicStateEvent(VoiceRoomEvents.UpdateMicState event) {
        if (event == null) return;
        updateMicIcon();
    }

    @Override
    public void onMixAudioState(MixAudioState audioState) {

    }

    /**
     * Only a non-empty id list starts the wave; null or empty does nothing.
     */
    @Override
    public void onMixFilesLoaded(List<String> mHasVoiceId) {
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
     * Kick notices arrive for any user, but this acts only when tInfo names the current user. It
     * then drops the room's state, shows a toast and posts RoomLeftMessage on the bus.
     */
    @Subscribe
    public void KickRoomUsrNotify(KickRoomUsrNotify kickRoomUsrNotify) {
        if (kickRoomUsrNotify == null || kickRoomUsrNotify.tInfo == null || kickRoomUsrNotify.tInfo.lUid != UserSession.getUid()) {
            return;
        }
        long roomId = RoomManagerUtils.getRoomId();
        RoomManagerUtils.removeRoomState(roomId);
        ToastUtils.showToast(R.string.you_are_asked_to_leave_room);
        sendMessage(new FloatWindowMessages.RoomLeftMessage());
    }

    /**
     * Guest counts above 999 show as the text 999, so 1500 shows 999 and 42 shows 42.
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

    /**
     * Uses the same cap as the exit handler: more than 999 guests shows as 999.
     */
    @Subscribe
    public void onEnterRoomUsrNotify(EnterRoomUsrNotify enterRoomNotify) {
        if (enterRoomNotify.iUsrNum > 999) {
            guestText.setText("999");
        } else {
            guestText.setText(enterRoomNotify.iUsrNum + "");
        }
    }


}
