/*
 * Login screen that offers phone-and-password sign-in and WeChat sign-in. Typing in either field
 * restyles the login button through validate, and the checkbox toggles whether the password is
 * visible. login posts the credentials; on success it saves the token under "access_token",
 * rebuilds the shared request object with it, fetches the current user and opens TabsActivity.
 * Failures are shown as short toasts. LaunchActivity later reads the saved token to skip this
 * screen.
 */
package com.daltavik.android.officeasy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Register.ForgetPasswordActivity;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import retrofit2.Response;

public class LoginActivity extends BaseAppCompatActivity {

    private ImageButton backBtn;
    private EditText mobilePhoneEt;
    private EditText passwordEt;
    private Button loginBtn;
    private TextView forgetPasswordTv;
    private CheckBox passwordTypeCb;
    private ImageView ivWechatLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        backBtn = (ImageButton) findViewById(R.id.back_btn);
        mobilePhoneEt = (EditText) findViewById(R.id.mobile_phone_et);
        passwordEt = (EditText) findViewById(R.id.password_et);
        passwordTypeCb = (CheckBox) findViewById(R.id.password_type_cb);
        loginBtn = (Button) findViewById(R.id.login_btn);
        forgetPasswordTv = (TextView) findViewById(R.id.forget_password_tv);
        ivWechatLogin = (ImageView) findViewById(R.id.iv_wechat_login);

        //返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //密码类型监听
        passwordTypeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each call replaces the whole input type, so the text class and the visible or
                // masked variation are set together.
                if (isChecked) {
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        //登录按钮
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();

            }
        });
        //忘记密码按钮
        forgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
        //输入框设置
        mobilePhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke in either field, so the button style follows both
                // fields' current lengths.
                validate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivWechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });
    }

    /**
     * 登录按钮验证
     */
    private void validate() {
        // Lengths are counted untrimmed: exactly 11 characters for the phone and at least 6 for
        // the password give the ready style. Only the background changes, and the button stays
        // clickable.
        if (mobilePhoneEt.getText().toString().length() == 11 && passwordEt.getText().toString().length() >= 6) {
            loginBtn.setBackground(getResources().getDrawable(R.drawable.translucent_border_black_ok));
        } else {
            loginBtn.setBackground(getResources().getDrawable(R.drawable.translucent_border_black));
        }
    }

    //login
    private void login() {
        // Trimmed values are sent, so spaces typed at either end of the password are dropped.
        String account = mobilePhoneEt.getText().toString().trim();
        String password = passwordEt.getText().toString().trim();
        // Only emptiness is checked here; for example, a 3-character phone number is still sent.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            //执行请求
            SubscriberOnNextListener<Response<JsonObject>> loginOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> loginJson) {
                    try {
                        //这里可以做成功还是失败判断
                        if (loginJson.code() == 200) {
                            String accessToken = new JSONObject(loginJson.body().toString()).getString("access_token");
                            //动态切换Token
                            request = OEApplication.getInstance().rebuildRequest(accessToken);
                            // Saved under the key LaunchActivity reads, so the next launch goes to
                            // the diagnose check instead of this screen.
                            SharePreferenceUitls.put(LoginActivity.this, "access_token", accessToken);

                            //获取当前用户信息
                            SubscriberOnNextListener<Response<JsonObject>> getUserMeOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                                @Override
                                public void onNext(Response<JsonObject> userJson) {
                                    // A non-200 reply makes fromJson throw, and then no screen is
                                    // started.
                                    OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(userJson, User.class);
                                    Intent intent = new Intent(LoginActivity.this, TabsActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            };
                            request.getUserMe(
                                    new ProgressSubscriber<Response<JsonObject>>(getUserMeOnNextListener, LoginActivity.this));
                        } else {
                            // The error body must be JSON with "error_description"; otherwise the
                            // catch shows the parser's message instead.
                            JSONObject message = new JSONObject(loginJson.errorBody().string());
                            String error_description = message.getString("error_description");
                            ToastUtils.ToastShortCenter(LoginActivity.this, error_description);
                        }
                    } catch (Exception ex) {
                        // Any exception in this block ends as a toast, and the user stays on this
                        // screen.
                        ToastUtils.ToastShortCenter(LoginActivity.this, ex.getMessage());
                    }
                }
            };
            // The first argument is always the fixed string "password"; loginOnNextListener
            // handles the reply asynchronously.
            request.postLogin("password", account, password,
                    new ProgressSubscriber<Response<JsonObject>>(loginOnNextListener, LoginActivity.this, ProgressSubscriber.DIALOGVISIBE));
        } else {
            // Shown when either trimmed field is empty.
            ToastUtils.ToastShortCenter(LoginActivity.this, "账号或密码不能为空");
        }
    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        // Builds a WeChat open SDK authorization request with scope snsapi_userinfo and a fixed
        // state string; this activity does not handle the reply.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "officeasy_wx_login";
        // sendReq only sends the request, and the method returns at once.
        OEApplication.api.sendReq(req);
    }
}
