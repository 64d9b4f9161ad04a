// Stand-in for the SmartRefreshLayout 1.x library: only the members this app calls.
package com.scwang.smartrefresh.layout.u2bb;

import android.view.View;

/**
 * A refresh header, under the shrunk name the app uses. The layout shows its view above the
 * content while a refresh runs.
 */
public interface u2c8 {

    View getView();
}
