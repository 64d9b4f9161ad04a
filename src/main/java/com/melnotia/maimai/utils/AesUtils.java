/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, exchanging ciphertext as
 * Base64 text without line breaks. Keys are strings right-padded with '0' up to 32 characters and
 * used as their UTF-8 bytes; the one-argument overloads use a built-in default key. Any failure is
 * logged and reported as a null return instead of an exception.
 */
package com.melnotia.maimai.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * call to encrypt/decrypt by AES
 */
public class AesUtils {
    public static final int KEY_LENGTH = 32;
    private static final String DEFAULT_KEY = "AES_KEY_PLACEHOLDER";
    private static final String ALGORITHM = "AES";
    private static final String PAD_CHAR = "0";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String TAG = AesUtils.class.getSimpleName() + " --> ";
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Encrypt text.
     */
    public static String encrypt(String plainText, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, createKey(key));
            // Plaintext is encoded as UTF-8 and decrypt decodes with the same charset, so a round
            // trip keeps non-ASCII text.
            byte[] bytes = cipher.doFinal(plainText.getBytes(CHARSET));
            return base64Encode(bytes);
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public static String encrypt(String plainText) {
        return encrypt(plainText, DEFAULT_KEY);
    }

    public static String decrypt(String cipherText) {
        return decrypt(cipherText, DEFAULT_KEY);
    }

    /**
     * Decrypt.
     */
    public static String decrypt(String cipherText, String key) {
        try {
            // Malformed Base64 throws here and ends in the null return like any cipher error.
            byte[] bytes = base64Decode(cipherText);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, createKey(key));
            byte[] financial = cipher.doFinal(bytes);
            return new String(financial, CHARSET);
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * An ASCII key of up to 32 characters becomes 32 bytes, an AES-256 key; e.g. "abc" becomes
     * "abc" followed by 29 '0' characters. Longer keys are not cut, so their byte length must
     * itself be 16, 24 or 32 or Cipher.init throws, which the callers turn into null.
     */
    public static SecretKeySpec createKey(String key) {
        key = padRight(key, KEY_LENGTH, PAD_CHAR);
        return new SecretKeySpec(key.getBytes(CHARSET), ALGORITHM);
    }
    /**
     * Add padChars until length is reached based on original value.
     */
    private static String padRight(String sourceString, int desiredStringLength, String padChars) {
        int originalStringLength = sourceString.length();
        if (originalStringLength < desiredStringLength) {
            StringBuilder sb = new StringBuilder();
            sb.append(sourceString);
            for (int i = 0; i < desiredStringLength - originalStringLength; i++) {
                sb.append(padChars);
            }
            return sb.toString();
        }
        return sourceString;
    }

    public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static String base64Encode(byte[] plainText) {
        return Base64.encodeToString(plainText, Base64.NO_WRAP);
    }

    /**
     * Writes the stack trace to standard error and also logs the exception to logcat under the
     * class tag.
     */
    private static void logError(Exception e) {
        e.printStackTrace();
        Log.e(TAG, TAG + e);
    }
}
