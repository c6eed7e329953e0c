/*
 * Runs the sign-up screen. The captcha button asks the server for a registration code while a
 * countdown runs on that button. The register button checks the fields and then chains three
 * requests: registration, a password-grant login with the same phone and password, and a
 * current-user request that leads to ToLoginActivity. The access token from the login rebuilds the
 * shared request object and is saved to preferences before the last call. An image button sends a
 * third-party authorization request instead.
 */
package com.daltavik.android.officeasy.ui.Register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.EnhancedCountDownTimer;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import retrofit2.Response;

public class RegisterActivity extends BaseAppCompatActivity{
    private Button backBtn;
    private EditText mobilePhoneEt;
    private EditText captchaEt;
    private EditText passwordEt;
    private Button getCaptchaBtn;
    private Button registerBtn;

    private ImageView loginWxbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_register);

        backBtn= (Button) findViewById(R.id.back_btn);
        mobilePhoneEt = (EditText) findViewById(R.id.mobile_phone_et);
        captchaEt = (EditText) findViewById(R.id.captcha_et);
        passwordEt = (EditText) findViewById(R.id.password_et);
        getCaptchaBtn= (Button) findViewById(R.id.get_captcha_btn);
        registerBtn = (Button) findViewById(R.id.register_btn);

        loginWxbtn= (ImageView) findViewById(R.id.loginwx_wx_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes the screen, without setting a result.
                finish();
            }
        });

        getCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobilePhone =mobilePhoneEt.getText().toString().trim();
                if (ConvertUtils.isMobileNO(mobilePhone)){

                    // Started before the request so the countdown on the button begins at once; it
                    // is final so the reply listener can reach it.
                    final EnhancedCountDownTimer timer=new EnhancedCountDownTimer(60000,1000,getCaptchaBtn);
                    timer.start();

                    SubscriberOnNextListener<Response<NoBodyEntity>> getRegisterCodeListener=new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                        @Override
                        public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                        if (noBodyEntityResponse.code()==200){
                            ToastUtils.ToastShortCenter(RegisterActivity.this,"验证码已经发送");
                        }else {
                            // A non-200 reply stops the countdown and runs onFinish directly, so
                            // its end-of-countdown work happens now; Validate then handles the
                            // error.
                            timer.cancel();
                            timer.onFinish();
                            ResponseConvertUtils.Validate(noBodyEntityResponse);
                        }
                        }
                    };

                    request.getRegisterCode(mobilePhone,new ProgressSubscriber<>(getRegisterCodeListener, RegisterActivity.this));
                }else {
                    ToastUtils.ToastShortCenter(RegisterActivity.this,"请输入手机号");
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobilePhone =mobilePhoneEt.getText().toString().trim();
                String code =captchaEt.getText().toString().trim();
                String password=passwordEt.getText().toString().trim();
                // Checks run in the order phone, captcha, password; the first failure shows a long
                // toast and nothing is sent.
                if (!ConvertUtils.isMobileNO(mobilePhone)){
                    ToastUtils.ToastLongCenter(RegisterActivity.this,"请输入正确的手机号");
                }else if(TextUtils.isEmpty(code)){
                    ToastUtils.ToastLongCenter(RegisterActivity.this,"验证码不能为空");
                }else if (TextUtils.isEmpty(password)){
                    ToastUtils.ToastLongCenter(RegisterActivity.this,"密码不能为空");
                }else {
                    SubscriberOnNextListener<Response<NoBodyEntity>> postRegisterListener=new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                        @Override
                        public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                            // The login is issued after Validate returns, with the phone as
                            // username and the same trimmed password, so the account just
                            // registered is logged in without the user entering the credentials
                            // again.
                            ResponseConvertUtils.Validate(noBodyEntityResponse);

                            SubscriberOnNextListener<Response<JsonObject>> postLoginListener=new SubscriberOnNextListener<Response<JsonObject>>() {
                                @Override
                                public void onNext(Response<JsonObject> jsonObjectResponse) {
                                    try {
                                        if (jsonObjectResponse.code()==200){

                                            // The body is turned back into text with toString and
                                            // parsed as a JSONObject; getString throws if
                                            // access_token is absent, which lands in the catch
                                            // below.
                                            JSONObject object=new JSONObject(jsonObjectResponse.body().toString());

                                            String access_token=object.getString("access_token");
                                            // request is replaced with the object built for this
                                            // token, so getUserMe below goes out on it; the token
                                            // is also stored under access_token in preferences.
                                            request=OEApplication.getInstance().rebuildRequest(access_token);
                                            SharePreferenceUitls.put(RegisterActivity.this,"access_token",access_token);

                                            SubscriberOnNextListener<Response<JsonObject>> getUserMeListener=new SubscriberOnNextListener<Response<JsonObject>>() {
                                                @Override
                                                public void onNext(Response<JsonObject> jsonObjectResponse) {
                                                    // The reply's content is not read; any call of
                                                    // onNext opens ToLoginActivity with a reg_suc extra
                                                    // that carries the success message.
                                                    Intent intent=new Intent(RegisterActivity.this,ToLoginActivity.class);
                                                    intent.putExtra("reg_suc","注册成功");
                                                    startActivity(intent);
                                                }
                                            };

                                            request.getUserMe(new ProgressSubscriber<>(getUserMeListener,RegisterActivity.this));
                                        }else{
                                            // On a non-200 reply the error body is parsed as JSON
                                            // and its error_description is shown; a failed read or
                                            // a missing key throws into the catch.
                                            JSONObject errorObject=new JSONObject(jsonObjectResponse.errorBody().string());
                                            String error_description=errorObject.getString("error_description");
                                            ToastUtils.ToastShortCenter(RegisterActivity.this, error_description);
                                        }
                                    }catch (Exception e){
                                        // Any read or parse failure is reported by showing the
                                        // exception's message.
                                        ToastUtils.ToastShortCenter(RegisterActivity.this,e.getMessage());
                                    }
                                }
                            };

                            request.postLogin("password",mobilePhone,password,new ProgressSubscriber<>(postLoginListener,RegisterActivity.this));
                        }
                    };

                    // postRegister sends the phone, password and captcha; its listener starts the
                    // login chain above.
                    request.postRegister(mobilePhone,password,code,new ProgressSubscriber<>(postRegisterListener, RegisterActivity.this));
                }
            }
        });


        mobilePhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        captchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        loginWxbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLogin();
            }
        });
    }

    private void validate(){

    }

    /**
     * Builds an authorization request for the user-info scope, tagged with a fixed state string
     * that comes back with the response, and sends it through the api object held by
     * OEApplication.
     */
    private void wxLogin(){
        SendAuth.Req req=new SendAuth.Req();
        req.scope="snsapi_userinfo";
        req.state="officeasy_wx_login";
        OEApplication.api.sendReq(req);
    }
}
