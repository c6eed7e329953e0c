package com.daltavik.android.officeasy.scancode.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;

/**
 * 可以进行logo的添加
 */
public class LogoConfig {

    public LogoConfig() {
    }

    /**
     * 修改logo：在背景中央叠加缩放后的logo
     */
    public Bitmap modifyLogo(Bitmap background, Bitmap logo) {
        // The logo is scaled to 1/5 of each side of the background, e.g. a 400x400 background gets
        // an 80x80 logo, small enough for the code's error correction to read past.
        int width = background.getWidth();
        int height = background.getHeight();
        int logow = width / 5;
        int logoh = height / 5;

        // OPTIONS_RECYCLE_INPUT recycles the passed-in logo, so callers must not reuse it after
        // this call.
        logo = ThumbnailUtils.extractThumbnail(logo, logow, logoh, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // The result is a new bitmap; the background passed in is not modified.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(bitmap);
        //在 0，0坐标开始画入background
        cv.drawBitmap(background, 0, 0, null);
        //在中间画入logo
        cv.drawBitmap(logo, (width - logo.getWidth()) / 2, (height - logo.getHeight()) / 2, null);
        //保存
        cv.save(Canvas.ALL_SAVE_FLAG);
        //恢复
        cv.restore();
        //回收
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bitmap;
    }
}
