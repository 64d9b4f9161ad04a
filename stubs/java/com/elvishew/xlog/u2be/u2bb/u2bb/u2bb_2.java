// Stand-in for the XLog library: only the members this app calls.
package com.elvishew.xlog.u2be.u2bb.u2bb;

import java.io.File;

/**
 * Decides when the log file is moved aside and a new one begun, under the shrunk name the app
 * uses.
 */
public interface u2bb_2 {

    boolean ʻ(File file);
}
