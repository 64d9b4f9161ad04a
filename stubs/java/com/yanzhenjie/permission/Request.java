// Stand-in for the AndPermission 1.x library: only the members this app calls.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One permission request. start() answers from the permissions' current state: onSucceed when
 * all are granted, otherwise onFailed with the ones that are not. It shows no system prompt of
 * its own.
 */
public class Request {
    private final Context context;
    private int requestCode;
    private String[] permissions = new String[0];
    private PermissionListener callback;

    Request(Context context) {
        this.context = context;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request callback(PermissionListener callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onSucceed(requestCode, Arrays.asList(permissions));
        } else {
            callback.onFailed(requestCode, denied);
        }
    }
}
