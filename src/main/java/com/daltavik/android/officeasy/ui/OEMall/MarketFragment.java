/*
 * Builds the mall page: a banner carousel and a paged list of shops with their products, both
 * loaded from the server. The root view is inflated once and cached in view, so the requests and
 * listeners are set up only the first time a view is created; later calls reuse that cached view.
 * List pages of 10 are appended to mMarketList, which OEMarketAdapter shares. Pull-up loads the
 * next page and pull-down clears the list and reloads from offset 0. Tapping a shop, a product, or
 * a banner that has a DeepLink opens WebViewWithTopbarActivity with URL and title extras.
 */
package com.daltavik.android.officeasy.ui.OEMall;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.OEMarketAdapter;
import com.daltavik.android.officeasy.adapter.RollPagerViewAdapter;
import com.daltavik.android.officeasy.base.BaseFragment;
import com.daltavik.android.officeasy.model.Banners;
import com.daltavik.android.officeasy.model.Market;
import com.daltavik.android.officeasy.model.ScrollPage;
import com.daltavik.android.officeasy.model.ShopProducts;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import retrofit2.Response;

public class MarketFragment extends BaseFragment {
    private View vStatusBar;
    private TextView titleNameTv;
    private ImageButton backBtn;
    private RollPagerView mRollPagerView;
    private RecyclerView mOeMarketRv;

    /**
     * Caches the root view; when it is non-null, all setup has already been done.
     */
    private View view;
    private FragmentActivity activity;
    private OEMarketAdapter mOEMarketAdapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * OEMarketAdapter holds this same list, so it must be changed in place rather than replaced.
     */
    private ArrayList<ShopProducts> mMarketList = new ArrayList();
    private Market mMarket;
    private static final int LIST_TAKE_NUMBER = 10;
    /**
     * count is the index of the next page; it starts at 1 because offset 0 is requested during
     * setup.
     */
    private int count = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_market, null);
            activity = getActivity();
            titleNameTv = view.findViewById(R.id.title_name_tv);
            backBtn = (ImageButton) view.findViewById(R.id.back_btn);
            vStatusBar = view.findViewById(R.id.v_statusbar);
            mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.samrt_refresh_layout);
            mRollPagerView = (RollPagerView) view.findViewById(R.id.roll_pager_view);
            mOeMarketRv = (RecyclerView) view.findViewById(R.id.oe_market_rv);
            Intent intent = getActivity().getIntent();

            // Unless the source extra equals "homePage" (a missing extra counts as not equal), the
            // back button is hidden and, on API 23 and above, the status bar spacer is sized to
            // the status bar.
            if (intent != null && !"homePage".equals(intent.getStringExtra("source"))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    UIUtils.setStatusBarHeight(activity, vStatusBar);
                }
                backBtn.setVisibility(View.GONE);
            }
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            titleNameTv.setText("微商城");

            getMallBanners();
            // initPage creates mOEMarketAdapter, which the getMallInfo success callback notifies.
            initPage();
            getMallInfo(0, LIST_TAKE_NUMBER);
            mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    // Offset is count times 10, e.g. count 3 loads items 30 to 39. count advances
                    // before the reply and goes back if the load fails, so its page is asked for
                    // again.
                    int start = count * LIST_TAKE_NUMBER;
                    getMallInfo(start, LIST_TAKE_NUMBER);
                    count++;
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // The list is cleared and the adapter notified before the reload, so stale
                    // rows disappear at once. count goes back to 1 because offset 0 is requested
                    // next; for example, after three load-mores count goes from 4 to 1.
                    mMarketList.clear();
                    count = 1;
                    mOEMarketAdapter.notifyDataSetChanged();
                    getMallInfo(0, LIST_TAKE_NUMBER);
                }
            });
        }
        // A View can have only one parent, so a reused cached view must be detached from its old
        // container before it is returned and added again.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            //表示view已经有父容器了，删除这个view
            viewGroup.removeView(view);
        }

        return view;
    }

    private void initPage() {
        mRollPagerView.setHintView(new IconHintView(activity, R.mipmap.dot_white, R.mipmap.dot_gray, ConvertUtils.px2dip(activity, 120)));
        mRollPagerView.setAnimationDurtion(300);

        mOEMarketAdapter = new OEMarketAdapter(this.activity, mMarketList);
        mOeMarketRv.setNestedScrollingEnabled(false);
        mOeMarketRv.setLayoutManager(new LinearLayoutManager(this.activity));
        mOeMarketRv.setAdapter(mOEMarketAdapter);
        // The position indexes mMarketList, and the shop's DetailURL and Name become the URL and
        // title extras.
        mOEMarketAdapter.setOnItemClickListener(new OEMarketAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, WebViewWithTopbarActivity.class);
                intent.putExtra("URL", mMarketList.get(position).Shop.DetailURL);
                intent.putExtra("title", mMarketList.get(position).Shop.Name);
                startActivity(intent);
            }
        });

        // The position selects the shop row and position2 selects the entry in that shop's
        // Products list.
        mOEMarketAdapter.setOnDetailItemClickListener(new OEMarketAdapter.OnDetailItemClickListener() {
            @Override
            public void onDetailItemClick(View view, int position, int position2) {
                Intent intent = new Intent(activity, WebViewWithTopbarActivity.class);
                intent.putExtra("URL", mMarketList.get(position).Products.get(position2).DetailURL);
                intent.putExtra("title", mMarketList.get(position).Products.get(position2).Title);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests take shops with their products starting at offset skip. Both finishRefresh and
     * finishLoadmore are called because either gesture, or the first setup load, may have started
     * the request. On failure count is also decremented; after a failed refresh or first load it
     * drops from 1 to 0, so the next pull-up requests offset 0.
     */
    private void getMallInfo(int skip, int take) {
        //回调onNext处理接口返回数据
        SubscriberOnNextListener mSuccessOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                Gson gson = new Gson();
                // mMarket keeps only the most recent page's response; the accumulated rows live in
                // mMarketList.
                mMarket = gson.fromJson(response.body().toString(), Market.class);
                mMarketList.addAll(mMarket.ShopAndProducts);
                mOEMarketAdapter.notifyDataSetChanged();
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        };
        request.getMallInfo(skip, take, new ProgressSubscriber<Response<JsonObject>>(mSuccessOnNextListener, activity) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                count--;
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Builds the carousel from the banners' image URLs in list order, so a clicked carousel
     * position indexes the same banners list. Banners without a DeepLink ignore taps. No onError
     * override is given, so failures get only ProgressSubscriber's default handling.
     */
    private void getMallBanners() {
        //回调onNext处理接口返回数据
        SubscriberOnNextListener mSuccessOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                Gson gson = new Gson();
                final Banners banners = gson.fromJson(response.body().toString(), Banners.class);

                ArrayList list = new ArrayList();
                for (int i = 0; i < banners.Banners.size(); i++) {
                    list.add(banners.Banners.get(i).Image.ImageURL);
                }
                // The URL list is copied into a String array of equal size, which is the form
                // RollPagerViewAdapter takes.
                mRollPagerView.setAdapter(new RollPagerViewAdapter((String[]) list.toArray(new String[list.size()])));
                mRollPagerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        ScrollPage sp = banners.Banners.get(position);
                        if (sp.DeepLink != null) {
                            Intent intent = new Intent(activity, WebViewWithTopbarActivity.class);
                            intent.putExtra("URL", sp.DeepLink);
                            intent.putExtra("title", sp.Title);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        request.getMallBanners(new ProgressSubscriber<Response<JsonObject>>(mSuccessOnNextListener, activity));
    }
}
