/*
 * Reads the system status bar height and sizes a placeholder view to it.
 */
package com.daltavik.android.officeasy.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 界面工具
 */
public class UIUtils {

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight(Context context) {
        // This looks up the framework's "status_bar_height" dimension. When it is not found, the
        // id is 0 and the height returned is 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 把占位view的高度设为状态栏高度
     */
    public static void setStatusBarHeight(Activity activity, View view) {
        // The view must already have layout params, as a view inflated into a parent does.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getStatusBarHeight(activity);
        view.setLayoutParams(params);
    }
}
