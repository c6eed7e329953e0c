package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout of a header (first child) above tabs and a pager. Dragging up first scrolls the
 * header away (up to its height, maxY), then the current page's list scrolls; dragging down
 * brings the header back once that list is at its top. Each scroll is reported as
 * onScroll(scrollY, maxY).
 */
public class HeaderViewPager extends LinearLayout {
    private HeaderScrollHelper.ScrollableContainer mContainer;
    private OnScrollListener mListener;
    private final int mTouchSlop;
    private int mMaxY;
    private float mLastY;
    private boolean mDragging;

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
        mContainer = container;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            // The header is measured with unlimited height, so mMaxY is its full natural height
            // whatever the parent offers.
            measureChildWithMargins(getChildAt(0), widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
            // mMaxY keeps its last value when there is no child. For example, a 400px header on a
            // 1920px spec makes this view 2320px tall.
            mMaxY = getChildAt(0).getMeasuredHeight();
        }
        // Taller than the screen by the header, so the pager fills the screen once the header is gone.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dy = ev.getY() - mLastY;
            // The drag is taken only past the slop, and only when this view can move: up while the
            // header still shows, or down while it is partly hidden and the page's list is at its
            // top. Otherwise the children keep the gesture.
            if (Math.abs(dy) > mTouchSlop && ((dy < 0 && getScrollY() < mMaxY)
                    || (dy > 0 && getScrollY() > 0 && HeaderScrollHelper.isTop(mContainer)))) {
                mDragging = true;
                // Restarting from here stops the slop distance from being applied as a jump on the
                // first move.
                mLastY = ev.getY();
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A finger moving up lowers y and gives a positive delta, which scrolls the header
            // away.
            scrollBy(0, (int) (mLastY - ev.getY()));
            mLastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamped to 0..maxY, so a scroll never hides more than the header or pulls below the top.
        // The listener gets the clamped value.
        y = Math.max(0, Math.min(y, mMaxY));
        super.scrollTo(x, y);
        if (mListener != null) {
            mListener.onScroll(y, mMaxY);
        }
    }
}
