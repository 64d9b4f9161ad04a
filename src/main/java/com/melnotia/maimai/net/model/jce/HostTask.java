/*
 * Serializable task state for a host: its id, current and maximum stars, and an official flag.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class HostTask implements Serializable {
    public long hostId;
    public int maxStar;
    public boolean official;
    public int star;
}
