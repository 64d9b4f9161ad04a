/*
 * Carries a list of PopupActItem, stored by reference and not copied, in a public field.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.act.PopupActItem;

import java.util.List;

public class CheckPopupActEvent {
    public List<PopupActItem> items;

    public CheckPopupActEvent(List<PopupActItem> items) {
        this.items = items;
    }
}
