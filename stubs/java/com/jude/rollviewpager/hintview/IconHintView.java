// Stand-in for RollViewPager (com.jude.rollviewpager), which no registry serves: only what Officeasy calls.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jude.rollviewpager.HintView;

/** A row of dots, one per page: the current page's dot shows focusRes, the others normalRes. */
public class IconHintView extends LinearLayout implements HintView {
    private final int focusRes;
    private final int normalRes;
    private final int size;

    /** @param size the row's height in pixels; 0 or less lets the dots set it */
    public IconHintView(Context context, int focusRes, int normalRes, int size) {
        super(context);
        this.focusRes = focusRes;
        this.normalRes = normalRes;
        this.size = size;
        setGravity(Gravity.CENTER);
    }

    @Override
    public void initView(int count) {
        removeAllViews();
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(normalRes);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(gap, 0, gap, 0);
            addView(dot, params);
        }
        if (size > 0) {
            setMinimumHeight(size);
        }
    }

    @Override
    public void setCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? focusRes : normalRes);
        }
    }
}
