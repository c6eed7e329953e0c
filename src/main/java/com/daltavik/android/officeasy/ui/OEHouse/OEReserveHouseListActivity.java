/*
 * Lists the user's reservations (Opportunity records) in pages of 100 and opens the detail screen
 * for a tapped row. loadDateForList is the single loading path: the first page (skip 0) is bound
 * to the LoadingView, and later pages use a subscriber that rolls the page counter back on error.
 * Results are appended to the opportunities list, which the adapter holds by reference. A manual
 * refresh from the LoadingView and a RESULT_OK return from the detail screen both clear the list,
 * reset count to 1 and reload from skip 0. When opened with isAddNew, it first finishes the detail
 * screen and OEHouseActivity.
 */
package com.daltavik.android.officeasy.ui.OEHouse;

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
import com.daltavik.android.officeasy.model.Opportunities;
import com.daltavik.android.officeasy.model.Opportunity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.daltavik.android.officeasy.widget.RoundRectImageView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;

public class OEReserveHouseListActivity extends BaseAppCompatActivity {
    private TextView titleName;
    private ImageButton backBtn;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView myReserveHouseListRv;
    private ReserveHouseAdapter reserveHouseAdapter;

    /**
     * The same list object is handed to the adapter, so clear and addAll here show up after
     * notifyDataSetChanged without a new adapter.
     */
    private List<Opportunity> opportunities = new ArrayList<>();

    /**
     * Used both as the page size sent to the server and as the step for the skip value.
     */
    private static final int LIST_TAKE_NUMBER = 100;
    /**
     * Number of pages requested so far; it starts at 1 because onCreate already asks for skip 0.
     */
    private int count = 1;

    /**
     * Matched in onActivityResult, so a result only triggers a reload when it comes from the
     * detail screen started by a row tap.
     */
    private final int REQUEST_CODE = 666;          // 请求码

    LoadingView mLoadview;

