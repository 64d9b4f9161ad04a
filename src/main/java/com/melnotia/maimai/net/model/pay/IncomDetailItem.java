/*
 * One income line, holding an amount and the mmid it relates to.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class IncomDetailItem implements Serializable {
    public long amount;
    public long mmid;
}
