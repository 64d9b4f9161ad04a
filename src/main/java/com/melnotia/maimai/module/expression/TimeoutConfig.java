/*
 * Holds four public, non-final static timeout values that any code can read or reassign, where
 * TIMEOUT_MEDIUM is 2100 × 2, or 4200.
 */
package com.melnotia.maimai.module.expression;

public class TimeoutConfig {

    public static int TIMEOUT_MEDIUM = 2100 * 2;
    public static int TIMEOUT_SHORT = 2000;
    public static int TIMEOUT_LONG = 5000;
    public static int TIMEOUT_FRAME_HIDE = 2000;
}
