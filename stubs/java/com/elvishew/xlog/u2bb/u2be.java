// Stand-in for the XLog library: only the members this app calls.
package com.elvishew.xlog.u2bb;

/**
 * Turns a log entry into the text written out, under the shrunk name the app uses.
 */
public interface u2be {
}
