/*
 * Shared constants: storage key strings, status, mode and volume values, and the image cache path
 * under AppState.kitoCacheDir. Most keys are plain literals; voiceKey, vibrateKey and openRoomKey
 * add the current user id to make per-user keys.
 */
package com.melnotia.maimai;

public class AppConstants {


    /**
     * Joins the absolute cache path with IMG_DIR, so the result is the ".kito" cache folder
     * followed by "/img/" and always ends with a slash.
     */
    public static String getImgPath() {
        return AppState.kitoCacheDir + IMG_DIR;
    }

    public static final String IMG_DIR = "/img/";


    public static final int STATUS_NONE = 0;
    public static final int STATUS_ON = 1;
    public static final int MAX_ITEMS = 20;

    /**
     * 悬浮窗开关
     */
    public static final String FLOAT_SWITCH = "FLOAT_SWITCH";

    //是否推送
    public static final String receive_push = "receive_push";

    public static final String current_volume = "current_volume";
    public static final String last_volume = "last_volume";

    public static final String MicVolume = "MicVolume";

    public static final int VOLUME_MAX = 100;
    public static final int VOLUME_DEFAULT = 100;
    public static final int VOLUME_MID = 50;

    public static final String showGuideNotify = "showGuideNotify";

    public static final String ShowVoiceListGuide = "ShowVoiceListGuide"; // 语音列表引导

    /**
     * 是否打开关闭提示音
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final String soundNotice = "soundNotice";
    public static final String title = "title";

    /**
     * These keys are static final, so UserSession.getUid() is read only once, when this class is
     * first loaded, and the suffix stays fixed for the rest of the process.
     */
    public static final String voiceKey = "voice" + UserSession.getUid();
    public static final String vibrateKey = "vibrate" + UserSession.getUid();

    public static final String openRoomKey = "open_room" + UserSession.getUid();

    public static final String Fore_Ground = "Fore_Ground";


}
