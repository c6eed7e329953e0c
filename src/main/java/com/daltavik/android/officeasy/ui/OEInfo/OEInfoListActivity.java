/*
 * Pages information articles of one type from the server into a RecyclerView, 10 per request. Each
 * page is appended to oeInformations.Data, which the adapter reads by reference. Page 0 loads when
 * the screen is created, and pulling up requests later pages using count; pull-down refresh is
 * disabled. Tapping a row opens OEInfoActivity with that item. An analytics event records the list
 * type.
 */
package com.daltavik.android.officeasy.ui.OEInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEInformation;
import com.daltavik.android.officeasy.model.OEInformations;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.DateUtil;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class OEInfoListActivity extends BaseAppCompatActivity {
    /**
     * This is both the page size sent to the server and the multiplier that turns count into an
     * offset.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    private TextView titleName;
    private ImageButton backBtn;
    private RecyclerView infoListRv;
    private SmartRefreshLayout mSmartRefreshLayout;

    private int infoType;
    /**
     * Its Data list is the same List object handed to OEInfoAdapter, so appending to Data and
     * notifying the adapter is what updates the screen.
     */
    private OEInformations oeInformations = new OEInformations();
    private OEInfoAdapter oeInfoAdapter;
    /**
     * count is the index of the next page to load. It starts at 1 because initOEInfoList already
     * requests offset 0.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oeinfo_list);
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        infoListRv = (RecyclerView) findViewById(R.id.infoListRv);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        Intent intent = getIntent();
        // The extra is read as a Serializable and cast to int, so it must be present as an
        // Integer; a missing extra fails on unboxing.
        infoType = (int) intent.getSerializableExtra("InfoType");
        titleName.setText("资讯");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only pull-up load-more is enabled; there is no pull-down reload.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Offset is count pages of 10, e.g. count 2 requests items 20 to 29. count is
                // bumped right away and goes back if the request fails, so that page is asked
                // for again.
                int start = count * LIST_TAKE_NUMBER;
                getInfos(start, LIST_TAKE_NUMBER,infoType);
                count++;
            }
        });

        initOEInfoList();

        HashMap<String, String> map = new HashMap<>();
        map.put("operation", "list");
        // A type of 0 is reported as "White Collar"; any other value is reported as "Business".
        if (infoType == 0) {
            map.put("type", "White Collar");
        } else {
            map.put("type", "Business");
        }
        MobclickAgent.onEvent(this, "information",map);
    }

    private void initOEInfoList() {
        // The adapter must exist before the first getInfos call, because the success callback
        // notifies it.
        oeInfoAdapter = new OEInfoAdapter(this, oeInformations.Data);
        infoListRv.setNestedScrollingEnabled(false);
        infoListRv.setLayoutManager(new LinearLayoutManager(this));
        infoListRv.setAdapter(oeInfoAdapter);
        getInfos(0, LIST_TAKE_NUMBER, infoType);
    }

    /**
     * Requests take items starting at offset start through the inherited request object. Success
     * appends the page and notifies the adapter; failure rolls count back by one. For example, if
     * the first load at offset 0 fails, count drops from 1 to 0, so the next pull-up requests
     * offset 0 again.
     */
    private void getInfos(int start, int take, int infoType) {
        //回调onNext处理接口返回数据
        SubscriberOnNextListener mSuccessOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // ResponseConvertUtils turns the response into OEInformations; only its Data list
                // is used here.
                OEInformations mOeInfos = ResponseConvertUtils.fromJson(response, OEInformations.class);
                oeInformations.Data.addAll(mOeInfos.Data);
                oeInfoAdapter.notifyDataSetChanged();
                // Ends the load-more spinner; a failure ends it in onError below.
                mSmartRefreshLayout.finishLoadmore();
            }
        };
        request.getInformations(start, take, infoType, new ProgressSubscriber<Response<JsonObject>>(mSuccessOnNextListener, OEInfoListActivity.this) {
            @Override
            public void onError(Throwable e) {
                // The super call keeps ProgressSubscriber's own error handling before the local
                // rollback runs.
                super.onError(e);
                count--;
                mSmartRefreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * This is an inner, non-static class so it can call the activity's startActivity directly when
     * a row is tapped.
     */
    public class OEInfoAdapter extends RecyclerView.Adapter<OEInfoAdapter.InfoViewHolder> {
        private List<OEInformation> oeInformations;
        private Context context;

        public OEInfoAdapter(Context context, List<OEInformation> oeInformations) {
            super();
            this.context = context;
            this.oeInformations = oeInformations;
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InfoViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_oeinfo_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final InfoViewHolder holder, int position) {
            final OEInformation oeInformation = oeInformations.get(position);
            // Both branches load into the view, so a recycled holder never keeps the previous
            // row's cover; rows without a CoverImage show the placeholder.
            if (oeInformation.CoverImage != null) {
                Glide.with(context).load(oeInformation.CoverImage.ImageURL).into(holder.infoImage);
            } else {
                Glide.with(context).load(R.mipmap.scale_placeholder).into(holder.infoImage);
            }
            holder.infoTitle.setText(oeInformation.Title);
            holder.infoDate.setText(DateUtil.getDateForInfo(oeInformation.CreatedAt));

            // The listener is replaced on every bind, and it captures this position's item through
            // the final local variable.
            holder.infoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OEInfoActivity.class);
                    // The detail screen reads this extra back with getSerializableExtra under the
                    // same key.
                    intent.putExtra("OEInformation", oeInformation);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return oeInformations == null ? 0 : oeInformations.size();
        }

        /**
         * Looks up the row's views once so that binding only sets their content.
         */
        class InfoViewHolder extends RecyclerView.ViewHolder {
            ImageView infoImage;
            TextView infoTitle;
            TextView infoDate;
            LinearLayout infoItem;

            public InfoViewHolder(View itemView) {
                super(itemView);
                infoImage = (ImageView) itemView.findViewById(R.id.infoListItemImage);
                infoTitle = (TextView) itemView.findViewById(R.id.infoListItemTitle);
                infoDate = (TextView) itemView.findViewById(R.id.infoListItemDate);
                infoItem = (LinearLayout) itemView.findViewById(R.id.infoListItem);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
