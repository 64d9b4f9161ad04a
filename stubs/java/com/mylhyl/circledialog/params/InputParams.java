// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.params;

/**
 * Look of an input box: ʿ background resource, ˋ text size in px, ˎ text colour, ʾ hint colour.
 */
public class InputParams {
    public int ʿ;
    public int ˋ;
    public int ˎ;
    public int ʾ;
}
