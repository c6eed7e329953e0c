/*
 * Links a mobile number and a login password to the current account in two steps. First a
 * verification code is requested for the typed number; then the number, code and password are
 * submitted. After the bind request returns, the current user is fetched again and stored in the
 * application. Two ApplicationTrigger flags are then raised and the screen closes. The send
 * button's countdown starts only from the code request's success callback and is cancelled in
 * onDestroy.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.EnhancedCountDownTimer;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;

import retrofit2.Response;

//关联手机号页：还没有手机号的账号（如微信登录）绑定一个手机号，并设置登录密码
public class BandMobileConfirmActivity extends BaseAppCompatActivity {

    private TextView sendCodeBtn;
    private EditText mobileET;
    private EditText codeET;
    private EditText passwordET;
    /**
     * Created on each successful code request to drive sendCodeBtn's countdown. It stays null
     * until the first one, hence the check in onDestroy.
     */
    private EnhancedCountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_mobile_confirm);

        ((TextView) findViewById(R.id.title_name_tv)).setText("关联手机号码");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendCodeBtn = findViewById(R.id.sendCodeBtn);
        mobileET = findViewById(R.id.mobileET);
        codeET = findViewById(R.id.codeET);
        passwordET = findViewById(R.id.passwordET);

        // 发送验证码到要关联的新号码（类型1），发送成功后才开始倒计时
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileET.getText().toString().trim();
                // The number is checked before any request, so an invalid entry never triggers a
                // code request.
                if (!ConvertUtils.isMobileNO(mobile)) {
                    ToastUtils.show(BandMobileConfirmActivity.this, "请输入正确的手机号码");
                    return;
                }
                SubscriberOnNextListener<Response<NoBodyEntity>> onNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> response) {
                        ResponseConvertUtils.Validate(response);
                        // 60000 ms in total with 1000 ms ticks gives a 60-second countdown on the
                        // button.
                        timer = new EnhancedCountDownTimer(60000, 1000, sendCodeBtn);
                        timer.start();
                        ToastUtils.show(BandMobileConfirmActivity.this, "验证码发送成功");
                    }
                };
                request.getUpdatePhoneNumberCode(mobile, 1, new ProgressSubscriber<>(onNext, BandMobileConfirmActivity.this));
            }
        });

        // 关联：成功后重新取当前用户，让首页等不再提示关联手机号
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileET.getText().toString().trim();
                String code = codeET.getText().toString().trim();
                // Unlike the number and code, the password is not trimmed, so spaces count toward
                // its length.
                String password = passwordET.getText().toString();
                // The checks run in order (number, code, password), and only the first failure is
                // shown.
                if (!ConvertUtils.isMobileNO(mobile)) {
                    ToastUtils.show(BandMobileConfirmActivity.this, "请输入正确的手机号码");
                    return;
                }
                if (code.equals("")) {
                    ToastUtils.show(BandMobileConfirmActivity.this, "请输入验证码");
                    return;
                }
                // Length is counted in chars: "12345" fails and "123456" passes.
                if (password.length() < 6) {
                    ToastUtils.show(BandMobileConfirmActivity.this, "请设置至少6位的登录密码");
                    return;
                }
                SubscriberOnNextListener<Response<NoBodyEntity>> onNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> response) {
                        ResponseConvertUtils.Validate(response);
                        SubscriberOnNextListener<Response<JsonObject>> userMeOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
                            @Override
                            public void onNext(Response<JsonObject> userMeResponse) {
                                OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(userMeResponse, User.class);
                                // Raised only after the fresh user is stored, so any screen acting
                                // on them afterwards finds the new user in the application.
                                ApplicationTrigger.IsNeedRefreshMe = true;
                                ApplicationTrigger.IsNeedRefreshHomeActionBar = true;
                                ToastUtils.show(BandMobileConfirmActivity.this, "关联手机号码成功");
                                finish();
                            }
                        };
                        // The bind response does not close the screen itself; finishing waits for
                        // this second request's callback.
                        request.getUserMe(new ProgressSubscriber<>(userMeOnNext, BandMobileConfirmActivity.this));
                    }
                };
                request.bandPhoneNumber(mobile, code, password, new ProgressSubscriber<>(onNext, BandMobileConfirmActivity.this, ProgressSubscriber.DIALOGVISIBE));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown from updating sendCodeBtn after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
