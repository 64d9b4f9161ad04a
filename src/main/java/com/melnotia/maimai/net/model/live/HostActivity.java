/*
 * Wraps a single ActivityItem as the host's activity.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class HostActivity implements Serializable {
    public ActivityItem hostActivity;
}
