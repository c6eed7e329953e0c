/*
 * A banner page transformer that shrinks the outgoing page and grows the incoming one, each around
 * its outer edge.
 */
package com.daltavik.android.officeasy.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 轮播图翻页效果：离开的页面缩小，进入的页面放大
 */
public class ScaleInOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page away are made fully transparent.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f);
        // A page on the left scales around its left edge, and a page on the right around its right
        // edge.
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setPivotY(page.getHeight() / 2f);
        // The scale is 1 minus the distance from the centre. For example, position -0.25 gives
        // 0.75, and position 0 gives full size.
        float scale = position < 0 ? 1f + position : 1f - position;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
