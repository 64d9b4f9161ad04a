/*
 * A process-wide singleton that forwards voice-room audio actions to the KitoAudioEngine instance:
 * joining or leaving a channel, choosing an audio profile, opening or closing mic and playback,
 * and switching voice effects. openVoice gates mic opening on AppState.micEnabled, the user's
 * silent flag and the seat's eMIC value, and changeSQ checks the same flags again after it
 * restarts the engine. Engine events arrive through onExtraCallback and onNetworkQuality, which
 * keep the local link quality and pass speaking users and mix-audio state to listeners held weakly
 * in a copy-on-write list. Playback and mic levels are kept in preferences, and join and leave
 * reset the stored link quality and start or stop StatsReporter.
 */
package io.agora.openacall;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.MixAudioListener;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.support.StatsReporter;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.utils.CacheUtil;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.yanzhenjie.permission.Permission;

import io.agora.rtc.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 声网管理类
 */
public class OpenCallManager {

    private static final String TAG = "OpenCallManager";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile OpenCallManager instance;
    /**
     * 单例锁
     */
    private static final Object object = new Object();

    /**
     * 通话用户监听器
     */
    private List<WeakReference<MixAudioListener>> mWeakChatRoomCallBacks = new CopyOnWriteArrayList<>();


    /**
     * 音频管理类
     */
    private AudioManager audioManager;

    /**
     * 上次打印说话日志的时间
     */
    private static long sLastUserSpeaking = 0L;

    /**
     * 当前音频路由，初始为 -1
     */
    private volatile int mAudioRouting = -1;

    /**
     * Builds the manager lazily. The second null check inside the lock stops two threads that both
     * saw null from each creating a manager.
     */
    public static OpenCallManager getInstance() {
        if (instance == null) {
            synchronized (object) {
                if (instance == null) {
                    instance = new OpenCallManager();
                }
            }
        }
        return instance;
    }


    /**
     * Leaves the engine's current channel, so it resets the mic flag, link quality and stats just
     * like any other leave.
     */
    public void onDestroy() {
        leaveChannel();
    }

    /**
     * 加入房间
     *
     * @param token
     * @param channel
     * @param musicTimbre
     */
    public void joinChannel(String token, String channel, int musicTimbre) {
        // A null or empty token or channel is ignored silently: nothing is joined, profiled or
        // reset.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(channel)) {
            return;
        }
        // Asking to join the channel the engine already reports does nothing, so the audio
        // profile, quality values and stats reporter stay as they are.
        if (TextUtils.equals(agoraWorker().getChannel(), channel)) {
            Logger.tag(TAG).info("joinChannel is equals");
            return;
        }
        //设置音频参数
        initAudioProfile(musicTimbre);

