package com.daltavik.android.officeasy.widget;

import android.view.View;

/**
 * Links a HeaderViewPager to the list of its current page.
 */
public class HeaderScrollHelper {
    /** A page whose scrolling view (a list) takes over once the header is scrolled away. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    /** True when the container's list is scrolled to its top (or there is no list). */
    static boolean isTop(ScrollableContainer container) {
        View view = container == null ? null : container.getScrollableView();
        // canScrollVertically(-1) is true while content remains above. A null container or view
        // counts as top, so the header can still come back.
        return view == null || !view.canScrollVertically(-1);
    }
}
