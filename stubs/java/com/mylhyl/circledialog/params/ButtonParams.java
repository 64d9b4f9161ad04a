// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.params;

/**
 * Look of a button: ˆ text size in px, ʿ text colour.
 */
public class ButtonParams {
    public int ˆ;
    public int ʿ;
}
