package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.act.PopupActItem;

import java.util.List;

/**
 * Keeps the caller's list, not a copy; null or empty lists are accepted.
 */
public class PopupListAltEvent {
    public List<PopupActItem> items;

    public PopupListAltEvent(List<PopupActItem> items) {
        this.items = items;
    }
}
