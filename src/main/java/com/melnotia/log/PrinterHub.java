/*
 * Fans log calls out to the logcat printer and, for debugAll and debugToFile, to the file printer
 * too. Both printers sit in static fields, so init on any instance replaces them for all
 * instances, and init must run before any other method.
 */
package com.melnotia.log;

import java.io.File;

public class PrinterHub {

     static BasePrinter logcatPrinter;
     static BasePrinter filePrinter;


    public void init(LogConfig config){
        // FilePrinter's constructor sets up XLog with the config's file.
        logcatPrinter=new LogcatPrinter(config);
        filePrinter=new FilePrinter(config);
    }

    public void verbose(String msg, Object... args) {
        // The null selects BasePrinter's Throwable overload, which gives the same entry as the
        // message-only one.
        this.logcatPrinter.verbose(null,msg,args);
    }

    public void verbose(Throwable tr, String msg, Object... args) {
        this.logcatPrinter.verbose(tr,msg,args);
    }


    public void verbose(Throwable tr) {
        // With a null message BasePrinter logs only the throwable's stack trace.
        this.logcatPrinter.verbose(tr, null);
    }

    public void debug(String msg, Object... args) {
        this.logcatPrinter.debug(null, msg,args);
    }

    public void debug(Throwable tr, String msg, Object... args) {
        this.logcatPrinter.debug(tr, msg, args);
    }

    /** Same as debug(tr, msg): a failed request's exception with where it came from. */
    public void debugException(Throwable tr, String msg) {
        // The extra frame keeps automatic tags right: the caller of debugException sits at stack
        // index 5, as with calls through Logger. With no args, msg is used as-is and a % in it is
        // not read as a format.
        debug(tr, msg);
    }

    public void debug(Throwable tr) {
        this.logcatPrinter.debug(tr, null);
    }

    public void info(String msg, Object... args) {
        this.logcatPrinter.info(null, msg, args);
    }

    public void info(Throwable tr, String msg, Object... args) {
        this.logcatPrinter.info(tr, msg, args);
    }

    public void info(Throwable tr) {
        this.logcatPrinter.info(tr, null);
    }

    public void warn(String msg, Object... args) {
        this.logcatPrinter.warn(null, msg, args);
    }

    public void warn(Throwable tr, String msg, Object... args) {
        this.logcatPrinter.warn(tr, msg, args);
    }

    public void warn(Throwable tr) {
        this.logcatPrinter.warn(tr, null);
    }

    public void error(String msg, Object... args) {
        this.logcatPrinter.error(null, msg, args);
    }

    public void error(Throwable tr, String msg, Object... args) {
        this.logcatPrinter.error(tr, msg, args);
    }

    public void error(Throwable tr) {
        this.logcatPrinter.error(tr, null);
    }

    public void wtf(String msg, Object... args) {
        this.logcatPrinter.wtf(null, msg,args);
    }

    public void wtf(Throwable tr, String msg, Object... args) {
        this.logcatPrinter.wtf(tr, msg, args);
    }

    public void wtf(Throwable tr) {
        this.logcatPrinter.wtf(tr, null);
    }

    public void log(int priority, String msg, Object... args) {
        this.logcatPrinter.log(priority, null, msg, args);
    }

    public void log(int priority, Throwable tr, String msg, Object... args) {
        this.logcatPrinter.log(priority, tr, msg, args);
    }

    public void log(int priority, Throwable tr) {
        this.logcatPrinter.log(priority, tr);
    }

    public void debugAll(String msg, Object... args) {
        // The file copy is written whatever config.logLevel is, while the logcat copy is filtered
        // by it.
        this.filePrinter.debugToFile(null, msg, args);
        this.logcatPrinter.debug(msg, args);
    }

    public void debugAll(Throwable tr, String msg, Object... args) {
        // tr reaches only the logcat printer; the file entry holds just the formatted message.
        this.filePrinter.debugToFile(null, msg, args);
        this.logcatPrinter.debug(tr, msg, args);
    }

    public void debugToFile(File file, String msg, Object... args) {
        // The file argument reaches FilePrinter.writeLog, which writes to the file set at init
        // whatever is passed here.
        this.filePrinter.debugToFile(file, msg, args);
        this.logcatPrinter.debug(msg, args);
    }

    public void debugToFile(File file,Throwable tr, String msg, Object... args) {
        this.filePrinter.debugToFile(file, msg, args);
        this.logcatPrinter.debug(tr, msg, args);
    }

}
