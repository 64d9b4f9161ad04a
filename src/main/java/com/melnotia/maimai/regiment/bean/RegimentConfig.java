package com.melnotia.maimai.regiment.bean;

/**
 * Rules for a fans-club name: its longest length and the rule text shown under the field.
 */
public class RegimentConfig {
    public int limitLength;
    public String ruleText;
}
