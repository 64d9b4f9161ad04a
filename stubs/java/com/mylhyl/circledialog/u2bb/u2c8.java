// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.u2bb;

import com.mylhyl.circledialog.params.TitleParams;

/**
 * Sets the look of the title, under the shrunk name the app uses.
 */
public interface u2c8 {

    void ʻ(TitleParams params);
}
