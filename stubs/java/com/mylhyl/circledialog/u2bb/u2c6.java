// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.u2bb;

import com.mylhyl.circledialog.params.TextParams;

/**
 * Sets the look of the body text, under the shrunk name the app uses.
 */
public interface u2c6 {

    void ʻ(TextParams params);
}
