/*
 * Serializable gift quantity option with a display status that decides whether it is shown and
 * clickable.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class GiftNum implements Serializable,Comparable {
    public long id;
    public int number; ///< 个单位
    public int status; ///< 1 可点击 2 显示不可点击 0 不显示

    /**
     * Orders by number ascending: 10 against 99 gives -89, so 10 sorts first. An argument that is
     * not a GiftNum throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        GiftNum other = (GiftNum) o;
        return this.number - other.number;
    }

    @Override
    public String toString() {
        return "GiftNum{" +
                "id=" + id +
                ", number=" + number +
                ", status=" + status +
                '}';
    }
}
