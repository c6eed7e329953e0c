/*
 * Full-screen viewer: a FragmentStatePagerAdapter creates one PhotoFragment per URL, with the full
 * image URL, a 300×300 thumbnail URL and, if given, that thumbnail's on-screen Rect. On a fresh
 * start it waits for the first layout, then asks the current fragment to animate in. Back and
 * transformOut ask the current fragment to animate out, and finish when it reports completion.
 * mClosing makes that close sequence run only once.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.SmoothImageView;

import java.util.ArrayList;

/**
 * 全屏看图：extras "imgUrls"（图片地址）、"index"（先显示第几张）、"bounds"（各缩略图在屏幕上的位置，
 * 图片从那里放大进来、缩回那里退出）。左右滑动换图，点图片关闭。
 */
public class PhotoActivity extends BaseAppCompatActivity {

    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mAdapter;
    /**
     * Set by the first transformOut call and never cleared, so later calls do nothing.
     */
    private boolean mClosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        final ArrayList<String> imgUrls = getIntent().getStringArrayListExtra("imgUrls");
        final ArrayList<Rect> bounds = getIntent().getParcelableArrayListExtra("bounds");
        final TextView indexTv = findViewById(R.id.photo_index_tv);

        mViewPager = findViewById(R.id.photo_vp);
        mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("img", imgUrls.get(position));
                // 列表里显示的就是这个尺寸的缩略图，已在缓存中，可以先显示
                args.putString("imgThumbnails", QiniuUtil.QiniuPhotoSize(imgUrls.get(position), 0, 300, 300));
                // bounds may be missing or shorter than imgUrls. Such pages get no "startBounds"
                // argument.
                if (bounds != null && position < bounds.size()) {
                    args.putParcelable("startBounds", bounds.get(position));
                }
                PhotoFragment fragment = new PhotoFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // A null URL list gives an empty pager instead of failing.
                return imgUrls == null ? 0 : imgUrls.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexTv.setText((position + 1) + "/" + mAdapter.getCount());
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        mViewPager.setCurrentItem(index, false);
        // For example, "index" 2 with five images shows "3/5".
        indexTv.setText((index + 1) + "/" + mAdapter.getCount());
        // The counter is hidden when there is only one image.
        indexTv.setVisibility(mAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        // Only on a fresh start. After recreation the zoom-in animation is not replayed.
        if (savedInstanceState == null) {
            // 等第一张的视图建好后，从缩略图的位置放大进来
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter.getCount() > 0 && current().getView() != null) {
                        current().transformIn(null);
                    }
                }
            });
        }
    }

    private PhotoFragment current() {
        // Reading the fragment through instantiateItem returns the fragment already held for the
        // current position, instead of going through getItem.
        return (PhotoFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    }

    /**
     * 当前的图缩回缩略图的位置，然后关闭
     */
    public void transformOut() {
        if (mClosing) {
            return;
        }
        mClosing = true;
        // With no images, or no view built yet, the activity closes at once without animating.
        if (mAdapter.getCount() == 0 || current().getView() == null) {
            finish();
            return;
        }
        current().transformOut(new SmoothImageView.onTransformListener() {
            @Override
            public void onTransformCompleted(SmoothImageView.Status status) {
                // The isFinishing check skips finish if the activity is already closing by the
                // time the animation ends.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        transformOut();
    }

    @Override
    public void finish() {
        super.finish();
        // 和打开时一样，不要系统的切换动画
        overridePendingTransition(0, 0);
    }
}
