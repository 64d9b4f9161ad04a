package com.melnotia.maimai.redpackage.bean;

/**
 * Who got how much of a red package.
 */
public class LuckyGoldDetail implements java.io.Serializable {
    public long uid;
    public String avatar;
    public String nick;
    public Long drawAmount;
}
