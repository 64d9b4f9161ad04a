package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

/** The PK ranking banner: its page (name, url), its period text and the top users. */
public class PkRankConfig implements Serializable {
    public String name;
    public String url;
    public String timeStr;
    public List<User> users;

    public static class User implements Serializable {
        public long uid;
        public String headPortrait;
    }
}
