/*
 * Pages full-screen through a list of image paths and lets the user toggle each one in or out of a
 * working copy of the selection, capped at the maximum count. update() syncs the title, checkbox
 * and submit label with the current page and mSelected; it runs after every page change and
 * toggle. The submit button and back both go through returnSelected, and differ only in the result
 * code, so the caller always receives the edited selection. The result uses
 * BGAPhotoPickerActivity's keys, so either activity's getSelectedImages can read it.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 预览已选的图片，左右滑动，可取消选择或重新选择。返回时（完成或返回键）都带回当前的选择：
 * getSelectedImages(data)和"originalPhoto"。
 */
public class BGAPhotoPickerPreviewActivity extends BaseAppCompatActivity {

    /**
     * These keys are used only by this activity. The remaining extras reuse the picker's keys.
     */
    private static final String EXTRA_PREVIEW_IMAGES = "EXTRA_PREVIEW_IMAGES";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    private static final String EXTRA_IS_FROM_TAKE_PHOTO = "EXTRA_IS_FROM_TAKE_PHOTO";

    private int mMaxChooseCount;
    private boolean mPhotoPath;
    private ArrayList<String> mSelected;
    private ArrayList<String> mPreview;
    private ViewPager mViewPager;
    private TextView mTitleTv;
    private TextView mSubmitTv;
    private CheckBox mChooseCb;
    private CheckBox mOriginalCb;

    /**
     * @param isFromTakePhoto 预览的是刚拍的照片：不显示选择框
     * @param photoPath       单张取路径模式：第一张选中的图也放在"PhotoPath"里
     */
    public static Intent newIntent(Context context, int maxChooseCount, ArrayList<String> selectedImages, ArrayList<String> previewImages,
                                   int currentPosition, boolean isFromTakePhoto, boolean photoPath, boolean originalPhoto, boolean showOriginal) {
        Intent intent = new Intent(context, BGAPhotoPickerPreviewActivity.class);
        intent.putExtra(BGAPhotoPickerActivity.EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
        intent.putStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_IMAGES, selectedImages);
        intent.putStringArrayListExtra(EXTRA_PREVIEW_IMAGES, previewImages);
        intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
        intent.putExtra(EXTRA_IS_FROM_TAKE_PHOTO, isFromTakePhoto);
        intent.putExtra(BGAPhotoPickerActivity.EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(BGAPhotoPickerActivity.EXTRA_ORIGINAL_PHOTO, originalPhoto);
        intent.putExtra(BGAPhotoPickerActivity.EXTRA_SHOW_ORIGINAL, showOriginal);
        return intent;
    }

    public static ArrayList<String> getSelectedImages(Intent intent) {
        return BGAPhotoPickerActivity.getSelectedImages(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker_preview);

        Intent intent = getIntent();
        mMaxChooseCount = intent.getIntExtra(BGAPhotoPickerActivity.EXTRA_MAX_CHOOSE_COUNT, 1);
        mPhotoPath = intent.getBooleanExtra(BGAPhotoPickerActivity.EXTRA_PHOTO_PATH, false);
        // 复制一份，调用者传进来的列表不被改动
        mSelected = new ArrayList<>();
        if (intent.getStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_IMAGES) != null) {
            mSelected.addAll(intent.getStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_IMAGES));
        }
        // Page positions index into this list. It is read once at start and never changed
        // afterwards.
        mPreview = new ArrayList<>(intent.getStringArrayListExtra(EXTRA_PREVIEW_IMAGES));

        mTitleTv = findViewById(R.id.title_name_tv);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the title-bar back button also returns the
                // current selection.
                onBackPressed();
            }
        });
        mSubmitTv = findViewById(R.id.titlebar_tv);
        mSubmitTv.setVisibility(View.VISIBLE);
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected(RESULT_OK);
            }
        });
        mOriginalCb = findViewById(R.id.photo_preview_original_cb);
        mOriginalCb.setChecked(intent.getBooleanExtra(BGAPhotoPickerActivity.EXTRA_ORIGINAL_PHOTO, false));
        // INVISIBLE rather than GONE, so the checkbox still takes up its space in the layout.
        mOriginalCb.setVisibility(intent.getBooleanExtra(BGAPhotoPickerActivity.EXTRA_SHOW_ORIGINAL, false) ? View.VISIBLE : View.INVISIBLE);
        mChooseCb = findViewById(R.id.photo_preview_choose_cb);
        // Hidden when previewing a fresh camera shot, so that image's selection cannot be toggled
        // here.
        mChooseCb.setVisibility(intent.getBooleanExtra(EXTRA_IS_FROM_TAKE_PHOTO, false) ? View.INVISIBLE : View.VISIBLE);
        mChooseCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already flipped itself, so isChecked
                // is the new state: unchecked means remove, checked means add.
                String path = mPreview.get(mViewPager.getCurrentItem());
                if (!mChooseCb.isChecked()) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxChooseCount) {
                    mChooseCb.setChecked(false);
                    ToastUtils.show(BGAPhotoPickerPreviewActivity.this, "您最多只能选择" + mMaxChooseCount + "张图片");
                } else {
                    mSelected.add(path);
                }
                // update rereads the checkbox from mSelected, so the box always ends up matching
                // the list.
                update();
            }
        });

        mViewPager = findViewById(R.id.photo_preview_vp);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPreview.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                // fitCenter shows the whole image, unlike the cropped grid thumbnails.
                Glide.with(BGAPhotoPickerPreviewActivity.this).load(new File(mPreview.get(position))).fitCenter().into(iv);
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        // Jumps without animation. The explicit update() sets the labels for the starting page,
        // including start position 0, where no page change happens.
        mViewPager.setCurrentItem(intent.getIntExtra(EXTRA_CURRENT_POSITION, 0), false);
        update();
    }

    private void update() {
        // For example, the third of five pages reads "3/5".
        mTitleTv.setText((mViewPager.getCurrentItem() + 1) + "/" + mPreview.size());
        mChooseCb.setChecked(mSelected.contains(mPreview.get(mViewPager.getCurrentItem())));
        mSubmitTv.setText("完成(" + mSelected.size() + "/" + mMaxChooseCount + ")");
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED but still carries the edited selection and checkbox state.
        returnSelected(RESULT_CANCELED);
    }

    private void returnSelected(int resultCode) {
        Intent data = new Intent();
        data.putStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_IMAGES, mSelected);
        data.putExtra(BGAPhotoPickerActivity.EXTRA_ORIGINAL_PHOTO, mOriginalCb.isChecked());
        // "PhotoPath" is set only when something is selected. It holds the first selected path as
        // is, without the cropping the picker does.
        if (mPhotoPath && !mSelected.isEmpty()) {
            data.putExtra("PhotoPath", mSelected.get(0));
        }
        setResult(resultCode, data);
        finish();
    }
}
