package com.daltavik.android.officeasy.widget;

/**
 * Holds the banner click callback that banner-like lists (ActivityAdapter) report taps through.
 */
public class BannerLayout {
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
