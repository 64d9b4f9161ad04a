/*
 * Settings for starting a PK: a multi flag and the list of allowed game times.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class NewPk implements Serializable {
    public boolean enabledMulti;
    public List<Integer> gameTimes;
}
