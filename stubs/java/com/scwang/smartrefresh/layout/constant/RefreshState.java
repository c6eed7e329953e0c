// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh), which no registry serves: only what Officeasy calls.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /**
     * Only the header's states; the library's enum also has load states such as PullUpToLoad and
     * Loading.
     */
    None, PullDownToRefresh, ReleaseToRefresh, ReleaseToTwoLevel, Refreshing, RefreshFinish
}
