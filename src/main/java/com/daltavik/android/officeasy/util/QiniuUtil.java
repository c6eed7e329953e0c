/*
 * Builds a resized-image URL for a Qiniu-hosted picture.
 */
package com.daltavik.android.officeasy.util;

/**
 * 七牛图片工具
 */
public class QiniuUtil {

    /**
     * 让图片服务按尺寸裁剪/缩放：url?imageView2/<mode>/w/<width>/h/<height>
     */
    public static String QiniuPhotoSize(String url, int mode, int width, int height) {
        // A null or empty URL is returned as it is, with no parameters added.
        if (url == null || url.length() == 0) {
            return url;
        }
        // For example, "a.jpg" with mode 0 and size 300 by 300 becomes
        // "a.jpg?imageView2/0/w/300/h/300".
        return url + "?imageView2/" + mode + "/w/" + width + "/h/" + height;
    }
}
