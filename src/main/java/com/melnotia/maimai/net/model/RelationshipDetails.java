/*
 * Pairs a visitor and a target UserInfo with a long relation value between them.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.jce.UserInfo;

import java.io.Serializable;

public class RelationshipDetails implements Serializable {
    public UserInfo visitor;
    public UserInfo target;
    public long relationValue;
    /** The gift that made the relationship. */
    public long giftId;
}
