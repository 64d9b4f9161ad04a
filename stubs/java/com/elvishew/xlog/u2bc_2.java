// Stand-in for the XLog library: only the members this app calls.
package com.elvishew.xlog;

/**
 * Logging settings, under the shrunk name the app uses: the lowest level that is logged.
 */
public class u2bc_2 {
    final int logLevel;

    u2bc_2(int logLevel) {
        this.logLevel = logLevel;
    }

    /** Builds the settings: ʻ(int) sets the lowest logged level, ˎ() builds. */
    public static class u2bb_2 {
        private int logLevel = Integer.MIN_VALUE;

        public u2bb_2 ʻ(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public u2bc_2 ˎ() {
            return new u2bc_2(logLevel);
        }
    }
}
