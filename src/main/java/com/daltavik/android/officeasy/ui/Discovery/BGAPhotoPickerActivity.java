/*
 * Shows the device's images in a three-column grid behind a fixed camera cell, lets the user pick
 * up to a maximum count, and returns the chosen paths as the activity result. onCreate reads the
 * launch extras and builds the grid, but asks for the photo list only after the storage-read
 * permission callback fires. loadPhotos fills mPhotos off the main thread and hands the list back
 * on the UI thread. Grid taps and new camera shots both go through onClickPhoto, which edits
 * mSelected. returnSelected packs mSelected and the original-photo state, and crops the first
 * image when mPhotoPath is set.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.util.BitmapUtil;
import com.daltavik.android.officeasy.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 选择图片：列出手机里的照片（MediaStore，最新的在前），第一格拍照，最多选maxChooseCount张。
 * 选中的图片由getSelectedImages(data)取回，"originalPhoto"为是否勾选了原图；
 * 单张取路径模式（photoPath）下，选中的图按比例居中裁剪、压缩后另存，新图路径放在"PhotoPath"里。
 */
public class BGAPhotoPickerActivity extends BaseAppCompatActivity {

    private static final String EXTRA_TAKE_PHOTO_DIR = "EXTRA_TAKE_PHOTO_DIR";
    /**
     * Package-private so BGAPhotoPickerPreviewActivity builds and reads its intents with the same
     * keys, and one getSelectedImages works for both activities' results.
     */
    static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    static final String EXTRA_SELECTED_IMAGES = "EXTRA_SELECTED_IMAGES";
    private static final String EXTRA_PAUSE_ON_SCROLL = "EXTRA_PAUSE_ON_SCROLL";
    static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";
    /**
     * The same key is written back into the result intent, so a caller passes the checkbox state
     * in and reads it out under "originalPhoto".
     */
    static final String EXTRA_ORIGINAL_PHOTO = "originalPhoto";
    static final String EXTRA_SHOW_ORIGINAL = "EXTRA_SHOW_ORIGINAL";
    /**
     * onActivityResult ignores any result whose request code is not this one.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;

    /**
     * takePhoto calls mkdirs on this before every shot, so the directory need not exist
     * beforehand.
     */
    private File mTakePhotoDir;
    /**
     * The file the camera app is told to write. It is kept in saved state so onActivityResult can
     * still find it if the activity is recreated while the camera runs.
     */
    private File mPhotoFile;
    private int mMaxChooseCount;
    /**
     * When true, returnSelected also crops the first selected image and puts the new file's path
     * under "PhotoPath".
     */
    private boolean mPhotoPath;
    /**
     * MediaStore paths plus camera shots. Grid position p shows mPhotos.get(p - 1), because
     * position 0 is the camera cell.
     */
    private final ArrayList<String> mPhotos = new ArrayList<>();
    /**
     * Order matters here: a cell's badge number is its index in this list plus one, and crop uses
     * element 0.
     */
    private ArrayList<String> mSelected;
    private TextView mSubmitTv;
    private CheckBox mOriginalCb;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    /**
     * @param takePhotoDir   拍照保存的目录
     * @param maxChooseCount 最多选几张
     * @param selectedImages 已选的图片，可为null
     * @param pauseOnScroll  滑动时暂停加载图片
     * @param photoPath      单张取路径模式：结果在"PhotoPath"里
     * @param originalPhoto  原图是否已勾选
     * @param showOriginal   是否显示"原图"选项
     */
    public static Intent newIntent(Context context, File takePhotoDir, int maxChooseCount, ArrayList<String> selectedImages,
                                   boolean pauseOnScroll, boolean photoPath, boolean originalPhoto, boolean showOriginal) {
        // Each argument goes into its own extra. selectedImages may be null, in which case
        // onCreate starts with an empty list.
        Intent intent = new Intent(context, BGAPhotoPickerActivity.class);
        intent.putExtra(EXTRA_TAKE_PHOTO_DIR, takePhotoDir);
        intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
        intent.putStringArrayListExtra(EXTRA_SELECTED_IMAGES, selectedImages);
        intent.putExtra(EXTRA_PAUSE_ON_SCROLL, pauseOnScroll);
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(EXTRA_ORIGINAL_PHOTO, originalPhoto);
        intent.putExtra(EXTRA_SHOW_ORIGINAL, showOriginal);
        return intent;
    }

