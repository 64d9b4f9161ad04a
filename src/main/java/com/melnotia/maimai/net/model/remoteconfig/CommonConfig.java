package com.melnotia.maimai.net.model.remoteconfig;

import java.io.Serializable;

/**
 * The remote-config value "commons" (JSON): switches for the client.
 */
public class CommonConfig implements Serializable {
    /** Snapchat sign-in is offered on the login screen. */
    public boolean enableSnapchat;
}
