package com.melnotia.maimai.dice.bean;

import java.io.Serializable;

/** A round's outcome: result is the winning kind (BetDiceConfig.BET_*), points the dice total. */
public class DiceResultDetail implements Serializable {
    public int result;
    public int points;
}
