package com.melnotia.maimai;

/**
 * The signed-in account as the room screens see it.
 */
public class AccountHelper {

    /** Uid of the signed-in user, as kept by {@link UserSession}. */
    public static long getMyUid() {
        return UserSession.getUid();
    }
}
