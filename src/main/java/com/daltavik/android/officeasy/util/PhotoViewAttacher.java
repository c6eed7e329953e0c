/*
 * Holds the callback interface for a tap on a photo in a viewer.
 */
package com.daltavik.android.officeasy.util;

import android.view.View;

/**
 * 图片查看的回调
 */
public class PhotoViewAttacher {

    /**
     * 点击图片时回调，x、y为点击位置
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
