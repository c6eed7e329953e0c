/*
 * Shows the price breakdown built by ReservationConfirmationActivity.checkBill: the total, the
 * room line and the chosen products. Every value comes from the intent extras read once in
 * onCreate; only the room quantity is calculated here, and the quit icon just finishes the screen.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.model.MeetingRoomBookItem;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class ReservationPriceDetialActivity extends BaseAppCompatActivity {
    TextView totalPriceView;
    TextView roomNameView;
    TextView roomQuantityView;
    TextView roomUnitPriceView;
    RecyclerView productList;
    ImageView quitView;
    ArrayList<MeetingRoomBookItem> meetingRoomBookItems;
    MeetingRoom meetingRoom;
    double totalPrice;
    double roomPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_pricedetial);

        Intent intent = getIntent();
        meetingRoom = (MeetingRoom) intent.getSerializableExtra("MeetingRoom");
        // The key spelling must match the sender's; the list holds only items with a positive
        // Quantity.
        meetingRoomBookItems = (ArrayList<MeetingRoomBookItem>) intent.getSerializableExtra("MeetringRoomBookItems");
        roomPrice = intent.getDoubleExtra("roomPrice", 0);
        totalPrice = intent.getDoubleExtra("totalPrice", 0);
        totalPriceView = (TextView) findViewById(R.id.priceDetial_totalPrice);
        // Uses plain double concatenation rather than %.2f, so 115.0 shows as "￥115.0".
        totalPriceView.setText("￥"+totalPrice);
        roomNameView = (TextView) findViewById(R.id.priceDetial_roomName);
        roomNameView.setText(meetingRoom.Name);
        roomQuantityView = (TextView) findViewById(R.id.priceDetial_roomQuantity);
        // The room quantity is derived as roomPrice divided by the room's UnitPrice and truncated,
        // e.g. 300 / 100 gives 3 and 250 / 100 gives 2.
        roomQuantityView.setText((int)(roomPrice / meetingRoom.UnitPrice)+"");
        roomUnitPriceView = (TextView) findViewById(R.id.priceDetial_roomUnitPrice);
        roomUnitPriceView.setText("￥"+meetingRoom.UnitPrice);
        productList = (RecyclerView) findViewById(R.id.priceDetial_productList);
        productList.setLayoutManager(new LinearLayoutManager(this));
        loadProducts(meetingRoomBookItems, productList);

        quitView = (ImageView) findViewById(R.id.priceDetial_quit);
        quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void loadProducts(ArrayList<MeetingRoomBookItem> productList, RecyclerView products){

        // Each row shows the product name, unit price and chosen quantity; the line total is not
        // displayed.
        CommonAdapter commonAdapter = new CommonAdapter<MeetingRoomBookItem>(this, R.layout.activity_meetingroom_pricedetail_product_item, productList) {
            @Override
            protected void convert(final ViewHolder holder, final MeetingRoomBookItem meetingRoomBookItem, final int position) {
                holder.setText(R.id.priceDetial_productName, meetingRoomBookItem.Product.Name);
                holder.setText(R.id.priceDetial_productUnitprice,meetingRoomBookItem.UnitPrice+"");
                holder.setText(R.id.priceDetial_productQuantity, meetingRoomBookItem.Quantity+"");
            }
        };

        products.setAdapter(commonAdapter);
    }
}
