// Stand-in for RollViewPager (com.jude.rollviewpager), which no registry serves: only what Officeasy calls.
package com.jude.rollviewpager;

/** The page indicator a RollPagerView shows over its pages. */
public interface HintView {
    /** Shows one mark for each of count pages. */
    void initView(int count);

    /** Marks the page on screen. */
    void setCurrent(int position);
}
