/*
 * Pairs a chat bubble id with the uid of the user it belongs to.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UpdateBubbleNotify implements Serializable {
    public long chatBubbleId;
    public long uid;
}
