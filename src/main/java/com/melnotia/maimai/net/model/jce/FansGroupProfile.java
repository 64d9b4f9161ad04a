/*
 * Serializable profile that pairs a fans-group medal with a ranked list of users, each a RankUser
 * holding avatar, ids and nickname.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.FansGroupMedal;

import java.io.Serializable;
import java.util.List;

public class FansGroupProfile implements Serializable {
    public FansGroupMedal fansGroupMedal;
    public List<RankUser> userList;

    public static class RankUser {
        public String avatar;
        public int mmid;
        public String nick;
        public long uid;
    }
}
