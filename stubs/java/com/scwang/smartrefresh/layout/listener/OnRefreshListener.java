// Stand-in for the SmartRefreshLayout 1.x library: only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Told when the user pulls the layout down far enough, or autoRefresh runs.
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
