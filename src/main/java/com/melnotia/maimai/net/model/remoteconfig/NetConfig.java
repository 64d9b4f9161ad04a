/*
 * Network timing settings: heartbeat interval, timeout and allowed failures, plus a room heartbeat
 * interval.
 */
package com.melnotia.maimai.net.model.remoteconfig;

import java.io.Serializable;

public class NetConfig implements Serializable {
    public int heartbeatInterval;
    public int heartbeatMaxFailure;
    public int heartbeatTimeout;
    public int roomReartbeatInterval;
}
