/*
 * Shows one enterprise-service booking form in one of four modes, chosen by the "type" intent
 * extra. In mode "1" the form is filled from the passed EnterpriseService and the current user,
 * and the user can pick a time and submit a booking. In mode "2" it shows a passed
 * ReserveEntService read-only and offers cancellation. Modes "3" and "4" show the same read-only
 * record with only a status button. onCreate binds the views, then initLayout picks which button
 * row is visible and initData fills the fields and wires the buttons. A successful booking
 * broadcasts an action, finishes and opens the reservation list; a successful cancel returns
 * RESULT_OK to the caller.
 */
package com.daltavik.android.officeasy.ui.EnterpriseService;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.EnterpriseService;
import com.daltavik.android.officeasy.model.ReserveEntService;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Business.OEReserveBusinessListActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.DialogUtils;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

public class EnterpriseServiceAppointmentActivity extends BaseAppCompatActivity {

    private TextView titleName;

    private ImageButton backBtn;

    private TextView parentNameTV;
    private TextView nameTV;
    private EditText mobilenumberEV;
    private EditText userNameEV;
    private EditText companyNameEV;
    private EditText addressEV;
    private TextView fromTV;

    private LinearLayout appointmentLL;
    private LinearLayout hadCancelLL;
    private LinearLayout cancelLL;

    private Button appointmentBtn;

    private Button hadCancelBtn;
    private Button cancelBtn;

    /**
     * The launching Intent, kept so appointment() and cancel() can read their serializable extras
     * after onCreate.
     */
    private Intent intent;

    private EnterpriseService enterpriseService;
    private ReserveEntService reserveEntService;

    /**
     * Mode string from the "type" extra: "1" books, "2" can cancel, "3" and "4" only view. Any
     * other value leaves the button rows as the layout defines them and loads no data.
     */
    private String type;

    /**
     * Held in a field, not a local, so the OK listener inside the dialog can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_service_appointment);

        titleName = (TextView) findViewById(R.id.title_name_tv);

        backBtn = (ImageButton) findViewById(R.id.back_btn);

        parentNameTV = (TextView) findViewById(R.id.parent_name_tv);

        nameTV = (TextView) findViewById(R.id.name_tv);

        mobilenumberEV = (EditText) findViewById(R.id.enterprise_service_mobilenumber_et);

        userNameEV = (EditText) findViewById(R.id.enterprise_service_username_et);

        companyNameEV = (EditText) findViewById(R.id.enterprise_service_companyName_et);

        addressEV = (EditText) findViewById(R.id.enterprise_service_address_et);

        fromTV = (TextView) findViewById(R.id.enterprise_service_from_tv);

        appointmentLL = (LinearLayout) findViewById(R.id.appointment_ll);

        cancelLL = (LinearLayout) findViewById(R.id.cancel_ll);

        hadCancelLL = (LinearLayout) findViewById(R.id.had_cancel_ll);

        appointmentBtn = (Button) findViewById(R.id.appointment_btn);

        cancelBtn = (Button) findViewById(R.id.cancel_btn);

        hadCancelBtn = (Button) findViewById(R.id.had_cancel_btn);

        intent = getIntent();

        titleName.setText("预约服务");

        type = intent.getStringExtra("type");

        // Keeps the time field from taking focus; in mode 1 its text is set only through the date
        // picker opened by its click listener.
        fromTV.setFocusable(false);

        initLayout();


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    /**
     * Makes exactly one of the three button rows visible per mode. For modes 2 to 4, TYPE_NULL on
     * the four edit fields stops the soft keyboard from opening for the read-only record.
     */
    private void initLayout() {
        if (type.equals("1")) {
            appointmentLL.setVisibility(View.VISIBLE);
            cancelLL.setVisibility(View.GONE);
            hadCancelLL.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            appointmentLL.setVisibility(View.GONE);
            cancelLL.setVisibility(View.VISIBLE);
            hadCancelLL.setVisibility(View.GONE);
            mobilenumberEV.setInputType(InputType.TYPE_NULL);
            userNameEV.setInputType(InputType.TYPE_NULL);
            companyNameEV.setInputType(InputType.TYPE_NULL);
            addressEV.setInputType(InputType.TYPE_NULL);
        } else if (type.equals("3") || type.equals("4")) {
            appointmentLL.setVisibility(View.GONE);
            cancelLL.setVisibility(View.GONE);
            hadCancelLL.setVisibility(View.VISIBLE);
            mobilenumberEV.setInputType(InputType.TYPE_NULL);
            userNameEV.setInputType(InputType.TYPE_NULL);
            companyNameEV.setInputType(InputType.TYPE_NULL);
            addressEV.setInputType(InputType.TYPE_NULL);
            // Mode "4" reuses the mode "3" row but relabels the button and gives it the green
            // rounded background; mode "3" keeps the label from the layout.
            if (type.equals("4")) {
                hadCancelBtn.setText("已处理");
                hadCancelBtn.setBackground(getResources().getDrawable(R.drawable.round_green_btn));
            }
        }
    }

    /**
     * Mode 1 expects an "enterpriseService" extra and modes 2 to 4 expect a "reserveEntService"
     * extra; each branch reads only its own.
     */
    private void initData() {
        if (type.equals("1")) {
            appointment();
        } else if (type.equals("2") || type.equals("3") || type.equals("4")) {
            cancel();
        }

    }

