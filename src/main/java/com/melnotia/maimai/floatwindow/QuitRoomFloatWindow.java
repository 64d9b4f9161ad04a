/*
 * Single floating bubble for the room the user is in. Each onResume fills in the avatar, name and
 * room number, resumes the host, subscribes to the event bus and to chat room audio callbacks, and
 * restores the saved position. Taps are split by position: a tap on the close icon posts exit and
 * close messages. A tap anywhere else posts an enter message, or first shows a dialog when the
 * special room's sub-room is closed. Each finished snap sets corner rounding and layout direction
 * for the landing side, then saves the position.
 */
package com.melnotia.maimai.floatwindow;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.MixAudioListener;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.MainThread;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import io.agora.openacall.OpenCallManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import tv.master.common.R;

public class QuitRoomFloatWindow extends FloatingView implements EventBinder, MixAudioListener {
    private static final String TAG = "QuitRoomFloatWindow";

    /**
     * Volatile, so the double-checked creation in get publishes a fully built view to other
     * threads.
     */
    private static volatile QuitRoomFloatWindow instance;
    private PowerRelativeLayout rootLayout;
    private ImageView avatarView;
    private SeatLightView seatLightView;
    private TextView nameText;
    private TextView idText;
    private ImageView closeButton;
    /**
     * Weak, so holding the last resumed activity never keeps it alive. It is only used to build
     * the sub-room dialog.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Goes through FloatingView's no-argument constructor, so the view is built on the application
     * context and its layout is inflated right here.
     */
    private QuitRoomFloatWindow() {
    }

    public static QuitRoomFloatWindow get() {
        if (instance == null) {
            synchronized (QuitRoomFloatWindow.class) {
                if (instance == null) {
                    instance = new QuitRoomFloatWindow();
                }
            }
        }

        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.window_fload_room;
    }

    @Override
    public void initViews(View root) {
        rootLayout = (PowerRelativeLayout) root;
        avatarView = (ImageView) root.findViewById(R.id.float_id);
        seatLightView = (SeatLightView) root.findViewById(R.id.chat_room_talking_anim);
        nameText = (TextView) root.findViewById(R.id.tv_floatwin_username);
        idText = (TextView) root.findViewById(R.id.tv_floatwin_mid);
        closeButton = (ImageView) root.findViewById(R.id.iv_floatwind_off);
    }

    // A tap on the close icon leaves the room; any other tap goes back into it.
    @Override
    protected void onClick2(float rawX, float rawY) {
        // The listener hears every tap first, whether or not it lands on the close icon.
        super.onClick2(rawX, rawY);
        boolean onCloseButton = false;
        if (closeButton != null) {
            // The icon bounds and the event both use raw screen coordinates, so the hit test holds
            // wherever the window sits. Example: an icon at screen 900,300 sized 48 by 48 contains
            // a tap at 920,330.
            int[] location = new int[2];
            closeButton.getLocationOnScreen(location);

            RectF closeBtnRect = new RectF();
            closeBtnRect.set(location[0], location[1],
                    location[0] + closeButton.getWidth(), location[1] + closeButton.getHeight());

            onCloseButton = closeBtnRect.contains(rawX, rawY);
        }

        if (onCloseButton) {
            exitRoom();
        } else {
            // A special room whose sub-room is closed cannot be re-entered, so the dialog's button
            // leaves instead. With no FragmentActivity at hand, the tap does nothing.
            if (RoomManagerUtils.getRoomInfo() != null && RoomManagerUtils.isSpecialRoom() &&
                    RoomManagerUtils.getRoomInfo().subRoomClose) {
                if (activityRef != null && activityRef.get() instanceof FragmentActivity) {
                    PTPowerDialog.Companion.builder((FragmentActivity) activityRef.get())
                            .content(R.string.room_subroom_closed)
                            .sure(R.string.ok, (View v) -> exitRoom())
                            .show();
                }
            } else {
                // The join time is stamped before the network check, so it is set even when the
                // toast shows and nothing is posted.
                AppState.roomJoinTime = System.currentTimeMillis();
                if (NetUtils.isNetworkAvailable()) {
                    RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
                    if (roomInfo != null) {
                        sendMessage(new FloatMessages.EnterRoomMessage(roomInfo.lUid));
                    }
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }
            }
        }
    }

