/*
 * A fire score together with its list of FireScoreRule ranges.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;
import java.util.List;

public class FireScoreIntro implements Serializable {
    public int fireScore;
    public List<FireScoreRule> rule;
}
