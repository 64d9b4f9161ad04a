/*
 * A host's income summary held as four strings, including weekly and monthly figures.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class HostIncome implements Serializable {
    public String avgScore;
    public String lastWeek;
    public String thisMonth;
    public String thisWeek;
}
