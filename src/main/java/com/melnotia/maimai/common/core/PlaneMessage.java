package com.melnotia.maimai.common.core;

import android.content.Context;
import android.os.Bundle;

/**
 * Messages of the "plane" (jump into a room or tab from a link) flow.
 */
public final class PlaneMessage {

    private PlaneMessage() {
    }

    /**
     * Asks the home page to follow a jump link, or to open a tab when url is null.
     */
    public static class Request {
        public Context context;
        public String url;
        public int tab;
        public Bundle bundle;
        /**
         * Go straight into the first (most popular) room.
         */
        public boolean jumpFirstRoom;

        public Request(Context context, String url, int tab) {
            this(context, url, tab, false);
        }

        public Request(Context context, String url, int tab, boolean jumpFirstRoom) {
            this.context = context;
            this.url = url;
            this.tab = tab;
            this.jumpFirstRoom = jumpFirstRoom;
        }
    }
}
