// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh), which no registry serves: only what Officeasy calls.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as its listeners and headers see it. */
public interface RefreshLayout {
}
