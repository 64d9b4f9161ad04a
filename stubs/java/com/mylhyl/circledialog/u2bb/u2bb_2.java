// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.u2bb;

import com.mylhyl.circledialog.params.ButtonParams;

/**
 * Sets the look of the button, under the shrunk name the app uses.
 */
public interface u2bb_2 {

    void ʻ(ButtonParams params);
}
