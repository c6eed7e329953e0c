/*
 * Shows one day of a meeting room as a four-column grid of one-hour cells and lets the user pick a
 * contiguous run of free hours to book. loadDay fetches the day's bookings and rebuilds two
 * parallel lists: items for the cells, and booked for whether each cell is unavailable. The
 * adapter and select both index these lists by position. select keeps the selection contiguous and
 * refreshes the total. confirm turns the first and last selected cells into start and end
 * Unix-second timestamps for the confirmation screen, and changing the day rebuilds the lists,
 * which drops any selection.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.model.MeetingRoomBooks;
import com.daltavik.android.officeasy.model.RoomTableItem;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Response;

/**
 * 会议室时间表：一天中按小时排列，已预订的时段不可选，选中连续的空闲时段后去确认预订
 */
public class ReservationTableActivity extends BaseAppCompatActivity {

    private MeetingRoom meetingRoom;
    private final ArrayList<RoomTableItem> items = new ArrayList<>();
    /**
     * Parallel to items: booked.get(i) is true when cell i has already begun or overlaps a
     * booking. It is rebuilt together with items in loadDay.
     */
    private final ArrayList<Boolean> booked = new ArrayList<>();
    private CommonAdapter<RoomTableItem> adapter;
    private TextView dateTv, totalTv;
    /** 所选日期零点，毫秒 */
    private long dayStart;
    /**
     * Hour of day at which the first cell starts and the last cell ends; cell i covers hour
     * firstHour + i.
     */
    private int firstHour, lastHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_table);
        meetingRoom = (MeetingRoom) getIntent().getSerializableExtra("MeetingRoom");
        ((TextView) findViewById(R.id.title_name_tv)).setText(meetingRoom.Name);
        ((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 开放时段：会议室的StartTime/EndTime为小时，没有时按8点到22点
        firstHour = meetingRoom.EndTime > meetingRoom.StartTime ? (int) meetingRoom.StartTime : 8;
        lastHour = meetingRoom.EndTime > meetingRoom.StartTime ? (int) meetingRoom.EndTime : 22;

        dateTv = (TextView) findViewById(R.id.table_date_tv);
        totalTv = (TextView) findViewById(R.id.table_total_tv);
        RecyclerView tableRv = (RecyclerView) findViewById(R.id.table_rv);
        tableRv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new CommonAdapter<RoomTableItem>(this, R.layout.activity_reservation_table_item, items) {
            @Override
            protected void convert(ViewHolder holder, final RoomTableItem item, final int position) {
                TextView timeTv = (TextView) holder.getView(R.id.table_item_tv);
                // Booked cells are labelled and disabled, and select also returns early for them.
                timeTv.setText(booked.get(position) ? item.time + "\n已预订" : item.time);
                timeTv.setEnabled(!booked.get(position));
                timeTv.setSelected(item.selected);
                timeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        select(position);
                    }
                });
            }
        };
        tableRv.setAdapter(adapter);

        findViewById(R.id.table_prev_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar today = startOfDay(System.currentTimeMillis());
                // Going back stops at today: the previous day loads only while the shown day
                // starts after today's local midnight.
                if (dayStart > today.getTimeInMillis()) {
                    loadDay(dayStart - 24 * 3600 * 1000L);
                }
            }
        });
        findViewById(R.id.table_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going forward has no limit; each step adds 86,400,000 ms to the shown day's
                // start.
                loadDay(dayStart + 24 * 3600 * 1000L);
            }
        });
        findViewById(R.id.table_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        loadDay(startOfDay(System.currentTimeMillis()).getTimeInMillis());
    }

    /**
     * Returns a Calendar set to local midnight, in the default time zone, of the day that contains
     * millis.
     */
    private static Calendar startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** 读取一天的预订，已过去的时段也不可选 */
    private void loadDay(long start) {
        dayStart = start;
        dateTv.setText(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(start));
        SubscriberOnNextListener<Response<JsonObject>> onNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                MeetingRoomBooks books = ResponseConvertUtils.fromJson(response, MeetingRoomBooks.class);
                items.clear();
                booked.clear();
                // In seconds, to match dayStart / 1000 and the booking timestamps.
                long now = System.currentTimeMillis() / 1000;
                for (int hour = firstHour; hour < lastHour; hour++) {
                    RoomTableItem item = new RoomTableItem();
                    item.time = String.format(Locale.CHINA, "%02d:00", hour);
                    item.price = meetingRoom.UnitPrice;
                    // from is the cell's start in Unix seconds. A cell whose hour has already
                    // begun counts as taken, e.g. at 10:15 the 10:00 cell can no longer be booked.
                    long from = dayStart / 1000 + hour * 3600L;
                    boolean taken = from < now;
                    for (MeetingRoomBooks.BookRecordItem book : books.MeetingRoomBooks) {
                        // Tests [StartAt, EndAt) against [from, from + 3600) for overlap. A
                        // booking from 09:30 to 10:00 leaves the 10:00 cell free, while one from
                        // 09:30 to 10:01 takes it.
                        taken |= book.StartAt < from + 3600 && book.EndAt > from;
                    }
                    items.add(item);
                    booked.add(taken);
                }
                // The new items all start unselected, so the total shown after this is 0.00.
                adapter.notifyDataSetChanged();
                showTotal();
            }
        };
        request.getBookings(meetingRoom.Id, dayStart / 1000, new ProgressSubscriber<Response<JsonObject>>(onNext, this));
    }

    /** 点选一个时段；所选时段须连续，不连续时从这一格重新开始 */
    private void select(int position) {
        // A booked cell can never be selected, so every selected run consists of free cells.
        if (booked.get(position)) {
            return;
        }
        RoomTableItem item = items.get(position);
        boolean left = position > 0 && items.get(position - 1).selected;
        boolean right = position + 1 < items.size() && items.get(position + 1).selected;
        // Example with cells 2, 3 and 4 selected: tapping 3 finds both neighbours selected and
        // clears everything, and tapping 4 deselects just 4. Tapping 5 extends the run to 2–5,
        // while tapping 7 has no selected neighbour and starts a new run at 7.
        if (item.selected) {
            // 只能从两端取消，中间取消则全部取消
            if (left && right) {
                clearSelection();
            } else {
                item.selected = false;
            }
        } else {
            if (!left && !right) {
                clearSelection();
            }
            item.selected = true;
        }
        adapter.notifyDataSetChanged();
        showTotal();
    }

    private void clearSelection() {
        for (RoomTableItem i : items) {
            i.selected = false;
        }
    }

    private double roomPrice() {
        double price = 0;
        for (RoomTableItem i : items) {
            // Each selected hour adds its unit price, e.g. three hours at 50.0 make 150.0, shown
            // as ￥150.00.
            price += i.selected ? i.price : 0;
        }
        return price;
    }

    private void showTotal() {
        totalTv.setText("￥" + String.format(Locale.CHINA, "%.2f", roomPrice()));
    }

    private void confirm() {
        // Finds the first and last selected index; select ensures every cell between them is
        // selected too.
        int first = -1, last = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        if (first < 0) {
            ToastUtils.ToastShortCenter(this, "请选择预订时段");
            return;
        }
        Intent intent = new Intent(this, ReservationConfirmationActivity.class);
        intent.putExtra("MeetingRoom", meetingRoom);
        // Example: with firstHour 8 and cells 2 to 4 selected, start is midnight + 10 h and end is
        // midnight + 13 h, because last + 1 marks the end of the final hour.
        intent.putExtra("startTimestamp", dayStart / 1000 + (firstHour + first) * 3600L);
        intent.putExtra("endTimestamp", dayStart / 1000 + (firstHour + last + 1) * 3600L);
        intent.putExtra("roomPrice", roomPrice());
        startActivity(intent);
    }
}
