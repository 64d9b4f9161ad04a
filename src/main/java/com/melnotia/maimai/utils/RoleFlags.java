/*
 * Stores per-role boolean flags in ConfigStorage under a namespace built from the app's major and
 * minor version. Keys have the form role_flag, and flags that were never set read as false.
 */
package com.melnotia.maimai.utils;

import com.melnotia.maimai.common.storage.config.ConfigStorage;

/**
 * @description 角色标识工具类
 */

public class RoleFlags {
    public static final String ROLE_PERSONAL = "personal";
    public static final String ROLE_INVITE = "invite";
    public static final String ROLE_ARISTOCRACY = "aristocracy";
    public static final String ROLE_TAROT = "tarot";
    public static final String ROLE_PARTY = "party";
    public static final String ROLE_COUPLE = "couple";
    public static boolean getRoleFlag(String roomRole, String roleFlag){
        String prefix = getPackagePrefix();
        return (boolean) ConfigStorage.get(prefix, roomRole + "_" + roleFlag, false);
    }
    public static void setRoleFlag(String roomRole, String roleFlag, boolean value){
        String prefix = getPackagePrefix();
        ConfigStorage.put(prefix, roomRole + "_" + roleFlag, value);
    }
    private static String getPackagePrefix(){
        // Example: "3.4.1" gives the prefix "3.4", so flags reset when the minor version changes.
        // A version with two or fewer parts, such as "2.1", is used whole, and an empty version
        // gives an empty prefix.
        String[] prefixs = DeviceUtils.sAppVersion.split("\\.");
        if(prefixs.length <= 2) return DeviceUtils.sAppVersion;
        return prefixs[0] + "." + prefixs[1];
    }
}
