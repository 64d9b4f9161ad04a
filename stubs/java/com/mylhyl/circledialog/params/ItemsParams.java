// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.params;

/**
 * Look of the item rows: ˉ text size in px, ˈ text colour.
 */
public class ItemsParams {
    public int ˉ;
    public int ˈ;
}
