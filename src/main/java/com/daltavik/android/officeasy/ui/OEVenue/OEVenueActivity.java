/*
 * Shows one meeting room's details, read from the serializable MeetRoom extra, and opens the
 * reservation form for that room. onCreate stores itself in the static instance field, reads the
 * extra, finds the views and calls initDetail to fill them. The extra must be present, because
 * initDetail reads its fields without a null check. The static field lets the reservation list
 * screen finish this activity when that screen is opened with isAddNew.
 */
package com.daltavik.android.officeasy.ui.OEVenue;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoom;

public class OEVenueActivity extends BaseAppCompatActivity {
    /**
     * Set to the running activity in onCreate; OEReserveVenueListActivity reads it to finish this
     * screen.
     */
    public static OEVenueActivity instance = null;

    private TextView titleName;
    private MeetingRoom meetingRoom;
    private ImageButton backBtn;
    private ImageView roomDetailImageView;
    private TextView roomDetailText;
    private TextView roomDetailPhone;
    private TextView roomDetailLocal;
    private TextView gotoConfirmBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oevenue);

        instance = this;

        meetingRoom = (MeetingRoom) getIntent().getSerializableExtra("MeetRoom");

        titleName = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        roomDetailImageView = findViewById(R.id.roomDetailImageView);
        roomDetailText = findViewById(R.id.roomDetailText);
        roomDetailPhone = findViewById(R.id.roomDetailPhone);
        roomDetailLocal = findViewById(R.id.roomDetailLocal);
        gotoConfirmBtn = findViewById(R.id.gotoConfirmBtn);

        initDetail();
    }

    private void initDetail() {
        titleName.setText(this.meetingRoom.Name);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cover image is loaded only when FrontCover exists.
        if (meetingRoom.FrontCover != null) {
            Glide.with(this).load(this.meetingRoom.FrontCover.ImageURL).into(roomDetailImageView);
        }
        // Detail is rendered as HTML markup, not as plain text.
        roomDetailText.setText(Html.fromHtml(this.meetingRoom.Detail));
        roomDetailPhone.setText(this.meetingRoom.LinkPhone);
        roomDetailLocal.setText(this.meetingRoom.Location);

        gotoConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OEVenueActivity.this, OEReserveVenueDetailActivity.class);
                intent.putExtra("MeetRoom", meetingRoom);
                // fromFlag 0 marks the detail screen as opened for a room, while the reservation
                // list sends 1 with an existing reservation; plain startActivity is used, so no
                // result comes back here.
                intent.putExtra("fromFlag", 0);
                startActivity(intent);
            }
        });
    }


}
