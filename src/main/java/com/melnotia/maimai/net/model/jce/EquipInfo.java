/*
 * Serializable equipment record whose identity is its id: equals and hashCode depend only on id,
 * and toString prints selected fields.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EquipInfo implements Serializable {
    public static final int CONFIG_TYPE_DEFAULT = 1;
    public static final int CONFIG_TYPE_SVGA = 4;
    public int configType;
    public String gUrl;
    public String hUrl;
    public long id;
    public String iosGUrl;
    public String name;
    public int type;
    public String value;

    public boolean equals(Object obj) {
        // An EquipInfo with the same id is equal; anything else falls back to Object identity, so
        // null gives false.
        return ((obj instanceof EquipInfo) && ((EquipInfo) obj).id == this.id) ? true : super.equals(obj);
    }

    public int hashCode() {
        // Folds the 64-bit id into an int as Long.hashCode does; id 0x100000002 gives 1 ^ 2 = 3.
        return (int) (this.id ^ (this.id >>> 32));
    }

    public String toString() {
        return "EquipInfo{id=" + this.id + ", type=" + this.type + ", name='" + this.name + "', gUrl='" + this.gUrl + "', hUrl='" + this.hUrl + "', iosGUrl='" + this.iosGUrl + "'}";
    }
}
