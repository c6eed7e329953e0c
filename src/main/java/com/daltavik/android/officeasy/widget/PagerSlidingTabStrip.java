/*
 * setViewPager rebuilds the row as one weight-1 TextView per adapter page and attaches a page
 * listener, after which the pager drives the strip. During a swipe, onPageScrolled stores the page
 * and the fraction swiped, then redraws. When a page settles, onPageSelected calls select, which
 * sets each tab's selected state and zeroes the fraction. onDraw reads the stored page and
 * fraction to place the underline at the bottom of the strip.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;

/**
 * Row of tabs for a ViewPager, one per page with the adapter's page title, sharing the width.
 * A tap selects the page; the current tab's title is highlighted and underlined, the line
 * following the pager as it is swiped.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabs;
    private final Paint mPaint = new Paint();
    private final int mLineHeight;
    private int mPosition;
    private float mOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width so the weight-1 tabs split it evenly.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the underline is painted there.
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Underline thickness of 2dp, for example 3px at density 1.5.
        mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setViewPager(final ViewPager pager) {
        mTabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            // This colour list follows setSelected, which is how select highlights the current
            // title.
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the pager's current page at once, before any page event arrives.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        mPosition = position;
        mOffset = 0;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for an index outside the row, for example when there are no pages,
        // so nothing is drawn then.
        View tab = mTabs.getChildAt(mPosition);
        if (tab == null) {
            return;
        }
        // The line moves by a fraction of a tab width. With tabs 200px wide, position 1 and offset
        // 0.5, left is 300, so the line spans 300 to 500, halfway to the next tab.
        float left = tab.getLeft() + mOffset * tab.getWidth();
        canvas.drawRect(left, getHeight() - mLineHeight, left + tab.getWidth(), getHeight(), mPaint);
    }
}
