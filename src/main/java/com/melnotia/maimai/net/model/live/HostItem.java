/*
 * One listed host: profile data, an online flag, photos, a price, an average score kept as a
 * string, and a voice intro given by its url and duration.
 */
package com.melnotia.maimai.net.model.live;

import com.melnotia.maimai.net.model.jce.UsrPhoto;

import java.io.Serializable;
import java.util.List;

public class HostItem implements Serializable {
    public long uid;
    public String avatar;
    public String avgScore;
    public int birthday;
    public String country;
    public int gender;
    public String nick;
    public boolean online;
    public List<UsrPhoto> photos;
    public long price;
    public String thumbnail;
    /** Seconds. */
    public int voiceDuration;
    public String voiceUrl;
}
