package com.melnotia.log;

import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

/**
 * The abstract printer which manages settings and determines how to print message.
 */
public abstract class BasePrinter {

    /**
     * The thread local tag.
     */
    final ThreadLocal<String> localTag = new ThreadLocal<String>();

    /**
     * Get and remove {@link #localTag}.
     *
     */
    @SuppressWarnings("WeakerAccess")
    String popTag() {
        // Removing after reading stops a tag from carrying over to later messages on the same
        // thread.
        String tag = localTag.get();
        if (tag != null) {
            localTag.remove();
        }
        return tag;
    }

    public void verbose(String msg, Object... args) {
        logInternal(Log.VERBOSE, null, null, msg, args);
    }

    public void verbose(Throwable tr,String msg, Object... args) {
        logInternal(Log.VERBOSE, null, tr, msg, args);
    }

    public void verbose( Throwable tr) {
        logInternal(Log.VERBOSE, null, tr, null);
    }

    public void debug(String msg, Object... args) {
        logInternal(Log.DEBUG, null, null, msg, args);
    }

    public void debug(Throwable tr,String msg, Object... args) {
        logInternal(Log.DEBUG, null, tr, msg, args);
    }

    public void debug(Throwable tr) {
        logInternal(Log.DEBUG, null, tr,null);
    }

    public void info(String msg, Object... args) {
        logInternal(Log.INFO, null, null, msg, args);
    }

    public void info(Throwable tr,String msg, Object... args) {
        logInternal(Log.INFO, null, tr, msg, args);
    }

    public void info(Throwable tr) {
        logInternal(Log.INFO, null, tr, null);
    }

    public void warn(String msg, Object... args) {
        logInternal(Log.WARN, null, null, msg, args);
    }

    public void warn(Throwable tr,String msg, Object... args) {
        logInternal(Log.WARN, null, tr, msg, args);
    }

    public void warn(Throwable tr) {
        logInternal(Log.WARN, null, tr, null);
    }

    public void error(String msg, Object... args) {
        logInternal(Log.ERROR, null, null, msg, args);
    }

    public void error(Throwable tr,String msg, Object... args) {
        logInternal(Log.ERROR, null, tr, msg, args);
    }

    public void error(Throwable tr) {
        logInternal(Log.ERROR, null, tr, null);
    }

    public void wtf(String msg, Object... args) {
        logInternal(Log.ASSERT, null, null, msg, args);
    }

    public void wtf(Throwable tr,String msg, Object... args) {
        logInternal(Log.ASSERT, null, tr, msg, args);
    }

    public void wtf(Throwable tr) {
        logInternal(Log.ASSERT, null, tr, null);
    }

    public void log(int priority,String msg, Object... args) {
        logInternal(priority, null, null, msg, args);
    }

    public void log(int priority,Throwable tr,String msg, Object... args) {
        logInternal(priority, null, tr, msg,args);
    }

    public void log(int priority,Throwable tr) {
        logInternal(priority, null, tr, null);
    }

    public void debugToFile(File file, String msg, Object... args) {
        logInternal(Log.DEBUG, file, null, msg, args);
    }

    public void debugToFile(File file, Throwable tr, String msg, Object... args) {
        logInternal(Log.DEBUG, file, tr, msg, args);
    }

    /**
     * Print the given message with the given priority and tag.
     *
     * @param level the priority should be one of the values in {@link Log}
     * @param file the target file, or null
     * @param tr Thrown excption
     * @param msg the formatted or unformatted message
     * @param args the arguments if the message is formatted otherwise null
     */
    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "ResultOfMethodCallIgnored"})
    private void logInternal(int level,File file, Throwable tr, String msg, Object... args) {
        // Keep this call directly inside logInternal, since LogcatPrinter counts stack frames from
        // this method.
        String tag=popTag();
        String body;

        if (!isLoggable(tag, level)) {
            return;
        }

        // Consume tag even when message is not loggable so that next message is correctly tagged.

        if (msg != null && msg.length() == 0) {
            // An empty message counts as absent, so "" with a throwable logs only the stack trace
            // and "" alone logs nothing.
            msg = null;
        }
        if (msg == null) {
            if (tr == null) {
                return; // Swallow message if it's null and there's no throwable.
            }
            body = getStackTraceString(tr);
        } else {
            // Wait until we are sure we are going to need it before going through the effort of
            // formatting the message.
            if (args != null && args.length > 0) {
                // Formatting happens only with arguments, so a message such as "100%" with no
                // arguments is logged unchanged.
                msg = formatMessage(msg, args);
            }
            // The message always ends with a newline, and any stack trace follows on its own
            // lines.
            body = msg+"\n";
            if (tr != null) {
                body += getStackTraceString(tr);
            }
        }

        writeLog(file, level, tag, body, tr);
    }

    /**
     * Check if the given (tag, level) is loggable.
     * @return true if the given message is loggable
     * @see #isLoggable(int)
     */
    protected boolean isLoggable(String tag, int level) {
        // Hook for subclasses that filter by tag; by default only the level counts.
        return isLoggable(level);
    }

    /**
     * Check if the given priority level is loggable.
     * @return true if this priority level is loggable, false if you want to swallow message of this level
     */
    @Deprecated
    @SuppressWarnings({"UnusedParameters", "SameReturnValue"})
    protected boolean isLoggable(int priority) {
        // Base default accepts everything; FilePrinter inherits this, so its output is not
        // filtered by level.
        return true;
    }


    /**
     * Format the message or arguments with given format, for arguments will be converted to string
     * if the format is illegal.
     *
     * @param format the format of the message, which should be like the format of
     *               {@link String#format(String, Object...)}
     * @param args the arguments
     * @return the formatted message
     */
    protected String formatMessage(String format, Object[] args) {
        // A bad pattern or mismatched argument falls back to plain concatenation instead of
        // throwing.
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return formatIllegalMessage(format, args);
        }
    }

    /**
     * Format the message when error occurs on formatting originally.
     *
     * @param msg the message
     * @param args the arguments
     * @return the formatted message
     */
    private String formatIllegalMessage(String msg, Object[] args) {
        // Appends each argument after a space, e.g. format "count %d" with "x" gives "count %d x".
        StringBuilder builder = new StringBuilder(msg);
        if (args != null && args.length > 0) {
            for (Object arg : args) {
                builder.append(" ").append(String.valueOf(arg));
            }
        }

        return builder.toString();
    }

    private String getStackTraceString(Throwable tr) {
        // PrintWriter has no auto-flush, so flush before reading the buffer. The output includes
        // the cause chain.
        StringWriter sw=new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Do the real work to print log to some destination, such as logcat, file or either.
     */
    abstract void writeLog(File file, int level, String tag, String msg, Throwable tr);

}
