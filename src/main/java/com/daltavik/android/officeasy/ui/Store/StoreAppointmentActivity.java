/*
 * Shows one product with a booking form and either submits a new booking or cancels an existing
 * one, depending on the "type" string extra. onCreate binds the views, reads "type", and then
 * calls initLayout and initData in that order; both branch on "type". initLayout picks which
 * button panel is visible and locks the form fields for types "2", "3" and "4". initData fills the
 * screen: appointment() uses the serialized "productLite" extra plus the logged-in user, while
 * cancel() uses the "reserveEntPurchase" extra. A booking is posted through
 * request.postEnterprisePurchase and opens OEReservePurchaseListActivity on success; a cancel goes
 * through request.patchEnterprisePurchase and returns RESULT_OK.
 */
package com.daltavik.android.officeasy.ui.Store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ProductLite;
import com.daltavik.android.officeasy.model.ReserveEntPurchase;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Business.OEReservePurchaseListActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.DialogUtils;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

public class StoreAppointmentActivity extends BaseAppCompatActivity {

    private ImageButton backBtn;
    private TextView titleName;

    /**
     * Form fields stay editable only for type "1"; every other handled type sets their input type
     * to TYPE_NULL so the stored values cannot be typed over.
     */
    private EditText mobilenumberEV,userNameEV,companyNameEV,peopleNumEV;
    /**
     * Holds the chosen start time as text in "yyyy-MM-dd HH:mm", the same pattern the submit
     * handler parses back into a timestamp.
     */
    private TextView fromTV;
    private ImageView purchaseImage;
    private TextView purchaseName;
    private TextView purchaseDetail;
    private TextView purchasePrice;
    private TextView unitTypeNameTV;
    /**
     * appointmentBtn submits a booking, cancelBtn asks to cancel one, and hadCancelBtn only shows
     * a status; picAppointmentBtn is hidden in onCreate.
     */
    private Button appointmentBtn,picAppointmentBtn,cancelBtn,hadCancelBtn;

    private LinearLayout appointmentLL,cancelLL,hadCancelLL;

    /**
     * Set only by cancel() (types "2" to "4"), while productLite is set only by appointment()
     * (type "1"), so each is null on the other path.
     */
    private ReserveEntPurchase reserveEntPurchase;
    /**
     * "1" means book, "2" means cancel an existing booking, and "3" or "4" means show an already
     * cancelled or processed booking.
     */
    private String type;
    private Intent intent;
    private ProductLite productLite;

    /**
     * Kept as a field so the OK listener created inside the cancel click handler can dismiss the
     * same dialog it was opened from.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_appointment);

        mobilenumberEV = (EditText) findViewById(R.id.enterprise_service_mobilenumber_et);
        userNameEV = (EditText) findViewById(R.id.enterprise_service_username_et);
        companyNameEV = (EditText) findViewById(R.id.enterprise_service_companyName_et);
        peopleNumEV = (EditText) findViewById(R.id.people_num_et);
        fromTV = (TextView) findViewById(R.id.enterprise_service_from_tv);
        appointmentLL = (LinearLayout) findViewById(R.id.appointment_ll);
        cancelLL = (LinearLayout) findViewById(R.id.cancel_ll);
        hadCancelLL = (LinearLayout) findViewById(R.id.had_cancel_ll);
        purchaseImage = (ImageView) findViewById(R.id.purchaseImage);
        purchaseName = (TextView) findViewById(R.id.purchaseName);
        purchaseDetail = (TextView) findViewById(R.id.purchaseDetail);
        purchasePrice = (TextView) findViewById(R.id.purchasePrice);
        unitTypeNameTV = (TextView) findViewById(R.id.unitTypeNameTV);
        appointmentBtn = (Button) findViewById(R.id.appointment_btn);
        picAppointmentBtn = (Button) findViewById(R.id.appointmentBtn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        hadCancelBtn = (Button) findViewById(R.id.had_cancel_btn);

        intent = getIntent();

        //初始化公用组件
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn =(ImageButton)findViewById(R.id.back_btn);

        picAppointmentBtn.setVisibility(View.GONE);

        titleName.setText("预约详情");
        // Must be read before initLayout and initData, which both compare it against "1" to "4".
        type = intent.getStringExtra("type");

        // Not focusable, so a tap goes to its click listener and opens the date picker instead of
        // a keyboard.
        fromTV.setFocusable(false);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        initLayout();

        initData();

    }

    /**
     * 初始化显示
     */
    private void initLayout(){

        // Chooses one of three button panels; a type outside "1" to "4" leaves the panels and
        // fields as the layout defines them.
        if(type.equals("1")){
            //预约
            appointmentLL.setVisibility(View.VISIBLE);
            cancelLL.setVisibility(View.GONE);
            hadCancelLL.setVisibility(View.GONE);

        }else if(type.equals("2")){
            //取消预约
            appointmentLL.setVisibility(View.GONE);
            cancelLL.setVisibility(View.VISIBLE);
            hadCancelLL.setVisibility(View.GONE);
            // TYPE_NULL removes keyboard input, so an existing booking is shown read-only.
            mobilenumberEV.setInputType(InputType.TYPE_NULL);
            userNameEV.setInputType(InputType.TYPE_NULL);
            companyNameEV.setInputType(InputType.TYPE_NULL);
            peopleNumEV.setInputType(InputType.TYPE_NULL);
        }else if(type.equals("3")||type.equals("4")){
            //已取消
            appointmentLL.setVisibility(View.GONE);
            cancelLL.setVisibility(View.GONE);
            hadCancelLL.setVisibility(View.VISIBLE);
            mobilenumberEV.setInputType(InputType.TYPE_NULL);
            userNameEV.setInputType(InputType.TYPE_NULL);
            companyNameEV.setInputType(InputType.TYPE_NULL);
            peopleNumEV.setInputType(InputType.TYPE_NULL);
            // Type "4" reuses the cancelled panel but relabels its button and gives it a green
            // background.
            if(type.equals("4")){
                hadCancelBtn.setText("已处理");
                hadCancelBtn.setBackground(getResources().getDrawable(R.drawable.round_green_btn));
            }

        }

    }

