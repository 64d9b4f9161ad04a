/*
 * Top recommendation card with room id, user, and follow and official flags; showWave starts true.
 */
package com.melnotia.maimai.net.model.home;

public class HomeTopRecBean {
    public boolean showWave = true;
    public long roomId;
    public HomeTopRecUser user;
    public boolean followed;
    public boolean officialHost;
}
