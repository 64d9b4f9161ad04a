/*
 * Empty response type that holds no data beyond its class.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SetRoomUserPMSNRsp implements Serializable {
}
