// Stand-in for the CC component bus library: only the members this app calls.
package com.billy.cc.core.component;

/**
 * The bus class under the shrunk name the app uses for its logging switch.
 */
public class u2bd {

    /** Turns the bus's own log lines on or off. */
    public static void ʼ(boolean enabled) {
        CC.verboseLog = enabled;
    }
}
