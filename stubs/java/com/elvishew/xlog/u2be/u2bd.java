// Stand-in for the XLog library: only the members this app calls.
package com.elvishew.xlog.u2be;

/**
 * Where log entries go, under the shrunk name the app uses.
 */
public interface u2bd {

    void println(int logLevel, String tag, String message);
}
