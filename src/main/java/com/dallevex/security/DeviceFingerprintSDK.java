/*
 * Keeps one shared instance for the process, which turns the device's Android ID and five build
 * fields into a lowercase hex SHA-256 string. getInstance creates the instance lazily on first
 * use. getFingerprint computes the value on its first call and caches it in the instance, so later
 * calls return the same string without reading the settings again.
 */
package com.dallevex.security;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.melnotia.maimai.common.app.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stable id of this device: the SHA-256 (hex) of its Android ID and build identity, computed
 * once per process.
 */
public final class DeviceFingerprintSDK {

    private static volatile DeviceFingerprintSDK instance;

    private String fingerprint;

    private DeviceFingerprintSDK() {
    }

    public static DeviceFingerprintSDK getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads that both saw null from
        // creating two.
        if (instance == null) {
            synchronized (DeviceFingerprintSDK.class) {
                if (instance == null) {
                    instance = new DeviceFingerprintSDK();
                }
            }
        }
        return instance;
    }

    /**
     * The method is synchronized so two first calls cannot both compute the value; a null
     * fingerprint means it has not been computed yet.
     */
    public synchronized String getFingerprint() {
        if (fingerprint == null) {
            Context context = AppContext.getContext();
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // String concatenation turns a null Android ID into the text "null" here instead of
            // failing, and the '|' separators keep neighbouring fields apart.
            String source = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.BRAND
                    + "|" + Build.DEVICE + "|" + Build.HARDWARE;
            fingerprint = sha256(source);
        }
        return fingerprint;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x prints each signed byte as two lowercase hex digits (byte -1 becomes "ff"),
                // so the 32-byte digest gives 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so the checked exception
            // is wrapped as unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
