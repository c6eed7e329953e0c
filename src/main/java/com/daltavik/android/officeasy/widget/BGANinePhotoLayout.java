/*
 * setData rebuilds one child ImageView per photo and loads each through Glide from a Qiniu resized
 * URL. onMeasure sizes the children by how many there are. onLayout places them using
 * getColumnCount. Both read the current children, so they follow the last setData. The data list
 * is kept so that taps can report the photo and the whole list.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.util.QiniuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a post, up to 9, each an ImageView child of this layout in the order of the data.
 * One photo shows large (two thirds of the width, in its own proportions when known); 4 photos
 * make a 2x2 grid; otherwise rows of 3 square cells. A tap reports the photo to the delegate.
 */
public class BGANinePhotoLayout extends ViewGroup {
    /**
     * Photos beyond this count are not shown, but they stay in the list passed to the delegate.
     */
    public static final int MAX_COUNT = 9;

    /**
     * The gap is 4 dp converted to pixels, for example 12 px at density 3.
     */
    private final int mGap;
    private ArrayList<Pictrue> mData = new ArrayList<>();
    private Delegate mDelegate;

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, Pictrue model, List<Pictrue> models);
    }

    public BGANinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setData(ArrayList<Pictrue> photos) {
        // The caller's own list is kept, not copied. The delegate receives that same list.
        mData = photos == null ? new ArrayList<Pictrue>() : photos;
        // Old children are removed first, so calling setData again replaces the photos instead of
        // adding to them.
        removeAllViews();
        int count = Math.min(mData.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            // The index is copied to a final local so each click listener reports its own
            // position.
            final int position = i;
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.onClickNinePhotoItem(BGANinePhotoLayout.this, v, position, mData.get(position), mData);
                    }
                }
            });
            addView(iv);
            // A single large photo is requested at 600 px. Grid cells are requested at 300 px with
            // mode 0.
            int size = count == 1 ? 600 : 300;
            Glide.with(getContext()).load(QiniuUtil.QiniuPhotoSize(mData.get(i).ImageURL, 0, size, size))
                    .placeholder(R.mipmap.scale_placeholder).into(iv);
        }
        // This asks for a new measure and layout so the size matches the new photo count.
        requestLayout();
    }

    /** Columns of the grid for the current photos: 1 for a single photo, 2 for four, else 3. */
    private int getColumnCount() {
        int count = getChildCount();
        // For example, 4 photos give 2 columns, and 5 photos give 3 columns in 2 rows.
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the width inside the padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        // A cell is one third of the width after two gaps. For example, 1000 px with a 12 px gap
        // gives 325 px.
        int cell = (width - 2 * mGap) / 3;
        int height = 0;
        if (count == 1) {
            int w = width * 2 / 3;
            Pictrue p = mData.get(0);
            // The height keeps the photo's ratio, capped at 4/3 of the width. For example, w=666
            // and a 1000x2000 photo gives 1332, capped to 888. A photo with no known size is shown
            // square.
            int h = p.Width != null && p.Height != null && p.Width > 0
                    ? Math.min(w * p.Height / p.Width, w * 4 / 3) : w;
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            height = h;
        } else if (count > 1) {
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
            // This is ceiling division. For example, 7 photos in 3 columns give 3 rows, so the
            // height is 3 cells plus 2 gaps.
            int rows = (count + getColumnCount() - 1) / getColumnCount();
            height = rows * cell + (rows - 1) * mGap;
        }
        // With no photos, the height is just the padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = getColumnCount();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The column is the index modulo the column count, and the row is the index divided by
            // it. For example, index 4 in 3 columns goes to column 1, row 1.
            int left = getPaddingLeft() + (i % columns) * (child.getMeasuredWidth() + mGap);
            int top = getPaddingTop() + (i / columns) * (child.getMeasuredHeight() + mGap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
