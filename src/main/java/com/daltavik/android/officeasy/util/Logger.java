/*
 * Writes error logs only while the static isDebug switch is on.
 */
package com.daltavik.android.officeasy.util;

import android.util.Log;

/**
 * 日志工具，可整体关闭
 */
public class Logger {
    public static boolean isDebug = true;

    public static void e(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into "null".
            Log.e(tag, String.valueOf(msg));
        }
    }
}