    private void exitRoom() {
        // The exit message needs the room uid, so it is skipped when room info is gone. The close
        // message is posted either way.
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo != null) {
            sendMessage(new FloatMessages.ExitRoomMessage(roomInfo.lUid));
        }
        sendMessage(new FloatMessages.FloatCloseMessage());
    }

    @Override
    public void onMixAudioState(MixAudioState state) {

    }
    
    @Override
    public void onMixFilesLoaded(List<String> fileList) {
        if (fileList != null && fileList.size() > 0) {
            initSeatLightWave();
        }
    }
    
    public void initSeatLightWave() {
        if (seatLightView != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (seatLightView != null) {
                        seatLightView.setInitRadius(ResourceUtils.getDimensionPixelSize(R.dimen.dp19));
                        seatLightView.setWaveStroke(ResourceUtils.getDimensionPixelSize(R.dimen.dp1));
                        seatLightView.updateWave();
                    }
                }
            });
        }
    }

    public static boolean isInRoom() {
        return AppState.currentRoomId != 0L && !AppState.hasQuitRoom;
    }

    @Override
    public void onResume(Activity activity) {
        // The activity is kept even when the user is not in a room, but then the early return
        // skips the host resume, binding and position restore.
        activityRef = new WeakReference<>(activity);
        if (!isInRoom()) {
            return;
        }
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo != null) {
            SeatLightWave seatLightWave = null;
            RoomUserInfo ownerInfo = roomInfo.tOwnerInfo;
            // Owner fields take priority, and an empty avatar or name falls back to the room's
            // cover or name. Example: with no owner info, avatar and nickname both start empty, so
            // both come from the room.
            String avatarUrl = "";
            String nickname;
            if (ownerInfo != null) {
                avatarUrl = roomInfo.tOwnerInfo.sAvatar;
                nickname = roomInfo.tOwnerInfo.sNickName;
                seatLightWave = roomInfo.tOwnerInfo.seatLightWave;
            } else {
                nickname = "";
            }

            if (StringUtils.isEmpty((CharSequence) avatarUrl)) {
                avatarUrl = roomInfo.sCoverUrl;
            }
            if (StringUtils.isEmpty((CharSequence) nickname)) {
                nickname = roomInfo.sName;
            }
            // A non-null rootLayout shows that initViews ran, which guards the other view fields
            // too.
            if (rootLayout != null) {
                nameText.setText(nickname);
                idText.setText("ID " + roomInfo.lNo);
                seatLightView.setSeatLightWave(seatLightWave);
                GlideUtils.loadCenterCropImage(AppContext.get(), avatarView, avatarUrl, R.drawable.ic_rank_default);
            }
        }
        // The host is resumed after the views are filled, and only then is the window subscribed
        // to bus events and registered with the chat room.
        super.onResume(activity);
        
        bind();
        OpenCallManager.getInstance().registerChatRoom(this);

        // Deferred through post. A saved y of 0, the default when nothing was stored, means no
        // restore. A restored point is then snapped to the nearer edge.
        post(new Runnable() {
            @Override
            public void run() {
                float[] saveXY = getSaveXY();
                if (saveXY[1] > 0) {
                    moveTo(saveXY[0], saveXY[1]);
                    snapToEdge();
                }
            }
        });
    }

    @Override
    public void onPause(Activity activity) {
        // Pauses the host first, then drops the bus subscription that bind added in onResume.
        super.onPause(activity);
        unbind();
    }

    @Override
    public void bind() {
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    public void unbind() {
        EventBusHelper.unregisterMessageReceiver(this);
    }

    @Override
    public void sendMessage(Object payload) {
        EventBusHelper.postMessage(payload);
    }

    @Subscribe
    public void UpdateUserAvatarSuccessed(LoginInterface.AvatarUpdatedEvent event) {
        // Acts only when the current user owns the room, since the bubble shows the owner's
        // picture. The new avatar is read from AppState.
        if (event != null && RoomManagerUtils.isOwnerUid(UserSession.getUid())) {
            String avatar = AppState.userInfo.get().sAvatar;
            GlideUtils.loadCenterCropImage(AppContext.get(), avatarView, avatar, R.drawable.ic_rank_default);
        }
    }

    @Override
    protected void onSnapFinished(boolean isOnLeft) {
        super.onSnapFinished(isOnLeft);
        // Corners and direction are set before the position is saved. Because this runs after
        // every finished snap, including the snap after a restore, each snap rewrites the stored
        // point.
        applyLayoutDirection(isOnLeft);
        saveXY(getX(), getY());
    }

    private void applyLayoutDirection(boolean isOnLeft) {
        // The left edge maps to setRightRoundCorners with layout direction RTL, and the right edge
        // maps to setLeftRoundCorners with LTR.
        if (isOnLeft) {
            setRightRoundCorners();
        } else {
            setLeftRoundCorners();
        }
    }

    private void setLeftRoundCorners() {
        int r = ResourceUtils.getDimensionPixelSize(R.dimen.dp25);
        int[] roundRadius;
        // The radius array is mirrored when the app is laid out right to left.
        if (RtlUtil.isRtlLayout()) {
            roundRadius = new int[]{0, r, r, 0};
        } else {
            roundRadius = new int[]{r, 0, 0, r};
        }
        rootLayout.setRoundRadius(roundRadius);
        rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private void setRightRoundCorners() {
        int r = ResourceUtils.getDimensionPixelSize(R.dimen.dp25);
        int[] roundRadius;
        if (RtlUtil.isRtlLayout()) {
            roundRadius = new int[]{r, 0, 0, r};
        } else {
            roundRadius = new int[]{0, r, r, 0};
        }
        rootLayout.setRoundRadius(roundRadius);
        rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

}