    /**
     * 初始化数据
     */
    private void initData(){

        // Types "3" and "4" load their data through cancel() as well, because all three read the
        // same stored booking.
        if(type.equals("1")){
            appointment();
        }else if(type.equals("2")||type.equals("3")||type.equals("4")){
            cancel();
        }

    }

    /**
     * 预约
     */
    private void appointment(){

        // Read unconditionally and dereferenced below, so type "1" needs this extra.
        productLite = (ProductLite) intent.getSerializableExtra("productLite");
        mobilenumberEV.setText(getUserMe().MobileNumber);
        userNameEV.setText(getUserMe().RealName);

        // If the user has no company the field stays empty, and the submit check below then asks
        // for one.
        if(getUserMe().Company!=null){
            companyNameEV.setText(getUserMe().Company.Name);
        }

        // Without a front cover image the local placeholder is shown instead.
        if (productLite.FrontCover != null) {
            Glide.with(getApplicationContext()).load(productLite.FrontCover.ImageURL).into(purchaseImage);
        }else{
            Glide.with(getApplicationContext()).load(R.mipmap.scale_placeholder).into(purchaseImage);
        }

        purchaseName.setText(productLite.Name);
        purchaseDetail.setText(productLite.ShortDescription );
        purchasePrice.setText(String.valueOf(productLite.Price));
        unitTypeNameTV.setText(productLite.UnitTypeName);

        // Numeric input keeps the people count to digits for the Integer.valueOf call in the
        // submit handler.
        peopleNumEV.setInputType(InputType.TYPE_CLASS_NUMBER);

        fromTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(StoreAppointmentActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_ALL);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");

                //设置点击确定按钮回调
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {

                    @Override
                    public void onSure(Date date) {
                        // This pattern must match the one used when submitting; if the text could
                        // not be parsed back, the timestamp would stay 0.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String string = simpleDateFormat.format(date);
                        fromTV.setText(string);

                    }
                });
                dialog.show();
            }
        });

        appointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Phone, name and company are checked in that order; the first blank one gets a
                // toast and focus, and nothing is sent. Start time and people count are optional.
                if(mobilenumberEV.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"请填写电话！",Toast.LENGTH_SHORT).show();
                    mobilenumberEV.requestFocus();
                    return;
                }
                if(userNameEV.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"请填写姓名！",Toast.LENGTH_SHORT).show();
                    userNameEV.requestFocus();
                    return;
                }
                if(companyNameEV.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"请填写公司！",Toast.LENGTH_SHORT).show();
                    companyNameEV.requestFocus();
                    return;
                }

                SubscriberOnNextListener postCallBack = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> response) {

                        // The return value is not used; the success toast and navigation follow
                        // directly.
                        ResponseConvertUtils.Validate(response);

                        Toast.makeText(getApplicationContext(),"预约成功",Toast.LENGTH_SHORT).show();
                        // finish() comes before starting the list screen, so pressing back from
                        // that list does not return to this form.
                        finish();
                        Intent i = new Intent(StoreAppointmentActivity.this,OEReservePurchaseListActivity.class);
                        startActivity(i);

                    }
                };
                ProgressSubscriber subscriber = new ProgressSubscriber(postCallBack, StoreAppointmentActivity.this);

                // Sent as 0 when no time was picked or when parsing throws.
                long timestamp = 0l;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                if (!fromTV.getText().toString().equals("")) {
                    try {
                        // Converts milliseconds to seconds, for example 1,500,000,000,000 ms
                        // becomes 1,500,000,000.
                        timestamp = simpleDateFormat.parse(fromTV.getText().toString()).getTime() / 1000;

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // A blank people count is sent as 0.
                Integer peopleNum;
                if (!peopleNumEV.getText().toString().equals("")) {
                    peopleNum = Integer.valueOf(peopleNumEV.getText().toString());
                } else {
                    peopleNum = 0;
                }

                // Values are sent as typed; the trim above only guards against blank input and is
                // not applied here.
                request.postEnterprisePurchase(mobilenumberEV.getText().toString(), userNameEV.getText().toString(),
                        companyNameEV.getText().toString(), timestamp, peopleNum, productLite.Id, subscriber);
            }
        });


    }

    /**
     * 取消预约
     *
     */
    private void cancel(){

        reserveEntPurchase = (ReserveEntPurchase) intent.getSerializableExtra("reserveEntPurchase");

        // Clears the prompts so fields with no stored value show blank rather than input hints.
        mobilenumberEV.setHint("");
        userNameEV.setHint("");
        companyNameEV.setHint("");
        peopleNumEV.setHint("");
        fromTV.setHint("");

        if (reserveEntPurchase.Product.FrontCover != null) {
            Glide.with(getApplicationContext()).load(reserveEntPurchase.Product.FrontCover.ImageURL).into(purchaseImage);
        }else{
            Glide.with(getApplicationContext()).load(R.mipmap.scale_placeholder).into(purchaseImage);
        }

        purchaseName.setText(reserveEntPurchase.Product.Name);
        purchaseDetail.setText(reserveEntPurchase.Product.ShortDescription );
        purchasePrice.setText(String.valueOf(reserveEntPurchase.Product.Price));
        unitTypeNameTV.setText(reserveEntPurchase.Product.UnitTypeName);

        mobilenumberEV.setText(reserveEntPurchase.MobileNumber);
        userNameEV.setText(reserveEntPurchase.Name);
        companyNameEV.setText(reserveEntPurchase.CompanyName);
        // A quantity of 0 is shown as "0", not left blank.
        peopleNumEV.setText(String.valueOf(reserveEntPurchase.Qty));
        // A From of 0 means no start time was stored, so the field stays blank.
        if(reserveEntPurchase.From!=0){
            fromTV.setText(DateUtil.getDateForActivityItemStartEndTime((long) reserveEntPurchase.From));
        }

        // The listener is set for types "2" to "4", but the cancel panel holding this button is
        // visible only for type "2".
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog = new AlertDialog.Builder(StoreAppointmentActivity.this, R.style.DialogStyle).create();
                DialogUtils.showCustomOKCancelDialog(dialog, "是否取消预约？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        SubscriberOnNextListener postCallBack = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                            @Override
                            public void onNext(Response<NoBodyEntity> response) {

                                // Only HTTP 200 counts as success; any other code that reaches
                                // onNext shows a failure toast and keeps the screen open.
                                if(response.code()==200){
                                    Toast.makeText(getApplicationContext(),"取消成功",Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    // Lets a caller that started this screen for a result know the
                                    // booking was cancelled.
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }else{

                                    Toast.makeText(getApplicationContext(),"取消失败",Toast.LENGTH_SHORT).show();
                                }

                            }
                        };

                        ProgressSubscriber subscriber = new ProgressSubscriber(postCallBack, StoreAppointmentActivity.this);

                        // Only the booking's Id is sent to cancel it.
                        request.patchEnterprisePurchase(reserveEntPurchase.Id,subscriber);

                    }
                });

            }
        });

    }
}
