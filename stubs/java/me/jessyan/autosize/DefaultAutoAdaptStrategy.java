// Stand-in for the AndroidAutoSize library: only the members this app calls.
package me.jessyan.autosize;

/**
 * The strategy the app selects: adapt every screen unless it is marked CancelAdapt.
 */
public class DefaultAutoAdaptStrategy {
}
