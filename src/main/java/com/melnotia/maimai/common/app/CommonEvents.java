package com.melnotia.maimai.common.app;

import android.content.Context;
import android.os.Bundle;

/**
 * Events shared across modules, posted on the app's EventBus.
 */
public final class CommonEvents {

    private CommonEvents() {
    }

    /**
     * The server answered 401: the session's token is no longer valid.
     */
    public static class TokenInvalidEvent {
    }

    /**
     * Asks for the home page to be opened on a tab, with an optional link and extras.
     */
    public static class EnterRoomEvent {
        public Context context;
        public int tabIndex;
        public String title;
        public boolean showBack;
        public Bundle extras;

        public EnterRoomEvent(Context context, int tabIndex, String title, boolean showBack, Bundle extras) {
            this.context = context;
            this.tabIndex = tabIndex;
            this.title = title;
            this.showBack = showBack;
            this.extras = extras;
        }
    }
}