        long uid = UserSession.getUid();
        agoraWorker().joinChannel(token, channel, uid);
        // Link quality is zeroed on join so that getTxQuality and getRxQuality read 0 until
        // onNetworkQuality delivers values for uid 0 in the new channel.
        rxQuality = 0;
        txQuality = 0;
        StatsReporter.INSTANCE.start();
    }

    /**
     * 设置SQ
     *
     * @param musicTimbre
     */
    public void initAudioProfile(int musicTimbre) {
        int profile = musicTimbre2AudioProfile(musicTimbre);
        // The scenario and the profile both switch on isYYEngine(): the scenario is 0 in that
        // case, and otherwise the ordinal of CHATROOM_ENTERTAINMENT from the Agora Constants.
        int scenario = KitoAudioEngine.Companion.getInstance().isYYEngine() ?
                0 :
                Constants.AudioScenario.CHATROOM_ENTERTAINMENT.ordinal();
        agoraWorker().setAudioProfile(profile, scenario);
    }


    /**
     * 根据音色返回对应可用的音频参数
     *
     * @param musicTimbre
     * @return
     */
    private int musicTimbre2AudioProfile(int musicTimbre) {
        // musicTimbre 1 maps to the ordinal of SPEECH_STANDARD (1 when isYYEngine()), 10 maps to
        // MUSIC_HIGH_QUALITY (or 3), and any other value, for example 5, falls to MUSIC_STANDARD
        // (or 2).
        int profile;
        if (musicTimbre == 1) {
            profile = KitoAudioEngine.Companion.getInstance().isYYEngine() ?
                    1 :
                    Constants.AudioProfile.SPEECH_STANDARD.ordinal();
        } else if (musicTimbre == 10) {
            profile = KitoAudioEngine.Companion.getInstance().isYYEngine() ?
                    3 :
                    Constants.AudioProfile.MUSIC_HIGH_QUALITY.ordinal();
        } else {
            profile = KitoAudioEngine.Companion.getInstance().isYYEngine() ?
                    2 :
                    Constants.AudioProfile.MUSIC_STANDARD.ordinal();
        }
        return profile;
    }

    /**
     * 离开房间
     *
     * @param channel
     */
    public void leaveChannel(String channel) {
        // Leaves only when the given name matches the engine's current channel, so a leave request
        // for an earlier room does not drop the current one. TextUtils.equals treats two nulls as
        // equal.
        if (TextUtils.equals(channel, agoraWorker().getChannel())) {
            leaveChannel();
        }
    }

    /**
     * 离开房间
     */
    public int leaveChannel() {
        // Returns the engine's leaveChannel result unchanged. The resets below run whatever that
        // result is.
        int q = agoraWorker().leaveChannel(agoraWorker().getChannel());
        // The mic flag goes back to enabled on every leave, so in the next room openVoice is not
        // blocked by the micEnabled check.
        AppState.micEnabled = true;
        rxQuality = 0;
        txQuality = 0;
        StatsReporter.INSTANCE.stop();
        return q;
    }


    /**
     * 切换为扬声器
     */
    public void switchSpeaker() {
        agoraWorker().setEnableSpeakerphone(true);
    }


    /**
     * 开启输入
     */
    public void openVoice() {
        // Equivalent to openVoice(false, false): the mic, silent and seat-lock checks all apply.
        openVoice(false);
    }

    /**
     * 开启输入
     *
     * @param fromMusicPermission <p>{@code musicPermission == true}代表音乐权限</p>
     */
    public void openVoice(boolean fromMusicPermission) {
        openVoice(fromMusicPermission, false);
    }

    /**
     * 开启输入
     *
     * @param fromMusicPermission <p>{@code musicPermission == true}代表音乐权限</p>
     * @param fromSingleChat      <p>{@code fromSingleChat == true} 是否来源于一对一语音聊天 </p>
     */
    public void openVoice(boolean fromMusicPermission, boolean fromSingleChat) {
        Logger.tag(TAG).debugAll("openVoice：formMusicPermission -> " + fromMusicPermission + " , fromSingleChat -> " + fromSingleChat);

        // 非单聊 && 麦克风关闭
        if (!fromSingleChat && !AppState.micEnabled) {
            Logger.tag(TAG).debugAll("Mic is closed, cannot openVoice");
            return;
        }
        // 非单聊 && 被禁言
        if (!fromSingleChat && AppState.userInfo.get().isSilent()) {
            Logger.tag(TAG).debugAll("The User is silent, cannot openVoice");
            return;
        }
        //  非单聊 && 非音乐权限
        if (!fromSingleChat && !fromMusicPermission) {
            // Openings with music permission skip this seat check entirely. A user with no seat
            // info (info is null) is also let through.
            RoomSeatInfo info = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid());
            //  非单聊 && 非音乐权限 && 当前用户在麦上，但状态是锁麦
            if (info != null && info.eMIC != 0) {
                Logger.tag(TAG).debugAll("The Seat is lock, cannot openVoice");
                return;
            }
        }

        // When SoundEffectManager has no current effect, for example because the saved type
        // matched no entry, this falls back to TYPE_ORIGINAL.
        int style = SoundEffectManager.get().getEffectInfo() != null ?
                SoundEffectManager.get().getEffectInfo().getSoundEffect() :
                SoundEffectManager.TYPE_ORIGINAL;

        // Re-applies the chosen effect only when CacheUtil.isAudioChange() is on and the effect is
        // not the original voice.
        if (CacheUtil.isAudioChange() && style != SoundEffectManager.TYPE_ORIGINAL) {
            agoraWorker().switchSoundEffectStyle(style);
        }

        // One-to-one chat ends with the original voice, overriding any effect applied just above.
        if (fromSingleChat) {
            agoraWorker().switchSoundEffectStyle(SoundEffectManager.TYPE_ORIGINAL);
        }

        agoraWorker().setAudioSourceType(2);
        // Unmutes the local stream, then sets the capture volume to 100 through
        // updateRecordingSignalVolume(false), which also saves 100 as MicVolume.
        agoraWorker().muteLocalAudioStream(false);

        updateRecordingSignalVolume(false);
    }


    /**
     * 关闭输入
     */
    public void closeVoice() {
        //取消频道内广播链路
        closeVoice(true);
    }

    /**
     * 关闭输入
     *
     * @param victim 是否不推流
     */
    public void closeVoice(boolean victim) {
        Logger.tag(TAG).debugAll("closeVoice");

        // With true, the stream stops publishing. With false, it keeps publishing but the capture
        // volume drops to 0, and 0 is saved as MicVolume. In-ear monitoring is turned off in both
        // cases.
        if (victim) {
            agoraWorker().muteLocalAudioStream(true);
        } else {
            updateRecordingSignalVolume(true);
        }
        agoraWorker().setEnableInEarMonitor(false);
    }

    /**
     * 关闭输出
     */
    public void closeAudio() {
        Logger.tag(TAG).debugAll("closeAudio");
        // Stores 0 as current_volume and then mutes playback, so getCurrentVoice reads 0 until
        // openAudio stores 100.
        setCurrentVoice(0);
        adjustPlaybackSignalVolume(0);
    }

    /**
     * 开启输出
     */
    public void openAudio() {
        Logger.tag(TAG).debugAll("openAudio");
        setCurrentVoice(100);
        adjustPlaybackSignalVolume(100);
    }


    /**
     * @param isInMic
     * @param isMusicPlaying
     * @param musicTimbre
     */
    public void changeSQ(boolean isInMic, boolean isMusicPlaying, int musicTimbre) {
        // Disables the engine first, then applies the profile for musicTimbre. Only the on-mic
        // branch below can enable the engine again.
        Logger.tag(TAG).debugAll("changeSQ：isInMic -> " + isInMic + " , isMusicPlaying -> " + isMusicPlaying + " , musicTimbre -> " + musicTimbre);

        // 先停止引擎
        agoraWorker().disableEngine();
        // 重置音质
        initAudioProfile(musicTimbre);
        // 在麦上时重新开启
        if (isInMic) {
            // Re-enabling needs the user to be on mic, the mic enabled, the user not silent, and
            // either room owner or holding seat info with eMIC 0. Unlike openVoice, a user with no
            // seat info is not re-enabled.
            agoraWorker().setAudioSourceType(2);
            if (AppState.micEnabled && !AppState.userInfo.get().isSilent()) {
                // Room Owner 的麦一直可以上
                if (RoomManagerUtils.isMatchRoomOwner()) {
                    agoraWorker().enableEngine();
                }
                // 其他人的麦位未锁时可以开启
                else {
                    RoomSeatInfo info = RoomManagerUtils.getSeatInfoByUid(UserSession.getUid());
                    if (info != null && info.eMIC == 0) {
                        agoraWorker().enableEngine();
                    }
                }
            }
        }

    }

    /**
     * 调节麦克风音量
     *
     * @param volume
     */
    public void adjustMicVolume(int volume) {
        // Saves the level to preferences before applying it, so getMicVolume returns the last
        // value passed here.
        setMicVolume(volume);
        agoraWorker().adjustMicVolume(volume);
    }

    /**
     * 调节音量
     *
     * @param volume
     */
    public void adjustPlaybackSignalVolume(int volume) {
        agoraWorker().adjustPlaybackSignalVolume(volume);
    }

    /**
     * 获取音量
     *
     * @return
     */
    public int getCurrentVoice() {
        // Defaults to 100 when nothing has been stored. closeAudio writes 0 and openAudio writes
        // 100.
        return PreferenceUtils.getInt(Utils.getApp(), "current_volume", 100);
    }

    /**
     * 设置音量
     *
     * @param volume
     */
    public void setCurrentVoice(int volume) {
        PreferenceUtils.putInt(Utils.getApp(), "current_volume", volume);
    }

    /**
     * 获取当前麦克风音量
     *
     * @return
     */
    public int getMicVolume() {
        // Defaults to 100 when unset. updateRecordingSignalVolume writes 0 or 100 through
        // adjustMicVolume.
        return PreferenceUtils.getInt(Utils.getApp(), "MicVolume", 100);
    }

    /**
     * 保存麦克风音量
     *
     * @param volume
     */
    public void setMicVolume(int volume) {
        PreferenceUtils.putInt(Utils.getApp(), "MicVolume", volume);
    }

    /**
     * 获得原唱伴唱音量
     *
     * @return
     */
    public int getOriginVoice() {
        // Held in AppState.originVoice rather than in preferences, unlike the playback and mic
        // levels.
        return AppState.originVoice.get();
    }

    /**
     * 设置原唱伴唱音量
     *
     * @param volume
     */
    public void setOriginVoice(int volume) {
        AppState.originVoice.set(volume);
    }


    /**
     * 接收或停止接收指定音频流。
     *
     * @param uid
     * @param mute
     */
    public void muteRemoteAudioStream(long uid, boolean mute) {
        agoraWorker().muteRemoteAudioStream(uid, mute);
    }


    /**
     * 开始或者停止麦克风推流
     *
     * @param mute true 不推流 false 推流
     */
    public void muteLocalAudioStream(boolean mute) {
        agoraWorker().muteLocalAudioStream(mute);
    }


    /**
     * 调整麦克风采集音量
     *
     * @param enable 是否关麦
     */
    public void updateRecordingSignalVolume(boolean enable) {
        Logger.tag(TAG).debugAll("updateRecordingSignalVolume: mute -> " + enable);
        // true means mute, which sets volume 0. false restores 100, not any earlier level saved
        // through adjustMicVolume.
        if (enable) {
            adjustMicVolume(0);
        } else {
            adjustMicVolume(100);
        }
    }

    /**
     * 调整in_ear_monitor开关
     *
     * @param enable
     */
    public void enableInEar(boolean enable) {
        agoraWorker().setEnableInEarMonitor(enable);
    }

    /**
     * 判断in_ear_monitor是否开启
     */
    public boolean isInEar() {
        return agoraWorker().isInEar();
    }

    /**
     * 变声
     *
     * @param type
     */
    public void switchSoundEffectStyle(int type) {
        agoraWorker().switchSoundEffectStyle(type);
    }

    /**
     * 注册MIC_CHAT状态的回调
     *
     * @param mixAudioListener
     */
    public void registerChatRoom(MixAudioListener mixAudioListener) {
        // A null listener is ignored.
        if (mixAudioListener == null) {
            return;
        }

        boolean find = false;

        // Compares by identity against live references. A listener already present is not added
        // again, so registering twice keeps one entry.
        for (WeakReference<MixAudioListener> callback : mWeakChatRoomCallBacks) {
            if (callback != null && callback.get() != null && callback.get() == mixAudioListener) {
                find = true;
                break;
            }
        }

        if (!find) {
            // Held weakly so the manager does not keep the listener alive. A reference that is
            // later cleared stays in the list and is skipped when notifying.
            mWeakChatRoomCallBacks.add(new WeakReference<MixAudioListener>(mixAudioListener));
        }

    }


    /**
     * 移除MIC_CHAT状态回调
     *
     * @param userCallBack
     */
    public void unRegisterChatRoom(MixAudioListener userCallBack) {

        // The copy-on-write iterator walks a snapshot, so removing inside the loop does not throw.
        // A null argument matches nothing, because cleared references are skipped.
        Iterator<WeakReference<MixAudioListener>> it = mWeakChatRoomCallBacks.iterator();

        WeakReference<MixAudioListener> callback;
        while (it.hasNext()) {
            callback = it.next();
            if (callback != null && callback.get() != null && callback.get() == userCallBack) {
                mWeakChatRoomCallBacks.remove(callback);
            }
        }
    }

    public String getCurrentAgoraChannel() {
        return agoraWorker().getChannel();
    }


    /**
     * Each engine call fetches the KitoAudioEngine instance again through here instead of storing
     * it in a field.
     */
    private KitoAudioEngine agoraWorker() {
        return KitoAudioEngine.Companion.getInstance();
    }

    /**
     * The last link quality reported for the local user. joinChannel and leaveChannel reset it to
     * 0.
     */
    private int txQuality;
    private int rxQuality;

    /**
     * 记录本地的上下行网络质量
     *
     * @param uid
     * @param txQuality
     * @param rxQuality
     */
    public void onNetworkQuality(final String uid, int txQuality, int rxQuality) {
        // The uid arrives as text, and only a value that parses to 0 (the local user) updates the
        // fields. A null or non-numeric uid throws NumberFormatException, which is caught and
        // printed.
        try {
            //自己的信道质量uid = 0
            if (Long.valueOf(uid) == 0) {
                this.txQuality = txQuality;
                this.rxQuality = rxQuality;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTxQuality() {
        return txQuality;
    }

    public int getRxQuality() {
        return rxQuality;
    }

    /**
     * @param type
     * @param params
     */
    public void onExtraCallback(int type, Object... params) {
        // Dispatches on the numeric event type. params[0] must hold the type each case casts to
        // (Integer for 18, List<VolumeInfo> for 8). Any other type does nothing.
        switch (type) {
            // 音频路由变化
            case 18:
                int state = (Integer) params[0];
                notifyHeadsetPlugged(state);
                break;
            // 用户音量回调
            case 8:
                List<VolumeInfo> volumeInfos = (List<VolumeInfo>) params[0];
                //30s内，只打印一次输出日志，避免打印日志被刷
                long current = System.currentTimeMillis();
                // Since sLastUserSpeaking starts at 0, the first call logs. After a log at
                // t=100000 ms, the next one comes no earlier than t=130000 ms.
                if (current - sLastUserSpeaking >= 30000) {
                    // The AudioManager is looked up once and cached in the field for later log
                    // rounds.
                    if (audioManager == null) {
                        audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
                    }
                    if (audioManager != null) {
                        int callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                        int callVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

                        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int musicVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                        Logger.tag(TAG).debugAll(String.format("CallVolume: %s (max: %s)", callVolume + "", callVolumeMax + ""));
                        Logger.tag(TAG).debugAll(String.format("MusicVolume: %s (max: %s)", musicVolume + "", musicVolumeMax + ""));
                    }

                    Logger.tag(TAG).debugAll("onUserSpeaking：current roomId -> " + RoomManagerUtils.getRoomId());
                    Logger.tag(TAG).debugAll("RoomStateBean：" + GsonUtils.toJson2(RoomManagerUtils.getCurrentRoomState()));
                    Logger.tag(TAG).debugAll("OtherState：localAudioState -> " + AppState.micEnabled + " , Audio Permission -> " + com.yanzhenjie.permission.AndPermission.hasPermission(AppContext.getContext(), Permission.MICROPHONE));
                    Logger.tag(TAG).debugAll("AudioVolumeInfo List：" + GsonUtils.toJson2(volumeInfos));
                    //重置标志
                    sLastUserSpeaking = current;
                }
                //音量不小于 5 视为正在说话，uid 为 "0" 时是自己
                List<String> speakUids = new ArrayList<>();
                // Example: entries ("0",12), ("42",3) and ("7",5) yield [own session uid, "7"].
                // The entry with volume 3 is dropped for being under 5.
                for (VolumeInfo volumeInfo : volumeInfos) {
                    int volume = volumeInfo.getVolume();
                    if (TextUtils.equals(volumeInfo.getUid(), "0")) {
                        if (volume >= 5) {
                            String slefUid = "" + UserSession.getUid();
                            speakUids.add(slefUid);
                        }
                    } else {
                        if (volume >= 5) {
                            speakUids.add(volumeInfo.getUid());
                        }
                    }
                }
                // When nobody reaches the threshold the list is empty, and handleOnUserSpeak
                // returns without calling any listener.
                handleOnUserSpeak(speakUids);
                break;
            // Type 19 reports MixAudioState.finish to listeners on the UI thread.
            case 19:
                handleOnMixAudioStateChange(MixAudioState.finish);
                break;
        }
    }

    /**
     * Calls listeners on the caller's thread, unlike handleOnMixAudioStateChange, which posts to
     * the UI thread.
     */
    private void handleOnUserSpeak(final List<String> userList) {
        if (userList.size() <= 0) {
            return;
        }
        WeakReference<MixAudioListener> weakRefCall;

        for (Iterator it = mWeakChatRoomCallBacks.iterator(); it.hasNext(); ) {

            weakRefCall = (WeakReference<MixAudioListener>) it.next();
            MixAudioListener listener = weakRefCall != null ? weakRefCall.get() : null;

            if (listener != null) {

                // Every live listener receives the same list instance of speaking uids through
                // onMixFilesLoaded.
                listener.onMixFilesLoaded(userList);
            }
        }
    }

    public void handleOnMixAudioStateChange(final MixAudioState state) {
        // The iterator is created inside run, so a listener registered after posting but before
        // the run still receives this state.
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeakReference<MixAudioListener> weakRefCall;

                for (Iterator it = mWeakChatRoomCallBacks.iterator(); it.hasNext(); ) {

                    weakRefCall = (WeakReference<MixAudioListener>) it.next();
                    MixAudioListener listener = weakRefCall != null ? weakRefCall.get() : null;

                    if (listener != null) {

                        listener.onMixAudioState(state);
                    }
                }
            }
        });
    }

    /**
     * mAudioRouting starts at -1, so the first routing event only records its value. Later, 0
     * followed by 1 switches to the speaker, while 2 followed by 1 does not.
     */
    public void notifyHeadsetPlugged(int audioRouting) {
        Logger.tag(TAG).info("notifyHeadsetPlugged " + audioRouting + " | mAudioRouting : " + mAudioRouting);
        //路由切到 1 且之前为 0 或 3 时，切回扬声器
        if (audioRouting == 1 && (mAudioRouting == 0
                || mAudioRouting == 3)) {
            switchSpeaker();
        }
        mAudioRouting = audioRouting;
    }
}
