/*
 * Serializable notification with a single flag for whether voice may be published.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class HostNotify implements Serializable {
    public boolean canPublishVoice;
}
