/*
 * Shows a list of meeting rooms fetched from the server. Each row has a cover image, name,
 * location and price per hour. A successful response is turned into a MeetingRooms object, copied
 * into a list and bound to a RecyclerView through a CommonAdapter. Tapping a row opens
 * ReservationTableActivity for that room, and the record button opens ReservationRecordActivity.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.model.MeetingRooms;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.JsonObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import retrofit2.Response;

public class MeetingroomReservationActivity  extends BaseAppCompatActivity {

    TextView titleNameTv;
    ImageButton backBtn;
    RecyclerView meetingroomListView;
    TextView recordBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingroom_reservation);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        titleNameTv.setText("会议室预定");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs on a successful room-list response. The list view, its layout manager and the
        // adapter are all set up here, inside the loop, rather than earlier in onCreate.
        SubscriberOnNextListener<Response<JsonObject>> meetingRoomOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                MeetingRooms meetingRooms = ResponseConvertUtils.fromJson(response, MeetingRooms.class);

                // Each pass adds one room and then binds a new adapter over the list built so far,
                // so after the last pass the adapter holds every room. An empty MeetingRooms list
                // skips the loop, so no adapter is ever set and the list stays blank.
                ArrayList<MeetingRoom> meetingRoomsArr = new ArrayList<>();
                for(int i=0; i< meetingRooms.MeetingRooms.size(); i++){
                    meetingRoomsArr.add(meetingRooms.MeetingRooms.get(i));
                    meetingroomListView = (RecyclerView) findViewById(R.id.meetingroomListView);
                    meetingroomListView.setLayoutManager(new LinearLayoutManager(MeetingroomReservationActivity.this));

                    CommonAdapter  meetingRoomsAdpter = new CommonAdapter<MeetingRoom>(MeetingroomReservationActivity.this, R.layout.activity_meetingroom_item, meetingRoomsArr) {
                        @Override
                        protected void convert(ViewHolder holder, final MeetingRoom meetingRoom, int position) {

                            // A cover image is loaded only when both FrontCover and its ImageURL
                            // are non-null; otherwise no Glide load is started for that row.
                            if (meetingRoom.FrontCover != null && meetingRoom.FrontCover.ImageURL != null) {
                                Glide.with(MeetingroomReservationActivity.this).load(meetingRoom.FrontCover.ImageURL).into((ImageView) holder.getView(R.id.topImage));
                            }
                            holder.setText(R.id.roomName, meetingRoom.Name);
                            holder.setText(R.id.roomAddress, meetingRoom.Location);
                            // The price is the unit price joined into "¥" + price + "/小时",
                            // formatted by Java string conversion of the UnitPrice value.
                            holder.setText(R.id.unitPrice, "¥" + meetingRoom.UnitPrice+ "/小时");
                            holder.getView(R.id.meetingroomListItem).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MeetingroomReservationActivity.this, ReservationTableActivity.class);
                                    // The receiving activity must read the room back under this
                                    // exact key, "MeetingRoom".
                                    intent.putExtra("MeetingRoom", meetingRoom);
                                    startActivity(intent);
                                }
                            });
                        }
                    };

                    meetingroomListView.setAdapter(meetingRoomsAdpter);

                }



            }
        };

        // The listener has to be built before this call, because the ProgressSubscriber wraps it.
        // The request is sent once for each onCreate.
        request.getMeetingRooms(0,20, new ProgressSubscriber<Response<JsonObject>>(meetingRoomOnNext, MeetingroomReservationActivity.this));

        // Found and wired after the request is sent; this does not depend on the response.
        recordBtn = (TextView)findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MeetingroomReservationActivity.this, ReservationRecordActivity.class);
                startActivity(intent);
            }
        });
    }
}
