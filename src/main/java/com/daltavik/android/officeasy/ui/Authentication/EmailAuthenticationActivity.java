/*
 * A one-screen activity that asks the server to send a verification email to the typed address,
 * via request.postCertificationEmail. When the response arrives, it checks it, shows a toast,
 * returns RESULT_OK, marks the home action bar for refresh and closes. The back button closes the
 * screen without sending anything.
 */
package com.daltavik.android.officeasy.ui.Authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;

import retrofit2.Response;

public class EmailAuthenticationActivity extends BaseAppCompatActivity {
    TextView titleNameTv;
    ImageButton backBtn;
    EditText emailEditText;
    Button sendEmailBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_email);

        this.titleNameTv = (TextView)findViewById(R.id.title_name_tv);
        this.backBtn = (ImageButton)findViewById(R.id.back_btn);
        titleNameTv.setText("用户认证");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emailEditText = (EditText) findViewById(R.id.emailEditText);
        sendEmailBtn = (Button)findViewById(R.id.sendEmailBtn);
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriberOnNextListener sendEmailListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                        // The same completion steps as the manual screen.
                        // ApplicationTrigger.IsNeedRefreshHomeActionBar is the shared flag that
                        // tells the home screen to refresh its action bar.
                        ResponseConvertUtils.Validate(noBodyEntityResponse);
                        ToastUtils.show(EmailAuthenticationActivity.this, "邮件已发送");
                        setResult(RESULT_OK);
                        ApplicationTrigger.IsNeedRefreshHomeActionBar = true;
                        finish();
                    }
                };
                // The address is sent exactly as typed, without trimming. Unlike the manual
                // screen, this call passes ProgressSubscriber.DIALOGVISIBE as a third argument.
                request.postCertificationEmail(emailEditText.getText().toString(), new ProgressSubscriber<Response<NoBodyEntity>>(sendEmailListener, EmailAuthenticationActivity.this,ProgressSubscriber.DIALOGVISIBE));
            }
        });
    }
}
