// Stand-in for the ping library: the type this app names in a callback.
// The stand-in ping never gets a reply, so none is ever made.
package com.nettools.ping.model;

public class PingResult {

    private PingResult() {
    }
}
