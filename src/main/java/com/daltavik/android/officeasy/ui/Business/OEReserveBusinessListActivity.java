/*
 * Shows the user's business reservations as a list that grows ten rows at a time through
 * request.getReserveBusinesses. onCreate binds the views and asks for the first page. Each
 * load-more event asks for the next offset, and reload empties the list, resets the page counter
 * and starts again from offset 0. Every fetch goes through loadDateForList, which cancels any
 * unfinished request first, and its callback appends the page to the one list the activity and the
 * adapter share. Tapping a row opens the reservation detail for a result, and RESULT_OK from it
 * triggers reload.
 */
package com.daltavik.android.officeasy.ui.Business;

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

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ReserveEntService;
import com.daltavik.android.officeasy.model.ReserveEntServices;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.ui.EnterpriseService.EnterpriseServiceAppointmentActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;

/**
 * 商务直通车预约列表
 */
public class OEReserveBusinessListActivity extends BaseAppCompatActivity {

    private TextView titleName;
    private ImageButton backBtn;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView myReserveBusinessListRv;

    /**
     * Page size: used both as the take count and as the step by which the load-more offset grows.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    private List<ReserveEntService> reserveEntServices = new ArrayList<>();
    /**
     * Pages requested so far; starts at 1 because onCreate requests the first page itself, so the
     * first load-more asks for skip 10.
     */
    private int count = 1;
    private ReserveBusinessAdapter reserveBusinessAdapter;
    /**
     * Request code for the detail screen; onActivityResult reloads only for this code.
     */
    private final int REQUEST_CODE = 0;
    /**
     * The request most recently started, kept so the next load can unsubscribe it if it has not
     * finished.
     */
    Subscriber<Response<JsonObject>> subscriber;
    LoadingView mLoadview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreserve_business_list);

        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        myReserveBusinessListRv = (RecyclerView) findViewById(R.id.myReserveBusinessListRv);
        mLoadview = (LoadingView) findViewById(R.id.loading_view);
        titleName.setText("商务直通车");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller gets RESULT_OK with an empty intent whenever this button closes the
                // screen.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        // Pull-down refresh is off, so the list only grows through load-more; a full reload comes
        // only from the loading view's retry or a returning detail screen.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The offset is computed before count is bumped: with count 1 this asks for skip
                // 10, take 10 and count becomes 2, so the next event asks for skip 20.
                loadDateForList(count * LIST_TAKE_NUMBER, LIST_TAKE_NUMBER);
                count++;
            }
        });

        // The adapter holds this same list object, so rows change only by editing
        // reserveEntServices and then calling notifyDataSetChanged.
        reserveBusinessAdapter = new ReserveBusinessAdapter(this, reserveEntServices);
        myReserveBusinessListRv.setLayoutManager(new LinearLayoutManager(this));
        myReserveBusinessListRv.setAdapter(reserveBusinessAdapter);
        myReserveBusinessListRv.setNestedScrollingEnabled(false);
        // Retry from the loading view discards what is shown and starts over from offset 0.
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                reload();
            }
        });

        // First page: skip 0 also makes loadDateForList give the loading view to
        // ProgressSubscriber.
        loadDateForList(0, LIST_TAKE_NUMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the detail screen rebuilds the list from offset 0; other results leave it
        // as it is.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            reload();
        }
    }

    /**
     * The list is emptied and the adapter told before the new first page arrives, and count
     * returns to 1 so the next load-more again asks for skip 10.
     */
    private void reload() {
        reserveEntServices.clear();
        count = 1;
        reserveBusinessAdapter.notifyDataSetChanged();
        loadDateForList(0, LIST_TAKE_NUMBER);
    }

    /**
     * skip is an item offset, not a page number; skip 0 marks a first-page load.
     */
    private void loadDateForList(int skip, int take) {
        SubscriberOnNextListener<Response<JsonObject>> listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // Converts the raw response into ReserveEntServices and appends its Data page to
                // the end of the shared list.
                ReserveEntServices results = ResponseConvertUtils.fromJson(response, ReserveEntServices.class);
                reserveEntServices.addAll(results.Data);
                reserveBusinessAdapter.notifyDataSetChanged();
                // Both finish calls run because the same callback serves first-page and load-more
                // requests.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
                // After every page the loading view learns whether the list holds any rows at all.
                mLoadview.setHasData(reserveEntServices.size() != 0);
            }
        };
        // Unsubscribing the earlier request keeps its result from being delivered once a newer
        // load has started, for example into a list that reload has just cleared.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        // Only first-page loads hand the loading view to ProgressSubscriber; load-more requests
        // are built without it.
        if (skip == 0) {
            subscriber = new ProgressSubscriber<>(listener, this, mLoadview);
        } else {
            subscriber = new ProgressSubscriber<>(listener, this);
        }
        request.getReserveBusinesses(skip, take, subscriber);
    }

    /**
     * Inner rather than static, so the click handler can start the detail screen for a result on
     * the enclosing activity.
     */
    public class ReserveBusinessAdapter extends RecyclerView.Adapter<ReserveBusinessAdapter.ViewHolder> {
        private Context context;
        private List<ReserveEntService> reserveEntServices;

        public ReserveBusinessAdapter(Context context, List<ReserveEntService> reserveEntServices) {
            this.context = context;
            // Keeps the list reference itself, so it sees every addAll and clear the activity
            // performs.
            this.reserveEntServices = reserveEntServices;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_myreserve_business_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ReserveEntService reserveEntService = reserveEntServices.get(position);
            // The category and parent-category texts are set only when Category is present.
            if (reserveEntService.Category != null) {
                holder.serviceParentName.setText(reserveEntService.Category.ParentName);
                holder.serviceName.setText(reserveEntService.Category.Name);
            }
            holder.reserveUserName.setText(reserveEntService.Name);
            holder.reserveUserPhone.setText(reserveEntService.MobileNumber);
            holder.reserveUserCompany.setText(reserveEntService.CompanyName);
            // A From of 0 shows an empty date; any other value goes through
            // DateUtil.getDateToMMdd.
            holder.reserveDate.setText(reserveEntService.From == 0 ? "" : DateUtil.getDateToMMdd(reserveEntService.From));

            // Status picks the badge icon and label: 0 pending in orange, 1 handled in blue, 2
            // cancelled in gray.
            if (reserveEntService.Status == 0) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_orange);
                holder.reserveStatus.setText("等待处理");
            } else if (reserveEntService.Status == 1) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_blue);
                holder.reserveStatus.setText("已处理");
            } else if (reserveEntService.Status == 2) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_gray);
                holder.reserveStatus.setText("已取消");
            }

            holder.myReserveBusinessListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OEReserveBusinessListActivity.this, EnterpriseServiceAppointmentActivity.class);
                    // The whole reservation travels under the key reserveEntService, alongside a
                    // type code derived from Status.
                    intent.putExtra("reserveEntService", reserveEntService);
                    // 0 等待处理 → "2" 可取消, 1 已处理 → "4", 2 已取消 → "3"
                    if (reserveEntService.Status == 0) {
                        intent.putExtra("type", "2");
                    } else if (reserveEntService.Status == 1) {
                        intent.putExtra("type", "4");
                    } else {
                        // Every Status other than 0 and 1 lands here, not only 2.
                        intent.putExtra("type", "3");
                    }
                    // Started with REQUEST_CODE so onActivityResult can reload the list when this
                    // screen returns RESULT_OK.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list reports 0 rows.
            return reserveEntServices == null ? 0 : reserveEntServices.size();
        }

        /**
         * Looks up each row view once per holder, so binding only sets values.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView serviceParentName;
            TextView serviceName;
            TextView reserveUserName;
            TextView reserveUserPhone;
            TextView reserveUserCompany;
            TextView reserveDate;
            ImageView reserveStatusImage;
            TextView reserveStatus;
            LinearLayout myReserveBusinessListItem;

            public ViewHolder(View itemView) {
                super(itemView);
                serviceParentName = (TextView) itemView.findViewById(R.id.serviceParentName);
                serviceName = (TextView) itemView.findViewById(R.id.serviceName);
                reserveUserName = (TextView) itemView.findViewById(R.id.reserveUserName);
                reserveUserPhone = (TextView) itemView.findViewById(R.id.reserveUserPhone);
                reserveUserCompany = (TextView) itemView.findViewById(R.id.reserveUserCompany);
                reserveDate = (TextView) itemView.findViewById(R.id.reserveDate);
                reserveStatusImage = (ImageView) itemView.findViewById(R.id.reserveStatusImage);
                reserveStatus = (TextView) itemView.findViewById(R.id.reserveStatus);
                myReserveBusinessListItem = (LinearLayout) itemView.findViewById(R.id.myReserveBusinessListItem);
            }
        }
    }
}
