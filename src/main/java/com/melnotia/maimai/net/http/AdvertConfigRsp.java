/*
 * Wraps a single AdvertConfig, reachable both as a public field and through its getter.
 */
package com.melnotia.maimai.net.http;

import java.io.Serializable;

public class AdvertConfigRsp implements Serializable {
    public AdvertConfig advertConfig;

    public AdvertConfig getAdvertConfig() {
        return advertConfig;
    }
}
