package com.melnotia.maimai;

import android.Manifest;

/**
 * Permission sets checked before reading device data.
 */
public final class Permissions {

    private Permissions() {
    }

    /**
     * Reading the phone's identity (IMEI).
     */
    public static final String[] PHONE = {
            Manifest.permission.READ_PHONE_STATE
    };
}
