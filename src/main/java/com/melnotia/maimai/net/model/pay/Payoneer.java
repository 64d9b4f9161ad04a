/*
 * Payoneer account state: an email, a registration url, a status and a show flag.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class Payoneer implements Serializable {
    public String email;
    public boolean needShow;
    public String regUrl;
    public int status;
}
