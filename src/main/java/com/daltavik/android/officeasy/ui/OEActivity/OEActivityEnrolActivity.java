/*
 * Lets the user enrol in an OEActivity, change an existing enrolment or cancel it, and returns the
 * outcome to the caller. onCreate reads the activity, participant and Operation extras, fills the
 * header with the activity's cover, title, times and address, and prefills the form either from
 * getUserMe (ADD) or from the participant (VIEW). A participant with an Id shows modifyLayout
 * instead of confirmLayout. Confirm and modify first pass checkNullText, then send the form; every
 * successful request sets RESULT_OK with a "number" extra of 1, 0 or -1 and finishes.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.model.OEActivityParticipant;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.DialogUtils;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Response;

public class OEActivityEnrolActivity extends BaseAppCompatActivity {

    private TextView titleBarTv;
    private TextView titleNameTv;
    private ImageButton backBtn;

    private EditText mobliePhone1Et;
    private EditText nameEt;
    private EditText companyEt;
    private TextView genderTv;
    private EditText remarkEt;
    private List<String> list;

    private Button comfirmBtn;
    private Button cancelBtn;
    private Button modifyBtn;

    private OEActivity oeActivity;
    /**
     * This and the next two fields hold the text copied by checkNullText; the click handlers read
     * the EditTexts again rather than these.
     */
    private String mobliePhone;
    private String name;
    private String company;
    private OEActivityParticipant participant;
    /**
     * Picks how the form is prefilled, ADD or VIEW; any other value leaves the fields empty.
     */
    private String operation;
    /**
     * Loaded from getUserMe only when operation is ADD; confirm sends its Id as userId.
     */
    private User me;
    private LinearLayout confirmLayout;
    private LinearLayout modifyLayout;
    /**
     * Kept in a field so the OK listener inside the dialog can dismiss it.
     */
    private AlertDialog dialog;

    private ImageView oeactivityImage;
    private TextView oeactivityTitle;
    private TextView oeactivityStartTime;
    private TextView oeactivityEndTime;
    private TextView oeactivityAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oeactivity_enrol);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        titleBarTv = (TextView) findViewById(R.id.titlebar_tv);
        titleNameTv.setText("确认报名");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OEActivityEnrolActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // These extras must be read before the two init calls below, which use oeActivity,
        // participant and operation.
        oeActivity = (OEActivity) intent.getSerializableExtra("OEActivity");
        participant = (OEActivityParticipant) intent.getSerializableExtra("OEActivityParticipant");
        operation = intent.getStringExtra("Operation");
        initOEActvityInformation();
        initEnrollInformation();

        confirmLayout = (LinearLayout) findViewById(R.id.oeactivity_enrol_item_confirmlayout);
        modifyLayout = (LinearLayout) findViewById(R.id.oeactivity_enrol_item_modifylayout);

        // participant must be non-null here; an Id means an enrolment already exists, so the
        // modify layout replaces the confirm layout.
        if (participant.Id != null) {
            confirmLayout.setVisibility(View.GONE);
            modifyLayout.setVisibility(View.VISIBLE);
        } else {
            confirmLayout.setVisibility(View.VISIBLE);
            modifyLayout.setVisibility(View.GONE);
        }


        //确认报名按钮点击
        comfirmBtn = (Button) findViewById(R.id.oeactivity_enrol_item_confirmbtn);
        comfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends nothing unless checkNullText passes; that check shows its own toast.
                if (checkNullText()) {
                    String activityId = OEActivityEnrolActivity.this.oeActivity.Id;
                    String phoneNumber = mobliePhone1Et.getText().toString();
                    String realName = nameEt.getText().toString();
                    String company = companyEt.getText().toString();
                    // signAt carries the activity's CreatedAt value, not the time of signing.
                    long signAt = OEActivityEnrolActivity.this.oeActivity.CreatedAt;
                    // me is set only when operation is ADD, in initEnrollInformation.
                    String userId = OEActivityEnrolActivity.this.me.Id;
                    String remark = remarkEt.getText().toString();

                    SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                        @Override

                        public void onNext(Response<JsonObject> stringResponse) {

                            // The reply is parsed into a participant before the success toast and
                            // result.
                            OEActivityParticipant participant = ResponseConvertUtils.fromJson(stringResponse, OEActivityParticipant.class);
                            ToastUtils.show(OEActivityEnrolActivity.this, "报名成功");
                            Intent intent1 = new Intent();
                            //传递回去的数据
                            intent1.putExtra("number", 1);
                            // number 1 marks a new enrolment; cancel sends -1 and modify 0, all
                            // with RESULT_OK.
                            OEActivityEnrolActivity.this.setResult(Activity.RESULT_OK, intent1);
                            OEActivityEnrolActivity.this.finish();

                        }
                    };

                    // remark may be empty, since checkNullText does not look at it.
                    request.postEnroll(activityId, phoneNumber, realName, company, signAt, userId, remark, new ProgressSubscriber<Response<JsonObject>>(subscriberOnNextListener, OEActivityEnrolActivity.this));
                }
            }
        });

        //取消报名按钮点击
        cancelBtn = (Button) findViewById(R.id.oeactivity_enrol_item_cancelbtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and stored in dialog, replacing the reference
                // to any earlier one.
                dialog = new AlertDialog.Builder(OEActivityEnrolActivity.this, R.style.DialogStyle).create();

                DialogUtils.showCustomOKCancelDialog(dialog, "是否取消报名？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The OK callback closes the dialog first, then sends the delete.
                        dialog.dismiss();

                        SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                            @Override

                            public void onNext(Response<NoBodyEntity> stringResponse) {

                                // The response is passed to Validate before the success toast,
                                // result and finish.
                                ResponseConvertUtils.Validate(stringResponse);
                                ToastUtils.show(OEActivityEnrolActivity.this, "取消成功");

                                Intent intent1 = new Intent();
                                //传递回去的数据
                                intent1.putExtra("number", -1);
                                OEActivityEnrolActivity.this.setResult(Activity.RESULT_OK, intent1);
                                OEActivityEnrolActivity.this.finish();
                            }
                        };

                        // The delete names only the activity id; no participant id is sent.
                        request.deleteEnrollment(OEActivityEnrolActivity.this.oeActivity.Id, new ProgressSubscriber<Response<NoBodyEntity>>(subscriberOnNextListener, OEActivityEnrolActivity.this));

                    }
                });
            }
        });

        modifyBtn = (Button) findViewById(R.id.oeactivity_enrol_item_modifybtn);
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNullText()) {
                    String activityId = OEActivityEnrolActivity.this.oeActivity.Id;
                    String phoneNumber = mobliePhone1Et.getText().toString();
                    String realName = nameEt.getText().toString();
                    String company = companyEt.getText().toString();
                    long signAt = OEActivityEnrolActivity.this.oeActivity.CreatedAt;
                    // Modify identifies the enrolment by participant.Id, where confirm sends the
                    // user id.
                    String participantId = OEActivityEnrolActivity.this.participant.Id;
                    String remark = remarkEt.getText().toString();
                    SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                        @Override

                        public void onNext(Response<NoBodyEntity> stringResponse) {

                            ResponseConvertUtils.Validate(stringResponse);
                            ToastUtils.show(OEActivityEnrolActivity.this, "修改成功");

                            Intent intent1 = new Intent();
                            //传递回去的数据
                            intent1.putExtra("number", 0);
                            OEActivityEnrolActivity.this.setResult(Activity.RESULT_OK, intent1);
                            OEActivityEnrolActivity.this.finish();
                        }
                    };

                    // Sends the same form fields as confirm plus participantId; success returns
                    // number 0.
                    request.modifyEnrollment(activityId, phoneNumber, realName, company, signAt, participantId, remark, new ProgressSubscriber<Response<NoBodyEntity>>(subscriberOnNextListener, OEActivityEnrolActivity.this));
                }
            }
        });
    }

    //初始化OEACtivity信息,显示在Page最上方.
    public void initOEActvityInformation() {
        oeactivityImage = (ImageView) findViewById(R.id.oeactivity_enrol_item_image);
        // The cover is loaded only when the activity has one.
        if (oeActivity.CoverImage != null) {
            Glide.with(OEActivityEnrolActivity.this).load(oeActivity.CoverImage.ImageURL).into(oeactivityImage);
        }

        oeactivityTitle = (TextView) findViewById(R.id.oeactivity_enrol_item_title);
        oeactivityTitle.setText(oeActivity.Title);


        oeactivityStartTime = (TextView) findViewById(R.id.oeactivity_enrol_item_startat);
        // StartAt and EndAt go through the same DateUtil formatter for the header.
        oeactivityStartTime.setText(DateUtil.getDateForActivityItemStartEndTime(oeActivity.StartAt));

        oeactivityEndTime = (TextView) findViewById(R.id.oeactivity_enrol_item_endat);
        oeactivityEndTime.setText(DateUtil.getDateForActivityItemStartEndTime(oeActivity.EndAt));

        oeactivityAddress = (TextView) findViewById(R.id.oeactivity_enrol_item_address);
        oeactivityAddress.setText(oeActivity.Address1);


    }


    /**
     * Finds the form fields and prefills them: ADD copies the user's mobile number, name and
     * current company, each only when non-empty, and VIEW copies the participant's phone, name,
     * company and remark when the participant is non-null. Focus goes to the phone field in every
     * case.
     */
    public void initEnrollInformation() {
        mobliePhone1Et = (EditText) findViewById(R.id.oeactivity_enrol_item_mobliephone_et);
        nameEt = (EditText) findViewById(R.id.oeactivity_enrol_item_name_et);
        companyEt = (EditText) findViewById(R.id.oeactivity_enrol_item_company_et);
        remarkEt = (EditText) findViewById(R.id.oeactivity_enrol_item_remark_et);

        if ("ADD".equals(operation)) {
            me = getUserMe();
            if (me.MobileNumber != null && !"".equals(me.MobileNumber))
                mobliePhone1Et.setText(me.MobileNumber);
            if (me.Name != null && !"".equals(me.Name))
                nameEt.setText(me.Name);
            if (me.CurrentCompany != null && !"".equals(me.CurrentCompany))
                companyEt.setText(me.CurrentCompany);
        } else if ("VIEW".equals(operation)) {
            if (participant != null) {
                mobliePhone1Et.setText(participant.PhoneNumber);
                nameEt.setText(participant.RealName);
                companyEt.setText(participant.Company);
                remarkEt.setText(participant.Remark);
            }

        }
        mobliePhone1Et.requestFocus();


    }

    /**
     * Checks phone, name and company in that order and stops at the first failure with one
     * centered toast, so a tap shows at most one message. The phone must be non-empty and pass
     * ConvertUtils.isMobileNO. For example, a valid phone with an empty name returns false after
     * the name toast, and company is not inspected.
     */
    public boolean checkNullText() {
        mobliePhone = mobliePhone1Et.getText().toString();
        name = nameEt.getText().toString();
        company = companyEt.getText().toString();

        if (mobliePhone == null || "".equals(mobliePhone) || !ConvertUtils.isMobileNO(mobliePhone)) {
            ToastUtils.ToastShortCenter(this, "请输入电话号码");
            return false;
        } else if (name == null || "".equals(name)) {
            ToastUtils.ToastShortCenter(this, "请输入姓名");
            return false;
        } else if (company == null || "".equals(company)) {
            ToastUtils.ToastShortCenter(this, "请输入公司名称");
            return false;
        } else {
            return true;
        }


    }
}
