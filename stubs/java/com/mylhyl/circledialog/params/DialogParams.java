// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.params;

/**
 * Look of the dialog window: ˈ window animation style.
 */
public class DialogParams {
    public int ˈ;
}
