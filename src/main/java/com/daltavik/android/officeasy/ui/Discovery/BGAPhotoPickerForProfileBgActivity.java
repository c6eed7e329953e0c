/*
 * Reuses the photo picker but crops to 16:9 instead of a square. newIntent builds the parent's
 * intent with the original-photo option unchecked and hidden, then retargets it to this class.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择"我的"页头部的背景图：同BGAPhotoPickerActivity，按背景的宽高比裁剪
 */
public class BGAPhotoPickerForProfileBgActivity extends BGAPhotoPickerActivity {

    public static Intent newIntent(Context context, File takePhotoDir, int maxChooseCount, ArrayList<String> selectedImages,
                                   boolean pauseOnScroll, boolean photoPath) {
        return newIntent(context, takePhotoDir, maxChooseCount, selectedImages, pauseOnScroll, photoPath, false, false)
                .setClass(context, BGAPhotoPickerForProfileBgActivity.class);
    }

    @Override
    protected float cropRatio() {
        return 16 / 9f;
    }
}
