package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class PayResult implements Serializable {
    public int statusCode;
}
