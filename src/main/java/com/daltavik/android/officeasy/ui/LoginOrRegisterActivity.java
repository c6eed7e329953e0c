/*
 * Runs a single screen that switches between login and sign-up, using animations on a background
 * shape and the input rows, with one action button that calls login() or signup() depending on
 * mState. Login posts the phone and password, reads access_token, rebuilds the shared request with
 * it, saves it to preferences, then fetches the current user and opens TabsActivity. Sign-up first
 * asks for a verification code, posts phone, password and code, then plays an animation whose end
 * runs the same token login. The forgot-password link animates the form away and starts
 * ForgetPasswordActivity for a result.
 */
package com.daltavik.android.officeasy.ui;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseMainAppCompatActivity;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Register.ForgetPasswordActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.EnhancedCountDownTimer;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import retrofit2.Response;

import static com.daltavik.android.officeasy.ui.LoginOrRegisterActivity.UISatate.LOGIN;
import static com.daltavik.android.officeasy.ui.LoginOrRegisterActivity.UISatate.SIGNUP;

/**
 * The mode in mState and the view properties changed by changeUI have to stay in step, which is
 * why the toggle listener updates both together.
 */
public class LoginOrRegisterActivity extends BaseMainAppCompatActivity {
    /**
     * LOGIN shows the phone and password rows with the forgot-password link; SIGNUP adds the
     * captcha row and hides that link.
     */
    public enum UISatate{
        LOGIN,
        SIGNUP;
    }

    private RelativeLayout tipsRl;
    private ImageView regAndSignIv,loginWxbtn;
    private Button regAndSignBtn,actionBtn,captchaBtn;
    private LinearLayout inputLl,captchaLl,passwordLl,wxLl;
    private View rectangleBg,line1,line2,line3;
    private TextView forgetPasswordTv;
    private EditText mobilePhoneEt,captchaEt,passwordEt;
    private ScrollView scrollView;

    /**
     * Passed to startActivityForResult and matched in onActivityResult, so the return from the
     * forgot-password screen can be told apart from other results.
     */
    private int REQUEST_CODE_FORGETPASSWORD=20001;

    /**
     * Base duration in milliseconds. The forgot-password fade uses half of it and the return fade
     * uses double, so 500 gives 250 ms out and 1000 ms back.
     */
    private int animationDuration=500;

    /**
     * Read by actionBtn to choose between login() and signup(). Only regAndSignBtn changes it.
     */
    private UISatate mState=LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        tipsRl= findViewById(R.id.tips_rl);
        regAndSignIv= findViewById(R.id.login_signup_iv);
        regAndSignBtn= findViewById(R.id.login_signup_btn);
        inputLl= findViewById(R.id.input_ll);
        mobilePhoneEt= findViewById(R.id.mobile_phone_et);
        captchaLl=findViewById(R.id.captcha_ll);
        captchaEt=findViewById(R.id.captcha_et);
        captchaBtn=findViewById(R.id.get_captcha_btn);
        line2=findViewById(R.id.line2);
        passwordLl= findViewById(R.id.password_ll);
        passwordEt= findViewById(R.id.password_et);
        line3=findViewById(R.id.line3);
        forgetPasswordTv= findViewById(R.id.forget_password_tv);
        actionBtn= findViewById(R.id.action_btn);
        wxLl=findViewById(R.id.wx_ll);
        loginWxbtn= findViewById(R.id.loginwx_wx_btn);
        rectangleBg= findViewById(R.id.rectangle_bg);
        scrollView= findViewById(R.id.input_sv);

        loginWxbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });

        captchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is trimmed before ConvertUtils.isMobileNO checks it, so
                // surrounding spaces do not cause a rejection.
                final String phone=mobilePhoneEt.getText().toString().trim();
                if(ConvertUtils.isMobileNO(phone)){
                    // A 60000 ms countdown in 1000 ms ticks, tied to captchaBtn. It starts before
                    // the request is sent, so it runs from the tap rather than from the server's
                    // reply.
                    final EnhancedCountDownTimer timer=new EnhancedCountDownTimer(60000,1000,captchaBtn);

                    timer.start();

                    SubscriberOnNextListener listener=new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                        @Override
                        public void onNext(Response<NoBodyEntity> response) {
                            // Only HTTP 200 counts as sent. For any other code the timer is
                            // cancelled and its finish step is run by hand, so the button's
                            // end-of-countdown handling happens right away, and then the response
                            // is passed to Validate.
                            if(response.code()==200)
                                ToastUtils.ToastShortCenter(LoginOrRegisterActivity.this,"验证码已经发送");
                            else{
                                timer.cancel();;
                                timer.onFinish();
                                ResponseConvertUtils.Validate(response);
                            }
                        }
                    };

                    // The ProgressSubscriber wraps the listener, whose onNext receives the raw
                    // retrofit Response, including non-200 codes.
                    request.getRegisterCode(phone,new ProgressSubscriber(listener,LoginOrRegisterActivity.this));
                }else{
                    ToastUtils.ToastShortCenter(LoginOrRegisterActivity.this,"请输入手机号");
                }
            }
        });

        // changeUI takes the target state as a parameter and does not read mState, so mState can
        // be updated after the animation starts.
        regAndSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mState==LOGIN){
                    changeUI(SIGNUP);
                    mState=SIGNUP;
                }else{
                    changeUI(LOGIN);
                    mState=LOGIN;
                }
            }
        });

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mState==LOGIN){
                    login();
                }else{
                    signup();
                }
            }
        });

        forgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateToForgetPassword();
            }
        });
    }

    /**
     * For SIGNUP, the background rotates to 40 degrees, scales by 1.8 and 2, and slides 155dp
     * left. The captcha row fades in while the password row starts 65dp higher and slides down
     * into place, so it looks pushed down by the inserted row. LOGIN undoes these steps.
     */
    private void changeUI(UISatate state){
        if (state==SIGNUP){
            rectangleBg.animate()
                    .rotation(40f)
                    .scaleX(1.8f)
                    .scaleY(2f)
                    .translationX(ConvertUtils.dip2px(this,155)*-1)
                    .setDuration(animationDuration)
                    .start();
            // Made visible at alpha 0 before animating, so the row fades in instead of appearing
            // at full opacity.
            captchaLl.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            captchaLl.setAlpha(0f);
            line2.setAlpha(0f);

            captchaLl.animate().alpha(1f).setDuration(animationDuration).start();
            line2.animate().alpha(1f).setDuration(animationDuration).start();

            // Starting at -65dp and animating to 0 keeps the password row where it was on screen
            // at the moment the captcha row takes up space above it.
            passwordLl.setTranslationY(ConvertUtils.dip2px(this,65)*-1);
            line3.setTranslationY(ConvertUtils.dip2px(this,65)*-1);

            passwordLl.animate().translationY(0).setDuration(animationDuration).start();
            line3.animate().translationY(0).setDuration(animationDuration).start();

            forgetPasswordTv.setVisibility(View.GONE);
            // The WeChat row slides 60dp right during sign-up and returns to 0 on login.
            wxLl.animate().translationX(ConvertUtils.dip2px(this,60)).setDuration(animationDuration).start();

            regAndSignBtn.setText("去登陆");

            regAndSignIv.setImageResource(R.mipmap.login_black_back);
            regAndSignBtn.setTextColor(getResources().getColor(R.color.login_backColor));
            actionBtn.setText("注册");
        }else{
            // Back to identity transforms. The literal 500 equals the default animationDuration.
            rectangleBg.animate()
                    .rotation(0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationX(0f)
                    .setDuration(500)
                    .start();

            // The captcha row goes at once with no fade. The sudden layout jump is hidden by
            // starting the password row 65dp lower and sliding it up.
            captchaLl.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            regAndSignBtn.setText("去注册");
            regAndSignIv.setImageResource(R.mipmap.login_back);
            regAndSignBtn.setTextColor(getResources().getColor(R.color.white));

            actionBtn.setText("登陆");

            passwordLl.setTranslationY(ConvertUtils.dip2px(this,65));
            line3.setTranslationY(ConvertUtils.dip2px(this,65));

            passwordLl.animate().translationY(0).setDuration(animationDuration).start();
            line3.animate().translationY(0).setDuration(animationDuration).start();

            forgetPasswordTv.setVisibility(View.VISIBLE);
            // Reset to alpha 0 so the link fades in again each time login mode is entered.
            forgetPasswordTv.setAlpha(0f);
            forgetPasswordTv.animate().alpha(1.0f).translationY(0).setDuration(animationDuration).start();

            wxLl.animate().translationX(0).setDuration(animationDuration).start();
        }
    }

    /**
     * Spins the background to -45 degrees, fades it and shrinks it to half size. The
     * forgot-password activity is started in onAnimationEnd, so the new screen opens only after
     * this animation finishes.
     */
    private void animateToForgetPassword(){
        rectangleBg.animate()
                .rotation(-45f)
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(animationDuration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fade and hide transitions replace the default activity switch
                        // animation.
                        startActivityForResult(new Intent(LoginOrRegisterActivity.this,ForgetPasswordActivity.class),
                                REQUEST_CODE_FORGETPASSWORD);
                        overridePendingTransition(R.anim.fade,R.anim.hide);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

        // The form fades out in half the time, so it is gone before the background animation ends.
        inputLl.animate().alpha(0f).setDuration(animationDuration/2).start();
    }

    private void animateBackFromForgetPassword(){
        // setListener(null) is needed because a ViewPropertyAnimator keeps its listener for later
        // animations. Without it, finishing this return animation would launch the forgot-password
        // screen again.
        rectangleBg.animate()
                .rotation(0)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(animationDuration)
                .setListener(null)
                .start();

        // The form fades back in over twice the base duration, so 1000 ms by default.
        inputLl.animate().alpha(1f).setDuration(animationDuration*2).start();
    }

    /**
     * Hides the form and shows the tips, and brings the background from alpha 0 back to unit scale
     * with no translation, which undoes the sign-up pose. When the animation ends it logs in with
     * the values still in the fields.
     */
    private void showTipsAndEnterMainActivity(){
        scrollView.setVisibility(View.GONE);
        rectangleBg.setAlpha(0f);

        rectangleBg.animate()
                .rotation(180)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0)
                .translationY(0)
                .setDuration(animationDuration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fields still hold the registration input, because the scroll view is
                        // only hidden and not cleared.
                        final String phone=mobilePhoneEt.getText().toString().trim();
                        final String password=passwordEt.getText().toString().trim();

                        SubscriberOnNextListener listener=new SubscriberOnNextListener<Response<JsonObject>>() {
                            @Override
                            public void onNext(Response<JsonObject> response) {
                                try {
                                    if(response.code()==200){
                                        JSONObject json=new JSONObject(response.body().toString());
                                        String token=json.getString("access_token");

                                        //remake request for this token
                                        OEApplication oeApplication=OEApplication.getInstance();
                                        // request is replaced by the one rebuilt with the token,
                                        // so the getUserMe call below is made with it.
                                        request=oeApplication.rebuildRequest(token);

                                        //save access_token into sharepreference
                                        SharePreferenceUitls.put(LoginOrRegisterActivity.this,"access_token",token);

                                        SubscriberOnNextListener userListener=new SubscriberOnNextListener<Response<JsonObject>>() {
                                            @Override
                                            public void onNext(Response<JsonObject> response) {
                                                // userMe must be set before the analytics call,
                                                // because that call reads userMe.Id from the
                                                // application.
                                                oeApplication.userMe=ResponseConvertUtils.fromJson(response,User.class);

                                                //report the sign-in to analytics
                                                MobclickAgent.onProfileSignIn(OEApplication.getInstance().userMe.Id);

                                                // finish() removes this screen, so pressing back in
                                                // TabsActivity does not return to login.
                                                Intent intent=new Intent(LoginOrRegisterActivity.this,TabsActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        };

                                        request.getUserMe(new ProgressSubscriber(userListener,LoginOrRegisterActivity.this));
                                    }else{
                                        // The error body is parsed as JSON and error_description
                                        // is shown. If the body is not JSON or lacks that key, the
                                        // catch below shows the exception message instead.
                                        JSONObject json=new JSONObject(response.errorBody().string());

                                        String errorInfo=json.getString("error_description");

                                        ToastUtils.ToastShortCenter(LoginOrRegisterActivity.this,errorInfo);
                                        // The form is shown again so the user can retry after the
                                        // login fails.
                                        scrollView.setVisibility(View.VISIBLE);
                                    }
                                }catch (Exception e) {
                                    ToastUtils.ToastShortCenter(LoginOrRegisterActivity.this,e.getMessage());
                                    scrollView.setVisibility(View.VISIBLE);
                                 }
                            }
                        };

                        // Sends grant type "password" with the phone as the user name.
                        request.postLogin("password",phone,password,new ProgressSubscriber(listener,LoginOrRegisterActivity.this));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

        // The tips are shown while the background animation runs, before the login request is
        // sent.
        tipsRl.setVisibility(View.VISIBLE);
    }

    /**
     * Only checks that phone and password are non-empty. It does not check the phone format,
     * unlike signup().
     */
    private void login(){
        String phone=mobilePhoneEt.getText().toString().trim();
        String password=passwordEt.getText().toString().trim();
        if(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(password)){
            SubscriberOnNextListener listener=new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> response) {
                    try {
                        if(response.code()==200){
                            // The Gson JsonObject body is turned into a string and parsed again
                            // with org.json to read access_token.
                            JSONObject json=new JSONObject(response.body().toString());
                            String token=json.getString("access_token");

                            //remake request for this token
                            final OEApplication oeApplication=OEApplication.getInstance();
                            request= oeApplication.rebuildRequest(token);

                            //save access_token into sharepreference
                            SharePreferenceUitls.put(LoginOrRegisterActivity.this,"access_token",token);

                            SubscriberOnNextListener userListener=new SubscriberOnNextListener<Response<JsonObject>>() {
                                @Override
                                public void onNext(Response<JsonObject> response) {
                                    // Unlike the path after registration, this one reports no
                                    // analytics sign-in before opening TabsActivity.
                                    oeApplication.userMe= ResponseConvertUtils.fromJson(response,User.class);

                                    Intent intent=new Intent(LoginOrRegisterActivity.this,TabsActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            };

                            request.getUserMe(new ProgressSubscriber(userListener,LoginOrRegisterActivity.this));

                        }else{
                            JSONObject json=new JSONObject(response.errorBody().string());
                            String errorInfo=json.getString("error_description");
                            ToastUtils.ToastShortCenter(LoginOrRegisterActivity.this,errorInfo);
                        }
                    }catch (Exception e) {
                        ToastUtils.ToastShortCenter(LoginOrRegisterActivity.this,e.getMessage());
                    }
                }
            };

            // Passes the extra ProgressSubscriber.DIALOGVISIBE flag, which the other calls in this
            // class leave out.
            request.postLogin("password",phone,password,new ProgressSubscriber(listener,LoginOrRegisterActivity.this,ProgressSubscriber.DIALOGVISIBE));
        }else{
            ToastUtils.ToastShortCenter(this,"账号或密码不能为空");
        }
    }

    /**
     * Checks run in order: phone format, then captcha, then password. Only the first failure is
     * shown, so a valid phone with an empty captcha shows only the captcha message.
     */
    private void signup(){
        String phone=mobilePhoneEt.getText().toString().trim();
        String captcha=captchaEt.getText().toString().trim();
        String password=passwordEt.getText().toString().trim();
        if(!ConvertUtils.isMobileNO(phone)){
            ToastUtils.ToastLongCenter(this,"请输入正确的手机号");
        }else if(TextUtils.isEmpty(captcha)){
            ToastUtils.ToastLongCenter(this,"验证码不能为空");
        }else if(TextUtils.isEmpty(password)){
            ToastUtils.ToastLongCenter(this,"密码不能为空");
        }else {
            SubscriberOnNextListener listener=new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                @Override
                public void onNext(Response<NoBodyEntity> response) {
                   ResponseConvertUtils.Validate(response);
                   showTipsAndEnterMainActivity();
                }
            };

            // The arguments go in the order phone, password, captcha.
            request.postRegister(phone,password,captcha,new ProgressSubscriber(listener,this));
        }
    }

    /**
     * Asks WeChat for user-info scope. WeChat returns the state string unchanged in its auth
     * response, so the reply can be matched to this request.
     */
    private void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo" ;
        req.state = "officeasy_wx_login";
        OEApplication.api.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK closes this screen. Any other result code, such as a cancel, plays the reverse
        // animation.
        if(requestCode==REQUEST_CODE_FORGETPASSWORD){
            if(resultCode==RESULT_OK){
                finish();
            }
            else
                animateBackFromForgetPassword();
        }
    }
}
