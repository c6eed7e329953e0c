/*
 * Shows one meeting room and either books it or displays an existing booking that may be
 * cancelled. onCreate reads fromFlag from the launching Intent and loads a MeetingRoom (0) or a
 * ReserveMeetingRoom (1); findViews then binds the widgets and initView fills the room header and
 * branches to postReserve or cancelReserve. Both branches share the same form fields and the
 * bookNow button, changing its text, background, listener and enabled states. Requests go through
 * the inherited request object with a ProgressSubscriber, and success is judged by HTTP code 200
 * alone.
 */
package com.daltavik.android.officeasy.ui.OEVenue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.model.ReserveMeetingRoom;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.DialogUtils;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

/**
 * 场地被预约和未预约的详细页面
 */

public class OEReserveVenueDetailActivity extends BaseAppCompatActivity {
    /**
     * Assigned in onCreate to the most recently created screen and never cleared in this class.
     */
    public static OEReserveVenueDetailActivity instance;
    private TextView titleName;
    private ImageButton backBtn;
    private ImageView venuesPic;
    private TextView venueName;
    private TextView venueNum;
    private TextView venueArea;
    private TextView venueAddr;
    private Button bookNow;
    private EditText reserveDateStart;
    private EditText reserveDateEnd;
    private EditText reserveUserPhone;
    private EditText reserveUserName;
    private EditText reserveUserCompany;
    /**
     * Only 0 and 1 are handled; any other value leaves both models null, so initView fills nothing
     * and bookNow keeps whatever the layout gives it.
     */
    private int fromFlag;
    /**
     * Non-null only when fromFlag is 0; postReserve reads its Id when sending a booking.
     */
    private MeetingRoom meetingRoom;
    /**
     * Non-null only when fromFlag is 1; cancelReserve reads its contact fields, times, Status and
     * Id.
     */
    private ReserveMeetingRoom meetingRoomReserve;
    /**
     * Kept as a field so the confirm listener created inside the cancel click can dismiss the same
     * dialog instance.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oevenue_reserve_detail);
        instance = this;
        Intent intent = getIntent();
        // An absent extra gives 0, so a caller that omits it lands in booking mode and must supply
        // "MeetRoom" or initView will fail on the null room.
        fromFlag = intent.getIntExtra("fromFlag", 0);
// 0是没被预约的，1是被预过约的
        if (fromFlag == 0) {
            meetingRoom = (MeetingRoom) intent.getSerializableExtra("MeetRoom");
        }
        if (fromFlag == 1) {
            meetingRoomReserve = (ReserveMeetingRoom) intent.getSerializableExtra("VenueReserve");

        }
        // Order matters: initView writes into the views that findViews binds, so swapping these
        // calls would dereference null fields.
        findViews();
        initView();
    }


    private void findViews() {
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
//不同布局的控件
        venuesPic = (ImageView) findViewById(R.id.venuesPic);
        venueName = (TextView) findViewById(R.id.venueName);
        venueNum = (TextView) findViewById(R.id.venueNum);
        venueArea = (TextView) findViewById(R.id.venueArea);
        venueAddr = (TextView) findViewById(R.id.venueAddr);
        bookNow = (Button) findViewById(R.id.bookNow);
        reserveUserPhone = (EditText) findViewById(R.id.reserveUserPhone);
        reserveUserName = (EditText) findViewById(R.id.reserveUserName);
        reserveUserCompany = (EditText) findViewById(R.id.reserveUserCompany);
        reserveDateStart = (EditText) findViewById(R.id.reserveDateStart);
        reserveDateEnd = (EditText) findViewById(R.id.reserveDateEnd);
        titleName.setText("预约服务");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        if (fromFlag == 0) {
            // The cover is optional; when it is null the ImageView keeps whatever the layout gives
            // it and Glide is never called.
            if (meetingRoom.FrontCover != null) {
                Glide.with(this).load(meetingRoom.FrontCover.ImageURL).placeholder(R.mipmap.scale_placeholder).into(venuesPic);
            }
            venueName.setText(meetingRoom.Name);
            // Units are appended as text, so a Capacity of 20 shows as "20人" and an Area of 35 as
            // "35㎡".
            venueNum.setText(meetingRoom.Capacity + "人");
            venueArea.setText(meetingRoom.Area + "㎡");
            venueAddr.setText(meetingRoom.Location);
            postReserve();
        } else if (fromFlag == 1) {
            // The reservation carries its own embedded room, whose image and address come from
            // CoverImage and Address rather than FrontCover and Location.
            if (meetingRoomReserve.MeetingRoom.CoverImage != null) {
                Glide.with(this).load(meetingRoomReserve.MeetingRoom.CoverImage.ImageURL).placeholder(R.mipmap.scale_placeholder).into(venuesPic);
            }
            venueName.setText(meetingRoomReserve.MeetingRoom.Name);
            venueNum.setText(meetingRoomReserve.MeetingRoom.Capacity + "人");
            venueArea.setText(meetingRoomReserve.MeetingRoom.Area + "㎡");
            venueAddr.setText(meetingRoomReserve.MeetingRoom.Address);

            cancelReserve();
        }

    }

    private void postReserve() {
//        预约 初始化
        reserveUserName.setText(getUserMe().RealName);
        reserveUserPhone.setText(getUserMe().MobileNumber);
        if (getUserMe().Company != null) {
            reserveUserCompany.setText(getUserMe().Company.Name);
        }
        // All three text fields share editTextChange, which hides the hint while a field is
        // focused and restores it on blur.
        reserveUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editTextChange(v, hasFocus);
            }
        });

        reserveUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editTextChange(v, hasFocus);
            }
        });

        reserveUserCompany.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editTextChange(v, hasFocus);
            }
        });

        // Non-focusable so a tap opens the picker instead of the keyboard; these fields only get
        // text from selectDate.
        reserveDateStart.setFocusable(false);
        reserveDateEnd.setFocusable(false);
        reserveDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(reserveDateStart);
            }
        });
        reserveDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(reserveDateEnd);
            }
        });

        bookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = reserveUserPhone.getText().toString().trim();
                String name = reserveUserName.getText().toString().trim();
                String company = reserveUserCompany.getText().toString().trim();
                String startDate = reserveDateStart.getText().toString();
                String endDate = reserveDateEnd.getText().toString();
                // Checks run in order phone, name, company and the first empty one stops
                // submission; the dates are not required and their order is not checked.
                if ("".equals(phone)) {
                    Toast.makeText(getApplicationContext(), "请填写电话！", Toast.LENGTH_SHORT).show();
                    reserveUserPhone.requestFocus();
                    return;
                } else if ("".equals(name)) {
                    Toast.makeText(getApplicationContext(), "请填写姓名！", Toast.LENGTH_SHORT).show();
                    reserveUserName.requestFocus();
                    return;
                } else if ("".equals(company)) {
                    Toast.makeText(getApplicationContext(), "请填写公司！", Toast.LENGTH_SHORT).show();
                    reserveUserCompany.requestFocus();
                    return;
                }
                // On 200 the list screen opens with isAddNew set to true; this screen is not
                // finished, so it stays beneath the list.
                SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                        if (noBodyEntityResponse.code() == 200) {
                            Toast.makeText(getApplicationContext(), "预约成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(OEReserveVenueDetailActivity.this, OEReserveVenueListActivity.class);
                            intent.putExtra("isAddNew", true);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "预约失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                ProgressSubscriber subscriber = new ProgressSubscriber(listener, OEReserveVenueDetailActivity.this);
                // A blank or unparseable date keeps the value 0, and that 0 is what gets sent.
                double startTR = 0;
                double endTR = 0;
                // Same pattern that selectDate writes, so text produced by the picker always
                // parses.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                if (!"".equals(startDate)) {
                    try {
                        // Converts milliseconds to whole seconds before widening to double, so
                        // 2024-01-01 00:00 local time becomes a value around 1.7e9 seconds.
                        startTR = sdf.parse(startDate).getTime() / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (!"".equals(endDate)) {
                    try {
                        // Same conversion as the start time: the division is on long milliseconds,
                        // so sub-second parts are dropped before widening.
                        endTR = sdf.parse(endDate).getTime() / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // meetingRoom.Id is safe to read here because postReserve is only called when
                // fromFlag is 0.
                request.postVenueReserve(phone, name, company, startTR, endTR, meetingRoom.Id, subscriber);

            }
        });

    }

    private void cancelReserve() {
//      取消预约 页面
        reserveUserPhone.setText(meetingRoomReserve.MobileNumber);
        reserveUserName.setText(meetingRoomReserve.Name);
        reserveUserCompany.setText(meetingRoomReserve.CompanyName);
        reserveUserPhone.setEnabled(false);
        reserveUserName.setEnabled(false);
        reserveUserCompany.setEnabled(false);
        // A zero From is treated as having no start time: the field is left blank and, unlike the
        // non-zero case, stays enabled.
        if (meetingRoomReserve.From != 0) {
            String temp = DateUtil.getDateToyyyyMMddHHmm(meetingRoomReserve.From);
            reserveDateStart.setText(temp);
            reserveDateStart.setEnabled(false);
        } else {
            reserveDateStart.setText("");
        }
        // Same rule as the start time, applied to To.
        if (meetingRoomReserve.To != 0) {
            String temp = DateUtil.getDateToyyyyMMddHHmm(meetingRoomReserve.To);
            reserveDateEnd.setText(temp);
            reserveDateEnd.setEnabled(false);
        } else {
            reserveDateEnd.setText("");
        }
        // Only Status 0 gets a click listener; for 1 the button reads processed and for any other
        // value cancelled, and in both cases tapping it does nothing.
        if (meetingRoomReserve.Status == 0) {
            bookNow.setBackgroundResource(R.drawable.round_orange_btn);
            bookNow.setText("取消预约");
            bookNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap and stored in the field, overwriting the
                    // previous reference.
                    dialog = new AlertDialog.Builder(OEReserveVenueDetailActivity.this, R.style.DialogStyle).create();
                    DialogUtils.showCustomOKCancelDialog(dialog, "确定要取消预约吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm dialog is closed before the request starts, so only the
                            // ProgressSubscriber's feedback remains while the cancellation is
                            // sent.
                            dialog.dismiss();
                            SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                                @Override
                                public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                                    if (noBodyEntityResponse.code() == 200) {
                                        Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
                                        // RESULT_OK lets the calling screen tell a
                                        // cancellation happened before this screen closes.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            ProgressSubscriber subscriber = new ProgressSubscriber(listener, OEReserveVenueDetailActivity.this);
                            // The cancellation is identified only by the reservation Id; the list
                            // or caller learns of success through the RESULT_OK set above.
                            request.patchVenueReserve(meetingRoomReserve.Id, subscriber);
                        }
                    });
                }
            });
        } else if (meetingRoomReserve.Status == 1) {
            bookNow.setBackgroundResource(R.drawable.round_gray_btn);
            bookNow.setText("已处理");
        } else {
            bookNow.setBackgroundResource(R.drawable.round_gray_btn);
            bookNow.setText("已取消");
        }
    }

    /**
     * Writes the chosen moment into the given field as "yyyy-MM-dd HH:mm", the exact pattern
     * bookNow parses, e.g. a pick of 9:05 on 3 March 2024 becomes "2024-03-03 09:05".
     */
    private void selectDate(final EditText editText) {
        DatePickDialog dialog = new DatePickDialog(this);
        //设置上下年分限制
        dialog.setYearLimt(5);
        dialog.setTitle("选择时间");
        // TYPE_ALL lets the picker offer both date and time fields, matching the hour and minute
        // in the message format.
        dialog.setType(DateType.TYPE_ALL);
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String getdate = format.format(date);
                editText.setText(getdate);
            }
        });
        // Nothing is written if the picker is dismissed without confirming, so the field keeps its
        // previous text.
        dialog.show();
    }

    /**
     * Swaps the hint into the view's tag while the field is focused and puts it back on blur; the
     * hint must be set in the layout, and focus must be gained before it is lost, since the
     * restore reads the tag saved on gain.
     */
    private void editTextChange(View v, boolean hasFocus) {
        EditText editText = (EditText) v;
        if (hasFocus) {
            // Saved on every focus gain; because blur restored the hint, a second focus saves the
            // same hint again rather than an empty one.
            editText.setTag(editText.getHint().toString());
            editText.setHint("");
        } else {
            editText.setHint(editText.getTag().toString());
        }
    }
}
