// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.u2bb;

import com.mylhyl.circledialog.params.ItemsParams;

/**
 * Sets the look of the item list, under the shrunk name the app uses.
 */
public interface u2be {

    void ʻ(ItemsParams params);
}
