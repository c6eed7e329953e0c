/*
 * Shows a three-page picture carousel that the user leaves with the skip button or by swiping,
 * both of which finish the activity. The swipe layout is inflated without a parent and attached to
 * this activity, and the back key is ignored. LaunchActivity starts this screen on top of the
 * login or tabs screen, so finishing it reveals that screen underneath.
 */
package com.daltavik.android.officeasy.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.RollPagerViewAdapter;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.widget.SwipeBackLayout;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;

/**
 * 广告页
 */
public class AdsActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        setContentView(R.layout.activity_guide);

        Button skipBtn = (Button) findViewById(R.id.skip_btn);
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_back_layout, null);
        RollPagerView mRollViewPager = (RollPagerView) findViewById(R.id.roll_pager_view);
        swipeBackLayout.attachToActivity(this);
        // The value 3 equals the number of pictures given to the adapter below, so keep the two in
        // step.
        swipeBackLayout.setViewPagerItemSize(3);

        swipeBackLayout.setOnSwipeFinishListener(new SwipeBackLayout.OnSwipeFinishListener() {
            @Override
            public void onSwipeFinishListener() {
                finish();
            }
        });
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置指示器
        mRollViewPager.setHintView(new IconHintView(this, R.mipmap.dot_green, R.mipmap.dot_grey2, ConvertUtils.px2dip(this, 80F * 2)));
        //设置播放切换时长
        mRollViewPager.setAnimationDurtion(300);
        // Pages come from these three drawable resources, shown in this order.
        RollPagerViewAdapter mRollPagerViewAdapter = new RollPagerViewAdapter(new int[]{R.mipmap.guide_pic_1, R.mipmap.guide_pic_2, R.mipmap.guide_pic_3});
        mRollViewPager.setAdapter(mRollPagerViewAdapter);
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super swallows the back key, so this screen closes only
        // through the skip button or the swipe.
        return;
    }
}
