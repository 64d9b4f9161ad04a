// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.params;

/**
 * Look of a title: ʽ text size in px, ʾ text colour.
 */
public class TitleParams {
    public int ʽ;
    public int ʾ;
}
