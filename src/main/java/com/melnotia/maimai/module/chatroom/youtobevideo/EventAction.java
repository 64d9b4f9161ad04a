/*
 * Wraps one Action constant in a mutable holder, so a UI action travels as one event object.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo;

public class EventAction {
    public Action action;

    public EventAction(Action action) {
        this.action = action;
    }

    public enum Action{
        ShowList,
        HideList,
        PlayNext,
        Back,
        CloseRoom,
        Sync,Switch
    }
}
