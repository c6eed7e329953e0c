package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView under a translucent title bar: it reports each scroll offset to its listener and,
 * when given a bar with setTransView, fades the bar's background colour in from transparent at
 * startY to opaque at endY.
 */
public class TranslucentScrollView extends ScrollView {
    private TranslucentChangedListener mListener;
    private View mTransView;
    private int mTransColor;
    private int mStartY;
    private int mEndY;

    public interface TranslucentChangedListener {
        /** @param scrolledY the scroll offset in pixels */
        void onTranslucentChanged(int scrolledY);
    }

    public TranslucentScrollView(Context context) {
        super(context);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTranslucentChangedListener(TranslucentChangedListener listener) {
        mListener = listener;
    }

    public void setTransView(View transView, int transColor, int startY, int endY) {
        mTransView = transView;
        mTransColor = transColor;
        mStartY = startY;
        mEndY = endY;
        // Applies the colour for the current offset at once, without waiting for a scroll.
        onScrollChanged(0, getScrollY(), 0, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mTransView != null) {
            // The fraction of the way from startY to endY, clamped to 0..1; max(1, …) avoids a
            // division by zero when endY ≤ startY. For example, start 0, end 400 and t 100 give
            // 0.25, which is alpha 63.
            float f = Math.max(0f, Math.min(1f, (t - mStartY) / (float) Math.max(1, mEndY - mStartY)));
            // Only the alpha changes; the RGB of transColor is kept and its own alpha is ignored.
            mTransView.setBackgroundColor(Color.argb((int) (255 * f), Color.red(mTransColor),
                    Color.green(mTransColor), Color.blue(mTransColor)));
        }
        if (mListener != null) {
            // Called on every scroll, whether or not a bar is set.
            mListener.onTranslucentChanged(t);
        }
    }
}
