/*
 * Second step of changing the phone number: takes the code sent to the old number from the "code"
 * extra, lets the user request a code for a new number, then submits the old code, the new number
 * and the new code together. Unlike the first page, the resend countdown starts only inside
 * onNext, so the button stays enabled until a response reaches that listener. After a successful
 * update the page closes, and because the first page already finished, the user lands on whatever
 * page came before it.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;

import retrofit2.Response;

//修改手机号确定页
public class ModifyMobileConfirmActivity extends BaseAppCompatActivity {

    private ImageButton backBtn;
    private TextView titleNameTv;

    TextView sendCodeBtn;
    Button confirmBtn;
    EditText mobileET;
    EditText codeET;
    /**
     * This is the code from the old number, set once in onCreate from the intent; getStringExtra
     * gives null if the page was started without the extra.
     */
    String OldNumberSecurityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile_confirm);

        OldNumberSecurityCode = getIntent().getStringExtra("code");

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        titleNameTv.setText("修改手机号码");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyMobileConfirmActivity.this.finish();
            }
        });

        sendCodeBtn = (TextView)this.findViewById(R.id.sendCodeBtn);
        confirmBtn = (Button)this.findViewById(R.id.confirmBtn);
        mobileET = (EditText)this.findViewById(R.id.mobileET);
        codeET = (EditText)this.findViewById(R.id.codeET);

        // 发送验证码
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobile = mobileET.getText().toString();
                // Only emptiness is checked here; no format check is applied to the number.
                if (mobile.equals("")) {
                    ToastUtils.show(ModifyMobileConfirmActivity.this,"请输入手机号码");
                    return;
                }

                // 向后端申请发送验证码
                SubscriberOnNextListener getUpdatePhoneNumberCodeOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                        ResponseConvertUtils.Validate(noBodyEntityResponse);
                        // Disabling happens here rather than on the tap, so the lockout depends on
                        // the request reaching onNext.
                        sendCodeBtn.setEnabled(false);
                        new CountDownTimer(60000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                sendCodeBtn.setText(millisUntilFinished/1000+"秒后可重发");
                            }

                            @Override
                            public void onFinish() {
                                sendCodeBtn.setEnabled(true);
                                sendCodeBtn.setText("发送验证码");
                            }
                        }.start();
                        ToastUtils.show(ModifyMobileConfirmActivity.this,"验证码发送成功");
                    }
                };

                // Uses type value 1 with the number typed on this page; the first page sends 0
                // with the stored number.
                request.getUpdatePhoneNumberCode(mobile, 1, new ProgressSubscriber<>(getUpdatePhoneNumberCodeOnNext, ModifyMobileConfirmActivity.this));

            }
        });

        // 确认重置手机号码
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeET.getText().toString();
                String mobile = mobileET.getText().toString();
                // The mobile field is read but only the code is checked for emptiness, so an empty
                // number still reaches updatePhoneNumber.
                if (code.equals("")) {
                    ToastUtils.show(ModifyMobileConfirmActivity.this,"请输入验证码");
                    return;
                }

                SubscriberOnNextListener updatePhoneNumberOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                        ResponseConvertUtils.Validate(noBodyEntityResponse);
                        ToastUtils.show(ModifyMobileConfirmActivity.this,"重置手机号码成功");
                        // Closing after the toast takes the user past the first page, which
                        // finished itself when it opened this one.
                        ModifyMobileConfirmActivity.this.finish();
                    }
                };

                // Arguments go in the order old-number code, new number, new-number code. The
                // number is read from the field at confirm time, so it may differ from the number
                // the code was requested for.
                request.updatePhoneNumber(OldNumberSecurityCode, mobile, code, new ProgressSubscriber<>(updatePhoneNumberOnNext, ModifyMobileConfirmActivity.this));

            }
        });
    }
}
