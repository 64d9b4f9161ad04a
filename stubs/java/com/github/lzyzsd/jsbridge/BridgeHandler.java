// Stand-in for the JsBridge library: only the members this app calls.
package com.github.lzyzsd.jsbridge;

/**
 * Handles calls the page makes to one registered name.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
