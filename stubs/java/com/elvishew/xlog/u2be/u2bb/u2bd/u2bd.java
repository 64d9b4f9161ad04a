// Stand-in for the XLog library: only the members this app calls.
package com.elvishew.xlog.u2be.u2bb.u2bd;

/**
 * Names the log file, under the shrunk name the app uses: ʻ(level, time) gives the name,
 * ʻ() tells whether the name can change between entries.
 */
public interface u2bd {

    String ʻ(int logLevel, long timeMillis);

    boolean ʻ();
}
