// Stand-in for RollViewPager (com.jude.rollviewpager), which no registry serves: only what Officeasy calls.
package com.jude.rollviewpager;

/** Told which page the user tapped. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
