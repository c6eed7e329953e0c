/*
 * Shows one office listing's reservation screen in one of two modes, picked by the integer
 * "fromFlag" intent extra. In mode 0 it reads a Project and lets the user fill in and submit a new
 * reservation. In mode 1 it reads an existing Opportunity, shows it read-only, and offers
 * cancellation while its Status is 0. onCreate binds every view before initView fills the header
 * (name, image, city) and hands off to postReserve or cancelOrShowReserve. Both the submit and
 * cancel requests go through the inherited request object with a ProgressSubscriber whose listener
 * treats HTTP 200 as success.
 */
package com.daltavik.android.officeasy.ui.OEHouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Opportunity;
import com.daltavik.android.officeasy.model.Project;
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

public class OEReserveHouseDetailActivity extends BaseAppCompatActivity {

    private TextView titleName;
    private ImageButton backBtn;

    private ImageView houseImage;

    private TextView houseName;
    private TextView houseLocation;
    private RelativeLayout reserveDateLayout;

    private EditText reserveUserPhone;
    private EditText reserveUserName;
    private EditText reserveUserCompany;
    private EditText reserveDate;

    private Button bookNow;

    /**
     * Assigned in onCreate; OEReserveHouseListActivity reads it when opened with isAddNew so it
     * can finish this screen after a successful booking.
     */
    public static OEReserveHouseDetailActivity instance = null;

    /**
     * Kept in a field rather than a local so the dialog's own OK listener can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Filled only in mode 0; its Id is the project sent with a new reservation.
     */
    private Project oeHouse;
    /**
     * Filled only in mode 1; supplies the read-only form values, the date, the Status that picks
     * the button's role and the Id used for cancellation.
     */
    private Opportunity houseReserve;

