package com.melnotia.maimai.common.app;

import android.app.Activity;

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
     * A task asks the host activity to do something for it: type says what (for example 2,
     * publish a voice), data carries the details when there are any.
     */
    public static class ActivityEvent {
        public Activity activity;
        public Object data;
        public int type;

        public ActivityEvent(Activity activity, Object data, int type) {
            this.activity = activity;
            this.data = data;
            this.type = type;
        }
    }
}
