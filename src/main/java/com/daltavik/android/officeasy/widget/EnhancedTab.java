package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;

/**
 * One bottom tab of the main screen: its title, its icon selector and the fragment it shows.
 */
public class EnhancedTab {
    /**
     * The title is shown under the icon in the indicator.
     */
    private final String mTitle;
    /**
     * A drawable resource. The indicator follows the tab's selected state, so a selector here
     * changes the icon with the selection.
     */
    private final int mIconRes;
    private final Class<?> mFragment;

    public EnhancedTab(String title, int iconRes, Class<?> fragment) {
        mTitle = title;
        mIconRes = iconRes;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Only the class is held; no fragment instance is created here.
     */
    public Class<?> getFragment() {
        return mFragment;
    }

    /** The tab's indicator: icon over title; both follow the tab's selected state. */
    public View builderIndiator(Context context) {
        // Inflated without a parent, so the returned view is not attached to anything yet.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
        ((ImageView) view.findViewById(R.id.tab_icon_iv)).setImageResource(mIconRes);
        ((TextView) view.findViewById(R.id.tab_title_tv)).setText(mTitle);
        return view;
    }
}
