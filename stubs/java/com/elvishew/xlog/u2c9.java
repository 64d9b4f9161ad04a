// Stand-in for the XLog library: only the members this app calls.
package com.elvishew.xlog;

import com.elvishew.xlog.u2be.u2bd;

/**
 * The log entry point, under the shrunk name the app uses: ʻ(settings, printers) sets it up,
 * ʻ(tag) gives a logger for that tag, whose ʾ(message) logs the message to every printer.
 */
public class u2c9 {
    private static final int INFO = 4;
    private static volatile u2bc_2 configuration = new u2bc_2(Integer.MIN_VALUE);
    private static volatile u2bd[] printers = new u2bd[0];

    private final String tag;

    private u2c9(String tag) {
        this.tag = tag;
    }

    public static void ʻ(u2bc_2 config, u2bd... logPrinters) {
        configuration = config;
        printers = logPrinters == null ? new u2bd[0] : logPrinters.clone();
    }

    public static u2c9 ʻ(String tag) {
        return new u2c9(tag);
    }

    public void ʾ(String message) {
        if (INFO < configuration.logLevel) {
            return;
        }
        for (u2bd printer : printers) {
            printer.println(INFO, tag, message);
        }
    }
}
