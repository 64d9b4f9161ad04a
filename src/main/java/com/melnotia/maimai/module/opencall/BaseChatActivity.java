/*
 * An abstract base activity for voice-chat screens. It routes the volume keys to the voice-call
 * stream and holds a screen-bright wake lock from resume until pause. When a LockTextEvent arrives
 * for the session user, it makes sure the app has microphone permission, asking through a dialog
 * and then a system request if needed. Every path then calls syncChatState, which turns host
 * status, seat and AppState.micEnabled into a room state and a voice mode, and opens or closes
 * audio. The ignore and deny paths set AppState.micEnabled to false first, so the sync that
 * follows reads the new value.
 */
package com.melnotia.maimai.module.opencall;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.events.VoiceRoomEvents;
import com.melnotia.maimai.module.chat.ChatRoomManager;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.utils.BackPressHelper;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import io.agora.openacall.KitoAudioEngine;
import io.agora.openacall.OpenCallManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseChatActivity extends TakePhotoActivity {

    private final static String LOG_TAG = "chat.BaseChatActivity";
    /**
     * ConfigStorage key under "AppConfig". Once it is true, syncChatState never sends LockEmptyA
     * again.
     */
    private static final String showEditDialogKey = "HaveShowEditDialog";
    /**
     * Created lazily on the first resume and set back to null on pause, so each resume after a
     * pause builds a new lock.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routed through a protected method, so subclasses can pick a different volume stream.
        resetVolumeStream();
    }

    protected void resetVolumeStream() {
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateWakeLock(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateWakeLock(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // keeps the screen bright while the chat is in the foreground
    private void updateWakeLock(boolean acquire) {
        if (acquire) {
            if (wakeLock == null) {
                // The tag is the runtime class name, so each subclass's lock carries its own name.
                wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
                // Without reference counting, a single release frees the lock however many times
                // it was acquired. The isHeld check below also stops a second acquire.
                wakeLock.setReferenceCounted(false);
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                // Dropping the reference makes the next acquire call newWakeLock again.
                wakeLock = null;
            }
        }
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgoraJoinChannelSuccess(VoiceRoomEvents.LockTextEvent event) {
        // Events whose second value does not match the session uid under equalsUid are ignored.
        if (!KitoAudioEngine.Companion.getInstance().equalsUid(UserSession.getUid(), event.second)) {
            return;
        }
        // All three outcomes end in syncChatState: already granted, granted after the request, and
        // ignored or denied. In the last case micEnabled is forced to false first.
        if (!AndPermission.hasPermission(this, Permission.MICROPHONE)) {
            Logger.tag(LOG_TAG).debugAll("User has not Record Permission");
            PTPowerDialog.Companion.builder(this)
                    .content(R.string.permission_request_audio)
                    .cancelTouchOutside(false)
                    .cancel(R.string.ingore, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.tag(LOG_TAG).debugAll("User ignore Record Permission");
                            // Declining switches micEnabled off before syncing, so the sync
                            // chooses the default mode and mic state 2.
                            AppState.micEnabled = false;

                            syncChatState();
                        }
                    })
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request code 200 is passed back to both callbacks, but neither
                            // of them reads it.
                            AndPermission.with(BaseChatActivity.this)
                                    .requestCode(200)
                                    .permission(Permission.MICROPHONE)
                                    .callback(new PermissionListener() {
                                        @Override
                                        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                            Logger.tag(LOG_TAG).debugAll("User agree Record Permission");
                                            syncChatState();
                                        }

                                        @Override
                                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                            Logger.tag(LOG_TAG).debugAll("User deny Record Permission");
                                            // Denial is handled like "ignore", with a toast added
                                            // before the mic is switched off and the state synced.
                                            ToastUtils.showToast(R.string.permission_denied);

                                            AppState.micEnabled = false;
                                            syncChatState();
                                        }
                                    }).start();
                        }
                    })
                    .show();
        } else {
            Logger.tag(LOG_TAG).debugAll("User has Record Permission");

            syncChatState();
        }
    }

    /**
     * Rules: the host gets mic state 1 and mode when micEnabled, otherwise 2 and defaultMode. A
     * seated non-host gets 1 only if micEnabled and seat.eMIC == 0, otherwise 2. Anyone
     * unseated gets noneMode and 0.
     */
    protected void syncChatState() {
        // This step runs once: only inside a room whose info is not edited yet. The flag is stored
        // as true before the message is sent, so later syncs skip the step.
        if (RoomManagerUtils.isInRoom() && !RoomManagerUtils.isRoomInfoEdited()) {
            boolean haveShowEditDialog = (Boolean) ConfigStorage.get("AppConfig", showEditDialogKey, false);
            if (!haveShowEditDialog) {
                ConfigStorage.put("AppConfig", showEditDialogKey, true);
                sendMessage(new VoiceRoomEvents.LockEmptyA());
            }
        }

        // Example: a seated non-host with micEnabled true and seat.eMIC of 1 gets defaultMode and
        // state 2. The same user with eMIC 0 gets mode and state 1.
        if (RoomManagerUtils.isOwnerUid(UserSession.getUid())) {
            if (AppState.micEnabled) {
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                ChatRoomLauncher.handleVoiceMode(ChatRoomManager.mode);
            } else {
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                ChatRoomLauncher.handleVoiceMode(ChatRoomManager.defaultMode);
            }

        } else {
            RoomSeatInfo seat = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid());
            if (seat != null) {
                if (AppState.micEnabled && seat.eMIC == 0) {
                    ChatRoomLauncher.handleVoiceMode(ChatRoomManager.mode);
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                } else {
                    ChatRoomLauncher.handleVoiceMode(ChatRoomManager.defaultMode);
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                }
            } else {
                ChatRoomLauncher.handleVoiceMode(ChatRoomManager.noneMode);
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 0);
            }
        }

        // Opening or closing audio depends only on getCurrentVoice(), not on the room state chosen
        // above. A value of zero or less closes it.
        if (OpenCallManager.getInstance().getCurrentVoice() <= 0) {
            OpenCallManager.getInstance().closeAudio();
        } else {
            OpenCallManager.getInstance().openAudio();
        }

        // This check runs at the end of every sync, so the ignore and deny paths also post
        // RecordPermissionMissing.
        if (!AndPermission.hasPermission(this, Permission.MICROPHONE)) {
            sendMessage(new RoomMessageWrappers.RecordPermissionMissing());
        }
    }

    @Override
    public void onBackPressed() {
        // BackPressHelper decides, using the application context, whether the normal back action
        // may finish. Otherwise it handles the press itself.
        if (BackPressHelper.getInstance().canFinish(Utils.getApp())) {
            super.onBackPressed();
        } else {
            BackPressHelper.getInstance().handleBackPressed(this);
        }
    }

    protected void onSeatsRefreshed() {
        finish(true);
    }

    public void launchPickerRequest() {
        // The two launch methods differ only in the request code they pass to showTakePhotoDialog:
        // 1002 here and 1008 below.
        showTakePhotoDialog(1002);
    }

    public void launchCropRequest() {
        showTakePhotoDialog(1008);
    }
}
