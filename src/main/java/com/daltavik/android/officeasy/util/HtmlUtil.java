/*
 * Wraps an HTML fragment in a complete UTF-8 page sized to the screen width.
 */
package com.daltavik.android.officeasy.util;

/**
 * Html工具
 */
public class HtmlUtil {

    /**
     * 把html片段包成完整页面：按屏幕宽度显示，图片不超出屏幕
     */
    public static String formatHtmlBody(String body) {
        // A null body gives an empty page. Images are capped at the screen width, and long words
        // wrap.
        return "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;} body{word-wrap:break-word;}</style>"
                + "</head><body>" + (body == null ? "" : body) + "</body></html>";
    }
}
