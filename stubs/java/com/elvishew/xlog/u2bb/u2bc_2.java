// Stand-in for the XLog library: only the members this app calls.
package com.elvishew.xlog.u2bb;

/**
 * A formatter that sees the entry's time, level, tag and message, under the shrunk name the app
 * uses.
 */
public interface u2bc_2 extends u2be {

    CharSequence ʻ(long timeMillis, int logLevel, String tag, String message);
}
