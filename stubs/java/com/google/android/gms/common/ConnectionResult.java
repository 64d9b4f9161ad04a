// Stand-in for Google Play services (base): the type this app names in a callback.
// The stand-in client never fails to connect, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {

    private ConnectionResult() {
    }
}