    /**
     * The most recent request; it is unsubscribed before a new one starts, so a late reply from an
     * older request is not appended.
     */
    Subscriber<Response<JsonObject>> subscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreserve_house_list);

        // Set by the detail screen after a successful booking; the earlier screens in that flow
        // are closed so Back leads past them.
        boolean isAddNew=getIntent().getBooleanExtra("isAddNew", false);
        if(isAddNew) {
            if (OEReserveHouseDetailActivity.instance != null) {
                OEReserveHouseDetailActivity.instance.finish();
            }
            if (OEHouseActivity.instance != null) {
                OEHouseActivity.instance.finish();
            }
        }

        titleName = (TextView)findViewById(R.id.title_name_tv);
        backBtn = (ImageButton)findViewById(R.id.back_btn);

        mSmartRefreshLayout = (SmartRefreshLayout)findViewById(R.id.smart_refresh_layout);
        myReserveHouseListRv = (RecyclerView) findViewById(R.id.myReserveHouseListRv);

        titleName.setText("写字楼租售");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with an empty intent to whichever screen started this one for
                // a result.
                Intent intent=new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With count at 1 the first load-more skips 100; after the increment, the next one
                // skips 200.
                int skipNumber = count*LIST_TAKE_NUMBER;
                loadDateForList(skipNumber, LIST_TAKE_NUMBER);
                // count advances when the request is sent and goes back if it fails, so a failed
                // page is asked for again on the next load-more.
                count++;
            }
        });

        reserveHouseAdapter = new ReserveHouseAdapter(this, opportunities);
        myReserveHouseListRv.setLayoutManager(new LinearLayoutManager(this));
        myReserveHouseListRv.setAdapter(reserveHouseAdapter);
        myReserveHouseListRv.setNestedScrollingEnabled(false);

        mLoadview = (LoadingView) findViewById(R.id.loading_view);
        // 刷新按钮
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                // Resetting count to 1 keeps the next load-more skip at 100 after this reload of
                // the first page.
                opportunities.clear();
                count = 1;
                reserveHouseAdapter.notifyDataSetChanged();
                loadDateForList(0, LIST_TAKE_NUMBER);
            }
        });

        loadDateForList(0, LIST_TAKE_NUMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK here comes from a cancellation in the detail screen; the whole list is rebuilt
        // so the changed status shows.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK) { //判断请求码，是否是刚才开启Activity的请求码
            opportunities.clear();
            count = 1;
            reserveHouseAdapter.notifyDataSetChanged();
            loadDateForList(0, LIST_TAKE_NUMBER);
        }
    }

    private void loadDateForList(int number, int takeNumber) {
        SubscriberOnNextListener<Response<JsonObject>> cardListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // Each page's Data is appended, so the list grows across load-more calls and is
                // emptied only by the two reset paths.
                Opportunities opportunitiesResult = ResponseConvertUtils.fromJson(response, Opportunities.class);
                opportunities.addAll(opportunitiesResult.Data);
                reserveHouseAdapter.notifyDataSetChanged();
                // Both indicators are stopped because the same listener serves the first page and
                // load-more pages.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
                // The empty state is judged on the total list, not the page, so an empty later
                // page keeps the rows already shown.
                if(opportunities.size() == 0) {
                    mLoadview.setHasData(false);
                }else {
                    mLoadview.setHasData(true);
                }
            }
        };

        // Cancels a request still in flight so two pages cannot arrive in an unknown order.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        // Only the first page passes mLoadview, letting the loading view show progress and its
        // refresh option; later pages show their state through the footer.
        if(number == 0) {
            subscriber = new ProgressSubscriber(cardListener, OEReserveHouseListActivity.this, mLoadview);
        }else {
            subscriber = new ProgressSubscriber(cardListener, OEReserveHouseListActivity.this) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Undoes the increment made in onLoadMore, so the next load-more requests the
                    // same skip again.
                    count--;
                    mSmartRefreshLayout.finishLoadmore();
                }
            };
        }
        request.getOpportunities(number, takeNumber, subscriber);
    }

    /**
     * Inner class, so its click listener can start the detail screen for a result through the
     * enclosing activity.
     */
    public class ReserveHouseAdapter extends RecyclerView.Adapter<ReserveHouseAdapter.ViewHolder> {
        private List<Opportunity> opportunities;
        private Context context;

        public ReserveHouseAdapter(Context context, List<Opportunity> opportunities) {
            this.context = context;
            this.opportunities = opportunities;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.activity_myreserve_house_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click listener below sends the reservation of this position.
            final Opportunity opportunity = opportunities.get(position);
            if(opportunity.Project.CoverImage != null) {
                Glide.with(context).load(opportunity
                        .Project.CoverImage.ImageURL).into(holder.houseImage);
            }
            holder.houseName.setText(opportunity.Project.Name);
            holder.houseAddress.setText(opportunity.Project.Address);
            holder.houseLinkPhone.setText(opportunity.Project.ContactNumber);
            holder.reserveUserName.setText(opportunity.Name);
            holder.reserveUserPhone.setText(opportunity.MobileNumber);
            holder.reserveUserCompany.setText(opportunity.CompanyName);
            // A From of 0 means no date, shown as blank; otherwise the seconds value is formatted
            // by DateUtil as month and day.
            if(opportunity.From == 0) {
                holder.reserveDate.setText("");
            }else {
                holder.reserveDate.setText(DateUtil.getDateToMMdd(opportunity.From));
            }

            // Statuses 0, 1 and 2 each get an icon and a label; other values set neither view
            // here.
            if(opportunity.Status == 0) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_orange);
                holder.reserveStatus.setText("等待处理");
            }else if(opportunity.Status == 1) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_blue);
                holder.reserveStatus.setText("已处理");
            }else if(opportunity.Status == 2) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_gray);
                holder.reserveStatus.setText("已取消");
            }

            // startActivityForResult with REQUEST_CODE and fromFlag 1 opens the read-only mode,
            // and a cancellation there comes back as RESULT_OK.
            holder.myReserveHouseListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(OEReserveHouseListActivity.this,OEReserveHouseDetailActivity.class);
                    intent.putExtra("HouseReserve", opportunity);
                    intent.putExtra("fromFlag", 1);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of a call on null.
            return opportunities == null ? 0 : opportunities.size();
        }

        /**
         * Looks up each row's views once per inflated layout, so binding only sets values.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            RoundRectImageView houseImage;
            TextView houseName;
            TextView houseAddress;
            TextView houseLinkPhone;
            TextView reserveUserName;
            TextView reserveUserPhone;
            TextView reserveUserCompany;
            TextView reserveDate;
            ImageView reserveStatusImage;
            TextView reserveStatus;
            LinearLayout myReserveHouseListItem;
            public ViewHolder(View view) {
                super(view);
                houseImage = (RoundRectImageView) view.findViewById(R.id.houseImage);
                houseName = (TextView)view.findViewById(R.id.houseName);
                houseAddress = (TextView)view.findViewById(R.id.houseAddress);
                houseLinkPhone = (TextView)view.findViewById(R.id.houseLinkPhone);
                reserveUserName = (TextView)view.findViewById(R.id.reserveUserName);
                reserveUserPhone = (TextView)view.findViewById(R.id.reserveUserPhone);
                reserveUserCompany = (TextView)view.findViewById(R.id.reserveUserCompany);
                reserveDate = (TextView)view.findViewById(R.id.reserveDate);
                reserveStatusImage = (ImageView) view.findViewById(R.id.reserveStatusImage);
                reserveStatus = (TextView)view.findViewById(R.id.reserveStatus);

                myReserveHouseListItem = (LinearLayout)view.findViewById(R.id.myReserveHouseListItem);
            }
        }
    }
}
