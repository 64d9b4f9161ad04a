// Stand-in for the AndroidAutoSize library: only the members this app calls.
package me.jessyan.autosize.internal;

/**
 * Marks an activity that keeps the system density instead of the adapted one.
 */
public interface CancelAdapt {
}
