// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.u2bb;

import com.mylhyl.circledialog.params.DialogParams;

/**
 * Sets the look of the dialog window, under the shrunk name the app uses.
 */
public interface u2bc_2 {

    void ʻ(DialogParams params);
}
