/*
 * Each day's top three players with the rule text; the list starts empty.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.ArrayList;
import java.util.List;

public class LudoStarInfo {
    public List<LudoDailyStar> dailyRank = new ArrayList<>();
    public String rule;
}
