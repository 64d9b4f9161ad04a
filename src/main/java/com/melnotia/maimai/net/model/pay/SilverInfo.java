package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class SilverInfo implements Serializable {
    public String avatar;
    public long balance;
    public String getSilver; // obj?
    public long mmid;
    public String nick;
    public String useSilver; // obj?
}
