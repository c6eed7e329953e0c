/*
 * Shows a paged list of venues fetched from the server, with a filter panel for venue type and
 * maximum capacity. Every load goes through getFilteredRooms, which turns the current type flag
 * and slider value into request parameters. A skip of zero replaces the list; any other skip
 * appends the next page of ten. The shared count field tracks how many pages are loaded:
 * first-page loads reset it, and a failed load-more rolls it back. The inner adapter draws the
 * same list object that responses fill, and opens a detail or booking screen for a tapped row.
 */
package com.daltavik.android.officeasy.ui.OEVenue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.model.MeetingRooms;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;

public class OEVenueListActivity extends BaseAppCompatActivity{

    /**
     * Holds the request that is in flight, so getFilteredRooms can unsubscribe it before starting
     * another and an older response cannot land in the list after a newer one.
     */
    Subscriber<Response<JsonObject>> subscriber;
    LoadingView mLoadview;

    private RecyclerView oevenueListRv;
    private ImageButton backBtn; //返回键
    private SmartRefreshLayout smartRefreshLayout;
    private TextView titleNameTv;
    private Intent intent;
    private String title;

    /**
     * Set to true by any type button or slider release, and never set back to false here.
     * popFilter reads it to decide whether the header keeps showing the current choice.
     */
    private boolean isDoSelect;
    /**
     * Last slider value, kept between calls because every request, including load-more, sends it
     * as the capacity limit.
     */
    private int seekBarProgress;
    private LinearLayout selectArea;
    private ImageView venueFilter;
    private Button checkBtnAll;
    private Button checkBtnMeeting;
    private Button checkBtnActivity;
    private SeekBar seekBar;
    private TextView venueFilterSelected;
    private TextView venueFilterSelectedName;
    private TextView venueFilterSelectedNum;

