// Stand-in for the AndPermission 1.x library: only the members this app calls.
package com.yanzhenjie.permission;

import android.Manifest;

/**
 * Permission groups.
 */
public final class Permission {
    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    private Permission() {
    }
}
