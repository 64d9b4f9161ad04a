/*
 * Reversible XOR scrambling of strings, encoded as URL-safe Base64. encrypt() XORs the UTF-8 bytes
 * with the key and Base64-encodes the result. decrypt() decodes and applies the same XOR, which
 * restores the bytes. The one-argument forms use the built-in KEY, and any failure gives null.
 */
package com.melnotia.maimai.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class XorCipher {
    private static final String KEY = "XOR_KEY_PLACEHOLDER";

    public static final String decrypt(String content) {
        try {
            return new String(decrypt(content, KEY));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String content, String key) {
        try {
            byte[] data = Base64.decode(content.getBytes(), Base64.URL_SAFE);
            byte[] buf = new byte[(data.length)];
            byte[] bKey = key.getBytes();
            int z = 0;
            // Key bytes are matched from the end of the data backward. With a 3-byte input and a
            // 2-byte key, byte 2 uses key[0], byte 1 uses key[1], and byte 0 uses key[0] again.
            for (int i = data.length - 1; i >= 0; i--) {
                buf[i] = (byte) (data[i] ^ bKey[z]);
                z++;
                if (z == bKey.length) {
                    z = 0;
                }
            }
            return new String(buf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final String encrypt(String content) {
        try {
            return encrypt(content, KEY);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String content, String key) {
        try {
            byte[] src = content.getBytes("utf-8");
            byte[] buf = new byte[(src.length)];
            byte[] bKey = key.getBytes();
            int z = 0;
            // Same pairing as decrypt, so for equal lengths the two loops undo each other.
            for (int i = src.length - 1; i >= 0; i--) {
                buf[i] = (byte) (src[i] ^ bKey[z]);
                z++;
                if (z == bKey.length) {
                    z = 0;
                }
            }

            return new String(Base64.encode(buf, Base64.URL_SAFE));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
