/*
 * Shows the user's meeting-room reservations as a paged list of ten rows per page, and opens the
 * reservation detail screen for a tapped row. onCreate wires the views and the load-more and retry
 * listeners, then asks for the first page. Every load goes through loadDateForList, whose response
 * handler appends to the list that the activity and its adapter share and then notifies the
 * adapter. The page counter count and the subscriber field are shared by load-more, retry and
 * result handling. Each reset clears the list and sets count back to 1 before asking for the first
 * page again, and returning from the detail screen with RESULT_OK triggers such a reset.
 */
package com.daltavik.android.officeasy.ui.OEVenue;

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
import com.daltavik.android.officeasy.model.ReserveMeetingRoom;
import com.daltavik.android.officeasy.model.ReserveMeetingRooms;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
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

public class OEReserveVenueListActivity extends BaseAppCompatActivity {
    private TextView titleName;
    private ImageButton backBtn;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView myReserveVenueListRv;

    private ReserveVenueAdapter reserveVenueAdapter;
    /**
     * The same list instance is handed to the adapter in onCreate, so clearing or appending here
     * changes what the adapter shows once it is notified; replacing it with a new object would
     * leave the adapter reading the old one.
     */
    private List<ReserveMeetingRoom> meetingRooms = new ArrayList<>();

    /**
     * Request code for the detail screen opened from a row; onActivityResult reloads the list only
     * for this code together with RESULT_OK.
     */
    private final int REQUEST_CODE = 666;//需要回调
    private static final int LIST_TAKE_NUMBER = 10;//列表数目
    /**
     * Number of pages already requested, starting at 1 for the first page; load-more multiplies it
     * by the page size to get the skip offset.
     */
    private int count = 1; //已加载页数

