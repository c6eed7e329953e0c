/*
 * Hosts a two-page screen: a ViewPager whose adapter supplies the favorites list at position 0 and
 * the enrollments list at position 1, with a TabLayout bound to it for the tab titles. onCreate
 * sets the title bar text and the back button, which finishes the activity, then calls initViews
 * to wire the pager and tabs and to resize the tabs by reflection.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;

import java.lang.reflect.Field;

public class MeMyFavoritesAndEnrollsActivity extends BaseAppCompatActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    private TabLayout.Tab one;
    private TabLayout.Tab two;
    private ImageButton backBtn;
    private TextView titleBarTv;

    private TextView titleNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_oeactivity_favorites_enrolls);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        titleBarTv = (TextView) findViewById(R.id.titlebar_tv);

        titleNameTv.setText("我的活动");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after setContentView, since initViews looks up the pager and tab views in that
        // layout.
        initViews();
    }

    private void initViews(){
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myFragmentPagerAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per page title, so setIndicator has to follow it;
        // before this call the tab strip has no children to resize.
        mTabLayout.setupWithViewPager(mViewPager);
        // Gives each tab 60 dp margins on both sides; at a display density of 2 that is 120 px per
        // side.
        setIndicator(mTabLayout, 60, 60);
        one=mTabLayout.getTabAt(0);
        two=mTabLayout.getTabAt(1);
    }


    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private String[] mTitles = new String[] { "收藏","报名" };

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
         * each page is created once and then kept. Any position other than 0 yields the
         * enrollments list.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0 ){
                return new MeMyFavoritesFragment();
            }else {
                return new MeMyEnrollsFragment();
            }
        }

        @Override
        public int getCount() {
            // The page count follows the title array, so each new title also needs a matching case
            // in getItem.
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    /**
     * This reaches the TabLayout's private tab strip field by reflection and gives every tab an
     * equal weight and the same side margins, which narrows the indicator. It only works on
     * support-library versions that declare a field named slidingTabIndicator (mTabStrip before
     * 28). If that field is missing, the exception is printed and the next line fails on null.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator"); // support design 28 renamed mTabStrip
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The dip values are converted with the system display metrics rather than the activity's
        // own resources.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 makes the tabs split the strip equally, whatever the
            // length of their titles.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
