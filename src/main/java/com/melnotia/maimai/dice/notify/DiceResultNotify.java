package com.melnotia.maimai.dice.notify;

import java.io.Serializable;

/** Pushed to the room when a dice round has its result. */
public class DiceResultNotify implements Serializable {
    public int round;
}
