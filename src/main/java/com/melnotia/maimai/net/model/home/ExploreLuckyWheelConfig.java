/*
 * Wraps a single room id for the lucky wheel configuration.
 */
package com.melnotia.maimai.net.model.home;

public class ExploreLuckyWheelConfig {
    public long roomId;

}
