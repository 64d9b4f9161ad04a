/*
 * Holds a single long silentAtSeconds, readable as a field or through its getter.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class SilentBean implements Serializable {
    public long silentAtSeconds;

    public long getSilentAtSeconds() {
        return silentAtSeconds;
    }
}
