// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.u2bb;

import com.mylhyl.circledialog.params.InputParams;

/**
 * Sets the look of the input box, under the shrunk name the app uses.
 */
public interface u2bd {

    void ʻ(InputParams params);
}
