/*
 * Describes one room type by its integer id, full name and short name.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomTypeInfo implements Serializable {
    public String name;
    public String shortName;
    public int typeId;
}
