/*
 * Pairs an EquipInfo value with the id of the user it concerns.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UserEquipChangeNotify implements Serializable {
    public EquipInfo info;
    public long userId;
}
