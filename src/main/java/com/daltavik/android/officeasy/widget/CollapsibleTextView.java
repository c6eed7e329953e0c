package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;

/**
 * A post's text. Text longer than MAX_LINES lines is folded to MAX_LINES with a "全文" toggle
 * under it; the toggle unfolds it and turns into "收起". Short text shows whole, with no toggle.
 */
public class CollapsibleTextView extends LinearLayout {
    public static final int MAX_LINES = 6;

    private final TextView mContent;
    private final TextView mToggle;
    private boolean mExpanded;
    /**
     * Whether the line count has been checked for the current text. setFullString resets it.
     */
    private boolean mChecked;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.collapsible_text_view, this);
        mContent = (TextView) findViewById(R.id.collapsible_content_tv);
        mToggle = (TextView) findViewById(R.id.collapsible_toggle_tv);
        mToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is only visible when the text is foldable, so a tap always flips a
                // foldable text.
                mExpanded = !mExpanded;
                fold();
            }
        });
    }

    /** Shows the text folded; whether it needs the toggle is decided at the next measure. */
    public void setFullString(String text) {
        mExpanded = false;
        mChecked = false;
        // Lines are unlimited before the first measure so that getLineCount sees every line of the
        // new text.
        mContent.setMaxLines(Integer.MAX_VALUE);
        mContent.setText(text);
        mToggle.setVisibility(GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getLayout is null until the text has been measured at a width. The check runs once per
        // text because folding caps the line count afterwards.
        if (!mChecked && mContent.getLayout() != null) {
            mChecked = true;
            mToggle.setVisibility(mContent.getLineCount() > MAX_LINES ? VISIBLE : GONE);
            // For example, a 10-line text shows 6 lines with "全文"; unfolded it shows all 10 with
            // "收起".
            fold();
            // Measured again because the toggle's visibility and the max lines may have changed
            // the size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void fold() {
        boolean foldable = mToggle.getVisibility() == VISIBLE;
        mContent.setMaxLines(foldable && !mExpanded ? MAX_LINES : Integer.MAX_VALUE);
        mToggle.setText(mExpanded ? "收起" : "全文");
    }
}
