// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.params;

/**
 * Look of the body text: ʻ padding (left, top, right, bottom), ˆ text size in px, ʿ text colour.
 */
public class TextParams {
    public int[] ʻ;
    public int ˆ;
    public int ʿ;
}
