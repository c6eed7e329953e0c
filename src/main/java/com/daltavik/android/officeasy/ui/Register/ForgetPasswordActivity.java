/*
 * Runs a two-step password reset screen. Step one takes a phone number and a captcha, which the
 * captcha button requests from the server while a countdown runs on that button; step two takes
 * the new password twice. mState records the current step, and the next button, the back button
 * and the system back action branch on it, swapping the two step panels with 250 ms fades. The
 * captcha typed in step one is only checked for emptiness locally and is sent with the phone and
 * new password in the final request, whose reply triggers a closing animation and then finish.
 */
package com.daltavik.android.officeasy.ui.Register;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.EnhancedCountDownTimer;
import com.daltavik.android.officeasy.util.ToastUtils;

import retrofit2.Response;

public class ForgetPasswordActivity extends BaseAppCompatActivity {
    /**
     * Which of the two panels is on screen; the back and next handlers read it to choose between
     * leaving, returning to step one, advancing, or submitting.
     */
    public enum UISatate {
        STEP1,STEP2
    }

    private ImageView bgIv;
    private Button backBtn;
    private View rectangleBg;
    private ScrollView scrollView;
    private RelativeLayout contentRl1;
    private LinearLayout stepLl1;
    private LinearLayout stepLl2;
    private View line4;
    private LinearLayout confirmNewPasswordLl;
    private EditText mobilePhoneEt;
    private EditText captchaEt;
    private Button getCaptchaBtn;
    private EditText newPasswordEt;
    private EditText confirmNewPasswordEt;
    private Button nextStepBtn;
    private RelativeLayout tipsRl;

    /**
     * Base duration in ms: the step fades and the exit fade use half of it (250 ms), and the
     * closing rectangle animation uses the full 500 ms.
     */
    private int animationDuration=500;

    /**
     * Starts at STEP1 and is changed when each step transition starts, not when it ends, so it
     * already names the target panel while the fade is still running.
     */
    private UISatate mState=UISatate.STEP1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        bgIv= (ImageView) findViewById(R.id.bg_iv);
        backBtn= (Button) findViewById(R.id.back_btn);
        rectangleBg=findViewById(R.id.rectangle_bg);
        tipsRl= (RelativeLayout) findViewById(R.id.tips_rl);
        scrollView= (ScrollView) findViewById(R.id.content_sv);
        contentRl1= (RelativeLayout) findViewById(R.id.content_rl1);
        stepLl1= (LinearLayout) findViewById(R.id.step1_ll);
        stepLl2= (LinearLayout) findViewById(R.id.step2_ll);
        mobilePhoneEt= (EditText) findViewById(R.id.mobile_phone_et);
        captchaEt= (EditText) findViewById(R.id.captcha_et);
        getCaptchaBtn= (Button) findViewById(R.id.get_captcha_btn);
        newPasswordEt= (EditText) findViewById(R.id.new_password_et);
        confirmNewPasswordEt= (EditText) findViewById(R.id.confirm_new_password_et);
        confirmNewPasswordLl= (LinearLayout) findViewById(R.id.confirm_new_password_ll);
        line4= findViewById(R.id.line4);
        nextStepBtn= (Button) findViewById(R.id.next_step_btn);