    /**
     * Prefills from the chosen service and getUserMe(). The company field is set only when the
     * user has a Company; otherwise it stays empty and the submit check below blocks sending until
     * it is typed in.
     */
    private void appointment() {

        enterpriseService = (EnterpriseService) intent.getSerializableExtra("enterpriseService");

        parentNameTV.setText(enterpriseService.Parent.Name);

        nameTV.setText(enterpriseService.Name);

        mobilenumberEV.setText(getUserMe().MobileNumber);

        userNameEV.setText(getUserMe().RealName);

        if (getUserMe().Company != null) {
            companyNameEV.setText(getUserMe().Company.Name);
        }


        // The picker limits the year range to 5, lets the user choose date and time, and writes
        // the result in the same "yyyy-MM-dd HH:mm" pattern that the submit handler parses back.
        // Both patterns must stay identical, or parsing fails and no time is sent.
        fromTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(EnterpriseServiceAppointmentActivity.this);

                dialog.setYearLimt(5);

                dialog.setTitle("选择时间");

                dialog.setType(DateType.TYPE_ALL);

                dialog.setMessageFormat("yyyy-MM-dd HH:mm");


                // No change listener, so the field updates only when the user confirms.
                dialog.setOnChangeLisener(null);

                dialog.setOnSureLisener(new OnSureLisener() {

                    @Override
                    public void onSure(Date date) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                        String str = format.format(date);

                        fromTV.setText(str);
                    }
                });

                dialog.show();
            }
        });

        appointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks phone, then name, then company. The first field that is empty after
                // trimming gets a toast and the focus, and nothing is sent. Address and time are
                // optional.
                if (mobilenumberEV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写电话！", Toast.LENGTH_SHORT).show();
                    mobilenumberEV.requestFocus();
                    return;
                }

                if (userNameEV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写姓名！", Toast.LENGTH_SHORT).show();
                    userNameEV.requestFocus();
                    return;
                }

                if (companyNameEV.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请填写公司！", Toast.LENGTH_SHORT).show();
                    companyNameEV.requestFocus();
                    return;
                }


                SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> response) {
                        // Only HTTP 200 counts as success; any other code shows a failure toast
                        // and keeps the form open for another try.
                        if (response.code() == 200) {
                            Toast.makeText(getApplicationContext(), "预约成功", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            // The detail page registers for this action and closes itself when it
                            // arrives, so after a booking the back stack no longer holds the
                            // service detail page.
                            intent.setAction("android.intent.action.enterprise");
                            EnterpriseServiceAppointmentActivity.this.sendBroadcast(intent);

                            finish();

                            // finish() only marks this activity to close, so it can still start
                            // the reservation list right after.
                            Intent intent1 = new Intent(EnterpriseServiceAppointmentActivity.this,OEReserveBusinessListActivity.class);
                            EnterpriseServiceAppointmentActivity.this.startActivity(intent1);

                        } else {
                            Toast.makeText(getApplicationContext(), "预约失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                };


                ProgressSubscriber subscriber = new ProgressSubscriber(subscriberOnNextListener, EnterpriseServiceAppointmentActivity.this);


                // Converted to whole seconds since the epoch, e.g. 1000000000000 ms becomes
                // "1000000000". It stays "" when no time was picked or parsing fails, and is sent
                // as it is.
                String from = "";

                // Same pattern as the picker; parsing uses the device's default time zone, as the
                // formatting on the picker does.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");


                // Parsing is skipped when no time was picked.
                if (!fromTV.getText().toString().equals("")) {
                    try {
                        Date date = format.parse(fromTV.getText().toString());
                        from = String.valueOf(date.getTime() / 1000);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Phone, name, company, address, time and the service Id are sent.
                request.postEnterpriseService(mobilenumberEV.getText().toString(), userNameEV.getText().toString(), companyNameEV.getText().toString(), addressEV.getText().toString(), from, enterpriseService.Id, subscriber);
            }
        });
    }

    /**
     * Shows an existing reservation read-only. The hints are cleared so that empty fields show
     * blank space instead of input prompts.
     */
    private void cancel() {
        reserveEntService = (ReserveEntService) intent.getSerializableExtra("reserveEntService");

        mobilenumberEV.setHint("");

        userNameEV.setHint("");

        companyNameEV.setHint("");

        addressEV.setHint("");

        fromTV.setHint("");


        parentNameTV.setText(reserveEntService.Category.ParentName);

        nameTV.setText(reserveEntService.Category.Name);

        mobilenumberEV.setText(reserveEntService.MobileNumber);

        userNameEV.setText(reserveEntService.Name);

        companyNameEV.setText(reserveEntService.CompanyName);

        addressEV.setText(reserveEntService.Address);

        // A From value of 0 is treated as "no time", and the field is left blank.
        if (reserveEntService.From != 0) {
            fromTV.setText(DateUtil.getDateForActivityItemStartEndTime((long) reserveEntService.From));
        }


        // The listener is attached in modes 2 to 4, but only mode 2 shows the row that holds this
        // button.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each click and replaces the field, so the OK handler
                // below dismisses the one currently showing.
                dialog = new AlertDialog.Builder(EnterpriseServiceAppointmentActivity.this, R.style.DialogStyle).create();

                DialogUtils.showCustomOKCancelDialog(dialog, "是否取消预约？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {

                            @Override
                            public void onNext(Response<NoBodyEntity> response) {
                                if (response.code() == 200) {
                                    Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent();
                                    // Lets a caller that used startActivityForResult learn that
                                    // the cancellation went through; the result Intent carries no
                                    // data.
                                    setResult(RESULT_OK, intent);

                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };

                        ProgressSubscriber subscriber = new ProgressSubscriber(subscriberOnNextListener, EnterpriseServiceAppointmentActivity.this);

                        // The PATCH is identified only by the reservation Id; the form contents
                        // are not sent.
                        request.patchEnterpriseService(reserveEntService.Id, subscriber);
                    }
                });

            }
        });
    }
}
