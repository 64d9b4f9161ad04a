/*
 * One week's gift brokerage and room brokerage, both held as integers.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class WeekIncome implements Serializable {
    public int giftBrokerage;
    public int roomBrokerage;
}
