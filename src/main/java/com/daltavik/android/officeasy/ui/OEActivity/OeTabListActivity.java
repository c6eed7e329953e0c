/*
 * Shows activity categories as a row of image tabs over a swipeable pager, one page per category
 * fetched from the server. onCreate reads the module flag, starts the category request and
 * registers a broadcast receiver; when the response arrives, getCategoriy builds each tab's custom
 * view, a fragment holding the category id and module, and an empty view slot, then links tab
 * selection to the pager and page changes back to the tabs. Both directions update currentPostion,
 * which the receiver uses to select the current tab again. The selected tab shows the active icon
 * and scales up, while the rest show the inactive icon and scale down.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEActivityCategories;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class OeTabListActivity extends BaseAppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> mTitles = new ArrayList<>();
    private Intent intent;
    /**
     * Module flag from the intent; 0 is reported to analytics as White Collar and any other value
     * as Business, and it is passed on to every tab fragment.
     */
    private int oeModule;

    private TextView titleNameTv;
    private TextView titleBarTv;
    private ImageButton backBtn;

    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * oeActivityTypeArrayList, framentList and viewList are filled in the same loop, so index i in
     * each refers to the same category and tab position.
     */
    private ArrayList<OEActivityCategories.OEActivityType> oeActivityTypeArrayList = new ArrayList<>();
    private List<OeTabItemFrament> framentList = new ArrayList<>();
    /**
     * A null entry means that page's view has not been built yet; instantiateItem builds it on
     * first use and keeps it for later visits.
     */
    private List<View> viewList = new ArrayList<>();
    private MyReceiver receiver;
    /**
     * Index of the selected tab, updated by both tab clicks and page swipes; it starts at 0 to
     * match the first tab being marked selected when the tabs are built.
     */
    private int currentPostion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oe_tab_list);
        intent = getIntent();
        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        titleBarTv = (TextView) findViewById(R.id.titlebar_tv);

        titleNameTv.setText("活动");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unboxing cast: the starting intent must carry an Integer under OEModule, otherwise this
        // line throws before the categories are requested.
        oeModule = (Integer) intent.getSerializableExtra("OEModule");
        // Asynchronous; the tabs and pager are only built when the response arrives, so mTabLayout
        // and mViewPager stay null until then.
        getCategoriy();

        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.tab");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);

        //友盟统计
        HashMap<String, String> map = new HashMap<>();
        map.put("operation", "list");
        // The event map always carries operation=list plus a type taken from oeModule, e.g.
        // oeModule 0 gives type White Collar and 1 gives Business.
        if (oeModule == 0) {
            map.put("type", "White Collar");
        } else {
            map.put("type", "Business");
        }
        MobclickAgent.onEvent(this, "activity", map);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 获取类别
     */
    private void getCategoriy() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {

            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {

                // The parsed categories are copied into oeActivityTypeArrayList because the pager
                // adapter and the page listener read that field later, not this local.
                final OEActivityCategories oeActivityCategories = ResponseConvertUtils.fromJson(jsonObjectResponse, OEActivityCategories.class);
                oeActivityTypeArrayList.addAll(oeActivityCategories.OEActivityCategories);
                mViewPager = (ViewPager) findViewById(R.id.viewPager);
                mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
                // i counts the tabs as they are added, so it equals the new tab's position.
                int i = 0;
                for (OEActivityCategories.OEActivityType oeActivityType : oeActivityCategories.OEActivityCategories) {
                    TabLayout.Tab newTab = mTabLayout.newTab();
                    View inflate = View.inflate(OeTabListActivity.this, R.layout.activity_oe_tab_item, null);
                    ImageView tab_iv = (ImageView) inflate.findViewById(R.id.tab_iv);
                    TextView tab_tv = (TextView) inflate.findViewById(R.id.tab_tv);
                    // A tab gets a remote icon only when its category has an active icon and,
                    // unless it is the first tab, also an inactive one; e.g. the second tab with
                    // Icon set but IconNotActived null falls to the placeholder.
                    if (oeActivityType.Icon != null && (i == 0 || oeActivityType.IconNotActived != null)) {
                        // Only the first tab (i == 0) starts in the selected state, so it gets the
                        // active icon and the larger scale. Every other tab gets the inactive
                        // icon, or the placeholder below when it has none, as onPageSelected does.
                        if (i == 0) {
                            Glide.with(OeTabListActivity.this).load(oeActivityType.Icon.ImageURL).fitCenter().into(tab_iv);
                            // tab_tv records the URL now loaded into tab_iv; onPageSelected
                            // compares against it to skip reloading an inactive icon that is
                            // already shown.
                            tab_tv.setText(oeActivityType.Icon.ImageURL);
                        } else {
                            Glide.with(OeTabListActivity.this).load(oeActivityType.IconNotActived.ImageURL).centerCrop().into(tab_iv);
                            tab_tv.setText(oeActivityType.IconNotActived.ImageURL);
                        }
                    } else {
                        Glide.with(OeTabListActivity.this).load(R.mipmap.scale_placeholder).into(tab_iv);
                        // Empty text records that no remote icon is loaded, so a later page change
                        // will load the inactive icon if the category has one.
                        tab_tv.setText("");
                    }
                    // The tab must be added with its custom view before changeTabSelect or
                    // changeTabNormal, which animate that view.
                    newTab.setCustomView(inflate);
                    mTabLayout.addTab(newTab);
                    if (i == 0) {
                        changeTabSelect(newTab);
                    } else {
                        changeTabNormal(newTab);
                    }
                    // Each fragment receives its category id and the module flag as arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("CategoryID", oeActivityType.Id);
                    bundle.putInt("OEModule", oeModule);
                    getFragmentManager().beginTransaction();
                    OeTabItemFrament oeTabItemFrament = new OeTabItemFrament();
                    oeTabItemFrament.setArguments(bundle);
                    framentList.add(oeTabItemFrament);
                    // The null slot keeps viewList the same length as framentList so
                    // instantiateItem can call set(position, ...) without an index error.
                    viewList.add(null);
                    i++;
                }
                tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Recording the position here and in onPageSelected keeps currentPostion
                        // in step whichever side started the change.
                        currentPostion = tab.getPosition();
                        mViewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        mViewPager.setCurrentItem(tab.getPosition());
                    }
                };
                mTabLayout.addOnTabSelectedListener(tabSelectedListener);
                mViewPager.setAdapter(new PagerAdapter() {

                    @Override
                    public int getCount() {
                        // The page count follows the category list, which has the same length as
                        // framentList and viewList.
                        return oeActivityTypeArrayList.size();
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                        // instantiateItem returns the page View itself as the key object, so an
                        // identity comparison is enough.
                        return view == object;
                    }

                    @Override
                    @NonNull
                    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                        // The fragment is not added through a FragmentManager here; its
                        // onCreateView is called directly with this activity's inflater and the
                        // pager as parent, and the resulting view is cached in viewList so later
                        // visits reuse it.
                        OeTabItemFrament oeTabItemFrament = framentList.get(position);
                        View view;
                        if (viewList.get(position) == null) {
                            view = oeTabItemFrament.onCreateView(getLayoutInflater(), container, null);
                            // Gives the fragment a reference back to this activity once its view
                            // exists.
                            oeTabItemFrament.oeTabListActivity = OeTabListActivity.this;
                            viewList.set(position, view);
                        } else {
                            view = viewList.get(position);
                        }
                        // A cached view detached by destroyItem is added back here as the same
                        // object, so what it shows is kept between visits.
                        container.addView(view);
                        return view;
                    }

                    @Override
                    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                        container.removeView((View) object);
                    }
                });
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the tab strip's indicator in line with the page that was swiped
                        // to.
                        mTabLayout.setScrollPosition(position, 0, true);
                        currentPostion = position;
                        // Every tab is restyled on each page change: the selected one gets its
                        // active icon, or the placeholder, and the larger scale.
                        for (int i = 0; i < oeActivityTypeArrayList.size(); i++) {
                            View customView = mTabLayout.getTabAt(i).getCustomView();
                            ImageView tab_iv = (ImageView) customView.findViewById(R.id.tab_iv);
                            TextView tab_tv = (TextView) customView.findViewById(R.id.tab_tv);
                            if (i == position) {
                                if (oeActivityTypeArrayList.get(i).Icon != null) {
                                    Glide.with(OeTabListActivity.this).load(oeActivityTypeArrayList.get(i).Icon.ImageURL).fitCenter().into(tab_iv);
                                    tab_tv.setText(oeActivityTypeArrayList.get(i).Icon.ImageURL);
                                } else {
                                    Glide.with(OeTabListActivity.this).load(R.mipmap.scale_placeholder).into(tab_iv);
                                    tab_tv.setText("");
                                }
                                changeTabSelect(mTabLayout.getTabAt(i));
                            } else {
                                // Other tabs are skipped when tab_tv already holds their inactive
                                // URL, meaning that icon is loaded and the tab is already scaled
                                // down. Example: moving from page 1 to page 2 restyles page 1,
                                // whose text is its active URL, while page 3 keeps its inactive
                                // URL and is left alone. A tab with no inactive icon gets the
                                // placeholder each time but is not rescaled here.
                                if (oeActivityTypeArrayList.get(i).IconNotActived == null
                                        || !tab_tv.getText().toString().equals(oeActivityTypeArrayList.get(i).IconNotActived.ImageURL)) {
                                    if (oeActivityTypeArrayList.get(i).IconNotActived != null) {
                                        Glide.with(OeTabListActivity.this).load(oeActivityTypeArrayList.get(i).IconNotActived.ImageURL).centerCrop().into(tab_iv);
                                        tab_tv.setText(oeActivityTypeArrayList.get(i).IconNotActived.ImageURL);
                                        changeTabNormal(mTabLayout.getTabAt(i));
                                    } else {
                                        Glide.with(OeTabListActivity.this).load(R.mipmap.scale_placeholder).into(tab_iv);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        };
        // Starts the category request through the request object inherited from
        // BaseAppCompatActivity, with this activity passed to the ProgressSubscriber.
        request.getOEActivityCategories(new ProgressSubscriber<>(onNextListener, this));
    }

    /**
     * 改变tab选中
     */
    private void changeTabSelect(TabLayout.Tab newTab) {
        // Scales the tab's custom view from 1.1 to 1.2 over 200 ms; the update listener applies
        // each animated value to both axes, so the view grows evenly.
        final View view = newTab.getCustomView();
        //第一个参数为要执行动画的View
        //第二个参数为所执行动画的属性,就像ImageView的scaleX scaleY alpha rotation等
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "", 1.1f, 1.2f).setDuration(200);
        objectAnimator.start();
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            //这个事件，就是，当每帧属性值变化并且将变化的值赋给对象后回调
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                view.setScaleX(animatedValue);
                view.setScaleY(animatedValue);
            }
        });
    }

    /**
     * 改变tab未选中
     */
    private void changeTabNormal(TabLayout.Tab newTab) {
        // Counterpart of changeTabSelect that shrinks the custom view from 0.8 to 0.7 over 200 ms,
        // so an unselected tab settles at 0.7 scale.
        final View view = newTab.getCustomView();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "", 0.8f, 0.7f).setDuration(200);
        objectAnimator.start();
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                view.setScaleX(animatedValue);
                view.setScaleY(animatedValue);
            }
        });
    }

    /**
     * Handles the android.intent.action.tab broadcast registered in onCreate by selecting the tab
     * at currentPostion again, which reaches the tab listener and moves the pager to that page.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // mTabLayout is only assigned once the categories load, so this assumes the broadcast
            // arrives after that.
            mTabLayout.getTabAt(currentPostion).select();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the receiver registered in onCreate does not
        // outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
