package com.melnotia.maimai.wallet.bean;

import java.io.Serializable;

/**
 * One tab of the wallet record screen: its title and the record type it asks the server for
 * ("all", "recharge", "silver").
 */
public class DetailTab implements Serializable {
    public String name;
    public String type;
}
