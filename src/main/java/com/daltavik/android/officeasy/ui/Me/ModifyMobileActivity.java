/*
 * First step of changing the phone number: shows the current number, asks the server for a
 * verification code for it, and passes the code the user types on to ModifyMobileConfirmActivity.
 * The number shown and the number sent both come from getUserMe(). Each call goes through the
 * inherited request object, with a ProgressSubscriber wrapping the result listener. This page
 * closes itself as it opens the confirm page, so backing out of the confirm page does not return
 * here.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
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

// 修改手机号
public class ModifyMobileActivity extends BaseAppCompatActivity {

    private ImageButton backBtn;
    private TextView titleNameTv;
    TextView oldMobileNumber;
    TextView sendCodeBtn;
    Button confirmBtn;
    EditText codeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        titleNameTv.setText("修改手机号码");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyMobileActivity.this.finish();
            }
        });

        oldMobileNumber = (TextView)this.findViewById(R.id.oldMobileNumber);
        sendCodeBtn = (TextView)this.findViewById(R.id.sendCodeBtn);
        confirmBtn = (Button)this.findViewById(R.id.confirmBtn);
        codeET = (EditText)this.findViewById(R.id.codeET);

        // 展示旧号码
        oldMobileNumber.setText(this.getUserMe().MobileNumber);

        // 发送验证码
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 在这里开始60秒倒计时
                sendCodeBtn.setEnabled(false);
                // The 60-second lockout starts on the tap, before the request is sent and whatever
                // its outcome. It ticks every 1000 ms, and the label shows whole seconds by
                // integer division, so 42,700 ms left shows 42.
                new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendCodeBtn.setText(millisUntilFinished/1000+"秒后可重发");
                    }

                    @Override
                    public void onFinish() {
                        // The button re-enables only after the full countdown, so a repeat request
                        // needs a 60-second wait.
                        sendCodeBtn.setEnabled(true);
                        sendCodeBtn.setText("发送验证码");
                    }
                }.start();

                // 向后端发送旧手机号码获取验证码的请求
                SubscriberOnNextListener getUpdatePhoneNumberCodeOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                        ResponseConvertUtils.Validate(noBodyEntityResponse);
                        ToastUtils.show(ModifyMobileActivity.this,"验证码发送成功");
                    }
                };

                // Requests a code for the stored current number with type value 0; the confirm
                // page sends 1 with the new number. The success toast in onNext runs after
                // Validate has been given the response.
                request.getUpdatePhoneNumberCode(getUserMe().MobileNumber, 0, new ProgressSubscriber<>(getUpdatePhoneNumberCodeOnNext, ModifyMobileActivity.this));

            }
        });

        // 确认修改
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeET.getText().toString();
                // Only an empty field is rejected; any other text, spaces included, is passed on
                // as typed.
                if (code.equals("")) {
                    ToastUtils.show(ModifyMobileActivity.this,"请输入验证码");
                    return;
                }
                // finish() only schedules this activity's removal, so the lines after it still run
                // and open the next page. The code travels as the "code" extra that the confirm
                // page reads.
                ModifyMobileActivity.this.finish();
                Intent intent = new Intent(ModifyMobileActivity.this, ModifyMobileConfirmActivity.class);
                intent.putExtra("code",code);
                ModifyMobileActivity.this.startActivity(intent);
            }
        });
    }
}
