/*
 * Lists a store's products page by page, each row with a button that opens
 * StoreAppointmentActivity in booking mode. onCreate reads the "title" and serialized "store"
 * extras and loads the first page of LIST_TAKE_NUMBER items at skip 0, and each pull-up loads the
 * next page. Every page is appended to productLites, the same list object the adapter reads, so
 * notifyDataSetChanged redraws it. count tracks the next page to ask for and is shared between the
 * load-more listener and the error handler.
 */
package com.daltavik.android.officeasy.ui.Store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ProductLite;
import com.daltavik.android.officeasy.model.ProductLites;
import com.daltavik.android.officeasy.model.Store;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class StoreDetailListActivity extends BaseAppCompatActivity {

    /**
     * Page size: used as take on every request and as the step between skip values.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    /**
     * The adapter holds this same list, so it must be changed in place; replacing it would leave
     * the adapter showing the old list.
     */
    private List<ProductLite> productLites = new ArrayList<>();
    private ReservePurchaseAdapter reservePurchaseAdapter;
    private RecyclerView myReservePurchaseListRv;
    private SmartRefreshLayout mSmartRefreshLayout;

    private ImageButton backBtn;
    private TextView titleName;

    /**
     * Starts at 1 because onCreate already loads page 0.
     */
    private int count = 1;

    private Intent intent;
    private String title;

    /**
     * Its Id is sent with every page request.
     */
    private Store store;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail_list);

        intent = getIntent();
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        myReservePurchaseListRv = (RecyclerView) findViewById(R.id.myReservePurchaseListRv);

        title = intent.getStringExtra("title");
        store = (Store) intent.getSerializableExtra("store");

        titleName.setText(title);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Pull-to-refresh is off, so the list is never cleared and only grows by appended pages.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Skip grows by one page per pull: the first pull asks for skip 10, the next for
                // skip 20. count goes back if the request fails, so a failed page is retried on
                // the next pull.
                int skip = count * LIST_TAKE_NUMBER;
                loadDateForList(skip, LIST_TAKE_NUMBER);
                count = count + 1;
            }
        });

        reservePurchaseAdapter = new ReservePurchaseAdapter(this, productLites);
        myReservePurchaseListRv.setLayoutManager(new LinearLayoutManager(this));
        myReservePurchaseListRv.setAdapter(reservePurchaseAdapter);
        myReservePurchaseListRv.setNestedScrollingEnabled(false);

        // Loads the first page; load-more continues from skip 10.
        loadDateForList(0, LIST_TAKE_NUMBER);

    }

    /**
     * Fetches one page for the current store and appends it; rows are never replaced, so asking
     * for the same skip twice would list those products twice.
     */
    private void loadDateForList(int skip, int take) {

        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // Parses the JSON body as ProductLites, whose Data list is appended in arrival
                // order.
                ProductLites data = ResponseConvertUtils.fromJson(response, ProductLites.class);
                productLites.addAll(data.Data);

                reservePurchaseAdapter.notifyDataSetChanged();
                // Stops the load-more spinner; an error stops it in onError below.
                mSmartRefreshLayout.finishLoadmore();

            }
        };

        ProgressSubscriber subscriber = new ProgressSubscriber(onNextListener, this) {
            @Override
            public void onError(Throwable e) {
                // Keeps ProgressSubscriber's own error handling before undoing the page step and
                // stopping the spinner.
                super.onError(e);
                count--;
                mSmartRefreshLayout.finishLoadmore();
            }
        };

        request.getProductList(skip, take, store.Id, subscriber);

    }

    /**
     * An inner class rather than a static one so the click handler can start the next screen from
     * StoreDetailListActivity.this.
     */
    public class ReservePurchaseAdapter extends RecyclerView.Adapter<ReservePurchaseAdapter.ViewHolder> {
        private List<ProductLite> productLites;
        private Context context;

        public ReservePurchaseAdapter(Context context, List<ProductLite> productLites) {
            this.context = context;
            this.productLites = productLites;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_store_detail_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click listener below captures the product for this row.
            final ProductLite productLite = productLites.get(position);

            if (productLite.FrontCover != null) {
                Glide.with(context).load(productLite.FrontCover.ImageURL).into(holder.purchaseImage);
            }else{
                Glide.with(context).load(R.mipmap.scale_placeholder).into(holder.purchaseImage);
            }
            holder.purchaseName.setText(productLite.Name);
            holder.purchaseDetail.setText(productLite.ShortDescription );
            holder.purchasePrice.setText(String.valueOf(productLite.Price));
            holder.unitTypeNameTV.setText(productLite.UnitTypeName);

            // Set again on every bind so a recycled row opens the product it currently shows, not
            // the one it was first built for.
            holder.appointmentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(StoreDetailListActivity.this,StoreAppointmentActivity.class);
                    intent.putExtra("productLite",productLite);
                    // Type "1" makes StoreAppointmentActivity show the booking form and read the
                    // "productLite" extra.
                    intent.putExtra("type","1");
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return productLites == null ? 0 : productLites.size();
        }

        /**
         * Looks up the row's views once when the row is inflated, so binding only sets their
         * content.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView purchaseImage;
            TextView purchaseName;
            TextView purchaseDetail;
            TextView purchasePrice;
            TextView unitTypeNameTV;
            Button appointmentBtn;

            public ViewHolder(View v) {
                super(v);
                purchaseImage = (ImageView) v.findViewById(R.id.purchaseImage);
                purchaseName = (TextView) v.findViewById(R.id.purchaseName);
                purchaseDetail = (TextView) v.findViewById(R.id.purchaseDetail);
                purchasePrice = (TextView) v.findViewById(R.id.purchasePrice);
                unitTypeNameTV = (TextView) v.findViewById(R.id.unitTypeNameTV);
                appointmentBtn = (Button) v.findViewById(R.id.appointmentBtn);
            }

        }

    }

}
