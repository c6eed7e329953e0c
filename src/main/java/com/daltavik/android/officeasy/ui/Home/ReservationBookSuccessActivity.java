/*
 * Confirms a completed meeting-room booking. It reads the booked room, the room cost and the total
 * cost from the starting intent, and shows the total, room name, unit price and booked quantity.
 * The title bars and status bar are tinted one color, and the back button is hidden. Two buttons
 * lead onward: one finishes activities through ActivityManager and opens TabsActivity, the other
 * finishes this page and opens ReservationRecordActivity.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ActivityManager;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.ui.TabsActivity;

public class ReservationBookSuccessActivity extends BaseAppCompatActivity {

    MeetingRoom meetingRoom;
    double roomPrice;
    double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_success);

        // The status bar, title bar and the strip under it all get the same color so they read as
        // one header.
        getWindow().setStatusBarColor(Color.parseColor("#00A99F"));
        RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(Color.parseColor("#00A99F"));
        View bottomBar = findViewById(R.id.titlebar_bottom);
        bottomBar.setBackgroundColor(Color.parseColor("#00A99F"));

        Intent intent=getIntent();
        // The room's key is "meetingRoom", with a lower-case m. Missing price extras default to 0.
        meetingRoom = (MeetingRoom)intent.getSerializableExtra("meetingRoom");
        roomPrice = intent.getDoubleExtra("roomPrice", 0);
        totalPrice = intent.getDoubleExtra("totalPrice", 0);

        ImageButton backBtn = (ImageButton)findViewById(R.id.back_btn);
        // Hidden, so the title bar offers no back action. Leaving is through the two buttons
        // below.
        backBtn.setVisibility(View.GONE);

        TextView totalPriceTv = (TextView)findViewById(R.id.successDetial_totalPrice);
        // The total is shown through Java's conversion of a double to a string, so 300 appears as
        // "￥300.0".
        totalPriceTv.setText("￥"+totalPrice);

        TextView roomNameTv = (TextView)findViewById(R.id.successDetial_roomName);
        roomNameTv.setText(meetingRoom.Name);
        TextView roomPriceTv = (TextView)findViewById(R.id.successDetial_roomPrice);
        // The unit price is cast to int, so any fractional part is dropped.
        roomPriceTv.setText("￥" + (int) meetingRoom.UnitPrice);
        TextView roomQuantityTv = (TextView)findViewById(R.id.successDetial_roomQuantity);
        // Quantity is the room cost divided by the unit price, cast to int: 300 / 100 gives 3, and
        // 250 / 100 gives 2.
        roomQuantityTv.setText(""+  (int)((roomPrice) / meetingRoom.UnitPrice));

        Button goHomepageButton = (Button)findViewById(R.id.gotoHomepageBtn);
        goHomepageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager activityManager = new ActivityManager();
                activityManager.finishAll();

                Intent intent = new Intent(ReservationBookSuccessActivity.this, TabsActivity.class);
                startActivity(intent);
            }
        });

        // This button closes only this page before opening the booking records.
        Button goOrdersButton = (Button)findViewById(R.id.gotoMyOrdersBtn);
        goOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager activityManager = new ActivityManager();
                activityManager.finishActivity(ReservationBookSuccessActivity.this);

                Intent intent = new Intent(ReservationBookSuccessActivity.this, ReservationRecordActivity.class);
                startActivity(intent);
            }
        });

    }

}
