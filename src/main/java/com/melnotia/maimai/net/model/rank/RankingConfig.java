/*
 * One ranking's config: its name, an integer type and its leading users, each a nested User with
 * uid, nickname and portrait.
 */
package com.melnotia.maimai.net.model.rank;

import java.io.Serializable;
import java.util.List;

public class RankingConfig implements Serializable {
    public String name;
    public int type;
    public List<User> users;

    /** One of a ranking's leading users. */
    public static class User implements Serializable {
        public long uid;
        public String nickname;
        public String headPortrait;
    }
}
