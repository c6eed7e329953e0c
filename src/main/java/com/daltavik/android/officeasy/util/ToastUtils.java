/*
 * Shows short or long toasts at the default position, the centre, or the bottom centre, all
 * through one private helper.
 */
package com.daltavik.android.officeasy.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.daltavik.android.officeasy.application.OEApplication;

/**
 * Toast工具类。Context为null时（例如页面已关闭后的异步回调）改用Application，仍拿不到则不显示。
 */
public class ToastUtils {

    private static void toast(Context context, String msg, int duration, int gravity, int yOffset) {
        if (context == null) {
            context = OEApplication.getInstance();
        }
        if (context == null) {
            return;
        }
        // The application context is preferred, so the toast does not hold on to an activity.
        Toast toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, msg, duration);
        // A gravity of 0 keeps the system's default position and offset.
        if (gravity != 0) {
            toast.setGravity(gravity, 0, yOffset);
        }
        toast.show();
    }

    public static void show(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT, 0, 0);
    }

    public static void ToastShortCenter(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0);
    }

    public static void ToastLongCenter(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG, Gravity.CENTER, 0);
    }

    public static void ToastLongBottomCenter(Context context, String msg) {
        // This toast sits at the bottom centre, raised 100 pixels from the bottom edge.
        toast(context, msg, Toast.LENGTH_LONG, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 100);
    }
}
