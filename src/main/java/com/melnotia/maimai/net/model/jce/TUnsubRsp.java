package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Answer of the room channel to an unsubscribe; code as in TSubRsp.
 */
public class TUnsubRsp implements Serializable {
    public int code;
}