    /**
     * Reads the list written by returnSelected. The preview activity writes under the same key, so
     * this also reads its results.
     */
    public static ArrayList<String> getSelectedImages(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_IMAGES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        Intent intent = getIntent();
        mTakePhotoDir = (File) intent.getSerializableExtra(EXTRA_TAKE_PHOTO_DIR);
        // Clamped to at least 1, so a missing extra, 0 or a negative value all become
        // single-choice mode. For example, 0 becomes 1.
        mMaxChooseCount = Math.max(1, intent.getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1));
        mPhotoPath = intent.getBooleanExtra(EXTRA_PHOTO_PATH, false);
        mSelected = intent.getStringArrayListExtra(EXTRA_SELECTED_IMAGES);
        if (mSelected == null) {
            mSelected = new ArrayList<>();
        }
        // Restores the pending camera file after recreation, from the key that onSaveInstanceState
        // writes.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            mPhotoFile = new File(savedInstanceState.getString("photoFile"));
        }

        ((TextView) findViewById(R.id.title_name_tv)).setText("选择图片");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSubmitTv = findViewById(R.id.titlebar_tv);
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing selected only shows a toast and keeps the activity open.
                if (mSelected.isEmpty()) {
                    ToastUtils.show(BGAPhotoPickerActivity.this, "请选择图片");
                } else {
                    returnSelected();
                }
            }
        });
        mOriginalCb = findViewById(R.id.photo_picker_original_cb);
        mOriginalCb.setChecked(intent.getBooleanExtra(EXTRA_ORIGINAL_PHOTO, false));
        // Even when hidden, returnSelected still reports its checked state, which then is whatever
        // the launch extra set.
        mOriginalCb.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_ORIGINAL, false) ? View.VISIBLE : View.GONE);

        RecyclerView rv = findViewById(R.id.photo_picker_rv);
        // Three columns. onCreateViewHolder makes each cell one third of the screen width tall, so
        // the cells come out roughly square.
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new PhotoAdapter();
        rv.setAdapter(mAdapter);
        // Optionally pauses Glide requests while the grid is moving and resumes them once
        // scrolling goes idle.
        if (intent.getBooleanExtra(EXTRA_PAUSE_ON_SCROLL, false)) {
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(BGAPhotoPickerActivity.this).resumeRequests();
                    } else {
                        Glide.with(BGAPhotoPickerActivity.this).pauseRequests();
                    }
                }
            });
        }
        // Runs before any photos load, so preselected items are counted at once. For example, two
        // preselected with a maximum of 9 shows "(2/9)".
        updateSubmit();

        // Only a granted permission leads to loadPhotos. Otherwise the grid keeps just the camera
        // cell.
        performCodeWithPermission("选择图片需要读取相册的权限", new PermissionCallback() {
            @Override
            public void hasPermission() {
                loadPhotos();
            }

            @Override
            public void noPermission() {
                ToastUtils.show(BGAPhotoPickerActivity.this, "没有读取相册的权限");
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 在子线程中查询相册，最新的照片在前
     */
    private void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> photos = new ArrayList<>();
                // Asks only for the file-path column, skips rows whose size is 0, and sorts newest
                // DATE_ADDED first.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">0", null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Drops rows whose path is null or no longer points to a regular file on
                        // disk.
                        if (path != null && new File(path).isFile()) {
                            photos.add(path);
                        }
                    }
                    cursor.close();
                }
                // The worker builds a local list, and mPhotos and the adapter are touched only on
                // the UI thread. addAll appends, so a camera shot inserted before the query
                // returns stays ahead of the gallery photos.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPhotos.addAll(photos);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void updateSubmit() {
        // 只能选一张时点一下照片就返回，不需要"确定"
        mSubmitTv.setVisibility(mMaxChooseCount > 1 ? View.VISIBLE : View.GONE);
        // For example, three selected with a maximum of 9 reads "(3/9)".
        mSubmitTv.setText("确定(" + mSelected.size() + "/" + mMaxChooseCount + ")");
    }

    private void onClickPhoto(String path) {
        // In single-choice mode a tap replaces any earlier selection and finishes the activity at
        // once.
        if (mMaxChooseCount == 1) {
            mSelected.clear();
            mSelected.add(path);
            returnSelected();
            return;
        }
        // Tapping a selected photo deselects it. Removing it by value shifts the badge numbers of
        // everything selected after it.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxChooseCount) {
            ToastUtils.show(this, "您最多只能选择" + mMaxChooseCount + "张图片");
            return;
        } else {
            mSelected.add(path);
        }
        // Refreshes the whole grid, because one removal can renumber several other badges.
        mAdapter.notifyDataSetChanged();
        updateSubmit();
    }

    private void takePhoto() {
        // Needs both the camera and the external-storage-write permissions.
        performCodeWithPermission("拍照需要相机权限", new PermissionCallback() {
            @Override
            public void hasPermission() {
                mTakePhotoDir.mkdirs();
                // A millisecond timestamp gives each shot its own file name.
                mPhotoFile = new File(mTakePhotoDir, "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app gets a content URI from the app's FileProvider (authority:
                // package name plus ".fileprovider") and write permission on it, instead of a raw
                // file path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(BGAPhotoPickerActivity.this,
                        getPackageName() + ".fileprovider", mPhotoFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // If no installed app handles the capture intent, the user only sees a toast.
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show(BGAPhotoPickerActivity.this, "没有可以拍照的应用");
                }
            }

            @Override
            public void noPermission() {
                ToastUtils.show(BGAPhotoPickerActivity.this, "没有相机权限，无法拍照");
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stops here for other requests, or when no camera file is pending.
        if (requestCode != REQUEST_CODE_TAKE_PHOTO || mPhotoFile == null) {
            return;
        }
        // A cancelled shot, or one that left an empty file, is deleted so no blank image stays in
        // the directory.
        if (resultCode != RESULT_OK || mPhotoFile.length() == 0) {
            mPhotoFile.delete();
            return;
        }
        String path = mPhotoFile.getPath();
        // Registers the new image with the media scanner so later MediaStore queries include it.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        // Inserted at the front, matching the newest-first order of the query.
        mPhotos.add(0, path);
        // The shot is auto-selected if there is room, or always in single-choice mode, where
        // onClickPhoto returns it at once. If the selection is full, the grid is only redrawn so
        // the new thumbnail appears unselected.
        if (mSelected.size() < mMaxChooseCount || mMaxChooseCount == 1) {
            onClickPhoto(path);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("photoFile", mPhotoFile.getPath());
        }
    }

    private void returnSelected() {
        Intent data = new Intent();
        // The result carries mSelected in selection order, plus the original checkbox state.
        data.putStringArrayListExtra(EXTRA_SELECTED_IMAGES, mSelected);
        data.putExtra(EXTRA_ORIGINAL_PHOTO, mOriginalCb.isChecked());
        // Callers reach here only with a non-empty selection: the submit button checks for that,
        // and onClickPhoto adds a path before returning.
        if (mPhotoPath) {
            data.putExtra("PhotoPath", crop(mSelected.get(0)));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 裁剪的宽高比，头像是正方形
     */
    protected float cropRatio() {
        // Width divided by height. A subclass overrides this to crop to a different shape.
        return 1f;
    }

    /**
     * 按cropRatio居中裁剪、缩到1080以内后另存，返回新图路径；读不出图片时返回原图
     */
    private String crop(String path) {
        Bitmap bitmap = BitmapUtil.readBitmapAutoSize(path, 1080, 1080);
        if (bitmap == null) {
            return path;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The crop is the largest centred box of the required ratio. For a 1080×720 image with
        // ratio 1: cw = min(1080, 720) = 720 and ch = min(720, 720) = 720, at offsets (180, 0).
        int cw = Math.min(w, Math.round(h * cropRatio()));
        int ch = Math.min(h, Math.round(cw / cropRatio()));
        // Saved in the cache directory under a random 32-hex-character name. If saving throws
        // IOException, the uncropped path is returned instead.
        try {
            return BitmapUtil.saveFile(Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch),
                    getCacheDir().getPath(), UUID.randomUUID().toString().replace("-", "") + ".jpg").getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Position 0 is always the camera cell, so the item count is mPhotos.size() + 1 and every
     * photo position is shifted by one.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.photo_picker_item, parent, false);
            // Height set to a third of the screen width to match the three-column grid.
            view.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 3;
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ImageView iv = holder.itemView.findViewById(R.id.photo_picker_item_iv);
            TextView tv = holder.itemView.findViewById(R.id.photo_picker_item_tv);
            if (position == 0) {
                // 第一格：拍照
                iv.setImageDrawable(null);
                tv.setText("拍照");
                tv.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                    }
                });
                return;
            }
            final String path = mPhotos.get(position - 1);
            Glide.with(BGAPhotoPickerActivity.this).load(new File(path)).centerCrop().into(iv);
            // The badge shows the 1-based selection order. A path at mSelected index 2 shows "3",
            // and an unselected path (index -1) hides the badge.
            int index = mSelected.indexOf(path);
            tv.setText(String.valueOf(index + 1));
            tv.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            // The listener is rebound on every bind, because a recycled holder may have shown a
            // different path.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPhoto(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPhotos.size() + 1;
        }
    }
}
