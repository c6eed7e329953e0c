/*
 * Loads the banners and the AED list in two separate requests at creation; the list also reloads
 * when the LoadingView asks for a refresh, while banners load only once. Tapping a banner that has
 * a DeepLink opens it in WebViewWithTopbarActivity with the banner title. AedAdapter shares the
 * aeds list object with the activity and keeps one expanded position. It renders that row's
 * FullDescription as HTML, with images loaded by URLImageParser.
 */
package com.daltavik.android.officeasy.ui.Aed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.RollPagerViewAdapter;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.AED;
import com.daltavik.android.officeasy.model.AEDBanner;
import com.daltavik.android.officeasy.model.AEDs;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.ui.OEHouse.OEHouseActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * AED地址：轮播图和AED列表，点击一项展开它的说明
 */
public class AedListActivity extends BaseAppCompatActivity {

    private TextView titleName;
    private ImageButton backBtn;
    private RollPagerView mRollPagerView;
    private RecyclerView aedListRv;
    private LoadingView mLoadview;

    /**
     * The same list object is given to AedAdapter, so getAeds refills it in place instead of
     * replacing it.
     */
    private List<AED> aeds = new ArrayList<>();
    private AedAdapter aedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aed_list);
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        mRollPagerView = (RollPagerView) findViewById(R.id.roll_pager_view);
        aedListRv = (RecyclerView) findViewById(R.id.aed_list_rv);
        mLoadview = (LoadingView) findViewById(R.id.loading_view);

        // The title comes from the "title" extra given by the starting screen.
        titleName.setText(getIntent().getStringExtra("title"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        aedAdapter = new AedAdapter(this, aeds);
        aedListRv.setNestedScrollingEnabled(false);
        aedListRv.setLayoutManager(new LinearLayoutManager(this));
        aedListRv.setAdapter(aedAdapter);
        // A refresh reruns only the AED list request; the banners are not fetched again.
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                getAeds();
            }
        });

        getBanners();
        getAeds();
    }

    private void getBanners() {
        SubscriberOnNextListener<Response<JsonArray>> listener = new SubscriberOnNextListener<Response<JsonArray>>() {
            @Override
            public void onNext(Response<JsonArray> response) {
                // On a non-200 response the banner view keeps whatever adapter it had, so no
                // banner pages are set from this call.
                if (response.code() != 200) {
                    return;
                }
                final List<AEDBanner> banners = new Gson().fromJson(response.body(), new TypeToken<List<AEDBanner>>() {
                }.getType());
                String[] urls = new String[banners.size()];
                for (int i = 0; i < urls.length; i++) {
                    // A banner without an image gets a null URL at its index, so urls stays
                    // aligned with banners and a tapped page maps to the right banner.
                    urls[i] = banners.get(i).Image == null ? null : banners.get(i).Image.ImageURL;
                }
                mRollPagerView.setAdapter(new RollPagerViewAdapter(urls));
                mRollPagerView.setHintView(new IconHintView(AedListActivity.this, R.mipmap.dot_white, R.mipmap.dot_gray, ConvertUtils.px2dip(AedListActivity.this, 120)));
                mRollPagerView.setAnimationDurtion(300);
                mRollPagerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position from RollPagerView indexes the same banners list the URLs
                        // were built from.
                        AEDBanner banner = banners.get(position);
                        // Banners without a DeepLink do nothing when tapped.
                        if (!TextUtils.isEmpty(banner.DeepLink)) {
                            Intent intent = new Intent(AedListActivity.this, WebViewWithTopbarActivity.class);
                            intent.putExtra("URL", banner.DeepLink);
                            intent.putExtra("title", banner.Title);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        request.getAedBanners(new ProgressSubscriber<>(listener, this));
    }

    private void getAeds() {
        SubscriberOnNextListener<Response<JsonObject>> listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                AEDs result = ResponseConvertUtils.fromJson(response, AEDs.class);
                // Cleared and refilled in place so the adapter, which holds the same list, sees
                // the new items after notifyDataSetChanged.
                aeds.clear();
                aeds.addAll(result.Data);
                aedAdapter.notifyDataSetChanged();
                // An empty result tells the LoadingView there is nothing to show.
                mLoadview.setHasData(aeds.size() != 0);
            }
        };
        // The LoadingView is passed along as well, so this request is tied to the LoadingView that
        // also drives its refresh.
        request.getAED(new ProgressSubscriber<>(listener, this, mLoadview));
    }

    public class AedAdapter extends RecyclerView.Adapter<AedAdapter.ViewHolder> {
        private Context context;
        private List<AED> aeds;
        /** The position whose description is open, -1 for none. */
        private int opened = -1;

        public AedAdapter(Context context, List<AED> aeds) {
            this.context = context;
            this.aeds = aeds;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_aed_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            AED aed = aeds.get(position);
            holder.aedName.setText(aed.Name);
            holder.aedDate.setText(aed.CreatedAtString);
            // A row is expanded only when it is the open position and has a description; otherwise
            // the description view is hidden, which also resets recycled rows.
            if (position == opened && aed.FullDescription != null) {
                holder.aedDescription.setText(Html.fromHtml(aed.FullDescription, new URLImageParser(holder.aedDescription), null));
                holder.aedDescription.setVisibility(View.VISIBLE);
            } else {
                holder.aedDescription.setVisibility(View.GONE);
            }
            holder.aedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the open row. Example: with none open, tapping row 2 sets 2; tapping
                    // 2 again sets -1; tapping 4 while 2 is open sets 4, which closes row 2, so
                    // only one row is open at a time.
                    opened = opened == position ? -1 : position;
                    // A full refresh rebinds both the row that closed and the row that opened, and
                    // gives every row's listener its current position.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return aeds == null ? 0 : aeds.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView aedName;
            TextView aedDate;
            TextView aedDescription;
            LinearLayout aedItem;

            public ViewHolder(View itemView) {
                super(itemView);
                aedName = (TextView) itemView.findViewById(R.id.aed_name_tv);
                aedDate = (TextView) itemView.findViewById(R.id.aed_date_tv);
                aedDescription = (TextView) itemView.findViewById(R.id.aed_description_tv);
                aedItem = (LinearLayout) itemView.findViewById(R.id.aed_item);
            }
        }
    }

    /**
     * 用Glide加载HTML中的图片，同OEHouseActivity.URLImageParser
     */
    public static class URLImageParser extends OEHouseActivity.URLImageParser {

        public URLImageParser(TextView textView) {
            super(textView);
        }
    }
}
