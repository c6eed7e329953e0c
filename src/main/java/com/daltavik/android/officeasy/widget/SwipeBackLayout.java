/*
 * attachToActivity moves the window's content under this layout, and the touch handlers then slide
 * that content with setTranslationX. onInterceptTouchEvent takes a gesture only after it has moved
 * left past the touch slop while onLastPage holds. onTouchEvent then follows the finger and, on
 * release, either finishes or springs back. The ViewPager is looked up lazily in the content tree
 * and then kept.
 */
package com.daltavik.android.officeasy.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content (attachToActivity). On the last page of the ViewPager inside it
 * (pages set by setViewPagerItemSize), dragging further left slides the content away; let go past
 * a third of the width and the content leaves and the listener is told (the activity finishes),
 * otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    private OnSwipeFinishListener mListener;
    private int mItemSize;
    private View mContent;
    private ViewPager mViewPager;
    private final int mTouchSlop;
    private float mDownX;
    private boolean mDragging;

    public interface OnSwipeFinishListener {
        void onSwipeFinishListener();
    }

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Moves the activity's content into this layout and this layout into the window. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        // A view can have only one parent, so the content must leave the decor before it is added
        // here.
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    public void setViewPagerItemSize(int itemSize) {
        mItemSize = itemSize;
    }

    public void setOnSwipeFinishListener(OnSwipeFinishListener listener) {
        mListener = listener;
    }

    /**
     * Depth-first search that returns the first ViewPager found, counting the view itself.
     */
    private static ViewPager findViewPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findViewPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    private boolean onLastPage() {
        if (mViewPager == null) {
            mViewPager = findViewPager(mContent);
        }
        // The current item is taken modulo the item count, so item 7 with 4 items gives 3 and
        // counts as last. With no pager, or with a count of 0 or less, the swipe is always
        // allowed.
        return mViewPager == null || mItemSize <= 0 || mViewPager.getCurrentItem() % mItemSize == mItemSize - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownX - ev.getX() > mTouchSlop && onLastPage()) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Before attachToActivity there is no content to move, so the touch is declined.
        if (mContent == null) {
            return false;
        }
        // Clamped to 0 or less, so dragging right past the start point never moves the content
        // right.
        float dx = Math.min(0, ev.getX() - mDownX);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mContent.setTranslationX(dx);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            // At width 1080 the threshold is 360: a 400px drag slides the content off, and a 300px
            // drag returns it.
            if (-dx > getWidth() / 3f) {
                mContent.animate().translationX(-getWidth()).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onSwipeFinishListener();
                        }
                    }
                }).start();
            } else {
                mContent.animate().translationX(0).setDuration(200).start();
            }
        }
        return true;
    }
}
