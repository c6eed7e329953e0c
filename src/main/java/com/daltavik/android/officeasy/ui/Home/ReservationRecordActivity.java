/*
 * Shows the user's meeting-room bookings as a list with three tabs: all, unpaid and paid. onCreate
 * sets up the title bar and tab views, then issues one orders request. When the response arrives,
 * the listener fills the three lists and attaches the tab click handlers. loadData rebuilds the
 * RecyclerView adapter for whichever list is chosen. Each row's status label is worked out at bind
 * time from the payment flag and the current time.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoomBook;
import com.daltavik.android.officeasy.model.Orders;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.JsonObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Response;

public class ReservationRecordActivity extends BaseAppCompatActivity {
    RecyclerView recordList;
    ImageButton backBtn;
    View  allLine,unpayLine,ispaidLine;
    TextView titleNameTv,allStatusText,unpayText,ispaidText;                     //标题

    /**
     * Replaced by the server's order list on response. The two lists below only ever receive items
     * copied from it.
     */
    ArrayList<MeetingRoomBook> allStatus = new ArrayList<>(); //所有会议室预约订单
    ArrayList<MeetingRoomBook> unPays = new ArrayList<>();    //未付款会议室订单
    ArrayList<MeetingRoomBook> isPaids = new ArrayList<>();   //已经付款会议室订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_record);
        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        titleNameTv.setText("预约记录");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReservationRecordActivity.this.finish();
            }
        });
        allStatusText = (TextView) findViewById(R.id.meetringRecord_allStatus);
        allLine = findViewById(R.id.meetringRecord_allLine);
        unpayText = (TextView) findViewById(R.id.meetringRecord_unpay);
        unpayLine = findViewById(R.id.meetringRecord_unpayLine);
        ispaidText = (TextView) findViewById(R.id.meetringRecord_paid);
        ispaidLine = findViewById(R.id.meetringRecord_paidLine);
        // Everything that depends on the orders, including the tab handlers, lives in this
        // callback. Tapping a tab before the response arrives therefore does nothing.
        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
             // Assigning books.Orders replaces the initially empty list object, so the all-status
             // tab shows exactly the server's list.
             Orders books =  ResponseConvertUtils.fromJson(response, Orders.class);
             allStatus = books.Orders;
                // Current time in seconds, matching the unit of StartAt. The row renderer
                // multiplies StartAt by 1000 before comparing.
                long time = new Date().getTime()/1000;
                // only bookings that have not started yet are split by payment state
                for(int i = 0;i<allStatus.size();i++){
                  MeetingRoomBook book =   allStatus.get(i);
                    // A booking whose start is already past goes into neither tab list. It still
                    // appears under the all tab.
                    if (book.IsPaid&&book.StartAt>= time){
                        isPaids.add(book);
                    }else if (!book.IsPaid&&book.StartAt>=time){
                        unPays.add(book);
                    }
                }
                // The all tab is the initial view, matching its underline being the default one
                // shown.
                loadData(allStatus);
                unpayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exactly one underline is VISIBLE per tab. INVISIBLE rather than GONE
                        // keeps the tab row's layout from shifting.
                        allLine.setVisibility(View.INVISIBLE);
                        unpayLine.setVisibility(View.VISIBLE);
                        ispaidLine.setVisibility(View.INVISIBLE);
                        loadData(unPays);
                    }
                });
                ispaidText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allLine.setVisibility(View.INVISIBLE);
                        unpayLine.setVisibility(View.INVISIBLE);
                        ispaidLine.setVisibility(View.VISIBLE);
                        loadData(isPaids);
                    }
                });
                allStatusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allLine.setVisibility(View.VISIBLE);
                        unpayLine.setVisibility(View.INVISIBLE);
                        ispaidLine.setVisibility(View.INVISIBLE);
                        loadData(allStatus);
                    }
                });
            }
        };
        // The response is delivered through ProgressSubscriber to the listener above.
        request.getMyOrders(0,1000,new ProgressSubscriber<>(listener,this));
    }
    /**
     * Rebuilds the layout manager and adapter on every call. Switching tabs swaps the whole
     * adapter rather than updating an existing one.
     */
    public void loadData(ArrayList<MeetingRoomBook> list){
        recordList = (RecyclerView)findViewById(R.id.recordList);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<MeetingRoomBook> commonAdapter = new CommonAdapter<MeetingRoomBook>(this,R.layout.activity_meetingroom_record_item,list) {
            @Override
            protected void convert(ViewHolder holder, MeetingRoomBook meetingRoomBook, int position) {
                // StartAt and EndAt are in seconds; Date expects milliseconds. For example,
                // 1,700,000,000 s becomes 1,700,000,000,000 ms.
                long start = meetingRoomBook.StartAt * 1000L;
                long end  = meetingRoomBook.EndAt *1000L;
                long now = new Date().getTime();
                Date dateStart = new Date(start);
                Date dateEnd = new Date(end);
                // The leading space in this pattern ends up in the date text shown in
                // durationText1.
                SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd");
                String date = sdf.format(dateStart);
                sdf =new SimpleDateFormat("HH:mm");
                String time1 = sdf.format(dateStart);
                String time2 = sdf.format(dateEnd);
                // Produces text like "09:00 -10:30", giving start and end times of day only. The
                // date comes from the start time alone.
                String timer = time1+" -"+time2;
                holder.setText(R.id.durationText1,date);
                holder.setText(R.id.durationText2,timer);
                holder.setText(R.id.roomNameText,meetingRoomBook.MeetingRoom.Name);
                // These four checks cover every combination of IsPaid and start-versus-now, so
                // exactly one label is set. Unpaid and past shows cancelled; unpaid and future
                // shows awaiting payment; paid and future shows to be used; paid and past shows
                // completed. Because now is read at bind time, a row listed under unpaid can show
                // cancelled once its start passes.
                if (!meetingRoomBook.IsPaid&&start<now){
                    holder.setText(R.id.statusText,"预约取消");
                }
                if (!meetingRoomBook.IsPaid&&start >= now){
                    holder.setText(R.id.statusText,"待付款");
                }
                if (meetingRoomBook.IsPaid&&start >= now){
                    holder.setText(R.id.statusText,"待使用");
                }
                if (meetingRoomBook.IsPaid&&start < now){
                    holder.setText(R.id.statusText,"已完成");
                }
            }
        };
        recordList.setAdapter(commonAdapter);
    }
}
