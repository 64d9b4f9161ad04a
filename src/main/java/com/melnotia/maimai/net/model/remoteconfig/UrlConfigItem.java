package com.melnotia.maimai.net.model.remoteconfig;

import java.io.Serializable;

/**
 * The remote-config "base" value: one URL set per server environment.
 */
public class UrlConfigItem implements Serializable {
    public UrlItem dev;
    public UrlItem prev;
    public UrlItem prod;
    public UrlItem test;
}
