/*
 * Completion listener whose single method receives a long value, lUid.
 */
package com.melnotia.maimai.module.chatroom.pojo;

public interface LongCallback {
    void onComplete(long lUid);
}
