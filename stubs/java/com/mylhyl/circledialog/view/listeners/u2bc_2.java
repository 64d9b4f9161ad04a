// Stand-in for the circleDialog library: only the members this app calls.
package com.mylhyl.circledialog.view.listeners;

import android.view.View;

import com.mylhyl.circledialog.params.u2bb_2;

/**
 * Told which item of an item list was tapped, under the shrunk name the app uses.
 */
public interface u2bc_2 {

    void ʻ(View view, u2bb_2 item, int position);
}
