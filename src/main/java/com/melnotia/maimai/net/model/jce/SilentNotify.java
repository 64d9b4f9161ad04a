/*
 * Holds the silence state of user uid: a flag, the time silentAt and a content text.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SilentNotify implements Serializable {
    public boolean silent;
    public long silentAt;
    public String silentContent;
    public long uid;
}
