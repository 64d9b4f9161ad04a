/*
 * Response type that holds a single integer code.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class TSubRsp implements Serializable {
    public int code;
}
