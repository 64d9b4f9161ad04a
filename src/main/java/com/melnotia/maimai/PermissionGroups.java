/*
 * Groups Android permission names into arrays so that related permissions can be requested
 * together.
 */
package com.melnotia.maimai;

import android.Manifest;

public class PermissionGroups {

    public static final String[] PHONE_STATE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Combines storage read and write with audio recording. WRITE_EXTERNAL_STORAGE also appears in
     * the phone-state group.
     */
    public static final String[] STORAGE_AUDIO_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

}
