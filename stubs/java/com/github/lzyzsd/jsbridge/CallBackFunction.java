// Stand-in for the JsBridge library: only the members this app calls.
package com.github.lzyzsd.jsbridge;

/**
 * Carries one answer back across the bridge.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
