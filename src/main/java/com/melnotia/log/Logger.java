/*
 * Static entry point over one shared PrinterHub; init must run first, since until then the hub's
 * printer fields are null. Most methods forward to the hub, which sends them to logcat only, while
 * debugAll and debugToFile also reach the file printer. tag stores a one-shot tag per thread on
 * both printers and returns the hub for chaining.
 */
package com.melnotia.log;

import java.io.File;

public class Logger {

    /**
     * Holds no printers itself; they live in PrinterHub's static fields.
     */
    private static final PrinterHub hub = new PrinterHub();

    public static void init(LogConfig config) {
        hub.init(config);
    }

    /**
     * Logger.tag("Net").debug("x") sets Net on this thread, and the logcat printer clears it when
     * it writes; the file printer's copy stays until a file write on this thread uses it.
     */
    public static PrinterHub tag(String tag) {
        // Before init both printers are null and no tag is stored.
        if (PrinterHub.logcatPrinter != null && PrinterHub.logcatPrinter.localTag != null) {
            PrinterHub.logcatPrinter.localTag.set(tag);
        }
        if (PrinterHub.filePrinter != null && PrinterHub.filePrinter.localTag != null) {
            PrinterHub.filePrinter.localTag.set(tag);
        }
        return hub;
    }

    /**
     * With args, msg goes through String.format; a mismatch such as %d with "x" falls back to
     * appending the args, giving "%d x".
     */
    public static void verbose(String msg, Object... args) {
        hub.verbose(msg, args);
    }

    public static void verbose(Throwable t, String msg, Object... args) {
        hub.verbose(t, msg, args);
    }


    public static void verbose(Throwable tr) {
        hub.verbose(tr);
    }

    public static void debug(String msg, Object... args) {
        hub.debug(msg, args);
    }

    public static void debug(Throwable t, String msg, Object... args) {
        hub.debug(t, msg, args);
    }

    public static void debug(Throwable tr) {
        hub.debug(tr);
    }

    public static void info(String msg, Object... args) {
        hub.info(msg, args);
    }

    public static void info(Throwable t, String msg, Object... args) {
        hub.info(t, msg, args);
    }

    public static void info(Throwable tr) {
        hub.info(tr);


    }

    public static void warn(String msg, Object... args) {
        hub.warn(msg, args);
    }

    public static void warn(Throwable t, String msg, Object... args) {
        hub.warn(t, msg, args);
    }

    public static void warn(Throwable tr) {
        hub.warn(tr);
    }

    public static void error(String msg, Object... args) {
        hub.error(msg, args);
    }

    public static void error(Throwable t, String msg, Object... args) {
        hub.error(t, msg, args);
    }


    public static void error(Throwable tr) {
        hub.error(tr);
    }

    public static void wtf(String msg, Object... args) {
        hub.wtf(msg, args);
    }

    public static void wtf(Throwable t, String msg, Object... args) {
        hub.wtf(t, msg, args);
    }

    public static void wtf(Throwable tr) {
        hub.wtf(tr);
    }

    public static void log(int level, String msg, Object... args) {
        hub.log(level, msg, args);
    }

    public static void log(int level, Throwable t, String msg, Object... args) {
        hub.log(level, t, msg, args);
    }

    public static void log(int level, Throwable tr) {
        hub.log(level, tr);
    }

    public static void debugAll(String msg, Object... args) {
        hub.debugAll(msg, args);
    }

    public static void debugAll(Throwable t, String msg, Object... args) {
        hub.debugAll(t, msg, args);
    }

    public static void debugToFile(File file, String msg, Object... args) {
        // The null selects PrinterHub's Throwable overload, so no stack trace is attached.
        hub.debugToFile(file, null, msg, args);
    }

    public static void debugToFile(File file, Throwable t, String msg, Object... args) {
        hub.debugToFile(file, t, msg, args);
    }

}
