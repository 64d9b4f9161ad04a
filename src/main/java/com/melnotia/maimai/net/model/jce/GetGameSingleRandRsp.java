/*
 * Serializable response carrying only a result code for a random-number request.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetGameSingleRandRsp implements Serializable {
    public int eCode;
}
