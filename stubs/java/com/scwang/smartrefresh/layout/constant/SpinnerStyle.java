// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh), which no registry serves: only what Officeasy calls.
package com.scwang.smartrefresh.layout.constant;

/** How a header moves: Translate slides it down together with the content. */
public enum SpinnerStyle {
    /**
     * Only Translate; the library's enum also has Scale, FixedBehind, FixedFront and MatchLayout.
     */
    Translate
}
