/*
 * Checks a downloaded APK before handing it to the system installer. The archive must declare this
 * app's package name and must carry exactly the same set of signatures as the installed app. Only
 * then does install pass the file to InstallUtils.installApk, with a FileProvider authority built
 * from the package name.
 */
package com.melnotia.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;
import com.melnotia.appupdate.install.InstallUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class ApkInstaller {

    public void install(File file){
        // A null file or any failed check returns here silently, so callers get no signal that the
        // install was refused.
        if (file == null || !isSignedLikeCurrentApp(file)) return;
        InstallUtils.installApk(file, Utils.getApp().getPackageName() + ".fileprovider");
    }

    private static boolean isSignedLikeCurrentApp(File file) {
        Context context = Utils.getApp();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
            || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo current = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (current.signatures == null || current.signatures.length == 0) return false;
            // Comparing as sets ignores order and duplicates, so an archive with one extra or one
            // missing certificate fails the check.
            return new HashSet<>(Arrays.asList(current.signatures))
                .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
