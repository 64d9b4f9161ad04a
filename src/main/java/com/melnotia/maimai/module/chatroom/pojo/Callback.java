/*
 * Completion listener with one no-argument callback method.
 */
package com.melnotia.maimai.module.chatroom.pojo;

public interface Callback {
    void onComplete();
}
