/*
 * Lets the user edit a business card received in the launching intent and save it to the server.
 * onCreate fills the form through initBusinessCardInformation, which first calls initEditText to
 * look up every input box and cache its trimmed text. checkNullText also calls initEditText, so
 * its checks see the current input. Saving runs checkNullText, copies the box texts into the same
 * UserCard and sends it with request.updateUserCard. On a response it raises
 * ApplicationTrigger.IsNeedRefreshBusinessCard and closes the screen, and a focus listener sends
 * focus back to the first phone box while that box is empty.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.UserCard;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.ToastUtils;

import retrofit2.Response;

public class MeBusinessCardModifyActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private TextView titleBarTv;
    /**
     * Input boxes are assigned by initEditText, not in onCreate, so none of them can be used
     * before initEditText has run.
     */
    private EditText realNameEt;
    private EditText phone1Et;
    private EditText phone2Et;
    private EditText emailEt;
    private EditText addressEt;
    private EditText companyEt;
    private EditText companyUrlEt;
    private EditText departmentEt;
    private EditText occupationEt;

    /**
     * Trimmed copies of the boxes' text, refreshed on every initEditText call; the validation and
     * focus checks read these, not the boxes.
     */
    private String realName;
    private String phone1;
    private String phone2;
    private String email;
    private String address;
    private String company;
    private String companyUrl;
    private String department;
    private String occupation;

    /**
     * Replaced in onCreate by the card from the intent; the default instance is only the value
     * held before that.
     */
    private UserCard businessCard =new UserCard();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_modify_businesscard);

        titleNameTv =(TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        titleBarTv = (TextView) findViewById(R.id.titlebar_tv);
        titleNameTv.setText("修改名片");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleBarTv.setVisibility(View.VISIBLE);
        titleBarTv.setText("保存");

        // The card must arrive under the "businessCard" extra, because initBusinessCardInformation
        // reads its fields straight away.
        businessCard =(UserCard)getIntent().getSerializableExtra("businessCard");

        // Must run before the focus listener below is attached, since it calls initEditText, which
        // is what assigns phone2Et.
        initBusinessCardInformation();

        phone2Et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    // Refreshes phone1 from the first box before testing it, so the check reflects
                    // what is typed at this moment.
                    initEditText();

                    // With the first phone empty after trimming, focus is taken from the second
                    // box and given to the first, so the numbers are filled in order;
                    // requestFocusFromTouch also covers touch mode.
                    if ((phone1 == null)||("".equals(phone1))){
                        phone2Et.clearFocus();

                        phone1Et.setFocusable(true);
                        phone1Et.setFocusableInTouchMode(true);
                        phone1Et.requestFocus();
                        phone1Et.requestFocusFromTouch();
                    }
                }
            }
        });

        titleBarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkNullText shows its own toast on failure, so a failed check just leaves the
                // form open for correction.
                if (checkNullText()) {
                    // The checks ran on trimmed copies, but the card receives each box's text as
                    // typed, without trimming.
                    businessCard.RealName = realNameEt.getText().toString();
                    businessCard.PhoneNumber1 = phone1Et.getText().toString();
                    // An empty second phone clears the card's PhoneNumber2, so a removed number is
                    // not sent again.
                    if (!((phone2Et.getText().toString() == null) || ("".equals(phone2Et.getText().toString())))){
                        businessCard.PhoneNumber2 = phone2Et.getText().toString();
                    } else {
                        businessCard.PhoneNumber2 = null;
                    }
                    businessCard.Email = emailEt.getText().toString();
                    businessCard.Address = addressEt.getText().toString();
                    businessCard.Company = companyEt.getText().toString();
                    businessCard.Website = companyUrlEt.getText().toString();
                    businessCard.Department = departmentEt.getText().toString();
                    businessCard.Occupation = occupationEt.getText().toString();

                    SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                        @Override
                        public void onNext(Response<NoBodyEntity> response) {
                            // Validate is called on the response before the refresh flag is
                            // raised, the toast is shown and the screen closes.
                            ResponseConvertUtils.Validate(response);
                            // Raised so that code reading this flag knows the card has changed on
                            // the server.
                            ApplicationTrigger.IsNeedRefreshBusinessCard=true;

                            ToastUtils.show(MeBusinessCardModifyActivity.this,"修改名片成功");
                            finish();
                        }
                    };
                    // request comes from the base activity; the ProgressSubscriber hands the
                    // response to onNextListener and is given this activity as its context.
                    request.updateUserCard(businessCard,new ProgressSubscriber<>(onNextListener,MeBusinessCardModifyActivity.this));
                }
            }
        });
    }

    //初始化名片的信息
    public void initBusinessCardInformation(){

        // Assigns the boxes first, because every line below writes into them.
        initEditText();

        // Only non-empty card values are written, so a null or empty field leaves its box as the
        // layout defines it.
        if (!((businessCard.RealName==null)||("".equals(businessCard.RealName)))) {realNameEt.setText(businessCard.RealName);}
        if (!((businessCard.PhoneNumber1==null)||("".equals(businessCard.PhoneNumber1)))) {phone1Et.setText(businessCard.PhoneNumber1);}
        if (!((businessCard.PhoneNumber2==null)||("".equals(businessCard.PhoneNumber2)))) {phone2Et.setText(businessCard.PhoneNumber2);}
        if (!((businessCard.Email==null)||("".equals(businessCard.Email)))) {emailEt.setText(businessCard.Email);}
        if (!((businessCard.Address==null)||("".equals(businessCard.Address)))) {addressEt.setText(businessCard.Address);}
        if (!((businessCard.Company==null)||("".equals(businessCard.Company)))) {companyEt.setText(businessCard.Company);}
        if (!((businessCard.Website==null)||("".equals(businessCard.Website)))) {companyUrlEt.setText(businessCard.Website);}
        if (!((businessCard.Department==null)||("".equals(businessCard.Department)))) {departmentEt.setText(businessCard.Department);}
        if (!((businessCard.Occupation==null)||("".equals(businessCard.Occupation)))) {occupationEt.setText(businessCard.Occupation);}
    }

    //判断是否为空，除第二个电话外都不能为空，第一个电话须为手机号
    public boolean checkNullText(){

        // Refreshes the trimmed strings so each check sees current input; for example a name typed
        // as "  Ann  " is tested as "Ann", and a name of only spaces fails.
        initEditText();

        // Checks run in form order and stop at the first failure, returning false after a short
        // centered toast; the second phone is never checked.
        if ((realName==null)||("".equals(realName))) {
            ToastUtils.ToastShortCenter(this,"请输入真实名称");
            return false;
        }

        // The first phone must be non-empty and pass ConvertUtils.isMobileNO; an empty value and a
        // rejected value show the same toast.
        if (!((phone1==null)||("".equals(phone1)))){
            if (!ConvertUtils.isMobileNO(phone1)){
                ToastUtils.ToastShortCenter(this,"请至少输入一个电话号码");
                return false;
            }
        }
        else {
            ToastUtils.ToastShortCenter(this,"请至少输入一个电话号码");
            return false;
        }

        if ((email==null)||("".equals(email))) {
            ToastUtils.ToastShortCenter(this,"请输入邮箱地址");
            return false;
        }

        if ((address==null)||("".equals(address))) {
            ToastUtils.ToastShortCenter(this,"请输入公司地址");
            return false;
        }

        if ((company==null)||("".equals(company))) {
            ToastUtils.ToastShortCenter(this,"请输入公司名称");
            return false;
        }

        if ((companyUrl==null)||("".equals(companyUrl))) {
            ToastUtils.ToastShortCenter(this,"请输入公司网址");
            return false;
        }

        if ((department==null)||("".equals(department))) {
            ToastUtils.ToastShortCenter(this,"请输入部门名称");
            return false;
        }

        if ((occupation==null)||("".equals(occupation))) {
            ToastUtils.ToastShortCenter(this,"请输入职位名称");
            return false;
        }

        return true;
    }

    //初始化输入框并读取其内容
    public void initEditText(){

        // Each call looks every view up again and overwrites the cached strings; this is the only
        // code that sets these fields, so callers run it before reading them.
        realNameEt = (EditText) findViewById(R.id.modify_businesscard_realname_et);
        realName = realNameEt.getText().toString().trim();

        phone1Et = (EditText) findViewById(R.id.modify_businesscard_phone1_et);
        phone1 = phone1Et.getText().toString().trim();

        phone2Et = (EditText) findViewById(R.id.modify_businesscard_phone2_et);
        phone2 = phone2Et.getText().toString().trim();

        emailEt = (EditText) findViewById(R.id.modify_businesscard_email_et);
        email = emailEt.getText().toString().trim();

        addressEt = (EditText) findViewById(R.id.modify_businesscard_address_et);
        address = addressEt.getText().toString().trim();

        companyEt = (EditText) findViewById(R.id.modify_businesscard_company_et);
        company = companyEt.getText().toString().trim();

        companyUrlEt = (EditText) findViewById(R.id.modify_businesscard_companyURL_et);
        companyUrl = companyUrlEt.getText().toString().trim();

        departmentEt = (EditText) findViewById(R.id.modify_businesscard_department_et);
        department = departmentEt.getText().toString().trim();

        occupationEt = (EditText) findViewById(R.id.modify_businesscard_occupation_et);
        occupation = occupationEt.getText().toString().trim();

    }
}