    /**
     * 0 means a new reservation for a house and 1 means an existing reservation opened from the
     * list.
     */
    private int fromFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oehouse_reserve_detail);
        instance = this;

        Intent intent=getIntent();
        // A missing extra falls back to 0, so an intent without "fromFlag" opens the
        // new-reservation mode.
        fromFlag = intent.getIntExtra("fromFlag", 0); //意图对象中取出你存入的int值
        if(fromFlag == 0) {
            oeHouse=(Project) intent.getSerializableExtra("OEHouse");
        }
        if(fromFlag == 1) {
            houseReserve=(Opportunity) intent.getSerializableExtra("HouseReserve");
        }

        titleName = (TextView)findViewById(R.id.title_name_tv);
        backBtn = (ImageButton)findViewById(R.id.back_btn);

        houseImage=(ImageView) findViewById(R.id.houseImage);

        houseName=(TextView) findViewById(R.id.houseName);
        houseLocation=(TextView) findViewById(R.id.houseLocation);

        bookNow=(Button) findViewById(R.id.bookNow);

        reserveUserPhone = (EditText) findViewById(R.id.reserveUserPhone);

        reserveUserName = (EditText) findViewById(R.id.reserveUserName);
        reserveUserCompany = (EditText) findViewById(R.id.reserveUserCompany);
        reserveDate = (EditText) findViewById(R.id.reserveDate);
        reserveDateLayout = (RelativeLayout) findViewById(R.id.reserveDateLayout);

        titleName.setText("预约服务");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after every findViewById above, because initView and the methods it calls write
        // into those views.
        initView();
    }

    private void initView() {
        if(fromFlag == 0) {
            houseName.setText(oeHouse.Name);
            // Only the first image of the list is shown; a null or empty list leaves the view
            // without an image load.
            if(oeHouse.Images != null && !oeHouse.Images.isEmpty()){
                Glide.with(this).load(oeHouse
                        .Images.get(0).ImageURL).placeholder(R.mipmap.scale_placeholder).into(houseImage);
            }
            houseLocation.setText(oeHouse.City.Name);
            // Mode 0 keeps the form editable and wires the submit button; mode 1 below disables
            // the inputs instead.
            postReserve();
        }else if(fromFlag == 1) {
            houseName.setText(houseReserve.Project.Name);
            // An existing reservation carries a single cover image rather than the image list used
            // in mode 0.
            if(houseReserve.Project.CoverImage != null){
                Glide.with(this).load(houseReserve
                        .Project.CoverImage.ImageURL).placeholder(R.mipmap.scale_placeholder).into(houseImage);
            }
            houseLocation.setText(houseReserve.Project.City.Name);
            cancelOrShowReserve();
        }
    }

    private void postReserve() {
        // Prefills name and phone from the current user returned by the inherited getUserMe, so
        // the user usually only edits and picks a date.
        reserveUserName.setText(getUserMe().RealName);
        reserveUserPhone.setText(getUserMe().MobileNumber);
        // With no company the field stays empty, and the submit check below blocks sending until
        // the user types one.
        if(getUserMe().Company != null) {
            reserveUserCompany.setText(getUserMe().Company.Name);
        }

        // All three text inputs share editTextChange, which hides the hint while a field has
        // focus.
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
        // Without focus the date field cannot be typed into, so its text can only come from
        // selectDate and is in the pattern bookNow parses.
        reserveDate.setFocusable(false);  //不让键盘弹出
        reserveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(reserveDate);
            }
        });
        bookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone, name and company are trimmed, so input made only of spaces counts as
                // empty; the date text is set by the picker and is not trimmed.
                String userPhone = reserveUserPhone.getText().toString().trim();
                String userName = reserveUserName.getText().toString().trim();
                String userCompany = reserveUserCompany.getText().toString().trim();
                String reserveDateStr = reserveDate.getText().toString();

                // Fields are checked in the order phone, name, company; the first empty one gets a
                // toast and focus and stops the submit. The date is optional.
                if("".equals(userPhone)) {
                    Toast.makeText(getApplicationContext(), "请填写电话！", Toast.LENGTH_SHORT).show();
                    reserveUserPhone.requestFocus();
                    return;
                }
                if("".equals(userName)) {
                    Toast.makeText(getApplicationContext(), "请填写姓名！", Toast.LENGTH_SHORT).show();
                    reserveUserName.requestFocus();
                    return;
                }
                if("".equals(userCompany)) {
                    Toast.makeText(getApplicationContext(), "请填写公司！", Toast.LENGTH_SHORT).show();
                    reserveUserCompany.requestFocus();
                    return;
                }
                // On 200 it opens the list with isAddNew true; that screen then finishes this one
                // and OEHouseActivity, so Back does not return to the filled form.
                SubscriberOnNextListener clientFollowListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> responseResponse) {
                        if(responseResponse.code() == 200){
                            Toast.makeText(getApplicationContext(), "预约成功", Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(OEReserveHouseDetailActivity.this,OEReserveHouseListActivity.class);
                            intent.putExtra("isAddNew", true);
                            startActivity(intent);
                        }else {
                            Toast.makeText(getApplicationContext(), "预约失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                // The listener only runs through this subscriber, which is tied to this activity
                // as its context.
                ProgressSubscriber<Response<NoBodyEntity>> followSubscriber = new ProgressSubscriber<>(clientFollowListener, OEReserveHouseDetailActivity.this);
                // Seconds since epoch, stored as a double. An empty or unparsable date sends 0.
                double dueTime = 0;
                if(! "".equals(reserveDateStr)) {
                    // This pattern has to match the one selectDate writes. For example, a parsed
                    // time of 90,500 ms past the epoch becomes 90 and is sent as 90.0.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        // getTime() is in milliseconds; the long division by 1000 truncates to
                        // whole seconds before widening to double.
                        dueTime = sdf.parse(reserveDateStr).getTime() / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Only reached in mode 0, where oeHouse was set; its Id names the project being
                // reserved.
                request.postHouseReserve(userPhone, userName, userCompany, dueTime, oeHouse.Id, followSubscriber);
            }
        });
    }

    /**
     * Shows a stored reservation: the three inputs are filled and disabled, and the button's role
     * depends on Status.
     */
    private void cancelOrShowReserve() {
        reserveUserPhone.setText(houseReserve.MobileNumber);
        reserveUserName.setText(houseReserve.Name);
        reserveUserCompany.setText(houseReserve.CompanyName);
        reserveUserPhone.setEnabled(false);
        reserveUserName.setEnabled(false);
        reserveUserCompany.setEnabled(false);
        // A From of 0 means no date was chosen, so the whole date row is hidden; otherwise the
        // stored seconds value is formatted by DateUtil and locked.
        if(houseReserve.From != 0) {
            String dueTimeStr =  DateUtil.getDateToyyyyMMddHHmm(houseReserve.From);
            reserveDate.setText(dueTimeStr);
            reserveDate.setEnabled(false);
        }else {
            reserveDateLayout.setVisibility(View.GONE);
        }

        // Only Status 0 gets a click listener. Status 1 and any other value just change the
        // button's color and label, and in this mode nothing else sets a listener on it.
        if(houseReserve.Status == 0) {
            bookNow.setBackgroundResource(R.drawable.round_orange_btn);
            bookNow.setText("取消预约");
            bookNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is built on each tap and replaces the field, so the dismiss
                    // call below acts on the one just shown.
                    dialog = new AlertDialog.Builder(OEReserveHouseDetailActivity.this,R.style.DialogStyle).create();
                    DialogUtils.showCustomOKCancelDialog(dialog, "确定要取消预约吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            SubscriberOnNextListener clientFollowListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                                @Override
                                public void onNext(Response<NoBodyEntity> responseResponse) {
                                    if(responseResponse.code() == 200){
                                        Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
                                        // RESULT_OK tells the list screen, which started this one
                                        // with its REQUEST_CODE, to clear and reload from the
                                        // first page.
                                        setResult(RESULT_OK);
                                        finish();
                                    }else {
                                        Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };

                            ProgressSubscriber<Response<NoBodyEntity>> followSubscriber = new ProgressSubscriber<>(clientFollowListener, OEReserveHouseDetailActivity.this);
                            // Cancellation sends only the reservation Id; the status change is
                            // left to the server.
                            request.patchHouseReserve(houseReserve.Id, followSubscriber);
                        }
                    });
                }
            });
        }else if(houseReserve.Status == 1) {
            bookNow.setBackgroundResource(R.drawable.round_gray_btn);
            bookNow.setText("已处理");
        }else {
            bookNow.setBackgroundResource(R.drawable.round_gray_btn);
            bookNow.setText("已取消");
        }
    }

    /**
     * Opens a date-and-time picker limited to 5 years around now. On confirm, it writes the choice
     * into dateInput as "yyyy-MM-dd HH:mm", the same pattern the submit handler parses back into
     * seconds.
     */
    private void selectDate(final EditText dateInput) {
        DatePickDialog dialog = new DatePickDialog(this);
        //设置上下年分限制
        dialog.setYearLimt(5);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(DateType.TYPE_ALL);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // A new formatter per confirm keeps the output pattern in step with the parse in
                // bookNow.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String daterStr = sdf.format(date);
                dateInput.setText(daterStr);
            }
        });
        dialog.show();
    }

    /**
     * Hides a field's hint while it has focus and puts it back afterwards. The hint text is parked
     * in the view's tag on focus gain and read back on focus loss, so a loss is expected to follow
     * an earlier gain that set the tag.
     */
    private void editTextChange(View v, boolean hasFocus) {
        EditText editText = (EditText) v;
        if(hasFocus){
            editText.setTag(editText.getHint().toString());
            editText.setHint("");
        }else{
            editText.setHint(editText.getTag().toString());
        }
    }


}
