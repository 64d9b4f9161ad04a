/*
 * Response observer for roulette calls that also counts code 500 as a successful response.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.base.HttpResponseObserver;

public abstract class RouletteBaseCallback<T> extends HttpResponseObserver<T> {
    /**
     * Accepted in isOk alongside whatever codes the parent accepts; the room codes are constants
     * for subclasses to compare against.
     */
    public static final int CODE_ACCEPTED = 500;
    public static final int CODE_ROOM_FULL = 10008;
    public static final int CODE_ROOM_CLOSED = 10009;

    @Override
    public boolean isOk(int code) {
        return code == CODE_ACCEPTED || super.isOk(code);
    }
}
