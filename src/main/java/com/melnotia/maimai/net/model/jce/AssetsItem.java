/*
 * Identifies one asset by item id and item type code.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class AssetsItem implements Serializable {
    public long itemId;            //item id
    public int itemType;           //item 类别

    @Override
    public String toString() {
        // Prints the default Object form, class name and hash, with no field values.
        return super.toString();
    }
}
