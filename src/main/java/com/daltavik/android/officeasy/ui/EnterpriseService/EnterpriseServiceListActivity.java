/*
 * Shows a banner carousel and a service catalogue, fetched as two separate requests when the
 * screen opens. getServices flattens each top-level service and its children into the shared rows
 * list, and the adapter reads that list directly, so a reload only clears and refills it and then
 * notifies the adapter. Rows without a Parent are drawn as headings. Child rows use the item
 * layout and open the detail screen with the tapped service. The loading view's refresh re-runs
 * only the service request, not the banner one.
 */
package com.daltavik.android.officeasy.ui.EnterpriseService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.RollPagerViewAdapter;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.EnterpriseService;
import com.daltavik.android.officeasy.model.EnterpriseServiceBanners;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 商务直通车：轮播图和服务目录（一级分类下列出二级服务），点击服务进入详情
 */
public class EnterpriseServiceListActivity extends BaseAppCompatActivity {

    private TextView titleName;
    private ImageButton backBtn;
    private RollPagerView mRollPagerView;
    private RecyclerView serviceListRv;
    private LoadingView mLoadview;

    /** Roots followed by their children, in the order shown. */
    private List<EnterpriseService> rows = new ArrayList<>();
    private ServiceAdapter serviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_service_list);
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        mRollPagerView = (RollPagerView) findViewById(R.id.roll_pager_view);
        serviceListRv = (RecyclerView) findViewById(R.id.enterprise_service_rv);
        mLoadview = (LoadingView) findViewById(R.id.loading_view);

        titleName.setText(getIntent().getStringExtra("title"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter keeps this rows reference and does not copy it, which is why getServices
        // changes rows in place instead of assigning a new list.
        serviceAdapter = new ServiceAdapter(this, rows);
        serviceListRv.setNestedScrollingEnabled(false);
        serviceListRv.setLayoutManager(new LinearLayoutManager(this));
        serviceListRv.setAdapter(serviceAdapter);
        // A retry from the loading view reloads only the service catalogue; banners are requested
        // once per onCreate.
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                getServices();
            }
        });

        getBanners();
        getServices();
    }

    private void getBanners() {
        SubscriberOnNextListener<Response<JsonArray>> listener = new SubscriberOnNextListener<Response<JsonArray>>() {
            @Override
            public void onNext(Response<JsonArray> response) {
                // Any status other than 200 leaves the carousel as it was, and nothing is shown
                // here.
                if (response.code() != 200) {
                    return;
                }
                final List<EnterpriseServiceBanners> banners = new Gson().fromJson(response.body(), new TypeToken<List<EnterpriseServiceBanners>>() {
                }.getType());
                // urls runs parallel to banners: slot i of the carousel is banner i, which lets
                // the click listener use banners.get(position). A banner without an Image gets a
                // null URL in its slot rather than being dropped, so the indices stay aligned.
                String[] urls = new String[banners.size()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = banners.get(i).Image == null ? null : banners.get(i).Image.ImageURL;
                }
                mRollPagerView.setAdapter(new RollPagerViewAdapter(urls));
                mRollPagerView.setHintView(new IconHintView(EnterpriseServiceListActivity.this, R.mipmap.dot_white, R.mipmap.dot_gray, ConvertUtils.px2dip(EnterpriseServiceListActivity.this, 120)));
                mRollPagerView.setAnimationDurtion(300);
                mRollPagerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        EnterpriseServiceBanners banner = banners.get(position);
                        // EnableRedirect is a Boolean that may be null, and Boolean.TRUE.equals
                        // treats null as false. A banner therefore redirects only when the flag is
                        // explicitly true and its DeepLink is non-empty.
                        if (Boolean.TRUE.equals(banner.EnableRedirect) && !TextUtils.isEmpty(banner.DeepLink)) {
                            Intent intent = new Intent(EnterpriseServiceListActivity.this, WebViewWithTopbarActivity.class);
                            intent.putExtra("URL", banner.DeepLink);
                            intent.putExtra("title", banner.Title);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        request.getEnterpriseServiceBanners(new ProgressSubscriber<>(listener, this));
    }

    private void getServices() {
        SubscriberOnNextListener<Response<JsonArray>> listener = new SubscriberOnNextListener<Response<JsonArray>>() {
            @Override
            public void onNext(Response<JsonArray> response) {
                // A non-200 reply keeps the previous rows and leaves the loading view's data state
                // unchanged from here.
                if (response.code() != 200) {
                    return;
                }
                List<EnterpriseService> roots = new Gson().fromJson(response.body(), new TypeToken<List<EnterpriseService>>() {
                }.getType());
                // Example: roots A (children a1, a2) and B (no children) become rows A, a1, a2, B.
                // Clearing first keeps a refresh from appending a second copy.
                rows.clear();
                for (EnterpriseService root : roots) {
                    rows.add(root);
                    if (root.Children != null) {
                        for (EnterpriseService child : root.Children) {
                            // The detail screen titles itself with Parent.Name.
                            if (child.Parent == null) {
                                // Setting Parent also makes getItemViewType treat the row as a
                                // child, which gives it the item layout and the click-through to
                                // the detail screen.
                                child.Parent = root;
                            }
                            rows.add(child);
                        }
                    }
                }
                serviceAdapter.notifyDataSetChanged();
                // An empty catalogue, including a reply with no roots, tells the loading view
                // there is nothing to show.
                mLoadview.setHasData(rows.size() != 0);
            }
        };
        // Unlike the banner request, this one also passes the loading view to the subscriber.
        request.getEnterpriseService(new ProgressSubscriber<>(listener, this, mLoadview));
    }

    public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
        private static final int ROOT = 0;
        private static final int CHILD = 1;
        private Context context;
        private List<EnterpriseService> services;

        public ServiceAdapter(Context context, List<EnterpriseService> services) {
            this.context = context;
            this.services = services;
        }

        @Override
        public int getItemViewType(int position) {
            // Parent alone decides the row kind, so a root whose JSON already carries a Parent
            // would be drawn and handled as a child.
            return services.get(position).Parent == null ? ROOT : CHILD;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type has its own layout, so a holder is only reused for rows of the same
            // kind.
            int layout = viewType == ROOT ? R.layout.activity_enterprise_service_root_item : R.layout.activity_enterprise_service_item;
            return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final EnterpriseService service = services.get(position);
            holder.name.setText(service.Name);
            // icon is checked because the holder looks it up by id in either layout, and
            // findViewById returns null when the layout has no such view.
            if (holder.icon != null && service.Icon != null) {
                Glide.with(context).load(service.Icon.ImageURL).into(holder.icon);
            }
            // Only child rows get a click listener. Holders are recycled per view type, so a root
            // holder never inherits a listener from a child.
            if (service.Parent != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EnterpriseServiceListActivity.this, EnterpriseServiceDetailActivity.class);
                        intent.putExtra("enterpriseService", service);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return services == null ? 0 : services.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.enterprise_service_icon_iv);
                name = (TextView) itemView.findViewById(R.id.enterprise_service_name_tv);
            }
        }
    }
}
