// Stand-in for Google Play services (base): only the members this app calls.
package com.google.android.gms.common.api;

public class Status {

    /** The request was cancelled (code 16). */
    public static final Status RESULT_CANCELED = new Status(16);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
