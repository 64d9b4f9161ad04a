/*
 * Sends log entries to Android logcat. BasePrinter.logInternal calls popTag, then isLoggable, then
 * writeLog here: popTag falls back to a tag taken from the caller's class, isLoggable filters by
 * config.logLevel, and writeLog adds an optional thread prefix and splits long entries.
 */
package com.melnotia.log;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogcatPrinter extends BasePrinter {
    /**
     * Matches trailing anonymous-class suffixes, so Outer$1$2 becomes Outer.
     */
    private static final Pattern ANONYMOUS_SUFFIX_PATTERN = Pattern.compile("(\\$\\d+)+$");
    private static final int MAX_TAG_LENGTH = 23;
    private static final int MAX_LOG_LENGTH = 4000;
    private static final int MAX_THREAD_NAME_LENGTH = 15;
    /**
     * The caller's frame when the call goes through Logger: 0 popTag, 1 logInternal, 2 the
     * BasePrinter level method, 3 PrinterHub, 4 Logger, 5 the calling code.
     */
    private static final int STACK_TRACE_INDEX = 5;
    @SuppressWarnings("WeakerAccess")

    LogConfig config;

    @SuppressWarnings("WeakerAccess")
    public LogcatPrinter(LogConfig config) {
        //默认输出到logcat
        this.config = config;
    }

    @Override
    protected void writeLog(File file, int level, String tag, String msg, Throwable tr) {
        // Prefix the message with the current thread name when enabled.
        StringBuilder threadInfo = new StringBuilder();
        if (config.showThreadInfo) {
            String threadName = Thread.currentThread().getName();
            if (threadName != null) {
                // Keeps the last 15 characters: pool-1-thread-12345 (19) becomes -1-thread-12345.
                if (threadName.length() > MAX_THREAD_NAME_LENGTH) {
                    threadName = threadName.substring(
                            threadName.length() - MAX_THREAD_NAME_LENGTH);
                }
                threadInfo.append("[Thread/")
                        .append(threadName)
                        .append("]");
            }
        }
        if (threadInfo.length() > 0) {
            msg = threadInfo.append(" ").append(msg).toString();
        } else {
            msg = threadInfo.append(msg).toString();
        }

        // Logcat has limitations on the length of logs, so we split circuitously.
        if (msg.length() < MAX_LOG_LENGTH) {
            // ASSERT goes through Log.wtf rather than Log.println, and the split parts below
            // follow the same rule.
            if (level == Log.ASSERT) {
                Log.wtf(tag, msg);
            } else {
                Log.println(level, tag, msg);
            }
            return;
        }

        // Split by line, then ensure each line can fit into Log's maximum length.
        for (int i = 0, length = msg.length(); i < length; i++) {
            // Each line is cut into chunks of at most 4000 characters; a 9000-character line
            // prints as 4000, 4000 and 1000. The for-loop's i++ then skips the newline, and an
            // empty line prints as an empty entry.
            int newline = msg.indexOf('\n', i);
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, i + MAX_LOG_LENGTH);
                String part = msg.substring(i, end);
                if (level == Log.ASSERT) {
                    Log.wtf(tag, part);
                } else {
                    Log.println(level, tag, part);
                }
                i = end;
            } while (i < newline);
        }
    }

    @Override
    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "ResultOfMethodCallIgnored"})
    protected boolean isLoggable(int level) {
        // Priorities rise from VERBOSE (2) to ASSERT (7); with logLevel Log.WARN, DEBUG is dropped
        // and ERROR passes.
        return level >= config.logLevel;
    }

    @Override
    protected String popTag() {
        String tag = super.popTag();
        if (tag != null) {
            return tag;
        }
        StackTraceElement[] stackArray = new Throwable().getStackTrace();
        // A stack too shallow to hold the caller frame gets the fixed tag Unknown.
        if (stackArray.length <= STACK_TRACE_INDEX) {
            return "Unknown";
        }
        return createStackTag(stackArray[STACK_TRACE_INDEX]);
    }

    /**
     * Get tag from the invoking stack trace element.
     *
     * @param e the invoking stack trace element
     * @return the auto-generated tag
     */
    protected String createStackTag(StackTraceElement e) {
        String tag = e.getClassName();
        Matcher m = ANONYMOUS_SUFFIX_PATTERN.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }
        // Keeps the simple class name: a.b.Foo$1 gives Foo.
        tag = tag.substring(tag.lastIndexOf('.') + 1);
        // Tag length limit was removed in API 24.
        if (tag.length() > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before API 24 the name is cut to its first 23 characters.
            return tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag;
    }
}
