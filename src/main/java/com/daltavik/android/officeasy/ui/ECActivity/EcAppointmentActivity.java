/*
 * Shows one reservation screen for an event, in one of four modes chosen by the "type" extra: "1"
 * is a booking form for the OEActivity extra, "2" shows an existing ReserveActivity with a cancel
 * button, and "3" or "4" show it read-only with a status button. onCreate binds the views and
 * reads type, then initLayout picks the visible button row and locks the contact fields, and
 * initData fills the form from the matching extra and sets the button listeners. Both modes send
 * their request through the inherited request object with a ProgressSubscriber, whose listener
 * treats only HTTP 200 as success. A successful booking broadcasts "android.intent.action.ec",
 * finishes and opens the reservation list; a successful cancel returns RESULT_OK to the caller.
 */
package com.daltavik.android.officeasy.ui.ECActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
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
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.model.ReserveActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.OEActivity.OEReserveActivityListActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.DialogUtils;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

public class EcAppointmentActivity extends BaseAppCompatActivity {

    private TextView titleName;
    private ImageButton backBtn;
    private EditText mobilenumberEV;
    private EditText userNameEV;
    private EditText companyNameEV;
    private EditText capacityEV;
    private TextView fromTV;
    private TextView toTV;
    private EditText budgetEV;

    private ImageView coverimageIV;
    private TextView titleTV;
    private TextView createTimeTV;
    private TextView IntroductionTV;

    private LinearLayout appointmentLL;
    private LinearLayout cancelLL;
    private LinearLayout hadCancelLL;
    private Button appointmentBtn;
    private Button cancelBtn;
    private Button hadCancelBtn;

    private OEActivity oeActivity;
    private ReserveActivity reserveActivity;
    /**
     * Mode from the "type" extra, read by both initLayout and initData; they handle only "1" to
     * "4", and any other value leaves the button rows as the layout defines them and fills no
     * data.
     */
    private String type;
    /**
     * Launching intent, kept so appointment() and cancel() can read their extras after onCreate
     * has returned.
     */
    private Intent intent;
    /**
     * Held in a field so the confirm listener inside cancel() can dismiss the same dialog it was
     * shown in.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ec_appointment);

        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        mobilenumberEV = (EditText) findViewById(R.id.enterprise_service_mobilenumber_et);
        userNameEV = (EditText) findViewById(R.id.enterprise_service_username_et);
        companyNameEV = (EditText) findViewById(R.id.enterprise_service_companyName_et);
        capacityEV = (EditText) findViewById(R.id.enterprise_capacity_et);
        fromTV = (TextView) findViewById(R.id.enterprise_service_from_tv);
        toTV = (TextView) findViewById(R.id.enterprise_service_to_tv);
        budgetEV = (EditText) findViewById(R.id.enterprise_budget_et);

        appointmentLL = (LinearLayout) findViewById(R.id.appointment_ll);
        cancelLL = (LinearLayout) findViewById(R.id.cancel_ll);
        hadCancelLL = (LinearLayout) findViewById(R.id.had_cancel_ll);

        appointmentBtn = (Button) findViewById(R.id.appointment_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        hadCancelBtn = (Button) findViewById(R.id.had_cancel_btn);

        intent = getIntent();

        coverimageIV = (ImageView) findViewById(R.id.coverimage_iv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        createTimeTV = (TextView) findViewById(R.id.createTime_tv);

        titleName.setText("预约报名");
        type = intent.getStringExtra("type");

        // The time fields take no focus, so a tap reaches the click listeners set in
        // appointment(); in booking mode their text therefore comes from the date picker, in the
        // pattern the submit handler parses.
        fromTV.setFocusable(false);
        toTV.setFocusable(false);

        // initLayout must run after type is read and before initData: it sets only visibility and
        // input types, while initData sets values and listeners.
        initLayout();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcAppointmentActivity.this.finish();
            }
        });
        initData();
    }

    /**
     * Shows one of the three button rows per known mode. Outside booking mode, TYPE_NULL on phone,
     * name and company keeps a keyboard from opening, so these fields act as display only;
     * capacity and budget keep the input type from the layout.
     */
    private void initLayout() {
        if (type.equals("1")) {//预约
            appointmentLL.setVisibility(View.VISIBLE);
            cancelLL.setVisibility(View.GONE);
            hadCancelLL.setVisibility(View.GONE);
        } else if (type.equals("2")) {//取消
            appointmentLL.setVisibility(View.GONE);
            cancelLL.setVisibility(View.VISIBLE);
            hadCancelLL.setVisibility(View.GONE);
            mobilenumberEV.setInputType(InputType.TYPE_NULL);
            userNameEV.setInputType(InputType.TYPE_NULL);
            companyNameEV.setInputType(InputType.TYPE_NULL);
        } else if (type.equals("3") || type.equals("4")) {//已取消  已处理
            appointmentLL.setVisibility(View.GONE);
            cancelLL.setVisibility(View.GONE);
            hadCancelLL.setVisibility(View.VISIBLE);
            mobilenumberEV.setInputType(InputType.TYPE_NULL);
            userNameEV.setInputType(InputType.TYPE_NULL);
            companyNameEV.setInputType(InputType.TYPE_NULL);
            // Mode "4" reuses the read-only row of mode "3", only relabelling its button and
            // giving it the green background.
            if (type.equals("4")) {
                hadCancelBtn.setText("已处理");
                hadCancelBtn.setBackground(getResources().getDrawable(R.drawable.round_green_btn));
            }
        }
    }

