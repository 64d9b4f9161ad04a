// Stand-in for the Google Play services Tasks library: only the members this app calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