        // In step one, back fades the whole content and leaves; in step two it only returns to the
        // step-one panel, which keeps the typed phone and captcha.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mState==UISatate.STEP1){
                    animateBack();
                }else {
                    animateToStep1();
                    mState=UISatate.STEP1;
                }
            }
        });

        getCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobilePhone =mobilePhoneEt.getText().toString().trim();
                if (ConvertUtils.isMobileNO(mobilePhone)){

                    // Started before the request is sent so the countdown on the button begins at
                    // once; it is final so the reply listener below can stop it.
                    final EnhancedCountDownTimer timer=new EnhancedCountDownTimer(60000,1000,getCaptchaBtn);
                    timer.start();

                    SubscriberOnNextListener<Response<NoBodyEntity>> getRetrievePasswordCodeListener=new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                        @Override
                        public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                            if (noBodyEntityResponse.code()==200){
                                ToastUtils.ToastShortCenter(ForgetPasswordActivity.this,"验证码已经发送");
                            }else {
                                // On any non-200 reply the countdown is stopped and onFinish is
                                // run directly, so its end-of-countdown work happens now instead
                                // of after the full period; Validate then handles the error
                                // response.
                                timer.cancel();
                                timer.onFinish();
                                ResponseConvertUtils.Validate(noBodyEntityResponse);
                            }
                        }
                    };

                    // request is inherited from BaseAppCompatActivity; the listener is wrapped in
                    // a ProgressSubscriber with this activity as its context.
                    request.getRetrievePasswordCode(mobilePhone,new ProgressSubscriber<>(getRetrievePasswordCodeListener, ForgetPasswordActivity.this));
                }else {
                    ToastUtils.ToastShortCenter(ForgetPasswordActivity.this,"请输入正确的手机号");
                }
            }
        });

        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step one only checks input locally, requiring a number that isMobileNO accepts
                // and a non-empty captcha; no server call happens before moving to step two.
                if (mState==UISatate.STEP1){
                    String mobilePhone=mobilePhoneEt.getText().toString().trim();
                    String code=captchaEt.getText().toString().trim();
                    if (!ConvertUtils.isMobileNO(mobilePhone)){
                        ToastUtils.ToastLongCenter(ForgetPasswordActivity.this,"请输入正确的手机号");
                    }else if (TextUtils.isEmpty(code)){
                        ToastUtils.ToastLongCenter(ForgetPasswordActivity.this,"验证码不能为空");
                    }else {
                        animateToStep2();
                        mState=UISatate.STEP2;
                    }
                }else {
                    // Phone and captcha are read again from the step-one fields, which are only
                    // set to GONE, so their text is still there for the final request.
                    String mobilePhone=mobilePhoneEt.getText().toString().trim();
                    String code=captchaEt.getText().toString().trim();
                    String password=newPasswordEt.getText().toString().trim();
                    String cpassword=confirmNewPasswordEt.getText().toString().trim();
                    // Empty fields are rejected before the comparison, so two empty entries never
                    // count as a match.
                    if (TextUtils.isEmpty(password)||TextUtils.isEmpty(cpassword)){
                        ToastUtils.ToastShortCenter(ForgetPasswordActivity.this,"请输入新密码和确认密码");
                    }else if (password.equals(cpassword)){
                        // The reset request sends the phone, the new password and the step-one
                        // captcha; once Validate has processed the reply, the closing animation
                        // runs.
                        SubscriberOnNextListener postRetrievePasswordnListener=new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                            @Override
                            public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                                ResponseConvertUtils.Validate(noBodyEntityResponse);
                                showTipsAndFinish();
                            }
                        };
                        request.postRetrievePassword(mobilePhone,password,code,new ProgressSubscriber<>(postRetrievePasswordnListener,ForgetPasswordActivity.this));
                    }else {
                        ToastUtils.ToastShortCenter(ForgetPasswordActivity.this,"两次密码不相同，请重新输入");
                    }
                }
            }
        });
    }

    private void animateBack(){
        // Fades the content to 20% opacity over 250 ms and finishes only when that animation ends,
        // returning RESULT_CANCELED with an empty intent.
        contentRl1.animate().alpha(0.2f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Intent intent=new Intent();
                setResult(RESULT_CANCELED,intent);
                finish();
                // Called right after finish so that the fade and hide animations replace the
                // default exit transition.
                overridePendingTransition(R.anim.fade, R.anim.hide);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setDuration(animationDuration/2).start();
    }

    private void animateToStep1(){
        // Fades step two out over 250 ms; the panel swap happens only in onAnimationEnd, so the
        // two panels are never visible together.
        stepLl2.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // animate() returns the same animator each time and keeps its listener, so the
                // listener is cleared here; otherwise the next animation on stepLl2, the fade-in
                // in animateToStep2, would run this swap again when it ends.
                stepLl2.animate().setListener(null);
                stepLl2.setVisibility(View.GONE);
                stepLl1.setVisibility(View.VISIBLE);
                stepLl1.setAlpha(0f);
                stepLl1.animate().alpha(1f).setDuration(animationDuration/2).start();
                nextStepBtn.setText("下一步");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setDuration(animationDuration/2).start();

        // At the same time the confirm row and its divider slide up by 30 dp converted to pixels;
        // for example, if dip2px returns 60 they move to -60, the same offset that animateToStep2
        // starts them from.
        confirmNewPasswordLl.animate().translationY(ConvertUtils.dip2px(ForgetPasswordActivity.this, 30)*-1).setDuration(animationDuration/2).start();
        line4.animate().translationY(ConvertUtils.dip2px(ForgetPasswordActivity.this, 30)*-1).setDuration(animationDuration/2).start();

    }

    private void animateToStep2(){

        // Mirrors animateToStep1: fade step one out, then on end clear the listener, swap the
        // panels, fade step two in and relabel the button for the reset action.
        stepLl1.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                stepLl1.animate().setListener(null);
                stepLl1.setVisibility(View.GONE);
                stepLl2.setVisibility(View.VISIBLE);
                stepLl2.setAlpha(0f);
                stepLl2.animate().alpha(1f).setDuration(animationDuration/2).start();

                // The confirm row and divider are placed 30 dp up and then slide down to 0 over
                // 250 ms, so they drop into place as the panel fades in.
                confirmNewPasswordLl.setTranslationY(ConvertUtils.dip2px(ForgetPasswordActivity.this, 30)*-1);
                confirmNewPasswordLl.animate().translationY(0).setDuration(animationDuration/2).start();
                line4.setTranslationY(ConvertUtils.dip2px(ForgetPasswordActivity.this, 30)*-1);
                line4.animate().translationY(0).setDuration(animationDuration/2).start();

                nextStepBtn.setText("重置密码");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setDuration(animationDuration/2).start();
    }

    private void showTipsAndFinish(){
        // Hides the whole form and swaps the background image before the closing animation starts.
        scrollView.setVisibility(View.GONE);
        bgIv.setImageResource(R.mipmap.login_bg);

        rectangleBg.setVisibility(View.VISIBLE);
        // The rectangle starts transparent, turned 40 degrees and stretched 1.8 by 2, then
        // animates over 500 ms to no rotation, full opacity, scale 1 and zero translation.
        rectangleBg.setAlpha(0f);
        rectangleBg.setRotation(40f);
        rectangleBg.setScaleX(1.8f);
        rectangleBg.setScaleY(2f);
        rectangleBg.animate().rotation(0f).alpha(1.0f).scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(animationDuration).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A Handler built with no arguments uses the looper of the calling thread, here
                // the thread running onAnimationEnd; finish runs 1000 ms later, so the screen
                // closes about 1.5 s after this method starts.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        }).start();

        // The tips panel is shown right away, because start() above returns without waiting for
        // the animation.
        tipsRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same step-aware logic as the on-screen back button.
        backBtn.performClick();
    }
}
