// Stand-in for the SmartRefreshLayout 1.x library: only the members this app calls.
package com.scwang.smartrefresh.layout.u2bb;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Makes the header of each refresh layout created after it is set, under the shrunk name the app
 * uses.
 */
public interface u2bc_2 {

    u2c8 ʻ(Context context, RefreshLayout layout);
}