    LoadingView mLoadview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreserve_venue_list);

        // When opened with isAddNew true, the detail and venue screens still held in their static
        // instance fields are finished, so going back from this list does not return to them.
        if (this.getIntent().getBooleanExtra("isAddNew", false)) {
            if (OEReserveVenueDetailActivity.instance != null) {
                OEReserveVenueDetailActivity.instance.finish();

            }
            if (OEVenueActivity.instance != null)
                OEVenueActivity.instance.finish();
        }


        titleName = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        myReserveVenueListRv = findViewById(R.id.myReserveVenueListRv);


        titleName.setText("场地预定");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes with RESULT_OK and an empty intent instead of the default
                // RESULT_CANCELED, so a caller waiting for a result sees an OK result.
                Intent intent = new Intent();
                OEReserveVenueListActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Pull-down refresh is off; data arrives only from the first load, load-more, the loading
        // view's retry and the reset after the detail screen returns.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With count at 1 the first load-more asks for skip 10, take 10, which is the
                // second page; count then becomes 2, so the next one asks for skip 20.
                int skip = count * LIST_TAKE_NUMBER;
                loadDateForList(skip, LIST_TAKE_NUMBER);
                // count is advanced when the request is sent and goes back if it fails, so a
                // failed page is asked for again on the next load-more.
                count++;
            }
        });
        reserveVenueAdapter = new ReserveVenueAdapter(this, meetingRooms);
        myReserveVenueListRv.setLayoutManager(new LinearLayoutManager(this));
        myReserveVenueListRv.setAdapter(reserveVenueAdapter);
        myReserveVenueListRv.setNestedScrollingEnabled(false);

        mLoadview = findViewById(R.id.loading_view);
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                // Retry from the loading view starts over: the list is emptied and the adapter is
                // told before the first page is requested, and count goes back to 1 so the next
                // load-more asks for skip 10.
                meetingRooms.clear();
                count = 1;
                reserveVenueAdapter.notifyDataSetChanged();
                loadDateForList(0, LIST_TAKE_NUMBER);
            }
        });

        loadDateForList(0, LIST_TAKE_NUMBER);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // As on the retry path, the adapter is notified of the cleared list before reloading.
            meetingRooms.clear();
            count = 1;
            reserveVenueAdapter.notifyDataSetChanged();
            loadDateForList(0, LIST_TAKE_NUMBER);

        }
    }

    /**
     * Requests maxResultCount rows after skipCount rows and appends them to meetingRooms; a
     * skipCount of 0 marks a first-page load and selects a different subscriber below.
     */
    private void loadDateForList(int skipCount, int maxResultCount) {
        SubscriberOnNextListener listOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {

                // Data rows are appended, not swapped in, because every caller that starts over
                // has already cleared the list.
                ReserveMeetingRooms reserveMeetingRooms = ResponseConvertUtils.fromJson(response, ReserveMeetingRooms.class);
                meetingRooms.addAll(reserveMeetingRooms.Data);

                reserveVenueAdapter.notifyDataSetChanged();
                // Both indicators are stopped because this one handler serves the first page and
                // every later page.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();

                // The empty state is judged on the whole list, so a later page with no rows still
                // leaves hasData true when earlier rows exist.
                if (meetingRooms.size() == 0) {
                    mLoadview.setHasData(false);
                } else {
                    mLoadview.setHasData(true);
                }

            }
        };

        // Any earlier request still running is dropped first, so only the latest request can
        // append rows; otherwise a slow earlier response could add its page after a reset.
        if (null != subscriber && !subscriber.isUnsubscribed()) {

            subscriber.unsubscribe();

        }

        // Only first-page requests hand mLoadview to the subscriber; later pages use the subclass
        // below, which handles its own failure.
        if (skipCount == 0) {
            subscriber = new ProgressSubscriber<Response<JsonObject>>(listOnNextListener, this, mLoadview);

        } else {
            subscriber = new ProgressSubscriber<Response<JsonObject>>(listOnNextListener, this) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Undoes the count++ made in onLoadMore, and stops the load-more indicator
                    // here because onNext, which normally stops it, is not called after an error.
                    count--;
                    mSmartRefreshLayout.finishLoadmore();
                }
            };

        }

        request.getReserveMeetingRooms(skipCount, maxResultCount, subscriber);
    }

    /**
     * Holds the subscriber of the most recent request so loadDateForList can unsubscribe it before
     * sending the next one.
     */
    Subscriber<Response<JsonObject>> subscriber;

    /**
     * Binds each reservation to a row, reading from the activity's list by reference rather than
     * from a copy.
     */
    public class ReserveVenueAdapter extends RecyclerView.Adapter<ReserveVenueAdapter.ViewHolder> {
        private Context context;
        private List<ReserveMeetingRoom> meetingRooms;

        public ReserveVenueAdapter(Context context, List<ReserveMeetingRoom> meetingRooms) {
            this.context = context;
            this.meetingRooms = meetingRooms;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_myreserve_venue_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ReserveMeetingRoom reserveMeetingRoom = meetingRooms.get(position);

            // Glide is called only when the room has a CoverImage object.
            if (reserveMeetingRoom.MeetingRoom.CoverImage != null) {
                Glide.with(context).load(reserveMeetingRoom.MeetingRoom.CoverImage.ImageURL).into(holder.venuesPic);
            }
            holder.venueName.setText(reserveMeetingRoom.MeetingRoom.Name);
            holder.venueNum.setText(String.valueOf(reserveMeetingRoom.MeetingRoom.Capacity));
            holder.venueAddr.setText(reserveMeetingRoom.MeetingRoom.Address);
            holder.reserveUserName.setText(reserveMeetingRoom.Name);
            holder.reserveUserPhone.setText(reserveMeetingRoom.MobileNumber);
            holder.reserveUserCompany.setText(reserveMeetingRoom.CompanyName);

            // A From value of 0 is shown as a blank date; any other value is formatted through
            // DateUtil.getDateToMMdd.
            if (reserveMeetingRoom.From == 0) {
                holder.reserveDate.setText("");
            } else {
                holder.reserveDate.setText(DateUtil.getDateToMMdd(reserveMeetingRoom.From));
            }


            // Status picks the icon and label: 0 is pending with the orange icon, 1 processed with
            // blue, 2 cancelled with gray.
            if (reserveMeetingRoom.Status == 0) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_orange);
                holder.reserveStatus.setText("等待处理");
            } else if (reserveMeetingRoom.Status == 1) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_blue);
                holder.reserveStatus.setText("已处理");

            } else if (reserveMeetingRoom.Status == 2) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_gray);
                holder.reserveStatus.setText("已取消");
            }


            holder.myReserveVenueListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with fromFlag 1 for result under REQUEST_CODE, so a
                    // RESULT_OK return clears the list and reloads it from the first page in
                    // onActivityResult.
                    Intent intent = new Intent(OEReserveVenueListActivity.this, OEReserveVenueDetailActivity.class);
                    intent.putExtra("VenueReserve", reserveMeetingRoom);
                    intent.putExtra("fromFlag", 1);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return meetingRooms == null ? 0 : meetingRooms.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView venuesPic;
            TextView venueName;
            TextView venueNum;
            TextView venueArea;
            TextView venueAddr;
            TextView reserveUserName;
            TextView reserveUserPhone;
            TextView reserveUserCompany;
            TextView reserveDate;
            ImageView reserveStatusImage;
            TextView reserveStatus;
            LinearLayout myReserveVenueListItem;

            public ViewHolder(View itemView) {
                super(itemView);
                venuesPic = itemView.findViewById(R.id.venuesPic);
                venueName = itemView.findViewById(R.id.venueName);
                venueNum = itemView.findViewById(R.id.venueNum);
                venueArea = itemView.findViewById(R.id.venueArea);
                venueAddr = itemView.findViewById(R.id.venueAddr);
                reserveUserName = itemView.findViewById(R.id.reserveUserName);
                reserveUserPhone = itemView.findViewById(R.id.reserveUserPhone);
                reserveUserCompany = itemView.findViewById(R.id.reserveUserCompany);
                reserveDate = itemView.findViewById(R.id.reserveDate);
                reserveStatusImage = itemView.findViewById(R.id.reserveStatusImage);
                reserveStatus = itemView.findViewById(R.id.reserveStatus);
                myReserveVenueListItem = itemView.findViewById(R.id.myReserveVenueListItem);

            }

        }
    }

}
