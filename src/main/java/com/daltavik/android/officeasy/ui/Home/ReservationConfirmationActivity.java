/*
 * Shows a meeting room booking for confirmation, lets the user add extra products to it, and
 * starts payment. onCreate reads the room, the times and the base room price from the launching
 * intent, fills the views and wires the price-detail and pay buttons. The running total exists
 * only as text in totalPriceText, which the product buttons, checkBill and onResume all parse
 * back, while meetingRoomBookItems holds per-product quantities by adapter position. Paying first
 * books the room, then requests payment parameters for the returned order and hands them to
 * OEApplication.api as a WeChat PayReq. onResume reads the payment outcome from a flag on
 * OEApplication.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ActivityManager;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.model.MeetingRoom.MeetingRoomDevice;
import com.daltavik.android.officeasy.model.MeetingRoomBookItem;
import com.daltavik.android.officeasy.model.MeetingRoomProduct;
import com.daltavik.android.officeasy.model.OrderId;
import com.daltavik.android.officeasy.model.WxpayResponse;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import retrofit2.Response;

public class ReservationConfirmationActivity extends BaseAppCompatActivity {

    MeetingRoom meetingRoom;
    /**
     * Booking start and end in seconds since the epoch; getTime multiplies by 1000 before building
     * a Date.
     */
    long startTimestamp = 0;
    long endTimestamp = 0;
    /**
     * Price of the room alone for the chosen period, as passed in; it seeds the displayed total
     * and is forwarded unchanged to the detail and success screens.
     */
    double roomPrice = 0;
    int count = 0;
    /**
     * Set from the booking response in payBill and sent with the payment request that follows it.
     */
    String orderId ="";
    String orderType = "MeetingRoom";
    /**
     * Holds the book item the product adapter created most recently; each such item is also
     * appended to meetingRoomBookItems.
     */
    MeetingRoomBookItem MeetingRoomBookItem;
    /**
     * One entry per bound product row, looked up by adapter position in the quantity buttons; the
     * whole list is sent to bookMeetingRoom, zero-quantity entries included.
     */
    ArrayList<MeetingRoomBookItem> meetingRoomBookItems = new ArrayList<>();
    /**
     * Runs every time the screen comes to the front, including after the payment app returns. The
     * shared meetingRoomIsPaid flag is read as 1 for success and -1 for failure; any other value
     * does nothing here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (OEApplication.getInstance().meetingRoomIsPaid == 1) {
            // Reset before acting, so the same result is not handled again on a later resume.
            OEApplication.getInstance().meetingRoomIsPaid = 0;
            Intent intent = new Intent(this, ReservationBookSuccessActivity.class);
            TextView totalPriceText = (TextView) findViewById(R.id.totalPriceText);
            // substring(1) drops the leading currency sign, e.g. "￥115.00" gives 115.0.
            double totalPrice = Double.valueOf(totalPriceText.getText().toString().substring(1));
            intent.putExtra("meetingRoom", meetingRoom);
            intent.putExtra("roomPrice", roomPrice);
            intent.putExtra("totalPrice", totalPrice);
            // The success screen gets the room under the lowercase key "meetingRoom", plus the
            // room price and final total; ActivityManager.finishAll is called before it is
            // started.
            new ActivityManager().finishAll();
            startActivity(intent);
        }

        if (OEApplication.getInstance().meetingRoomIsPaid == -1) {
            OEApplication.getInstance().meetingRoomIsPaid = 0;

            // On failure a dialog with a single return action is shown; that action hides it,
            // calls finishAll and opens the reservation records screen instead of leaving the user
            // here.
            LemonHelloInfo lemonHelloInfo = new LemonHelloInfo()
                    .setTitle("支付失败")
                    .setContent("")
                    .addAction(new LemonHelloAction("返回", new LemonHelloActionDelegate() {
                        @Override
                        public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                            lemonHelloView.hide();
                            new ActivityManager().finishAll();
                            startActivity(new Intent(ReservationConfirmationActivity.this, ReservationRecordActivity.class));
                        }
                    }));
            lemonHelloInfo.show(this);
        }

    }

    /**
     * Expects the extras "MeetingRoom", "startTimestamp", "endTimestamp" (in seconds) and
     * "roomPrice"; meetingRoom is dereferenced right away, so the room extra must be present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_confirmation);

        // The status bar, the title bar and the strip under it share one color, and the back icon
        // is switched to its white variant to stand out against it.
        getWindow().setStatusBarColor(Color.parseColor("#00A99F"));

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.titlebar);

        titleBar.setBackgroundColor(Color.parseColor("#00A99F"));
        View titleBottomView = findViewById(R.id.titlebar_bottom);
        titleBottomView.setBackgroundColor(Color.parseColor("#00A99F"));

        ImageButton imageButton = (ImageButton) findViewById(R.id.back_btn);
        imageButton.setImageResource(R.mipmap.back_icon_white);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        meetingRoom = (MeetingRoom) intent.getSerializableExtra("MeetingRoom");
        startTimestamp = intent.getLongExtra("startTimestamp", 0);
        endTimestamp = intent.getLongExtra("endTimestamp", 0);
        roomPrice = intent.getDoubleExtra("roomPrice", 0);

        TextView titleText = (TextView) findViewById(R.id.title_name_tv);
        titleText.setTextColor(Color.parseColor("#FFFFFF"));
        titleText.setText(meetingRoom.Name);

        // getTime returns the display date at index 0 and the clock time at index 1; the same list
        // variable is reused for the end time.
        ArrayList<String> dateAndWeek =  getTime(startTimestamp);
        TextView startDateView = (TextView) findViewById(R.id.startDate);
        startDateView.setText(dateAndWeek.get(0));
        TextView startTimeView = (TextView) findViewById(R.id.startTime);
        startTimeView.setText(dateAndWeek.get(1));
        dateAndWeek =  getTime(endTimestamp);
        TextView endDateView = (TextView) findViewById(R.id.endDate);
        endDateView.setText(dateAndWeek.get(0));
        TextView endTimeView = (TextView) findViewById(R.id.endTime);
        endTimeView.setText(dateAndWeek.get(1));

        TextView locationView = (TextView) findViewById(R.id.meetingroomLocation);
        locationView.setText(meetingRoom.Location);

        TextView capcityView = (TextView) findViewById(R.id.meetingroomCapacity);
        capcityView.setText("会议室约"+meetingRoom.Area+"㎡，可容纳"+meetingRoom.Capacity+"人");

        RecyclerView deviceList = (RecyclerView) findViewById(R.id.meetingroomDeviceList);
        // One span laid out horizontally makes the devices a single scrolling row.
        deviceList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        loadDevices(meetingRoom.Devices, deviceList);

        RecyclerView productList = (RecyclerView) findViewById(R.id.meetingroomProductList);
        productList.setLayoutManager(new LinearLayoutManager(this));
        loadProducts(meetingRoom.Products, productList);

        TextView totalPriceText = (TextView) findViewById(R.id.totalPriceText);
        // The total starts at the room price and is formatted with Locale.US, so the decimal
        // separator is a dot, which Double.valueOf needs when the product buttons and onResume
        // parse it back.
        totalPriceText.setText("￥"+String.format(Locale.US, "%.2f", roomPrice));

        TextView meetingroomRemarkView = (TextView) findViewById(R.id.meetingroomremark_tv);
        meetingroomRemarkView.setText(meetingRoom.Remark);

    // Both methods only attach click listeners; nothing is sent until the buttons are tapped.
    checkBill();
    payBill();
    }

    /**
     * Binds each device's name and, when it has an Icon, loads that icon's ImageURL with Glide;
     * devices without an Icon get no image load.
     */
    public void loadDevices(ArrayList<MeetingRoomDevice> deviceList, RecyclerView devices){
        CommonAdapter commonAdapter = new CommonAdapter<MeetingRoomDevice>(this, R.layout.activity_meetingroom_device_item, deviceList) {
            @Override
            protected void convert(ViewHolder holder, MeetingRoomDevice meetingRoomDevice, final int position) {
                ImageView deviceImg = (ImageView)holder.getView(R.id.device_img);
                if(meetingRoomDevice.Icon != null){
                    Glide.with(ReservationConfirmationActivity.this).load(meetingRoomDevice.Icon.ImageURL).into(deviceImg);
                }
                TextView deviceText = (TextView)holder.getView(R.id.device_name);
                holder.setText(R.id.device_name, meetingRoomDevice.Name);
                deviceText.setText(meetingRoomDevice.Name);
            }
        };
        devices.setAdapter(commonAdapter);
    }

    /**
     * Each bind creates a MeetingRoomBookItem with zero quantity and fee and appends it to
     * meetingRoomBookItems; the row's plus and minus buttons later fetch the item at the row's
     * position and update it in place.
     */
    public void loadProducts(ArrayList<MeetingRoomProduct> productList, RecyclerView products){

        CommonAdapter commonAdapter = new CommonAdapter<MeetingRoomProduct>(this, R.layout.activity_meetingroom_product_item, productList) {
            @Override
            protected void convert(final ViewHolder holder, final MeetingRoomProduct meetingRoomProduct, final int position) {

                MeetingRoomBookItem = new MeetingRoomBookItem();
                MeetingRoomBookItem.ProductId = meetingRoomProduct.Id;
                MeetingRoomBookItem.UnitPrice = meetingRoomProduct.UnitPrice;
                MeetingRoomBookItem.Product = meetingRoomProduct;
                MeetingRoomBookItem.Quantity = 0;
                MeetingRoomBookItem.TotalFee = 0;
                meetingRoomBookItems.add(MeetingRoomBookItem);

                holder.setText(R.id.product_name, meetingRoomProduct.Name);
                holder.setText(R.id.product_unitprice, meetingRoomProduct.UnitPrice+"");
                holder.setText(R.id.product_remark, meetingRoomProduct.Remark);
                holder.setText(R.id.product_measureunit, meetingRoomProduct.MeasureUnit);
                holder.getView(R.id.product_quantity_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count shown in the row is the source for the new count, so the row
                        // layout must start it with a parseable integer.
                        int quantity = Integer.valueOf(((TextView) holder.getView(R.id.product_quantity)).getText().toString().trim());
                        quantity ++;
                        holder.setText(R.id.product_quantity, quantity+"");
                        MeetingRoomBookItem item = meetingRoomBookItems.get(position);
                        item.Quantity = quantity;
                        // TotalFee is recomputed from the item's own UnitPrice, e.g. 3 × 15.0 =
                        // 45.0.
                        item.TotalFee = item.UnitPrice * quantity;
                        meetingRoomBookItems.set(position, item);

                        TextView totalPriceText = (TextView) findViewById(R.id.totalPriceText);
                        double totalPrice = Double.valueOf(totalPriceText.getText().toString().substring(1).trim());
                        double unitPrice = Double.valueOf(((TextView) holder.getView(R.id.product_unitprice)).getText().toString().trim());
                        // The grand total is adjusted by one unit price read back from the row
                        // text rather than recalculated from the items, e.g. ￥100.00 plus 15.0
                        // shows ￥115.00.
                        totalPrice += unitPrice;
                        totalPriceText.setText("￥"+String.format(Locale.US, "%.2f", totalPrice));
                    }
                });
                holder.getView(R.id.product_quantity_reduce).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int quantity = Integer.valueOf(((TextView) holder.getView(R.id.product_quantity)).getText().toString().trim());
                        TextView totalPriceText = (TextView) findViewById(R.id.totalPriceText);
                        double totalPrice = Double.valueOf(totalPriceText.getText().toString().substring(1).trim());
                        double unitPrice = Double.valueOf(((TextView) holder.getView(R.id.product_unitprice)).getText().toString().trim());
                        // The check uses the count before it is decremented: from 1 the unit price
                        // is subtracted and the count becomes 0; from 0 neither the total nor the
                        // count changes.
                        totalPrice -= quantity<=0 ? 0 : unitPrice;
                        totalPriceText.setText("￥"+String.format(Locale.US, "%.2f", totalPrice));
                        quantity = quantity<=0 ? 0 : quantity-1;
                        holder.setText(R.id.product_quantity, quantity+"");
                        MeetingRoomBookItem item = meetingRoomBookItems.get(position);
                        item.Quantity = quantity;
                        item.TotalFee = item.UnitPrice * quantity;
                        meetingRoomBookItems.set(position, item);
                    }
                });
            }
        };

        products.setAdapter(commonAdapter);
    }

    /**
     * Opens the price breakdown with only the items whose Quantity is above zero, plus the room,
     * the total parsed from the display and the room price.
     */
    public void checkBill(){
        TextView checkbillBtn = (TextView)findViewById(R.id.priceDetial);
        checkbillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<MeetingRoomBookItem> items = new ArrayList<MeetingRoomBookItem>();
                for(int i=0;i<meetingRoomBookItems.size();i++){
                    MeetingRoomBookItem item = meetingRoomBookItems.get(i);
                    if(item.Quantity>0)
                        items.add(item);
                }
                TextView totalPriceText = (TextView) findViewById(R.id.totalPriceText);
                double totalPrice = Double.valueOf(totalPriceText.getText().toString().substring(1));
                Intent intent = new Intent(ReservationConfirmationActivity.this, ReservationPriceDetialActivity.class);
                // The key spelling "MeetringRoomBookItems" must match the one
                // ReservationPriceDetialActivity reads.
                intent.putExtra("MeetringRoomBookItems", items);
                intent.putExtra("MeetingRoom", meetingRoom);
                intent.putExtra("totalPrice", totalPrice);
                intent.putExtra("roomPrice", roomPrice);
                startActivity(intent);
            }
        });
    }

    /**
     * Chains two requests on tap: bookMeetingRoom creates the order, and only its success handler
     * calls getPayReq for the payment parameters, so no payment request is made without an order
     * id.
     */
    public void payBill(){
        TextView paybtn = (TextView)findViewById(R.id.payBtn);
        paybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriberOnNextListener bookMeetingRoomSubscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                    @Override
                    public void onNext(Response<JsonObject> jsonObjectResponse) {
                        OrderId id = ResponseConvertUtils.fromJson(jsonObjectResponse, OrderId.class);
                        orderId = id.Id;
                        SubscriberOnNextListener requestWxpaySubscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                            @Override
                            public void onNext(Response<JsonObject> jsonObjectResponse) {
                                WxpayResponse wxpay = ResponseConvertUtils.fromJson(jsonObjectResponse, WxpayResponse.class);
                                PayReq payReq = new PayReq();
                                payReq.appId = wxpay.appId;
                                payReq.partnerId = wxpay.partnerId;
                                payReq.prepayId = wxpay.prepayId;
                                payReq.packageValue = wxpay.packageValue;
                                payReq.nonceStr = wxpay.nonceStr;
                                payReq.timeStamp = wxpay.timeStamp;
                                payReq.sign = wxpay.sign;

                                // The payment outcome is not handled in this listener; onResume
                                // reads meetingRoomIsPaid instead.
                                OEApplication.api.sendReq(payReq);
                            }
                        };
                        request.getPayReq(orderId,orderType, new ProgressSubscriber<>(requestWxpaySubscriberOnNextListener, ReservationConfirmationActivity.this));
                    }
                };
                request.bookMeetingRoom(meetingRoom.Id, startTimestamp, endTimestamp, "", meetingRoomBookItems, new ProgressSubscriber<>(bookMeetingRoomSubscriberOnNextListener, ReservationConfirmationActivity.this));
            }
        });
    }


    /**
     * Converts a timestamp in seconds to two strings in the device's default time zone: the date
     * with its weekday, and the HH:mm time. Example: March 5 at 09:30 formats first as "03月05日 ",
     * loses the month's leading zero to become "3月05日 ", then gets " (" and the weekday appended,
     * leaving two spaces before the bracket; the time string is "09:30".
     */
    public ArrayList<String> getTime(long timestamp){
        ArrayList<String> result = new ArrayList<>();
        Date date;
        date=new Date(timestamp*1000);
        SimpleDateFormat sdf2= new SimpleDateFormat("MM月dd日 ");
        String dateString = sdf2.format(date);
        // drop the leading zero of the month
        if("0".equals(String.valueOf(dateString.charAt(0))))
            dateString = dateString.substring(1);
        dateString += " (" + getWeekOfDate(date) + ")";
        result.add(dateString);
        sdf2 = new SimpleDateFormat("HH:mm");
        String timeString = sdf2.format(date);
        result.add(timeString);
        return result;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting one maps it onto the
     * array, so index 0 is Sunday. A null date falls back to the current time, and the w < 0 check
     * clamps the index to Sunday.
     */
    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        if (dt != null)
            cal.setTime(dt);

        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }

}
