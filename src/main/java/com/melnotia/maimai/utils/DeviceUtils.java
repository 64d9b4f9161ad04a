/*
 * Resolves device and app identity and caches it in static fields for the rest of the app. init
 * fills in the app version and device id on the calling thread, then reads the channel on an IO
 * thread and reports it through the callback. The device id is kept in AppState so later launches
 * reuse it. RoleFlags reads sAppVersion, so init must run first or its storage prefix is empty.
 */
package com.melnotia.maimai.utils;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.AppUtils;
import com.dallevex.security.DeviceFingerprintSDK;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.Permissions;
import com.melnotia.maimai.common.app.AppContext;
import com.yanzhenjie.permission.AndPermission;

import java.util.UUID;

/**
 * @describe 设备信息获取
 */

public class DeviceUtils {

    /** Data the app was started with (a push or a link); SplashActivity clears it once it has routed. */
    private static Object launchData;

    public static void setLaunchData(Object data) {
        launchData = data;
    }
    private static final String ANDROID_ID_PREFIX = "androidid-";
    private static final String DEFAULT_CHANNEL = "default";

    /**
     * Stays empty until init runs; RoleFlags splits it into its storage prefix.
     */
    public static String sAppVersion = "";
    public static String sDeviceId = "";
    /**
     * Holds DEFAULT_CHANNEL only until getChannel overwrites it.
     */
    public static String sChannel = DEFAULT_CHANNEL;
    public static String sAndroidId;

    /**
     * 获取设备的Android ID
     * 设备首次启动时，系统会随机生成一个64位的数字，并把这个数字以16进制字符串的形式保存下来
     * 这个16进制的字符串就是 Android ID
     * 当设备被wipe后该值会被重置
     */
    public static String getAndroidId() {
        // The lookup runs only while the cached value is empty, so a lookup that found nothing is
        // retried on the next call. Below Android 10, the stored value comes from
        // PhoneUtils.getIMEI, and only when the phone permission is granted.
        if (android.text.TextUtils.isEmpty(sAndroidId)) {
            //android10以上通过系统提供的方式拿
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sAndroidId = Settings.System.getString(AppContext.get().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } else {
                if (AndPermission.hasPermission(AppContext.get(), Permissions.PHONE)) {
                    sAndroidId = com.blankj.utilcode.util.PhoneUtils.getIMEI();
                }
            }
        }
        return DeviceUtils.sAndroidId;
    }

    public static String getDeviceFingerprint() {
        try {
            String deviceFingerprint = DeviceFingerprintSDK.getInstance().getFingerprint();
            return deviceFingerprint;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure from the fingerprint SDK yields an empty string instead of an exception.
        return "";
    }

    public static String getAppFlavor() {
        try {
            String appFlavor = "kito";
            String pkg = AppContext.get().getPackageName();
            // This is a substring match, so any package name containing "kitolite" selects that
            // flavor. Errors fall back to "kito".
            if (pkg.contains("kitolite")) {
                appFlavor = "kitolite";
            }
            return appFlavor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "kito";
    }

    public static boolean isKitolite() {
        return getAppFlavor().equals("kitolite");
    }

    public static String getChannel() {
        // A null stored channel maps to "googleplay". The result is also written to sChannel,
        // which init's callback reads.
        if (AppState.channel.get() == null) {
            sChannel = "googleplay";
        } else {
            sChannel = AppState.channel.get();
        }

        return sChannel;
    }

    public static void init(final Callback<Integer, String> callback) {
        if (TextUtils.isEmpty(sAppVersion)) {
            sAppVersion = AppUtils.getAppVersionName();
        }
        try {
            // An id with the prefix was generated locally, so it is resolved again.
            // resolveDeviceId checks the persisted AppState value first, so the same id comes
            // back.
            if (TextUtils.isEmpty(sDeviceId) || sDeviceId.startsWith(ANDROID_ID_PREFIX)) {
                sDeviceId = resolveDeviceId();
            }
        } catch (SecurityException e) {
            Logger.debug(e);
        } catch (Exception e) {
            Logger.debug(e);
        }
        // The channel lookup runs off the calling thread. Once the task succeeds, the callback
        // gets code 1000 and sChannel; a null callback is allowed.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
            @Override
            public Object doInBackground() throws Throwable {
                getChannel();
                return null;
            }

            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onCallback(1000, sChannel);
            }
        });
    }

    /**
     * 获取设备唯一标识
     *
     * @return
     */
    private static String resolveDeviceId() {
        // Sources are tried in order: the persisted id, then the Android 10+ system setting
        // (persisted when non-empty), then a generated id.
        String deviceId = AppState.deviceId.get();
        if (!TextUtils.isEmpty(deviceId)) {
            sDeviceId = deviceId;
            return sDeviceId;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sDeviceId = Settings.System.getString(AppContext.get().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(sDeviceId)) {
                AppState.deviceId.set(sDeviceId);
                return sDeviceId;
            }
        }
        if (TextUtils.isEmpty(sDeviceId)) {
            UUID uuid = UUID.randomUUID();
            // The generated id is the prefix, a random UUID, a dash and the current time in hex;
            // for example, a time of 255 ms gives a "-ff" suffix. It is persisted so that later
            // resolutions find it first.
            sDeviceId = ANDROID_ID_PREFIX + uuid.toString() + "-" + Long.toHexString(System.currentTimeMillis());
            AppState.deviceId.set(sDeviceId);
        }
        return sDeviceId;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机品牌
     *
     * @return 手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Android 版本
     *
     * @return
     */
    public static String getOsVersion() {
        // Prefixes the SDK version name; for example, a name of "10" yields "Android 10".
        return "Android " + com.blankj.utilcode.util.DeviceUtils.getSDKVersionName();
    }
}
