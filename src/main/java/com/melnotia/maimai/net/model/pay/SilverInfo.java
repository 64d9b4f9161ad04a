package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class SilverInfo implements Serializable {
    public String avatar;
    public long balance;
    public Text getSilver;
    public long mmid;
    public String nick;
    public Text useSilver;

    /** How silver is used or got: a title and its text. */
    public static class Text implements Serializable {
        public String title;
        public String content;
    }
}