    /**
     * Modes 2, 3 and 4 share cancel(), so the cancel button listener is set even where its row is
     * hidden.
     */
    private void initData() {
        if (type.equals("1")) {//预约
            appointment();
        } else if (type.equals("2") || type.equals("3") || type.equals("4")) {//取消   已取消  已处理
            cancel();
        }
    }

    //预约
    private void appointment() {
        // Booking mode reads the OEActivity extra, whose Id is what the post request sends.
        // Contact fields start from the signed-in user returned by getUserMe(); company stays
        // empty when the user has none, and the submit check then asks for it.
        oeActivity = (OEActivity) intent.getSerializableExtra("OEActivity");
        if (oeActivity.CoverImage != null) {
            Glide.with(this).load(oeActivity.CoverImage.ImageURL)
                    .placeholder(R.mipmap.scale_placeholder).into(coverimageIV);
        }

        titleTV.setText(oeActivity.Title);
        createTimeTV.setText(DateUtil.getDateForActivityItemCreatedTime(oeActivity.CreatedAt));

        mobilenumberEV.setText(getUserMe().MobileNumber);
        userNameEV.setText(getUserMe().RealName);
        if (getUserMe().Company != null) {
            companyNameEV.setText(getUserMe().Company.Name);
        }

        // Each time field opens a new picker with setYearLimt(5) and writes the chosen moment back
        // as yyyy-MM-dd HH:mm text, the pattern that the submit handler parses again.
        fromTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePickDialog dialog = new DatePickDialog(EcAppointmentActivity.this);
                dialog.setYearLimt(5);
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_ALL);
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String from = simpleDateFormat.format(date);
                        fromTV.setText(from);
                    }
                });
                dialog.show();
            }
        });

        toTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePickDialog dialog = new DatePickDialog(EcAppointmentActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_ALL);
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String to = simpleDateFormat.format(date);
                        toTV.setText(to);
                    }
                });
                dialog.show();
            }
        });

        // Checks the fields in screen order and stops at the first empty one, showing its own
        // message and moving focus there; budget is not checked here because it is optional.
        appointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobilenumberEV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写电话！", Toast.LENGTH_SHORT).show();
                    mobilenumberEV.requestFocus();
                } else if (userNameEV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写姓名！", Toast.LENGTH_SHORT).show();
                    userNameEV.requestFocus();
                } else if (companyNameEV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写公司！", Toast.LENGTH_SHORT).show();
                    companyNameEV.requestFocus();
                } else if (capacityEV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写活动人数！", Toast.LENGTH_SHORT).show();
                    capacityEV.requestFocus();
                } else if (fromTV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写活动开始时间！", Toast.LENGTH_SHORT).show();
                    fromTV.requestFocus();
                } else if (toTV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写活动结束时间！", Toast.LENGTH_SHORT).show();
                    toTV.requestFocus();
                } else {
                    long from = 0;
                    long to = 0;
                    // Converts both picked times to Unix seconds: parse yields milliseconds, and
                    // dividing by 1000 turns, for example, 90,000 ms into 90. The pattern holds
                    // nothing finer than minutes, so the division drops no picked detail.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    if (!fromTV.getText().toString().equals("")) {
                        try {
                            from = simpleDateFormat.parse(fromTV.getText().toString()).getTime() / 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        from = 0;
                    }

                    if (!toTV.getText().toString().equals("")) {
                        try {
                            to = simpleDateFormat.parse(toTV.getText().toString()).getTime() / 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        to = 0;
                    }

                    // Equal start and end times pass; only an end strictly before the start is
                    // refused, and then nothing is sent.
                    if (from > to) {
                        Toast.makeText(getApplicationContext(), "活动结束时间必须在活动开始时间之后！", Toast.LENGTH_SHORT).show();
                    } else {
                        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                            @Override
                            public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                                // Any status other than 200 shows the failure message and leaves
                                // the form open for another try.
                                if (noBodyEntityResponse.code() == 200) {
                                    Toast.makeText(getApplicationContext(), "预约成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    // EcDetailActivity registers for this action and finishes
                                    // itself on it, so the detail screen of the booked event
                                    // closes together with this one.
                                    intent.setAction("android.intent.action.ec");
                                    sendBroadcast(intent);
                                    // finish() only marks this activity to close, so the
                                    // startActivity call below still launches the reservation list
                                    // from this context.
                                    EcAppointmentActivity.this.finish();
                                    Intent listIntent = new Intent(EcAppointmentActivity.this, OEReserveActivityListActivity.class);
                                    startActivity(listIntent);
                                } else {
                                    Toast.makeText(getApplicationContext(), "预约失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        ProgressSubscriber<Response<NoBodyEntity>> subscriber = new ProgressSubscriber<>(onNextListener, EcAppointmentActivity.this);

                        // Budget is optional and defaults to 0. cancel() relies on this, hiding a
                        // budget of 0 as unset. A budget that is no number, such as a lone ".",
                        // gets a message and focus, and nothing is sent.
                        double budget = 0;
                        if (!TextUtils.isEmpty(budgetEV.getText().toString())) {
                            try {
                                budget = Double.valueOf(budgetEV.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getApplicationContext(), "请填写正确的预算！", Toast.LENGTH_SHORT).show();
                                budgetEV.requestFocus();
                                return;
                            }
                        }

                        // Phone, name and company are sent as typed, untrimmed, while capacity is
                        // converted to an Integer here and the two times go as the seconds
                        // computed above.
                        request.postECActivity(mobilenumberEV.getText().toString(),
                                userNameEV.getText().toString(),
                                companyNameEV.getText().toString(),
                                Integer.valueOf(capacityEV.getText().toString()),
                                from,
                                to,
                                budget,
                                oeActivity.Id,
                                subscriber);
                    }
                }
            }
        });
    }

    /**
     * Shared by modes 2, 3 and 4: reads the ReserveActivity extra and fills every field from the
     * stored reservation and its Activity.
     */
    private void cancel() {
        reserveActivity = (ReserveActivity) intent.getSerializableExtra("reserveActivity");

        // Clearing the hints keeps placeholders out of fields that display stored values; budget
        // keeps its hint because it can stay blank below.
        mobilenumberEV.setHint("");
        userNameEV.setHint("");
        companyNameEV.setHint("");
        capacityEV.setHint("");
        fromTV.setHint("");
        toTV.setHint("");

        // Unlike booking mode, the cover URL passes through QiniuUtil.QiniuPhotoSize and the image
        // is center-cropped with no placeholder.
        if (reserveActivity.Activity.CoverImage != null) {
            Glide.with(this).load(QiniuUtil.QiniuPhotoSize(reserveActivity.Activity.CoverImage.ImageURL, 0, 340, 460))
                    .centerCrop().into(coverimageIV);
        }
        titleTV.setText(reserveActivity.Activity.Name);
        createTimeTV.setText(DateUtil.getDateForActivityItemCreatedTime(reserveActivity.Activity.CreatedAt));

        mobilenumberEV.setText(reserveActivity.MobileNumber);
        userNameEV.setText(reserveActivity.Name);
        companyNameEV.setText(reserveActivity.CompanyName);
        capacityEV.setText(String.valueOf(reserveActivity.Capacity));
        // From and To are cast to long and formatted by DateUtil, whose display format need not
        // match the picker pattern used in booking mode.
        fromTV.setText(DateUtil.getDateForActivityItemStartEndTime((long) reserveActivity.From));
        toTV.setText(DateUtil.getDateForActivityItemStartEndTime((long) reserveActivity.To));
        if (reserveActivity.Budget != 0) {
            budgetEV.setText(String.valueOf(reserveActivity.Budget));
        }

        // Cancelling asks for confirmation first; the dialog's OK listener dismisses it, then
        // sends a patch for this reservation's Id.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new AlertDialog.Builder(EcAppointmentActivity.this, R.style.DialogStyle).create();
                DialogUtils.showCustomOKCancelDialog(dialog, "是否取消预约？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                            @Override
                            public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                                if (noBodyEntityResponse.code() == 200) {
                                    Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    // RESULT_OK with an empty intent tells a caller that started
                                    // this screen for a result that the reservation changed; on
                                    // failure the screen stays open.
                                    setResult(RESULT_OK, intent);
                                    EcAppointmentActivity.this.finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        ProgressSubscriber<Response<NoBodyEntity>> subscriber = new ProgressSubscriber<>(onNextListener, EcAppointmentActivity.this);
                        request.patchECActivity(reserveActivity.Id, subscriber);
                    }
                });
            }
        });
    }
}
