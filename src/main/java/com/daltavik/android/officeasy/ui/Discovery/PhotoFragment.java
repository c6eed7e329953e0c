/*
 * Shows one picture in two stacked zoomable views, a thumbnail and the full image, both named in
 * the fragment arguments. onCreateView reads the two URLs and a start rectangle, loads the
 * thumbnail with Glide, and requests the full image once the thumbnail succeeds or fails. A tap on
 * either view calls transformOut on the host activity, which must be a PhotoActivity or the cast
 * throws. transformIn and transformOut animate the views from and to the saved rectangle, so they
 * need onCreateView to have run first.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.util.PhotoViewAttacher;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.SmoothImageView;

public class PhotoFragment extends Fragment {
    /**
     * Host captured in onCreateView; the tap listeners cast it to PhotoActivity, and the thumbnail
     * callbacks use it to start the full-image request.
     */
    private Activity activity;

    private SmoothImageView ivPhoto;
    private SmoothImageView ivPhotoThumbnails;
    private ProgressBar progressBar;

    /**
     * Read from the "startBounds" argument and used by both transform methods; it stays null when
     * the arguments hold no "img" key.
     */
    private Rect startBounds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo, null);
        activity = getActivity();

        ivPhoto = (SmoothImageView) view.findViewById(R.id.iv_photo);
        ivPhotoThumbnails = (SmoothImageView) view.findViewById(R.id.iv_photo_thumbnails);
        ivPhoto.setMinimumScale(0.5f);
        ivPhoto.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ((PhotoActivity) activity).transformOut();
            }
        });
        ivPhotoThumbnails.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ((PhotoActivity) activity).transformOut();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without an "img" key nothing is loaded, both views stay empty and startBounds is
            // never set.
            if (bundle.containsKey("img")) {
                final String imgUrl = bundle.getString("img");
                String imgThumbnails = bundle.getString("imgThumbnails");
                startBounds = (Rect) bundle.getParcelable("startBounds");

                // The full image is requested once the thumbnail arrives, so the thumbnail is
                // shown first; if the thumbnail is missing or fails, the full image is requested
                // at once instead.
                final SimpleTarget<Bitmap> photoTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        ivPhoto.setImageBitmap(resource);
                        // Transforms on the full view are switched on only once a bitmap is in
                        // place.
                        ivPhoto.setTransformEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // The spinner is hidden on failure as well as on success, so it never
                        // stays up after a finished request.
                        progressBar.setVisibility(View.GONE);
                        ToastUtils.ToastLongBottomCenter(getActivity(), "图片加载失败");
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }
                };
                // Glide.with(this) ties the thumbnail request to this fragment's lifecycle, while
                // the full-image request below is tied to the activity.
                Glide.with(this).load(imgThumbnails)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                ivPhotoThumbnails.setImageBitmap(resource);
                                // Same rule as the full view: the thumbnail's transforms are
                                // switched on only after its bitmap is set.
                                ivPhotoThumbnails.setTransformEnabled(true);

                                Glide.with(activity)
                                        .load(imgUrl)
                                        .asBitmap()
                                        .into(photoTarget);
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                // Transforms stay off while the thumbnail loads and remain off if
                                // it fails.
                                ivPhotoThumbnails.setTransformEnabled(false);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                ivPhotoThumbnails.setTransformEnabled(false);
                                // The full image is still requested after a thumbnail failure, so
                                // a bad or missing thumbnail URL does not leave the viewer blank.
                                Glide.with(activity)
                                        .load(imgUrl)
                                        .asBitmap()
                                        .into(photoTarget);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                super.onLoadCleared(placeholder);
                            }
                        });
            }
        }

        return view;
    }

    /**
     * Only the thumbnail view animates in; it uses the view and startBounds set in onCreateView,
     * so it must not be called before that.
     */
    public void transformIn(SmoothImageView.onTransformListener listener) {
        ivPhotoThumbnails.transformIn(startBounds, listener);
    }

    /**
     * The spinner is hidden first so it does not sit over the closing animation; both views then
     * shrink to startBounds and share one listener, which each view may report to.
     */
    public void transformOut(SmoothImageView.onTransformListener listener) {
        progressBar.setVisibility(View.GONE);
        ivPhoto.transformOut(startBounds, listener);
        ivPhotoThumbnails.transformOut(startBounds, listener);
    }
}
