/*
 * Builds one page view per position for a RollPagerView, either from a drawable-resource array or
 * from a URL array loaded with Glide. The constructor used decides the source: when the resource
 * array is set it takes priority, and getCount follows the same choice. Every page is a full-size,
 * center-cropped RoundRectImageView with the configured corner radius.
 */
package com.daltavik.android.officeasy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.widget.RoundRectImageView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

/**
 * Banner pages for a RollPagerView: one picture per page, from image URLs (optionally with
 * rounded corners of the given radius in dp) or from drawable resources (the guide pages).
 * Taps are handled by RollPagerView.setOnItemClickListener.
 */
public class RollPagerViewAdapter extends StaticPagerAdapter {
    private String[] mImageUrls;
    private int[] mImageRes;
    private int mRadius;

    public RollPagerViewAdapter(String[] imageUrls) {
        // A radius of 0 gives square corners.
        this(imageUrls, 0);
    }

    public RollPagerViewAdapter(String[] imageUrls, int radius) {
        mImageUrls = imageUrls;
        mRadius = radius;
    }

    /**
     * mRadius keeps its default of 0 here, so resource pages always have square corners.
     */
    public RollPagerViewAdapter(int[] imageRes) {
        mImageRes = imageRes;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        RoundRectImageView view = new RoundRectImageView(container.getContext());
        // The radius is given in dp and converted here: a radius of 8 on a density-2 screen
        // becomes 16 px.
        view.setRadius(mRadius * container.getResources().getDisplayMetrics().density);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Resource images win over URLs, matching the order used by getCount.
        if (mImageRes != null) {
            view.setImageResource(mImageRes[position]);
        } else {
            Glide.with(container.getContext()).load(mImageUrls[position]).placeholder(R.mipmap.scale_placeholder).into(view);
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts the resource array when it is set, otherwise the URL array, and 0 when neither is
        // set.
        return mImageRes != null ? mImageRes.length : mImageUrls == null ? 0 : mImageUrls.length;
    }
}
