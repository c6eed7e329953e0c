/*
 * Loads the activity categories, builds one CategoryPage per category, and shows them as TabLayout
 * tabs over a ViewPager. Each CategoryPage owns a pre-inflated view, its RecyclerView list and its
 * page counter. It requests its first page from its constructor, so every tab starts loading as
 * soon as the categories arrive, not when the tab is first shown. Later pages come from the
 * SmartRefreshLayout load-more callback and are appended to that page's list. Tapping a row opens
 * EcDetailActivity with the item passed as an extra.
 */
package com.daltavik.android.officeasy.ui.ECActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEActivities;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.model.OEActivityCategories;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 定制活动：the custom-activity categories as tabs, each with its list paged by scrolling; a tap
 * opens EcDetailActivity.
 */
public class EcTabListActivity extends BaseAppCompatActivity {

    /**
     * Every request asks for 10 items, and skip grows by 10 per load-more.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    /**
     * Filled once in the categories callback. The pager and tabs read it by position.
     */
    private final List<CategoryPage> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ec_tab_list);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title_name_tv)).setText(title == null ? "定制活动" : title);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                OEActivityCategories categories = ResponseConvertUtils.fromJson(response, OEActivityCategories.class);
                // Tabs follow the order of the categories in the response.
                for (OEActivityCategories.OEActivityType type : categories.OEActivityCategories) {
                    pages.add(new CategoryPage(type));
                }
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return pages.size();
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return pages.get(position).type.Name;
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                        return view == object;
                    }

                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull ViewGroup container, int position) {
                        // The same pre-built view is added on instantiate and removed on destroy,
                        // so a tab keeps its loaded list across tab switches.
                        container.addView(pages.get(position).view);
                        return pages.get(position).view;
                    }

                    @Override
                    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                        container.removeView((View) object);
                    }
                });
                ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
            }
        };
        request.getECActivityCategories(new ProgressSubscriber<>(onNextListener, this));
    }

    /**
     * One category's list: the first page loads at once, later pages on load-more.
     */
    private class CategoryPage {
        final OEActivityCategories.OEActivityType type;
        /**
         * Inflated without a parent. The ViewPager supplies layout params when it adds the view.
         */
        final View view = getLayoutInflater().inflate(R.layout.activity_oe_tab_fragment, null);
        final SmartRefreshLayout mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        final LoadingView mLoadview = (LoadingView) view.findViewById(R.id.loading_view);
        final ArrayList<OEActivity> activities = new ArrayList<>();
        final CommonAdapter<OEActivity> adapter;
        /**
         * The number of pages requested so far; 1 stands for the initial skip-0 load.
         */
        int count = 1;

        CategoryPage(OEActivityCategories.OEActivityType type) {
            this.type = type;
            adapter = new CommonAdapter<OEActivity>(EcTabListActivity.this, R.layout.activity_oeactivity_list_item, activities) {
                @Override
                protected void convert(ViewHolder holder, final OEActivity oeActivity, int position) {
                    if (oeActivity.CoverImage != null) {
                        // The cover is loaded only when present, with a placeholder shown until it
                        // arrives.
                        Glide.with(EcTabListActivity.this).load(QiniuUtil.QiniuPhotoSize(oeActivity.CoverImage.ImageURL, 0, 340, 480))
                                .placeholder(R.mipmap.scale_placeholder).into((ImageView) holder.getView(R.id.oeactivity_listItem_CoverImage));
                    }
                    ((TextView) holder.getView(R.id.oeactivity_listItem_title)).setText(oeActivity.Title);
                    ((TextView) holder.getView(R.id.oeactivity_listItem_statat)).setText(DateUtil.getDateForActivityItemCreatedTime(oeActivity.CreatedAt));
                    // The like icon from the shared item layout is always hidden in this list.
                    holder.getView(R.id.like_iv).setVisibility(View.GONE);
                    // The creator is optional; its name and avatar are set only when present.
                    if (oeActivity.Creator != null) {
                        ((TextView) holder.getView(R.id.oeactivity_listItem_creator)).setText(oeActivity.Creator.UserName);
                        if (oeActivity.Creator.Avatar != null) {
                            Glide.with(EcTabListActivity.this).load(oeActivity.Creator.Avatar.ImageURL).into((ImageView) holder.getView(R.id.oeactivity_listItem_creatorAvatar));
                        }
                    }
                    holder.getView(R.id.oeactivity_listItem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EcTabListActivity.this, EcDetailActivity.class);
                            // The whole item is handed to the detail screen as an extra.
                            intent.putExtra("OEActivity", oeActivity);
                            startActivity(intent);
                        }
                    });
                }
            };
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.oeactivity_list_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(EcTabListActivity.this));
            recyclerView.setAdapter(adapter);
            // Pull-to-refresh is off, so only load-more is available.
            mSmartRefreshLayout.setEnableRefresh(false);
            mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    // count is read before it is incremented, so the first load-more asks for skip
                    // 10, the next for skip 20, and so on.
                    load(count * LIST_TAKE_NUMBER);
                    count++;
                }
            });
            // Each category fetches its first page as soon as its page object exists.
            load(0);
        }

        void load(int skip) {
            SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> response) {
                    // Results are appended, never replacing earlier pages.
                    activities.addAll(ResponseConvertUtils.fromJson(response, OEActivities.class).OEActivities);
                    // Tells the LoadingView whether this category has any items at all, so an
                    // empty category can show its no-data state.
                    mLoadview.setHasData(!activities.isEmpty());
                    adapter.notifyDataSetChanged();
                    // Ends the load-more indicator, including after the initial load.
                    mSmartRefreshLayout.finishLoadmore();
                }
            };
            // Only the first page passes mLoadview to its subscriber. Later pages rely on the
            // load-more indicator.
            request.getECActivityList(type.Id, LIST_TAKE_NUMBER, skip, skip == 0
                    ? new ProgressSubscriber<>(onNextListener, EcTabListActivity.this, mLoadview)
                    : new ProgressSubscriber<>(onNextListener, EcTabListActivity.this));
        }
    }
}
