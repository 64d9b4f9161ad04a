package com.melnotia.maimai;

/**
 * The signed-in account as the room screens see it.
 */
public class AccountHelper {

    /** Uid of the signed-in user, as kept by {@link UserSession2}. */
    public static long getMyUid() {
        return UserSession2.getUid2();
    }
}
