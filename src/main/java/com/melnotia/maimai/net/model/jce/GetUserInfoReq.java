/*
 * Serializable request holding the user id whose info is wanted.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetUserInfoReq implements Serializable {
    public long lUid;
}
