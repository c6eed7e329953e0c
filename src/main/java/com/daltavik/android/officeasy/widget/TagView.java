package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;

/**
 * The view of one Tag: its title in a rounded frame, filled when the tag is the default project.
 */
public class TagView extends TextView {
    public TagView(Context context, Tag tag) {
        super(context);
        float d = getResources().getDisplayMetrics().density;
        // 12dp by 5dp of padding, which is 24px and 10px at density 2.
        setPadding((int) (12 * d), (int) (5 * d), (int) (12 * d), (int) (5 * d));
        setGravity(Gravity.CENTER);
        setTextSize(13);
        setText(tag.getTitle());
        // The selected state drives both the selector_tag frame and the tag_text colours, marking
        // the default project.
        setSelected(tag.isDefaultProject());
        setBackgroundResource(R.drawable.selector_tag);
        setTextColor(getResources().getColorStateList(R.color.tag_text));
    }
}
