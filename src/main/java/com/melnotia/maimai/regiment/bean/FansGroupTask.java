package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;

/**
 * A fans-club task: its texts, whether it is done, and where its go button leads
 * (jumpType, with jumpValue a uid, room id or web address).
 */
public class FansGroupTask implements Serializable {
    public static final int JUMP_TYPE_PROFILE = 1;
    public static final int JUMP_TYPE_ROOM = 2;
    public static final int JUMP_TYPE_WEB = 3;
    public static final int JUMP_TYPE_GIFT = 4;

    public String taskName;
    public String taskDesc;
    public String actionDesc;
    public String actionName;
    public boolean finish;
    public int jumpType;
    public String jumpValue;
}