    private OEVenueAdapter oeVenueAdapter;
    /**
     * Maps each checkFlag value (-1, 0, 1) to its button, so a click can gray out the previously
     * chosen button without a switch. checkFlag must always stay one of these three keys.
     */
    private Map<Integer, Button> checkDataMap;
    private static final int LIST_TAKE_NUMBER = 10;
    private int count = 1;
    private MeetingRooms meetingRooms = new MeetingRooms();
    private final String URL_STRING = "H5/Web/Form/38452654D4B013E8EF17D89546BEF709?entityId=";
    /**
     * -1 means all types; 0 and 1 are the two venue types sent to the server as the status
     * parameter.
     */
    private int checkFlag = -1;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oevenue_list);

        oevenueListRv = (RecyclerView) findViewById(R.id.oevenues_list_rv);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        selectArea= (LinearLayout) findViewById(R.id.selectArea);
        venueFilter = (ImageView) findViewById(R.id.venueFilter);
        checkBtnAll = (Button) findViewById(R.id.checkBtnAll);
        checkBtnMeeting = (Button) findViewById(R.id.checkBtnMeeting);
        checkBtnActivity = (Button) findViewById(R.id.checkBtnActivity);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        venueFilterSelected = (TextView) findViewById(R.id.venueFilterSelected);
        venueFilterSelectedName = (TextView) findViewById(R.id.venueFilterSelectedName);
        venueFilterSelectedNum = (TextView) findViewById(R.id.venueFilterSelectedNum);

        intent = getIntent();
        title = intent.getStringExtra("title");
        titleNameTv.setText(title);

        //返回上一栏
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Pull-down refresh is turned off, so only the bottom load-more gesture is active. A full
        // reload goes through the loading view's refresh callback instead.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests the page after the last one loaded. count starts at 1 because page 0 is
                // the initial load, so the first load-more skips 10, the next skips 20, and so on.
                // count is bumped only after the call is issued, and goes back if it fails.
                getFilteredRooms(count * LIST_TAKE_NUMBER, LIST_TAKE_NUMBER, checkFlag, seekBarProgress);
                count++;
            }
        });

        venueFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFilter();
            }
        });

        initOEVenueList();

        initFilter();
    }

    /**
     * Opens or closes the filter panel and updates the header label at the same time. If nothing
     * has been chosen yet and the label already shows "已经选择", the label returns to the filter
     * state with the name and capacity hidden. In every other case it switches to "已经选择" in green
     * with both shown.
     */
    private void popFilter(){
        if(selectArea.getVisibility()==View.VISIBLE){
            selectArea.setVisibility(View.GONE);
        }else{
            selectArea.setVisibility(View.VISIBLE);
        }

        if(!isDoSelect && ("已经选择".equals(venueFilterSelected.getText().toString()))){
            venueFilterSelected.setText("筛选");
            venueFilterSelected.setTextColor(this.getResources().getColor(R.color.venue_black));
            venueFilterSelectedName.setVisibility(View.INVISIBLE);
            venueFilterSelectedNum.setVisibility(View.INVISIBLE);
        }else{
            venueFilterSelected.setText("已经选择");
            venueFilterSelected.setTextColor(this.getResources().getColor(R.color.oeGreen));
            venueFilterSelectedName.setVisibility(View.VISIBLE);
            venueFilterSelectedNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the three type buttons before their listeners run, because each listener looks up
     * the currently active button in checkDataMap.
     */
    private void initFilter(){
        checkDataMap = new HashMap<>();
        checkDataMap.put(-1,checkBtnAll);
        checkDataMap.put(0,checkBtnMeeting);
        checkDataMap.put(1,checkBtnActivity);

        checkBtnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the type that is already active does nothing, which avoids a repeated
                // first-page request. The same guard is on the other two buttons.
                if(checkFlag == -1){
                    return;
                }
                checkBtnAll.setBackgroundResource(R.drawable.round_btn_blue_venue_flter);
                checkDataMap.get(checkFlag).setBackgroundResource(R.drawable.round_btn_gray_venue_flter);
                checkFlag = -1;
                isDoSelect = true;
                venueFilterSelectedName.setText("全部场地");
                // A type change always restarts from skip 0, so the list is replaced rather than
                // appended, and getFilteredRooms resets count to 1.
                getFilteredRooms(0,LIST_TAKE_NUMBER,checkFlag,seekBarProgress);
            }
        });

        checkBtnMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkFlag == 0){
                    return;
                }
                checkBtnMeeting.setBackgroundResource(R.drawable.round_btn_blue_venue_flter);
                checkDataMap.get(checkFlag).setBackgroundResource(R.drawable.round_btn_gray_venue_flter);
                checkFlag = 0;
                isDoSelect = true;
                venueFilterSelectedName.setText("会议室");
                getFilteredRooms(0,LIST_TAKE_NUMBER,checkFlag,seekBarProgress);
            }
        });

        checkBtnActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkFlag == 1){
                    return;
                }
                checkBtnActivity.setBackgroundResource(R.drawable.round_btn_blue_venue_flter);
                checkDataMap.get(checkFlag).setBackgroundResource(R.drawable.round_btn_gray_venue_flter);
                checkFlag = 1;
                isDoSelect = true;
                venueFilterSelectedName.setText("活动场地");
                getFilteredRooms(0,LIST_TAKE_NUMBER,checkFlag,seekBarProgress);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The request is sent only when the drag ends, so one slide sends one request
                // instead of one per progress step. For example, releasing at 30 sends capacity
                // "30".
                getFilteredRooms(0,LIST_TAKE_NUMBER,checkFlag,seekBarProgress);
                isDoSelect = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Log.d("seekBar",String.valueOf(progress));
                // Each step only stores the value and updates the label, such as "0-30人". It sends
                // nothing until the touch stops.
                seekBarProgress = progress;
                venueFilterSelectedNum.setText("0-"+progress+"人");
            }
        });
    }

    private void initOEVenueList(){
        // The adapter receives the list object inside meetingRooms, not a copy. Responses change
        // that same list in place, so it must never be swapped for a new instance or the adapter
        // would keep showing the old one.
        oeVenueAdapter = new OEVenueAdapter(this,meetingRooms.MeetingRooms);
        // Scrolling is left to the surrounding refresh layout instead of the list itself.
        oevenueListRv.setNestedScrollingEnabled(false);
        oevenueListRv.setLayoutManager(new LinearLayoutManager(this));
        oevenueListRv.setAdapter(oeVenueAdapter);
        mLoadview = (LoadingView) findViewById(R.id.loading_view);
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                // The rows are cleared and the adapter notified before the request, so stale rows
                // disappear at once instead of staying visible until the reply arrives.
                meetingRooms.MeetingRooms.clear();
                count = 1;
                oeVenueAdapter.notifyDataSetChanged();
                getFilteredRooms(0, LIST_TAKE_NUMBER, checkFlag, seekBarProgress);
            }
        });
        getFilteredRooms(0, LIST_TAKE_NUMBER, checkFlag, seekBarProgress);
    }


    /**
     * skip is final because the response callback below reads it to choose between replacing and
     * appending.
     */
    private void getFilteredRooms(final int skip, int take, int flag, int progress){
        // -1 means no type filter, 0 means no capacity filter
        String status = null;
        if(flag != -1){
            status = String.valueOf(flag);
        }
        String capacity = null;
        if(progress != 0){
            capacity = String.valueOf(progress);
        }
        SubscriberOnNextListener mySubscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                MeetingRooms tempMeetingRooms = ResponseConvertUtils.fromJson(response, MeetingRooms.class);
                // A first-page response replaces the list, while a later page is added after the
                // rows already shown. For example, skip 10 appends rows 11–20.
                if(skip == 0 && meetingRooms.MeetingRooms != null)
                    meetingRooms.MeetingRooms.clear();
                meetingRooms.MeetingRooms.addAll(tempMeetingRooms.MeetingRooms);
                oeVenueAdapter.notifyDataSetChanged();

                // An empty result after the update switches the loading view to its no-data state.
                if(meetingRooms.MeetingRooms.size()==0){
                    mLoadview.setHasData(false);
                }else{
                    mLoadview.setHasData(true);
                }
                // Called after every successful response, first page included, so the load-more
                // footer stops spinning.
                smartRefreshLayout.finishLoadmore();
            }
        };

        // The earlier request is cancelled only if it is still running. Without this, a slow
        // earlier page could append after a filter change had already replaced the list.
        if (subscriber != null && !subscriber.isUnsubscribed())
            subscriber.unsubscribe();
        if(skip == 0) {
            count = 1;
            // First-page loads pass mLoadview to the subscriber, while load-more requests do not.
            // count returns to 1 here, so the next load-more asks for skip 10.
            subscriber = new ProgressSubscriber<>(mySubscriberOnNextListener, OEVenueListActivity.this, mLoadview);
        }else{
            subscriber = new ProgressSubscriber<Response<JsonObject>>(mySubscriberOnNextListener, OEVenueListActivity.this) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Undoes the count++ done after the load-more call was issued, so a retry asks
                    // for the same skip again. For example, after a failed load with skip 20,
                    // count goes from 3 back to 2.
                    count--;
                    smartRefreshLayout.finishLoadmore();
                }
            };
        }
        // Sends null for status and capacity when no filter is active, so the server receives no
        // value for them rather than -1 or 0.
        request.getMeetingRoomsByParams(skip, take, status, capacity, null, subscriber);
    }

    /**
     * Renders the activity's room list. Each row shows the cover, name, capacity, area and
     * location, and has two tap targets.
     */
    public class OEVenueAdapter extends RecyclerView.Adapter<OEVenueAdapter.VenueViewHolder> {

        private List<MeetingRoom> meetingRooms;
        private Context context;

        public OEVenueAdapter(Context context,List<MeetingRoom> meetingRooms){
            this.context = context;
            this.meetingRooms = meetingRooms;
        }

        @NonNull
        @Override
        public VenueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_oevenue_list_item,parent,false);
            return new VenueViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VenueViewHolder holder, int position) {
            final MeetingRoom meetingRoom = meetingRooms.get(position);
            // The cover image is loaded only when the room has one. A room without one gets the
            // placeholder, so a recycled holder never keeps another room's picture.
            if(meetingRoom.FrontCover != null){
                Glide.with(context).load(meetingRoom.FrontCover.ImageURL).into(holder.venueImage);
            }else{
                Glide.with(context).load(R.mipmap.scale_placeholder).into(holder.venueImage);
            }
            holder.venueName.setText(meetingRoom.Name);
            holder.venueNum.setText(String.valueOf(meetingRoom.Capacity) + "人");
            holder.venueArea.setText(String.valueOf(meetingRoom.Area) + "㎡");
            holder.venueAddr.setText(meetingRoom.Location);

            holder.venueListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OEVenueListActivity.this,OEVenueActivity.class);
                    // The MeetingRoom object travels in the intent under "MeetRoom", so it has to
                    // stay Serializable or Parcelable for putExtra to accept it. fromFlag 0 is
                    // also sent to the detail screen.
                    intent.putExtra("MeetRoom",meetingRoom);
                    intent.putExtra("fromFlag",0);
                    startActivity(intent);
                }
            });
            // The book button opens the reservation screen directly, with the same room extra but
            // no fromFlag.
            holder.venueBookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OEVenueListActivity.this,OEReserveVenueDetailActivity.class);
                    intent.putExtra("MeetRoom",meetingRoom);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero for a null list, so the RecyclerView shows nothing instead of throwing.
            return meetingRooms == null ? 0 : meetingRooms.size();
        }

        /**
         * Finds each row's views once when the holder is created, so binding only sets values.
         */
        class VenueViewHolder extends RecyclerView.ViewHolder{
            ImageView venueImage;
            TextView venueName;
            TextView venueNum;
            TextView venueArea;
            TextView venueAddr;
            Button venueBookBtn;
            LinearLayout venueListItem;

            public VenueViewHolder(View itemView) {
                super(itemView);
                venueImage = (ImageView) itemView.findViewById(R.id.venuesPic);
                venueName = (TextView) itemView.findViewById(R.id.venueName);
                venueNum = (TextView) itemView.findViewById(R.id.venueNum);
                venueArea = (TextView) itemView.findViewById(R.id.venueArea);
                venueAddr = (TextView) itemView.findViewById(R.id.venueAddr);
                venueBookBtn = (Button) itemView.findViewById(R.id.venueBookBtn);
                venueListItem = (LinearLayout) itemView.findViewById(R.id.venueListItem);
            }
        }
    }

}
