/*
 * Lists the user's enterprise purchase reservations ten at a time, fetched with
 * request.getReservePurchases. The first page is requested from onCreate with offset 0. Later
 * pages come from load-more events that turn the page counter into an offset. reload clears the
 * list and counter and starts over. loadDateForList cancels any unfinished request before it
 * starts a new one, and its callback appends each page to the list shared with the adapter. A
 * tapped row opens the store appointment screen for a result, and RESULT_OK coming back rebuilds
 * the list.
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

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ReserveEntPurchase;
import com.daltavik.android.officeasy.model.ReserveEntPurchases;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.ui.Store.StoreAppointmentActivity;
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
 * 企业采购预约列表
 */
public class OEReservePurchaseListActivity extends BaseAppCompatActivity {

    private TextView titleName;
    private ImageButton backBtn;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView myReservePurchaseListRv;

    /**
     * Number of items per request, and the step between successive load-more offsets.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    private List<ReserveEntPurchase> reserveEntPurchases = new ArrayList<>();
    /**
     * Count of pages already requested; it begins at 1 since onCreate fetches offset 0 directly.
     */
    private int count = 1;
    private ReservePurchaseAdapter reservePurchaseAdapter;
    /**
     * Identifies results from the appointment screen in onActivityResult.
     */
    private final int REQUEST_CODE = 0;
    /**
     * Latest request started; the next load unsubscribes it if it is still running.
     */
    Subscriber<Response<JsonObject>> subscriber;
    LoadingView mLoadview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreserve_purchase_list);

        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        myReservePurchaseListRv = (RecyclerView) findViewById(R.id.myReservePurchaseListRv);
        mLoadview = (LoadingView) findViewById(R.id.loading_view);
        titleName.setText("企业采购");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through this button always reports RESULT_OK with an empty intent to
                // whoever started the screen.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        // Pull-to-refresh is disabled; new rows come only from load-more, and a full reload only
        // from the loading view or the appointment screen's result.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // skip uses count before the increment: count 1 gives skip 10 and then count 2,
                // count 2 gives skip 20 and then count 3.
                loadDateForList(count * LIST_TAKE_NUMBER, LIST_TAKE_NUMBER);
                count++;
            }
        });

        // The adapter and the activity share this one list object, so notifyDataSetChanged after
        // editing it is what updates the rows.
        reservePurchaseAdapter = new ReservePurchaseAdapter(this, reserveEntPurchases);
        myReservePurchaseListRv.setLayoutManager(new LinearLayoutManager(this));
        myReservePurchaseListRv.setAdapter(reservePurchaseAdapter);
        myReservePurchaseListRv.setNestedScrollingEnabled(false);
        // The loading view's retry clears everything and fetches from offset 0 again.
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                reload();
            }
        });

        // Offset 0 here is also what routes the loading view into ProgressSubscriber.
        loadDateForList(0, LIST_TAKE_NUMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK under REQUEST_CODE reloads; any other outcome keeps the current rows.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            reload();
        }
    }

    /**
     * Clearing and notifying first empties the screen before the fresh first page arrives, and
     * resetting count makes the next load-more ask for skip 10 again.
     */
    private void reload() {
        reserveEntPurchases.clear();
        count = 1;
        reservePurchaseAdapter.notifyDataSetChanged();
        loadDateForList(0, LIST_TAKE_NUMBER);
    }

    /**
     * skip counts items, not pages; a value of 0 means a first-page load.
     */
    private void loadDateForList(int skip, int take) {
        SubscriberOnNextListener<Response<JsonObject>> listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // The response is converted to ReserveEntPurchases and its Data entries are added
                // after the rows already shown.
                ReserveEntPurchases results = ResponseConvertUtils.fromJson(response, ReserveEntPurchases.class);
                reserveEntPurchases.addAll(results.Data);
                reservePurchaseAdapter.notifyDataSetChanged();
                // The callback is shared by first-page and load-more requests, so it ends both the
                // refresh and the load-more indicator.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
                // Lets the loading view show its empty state when no rows have been loaded at all.
                mLoadview.setHasData(reserveEntPurchases.size() != 0);
            }
        };
        // Cancelling the earlier request stops its page from being delivered after a newer load
        // started, such as into a list that reload has emptied.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        // Only offset 0 passes the loading view to ProgressSubscriber; later pages use the
        // two-argument form.
        if (skip == 0) {
            subscriber = new ProgressSubscriber<>(listener, this, mLoadview);
        } else {
            subscriber = new ProgressSubscriber<>(listener, this);
        }
        request.getReservePurchases(skip, take, subscriber);
    }

    /**
     * Not static, so its click listener can call startActivityForResult on the outer activity.
     */
    public class ReservePurchaseAdapter extends RecyclerView.Adapter<ReservePurchaseAdapter.ViewHolder> {
        private Context context;
        private List<ReserveEntPurchase> reserveEntPurchases;

        public ReservePurchaseAdapter(Context context, List<ReserveEntPurchase> reserveEntPurchases) {
            this.context = context;
            // Holds the activity's list itself rather than a copy, so additions and clears there
            // are visible here.
            this.reserveEntPurchases = reserveEntPurchases;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_myreserve_purchase_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ReserveEntPurchase reserveEntPurchase = reserveEntPurchases.get(position);
            // Product image, name and price are filled only when Product is present.
            if (reserveEntPurchase.Product != null) {
                // Without a FrontCover, the placeholder is loaded through Glide into the same
                // view, so a reused holder shows the placeholder instead of an earlier row's
                // picture.
                if (reserveEntPurchase.Product.FrontCover != null) {
                    Glide.with(context).load(reserveEntPurchase.Product.FrontCover.ImageURL).into(holder.purchaseImage);
                } else {
                    Glide.with(context).load(R.mipmap.scale_placeholder).into(holder.purchaseImage);
                }
                holder.purchaseName.setText(reserveEntPurchase.Product.Name);
                // Price is turned into text with String.valueOf, with no formatting applied here.
                holder.purchasePrice.setText(String.valueOf(reserveEntPurchase.Product.Price));
            }
            holder.unitTypeNameTV.setText(reserveEntPurchase.UnitTypeName);
            holder.purchaseQty.setText(String.valueOf(reserveEntPurchase.Qty));
            holder.reserveUserName.setText(reserveEntPurchase.Name);
            holder.reserveUserPhone.setText(reserveEntPurchase.MobileNumber);
            holder.reserveUserCompany.setText(reserveEntPurchase.CompanyName);
            // From equal to 0 leaves the date blank; other values are formatted by
            // DateUtil.getDateToMMdd.
            holder.reserveDate.setText(reserveEntPurchase.From == 0 ? "" : DateUtil.getDateToMMdd(reserveEntPurchase.From));

            // Status chooses badge and label: 0 pending in orange, 1 handled in blue, 2 cancelled
            // in gray.
            if (reserveEntPurchase.Status == 0) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_orange);
                holder.reserveStatus.setText("等待处理");
            } else if (reserveEntPurchase.Status == 1) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_blue);
                holder.reserveStatus.setText("已处理");
            } else if (reserveEntPurchase.Status == 2) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_gray);
                holder.reserveStatus.setText("已取消");
            }

            holder.myReservePurchaseListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OEReservePurchaseListActivity.this, StoreAppointmentActivity.class);
                    // The reservation is sent whole under the key reserveEntPurchase, together
                    // with a type code taken from Status.
                    intent.putExtra("reserveEntPurchase", reserveEntPurchase);
                    // 0 等待处理 → "2" 可取消, 1 已处理 → "4", 2 已取消 → "3"
                    if (reserveEntPurchase.Status == 0) {
                        intent.putExtra("type", "2");
                    } else if (reserveEntPurchase.Status == 1) {
                        intent.putExtra("type", "4");
                    } else {
                        // Reached by every Status except 0 and 1, so unknown values also get "3".
                        intent.putExtra("type", "3");
                    }
                    // REQUEST_CODE lets onActivityResult refresh the list when this screen returns
                    // RESULT_OK.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports 0 rows when the list is null.
            return reserveEntPurchases == null ? 0 : reserveEntPurchases.size();
        }

        /**
         * Each row's views are found once, when the holder is created; onBindViewHolder only fills
         * them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView purchaseImage;
            TextView purchaseName;
            TextView purchasePrice;
            TextView unitTypeNameTV;
            TextView purchaseQty;
            TextView reserveUserName;
            TextView reserveUserPhone;
            TextView reserveUserCompany;
            TextView reserveDate;
            ImageView reserveStatusImage;
            TextView reserveStatus;
            LinearLayout myReservePurchaseListItem;

            public ViewHolder(View itemView) {
                super(itemView);
                purchaseImage = (ImageView) itemView.findViewById(R.id.purchaseImage);
                purchaseName = (TextView) itemView.findViewById(R.id.purchaseName);
                purchasePrice = (TextView) itemView.findViewById(R.id.purchasePrice);
                unitTypeNameTV = (TextView) itemView.findViewById(R.id.unitTypeNameTV);
                purchaseQty = (TextView) itemView.findViewById(R.id.purchaseQty);
                reserveUserName = (TextView) itemView.findViewById(R.id.reserveUserName);
                reserveUserPhone = (TextView) itemView.findViewById(R.id.reserveUserPhone);
                reserveUserCompany = (TextView) itemView.findViewById(R.id.reserveUserCompany);
                reserveDate = (TextView) itemView.findViewById(R.id.reserveDate);
                reserveStatusImage = (ImageView) itemView.findViewById(R.id.reserveStatusImage);
                reserveStatus = (TextView) itemView.findViewById(R.id.reserveStatus);
                myReservePurchaseListItem = (LinearLayout) itemView.findViewById(R.id.myReservePurchaseListItem);
            }
        }
    }
}
