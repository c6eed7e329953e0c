/*
 * Lets the user set a new password for a phone number and captcha that arrive as intent extras.
 * The complete button checks the two password fields and then posts phone number, new password and
 * captcha through the inherited request object. On a response the screen validates it, closes
 * itself and opens ToLoginActivity. Both password fields also call validate() on every text
 * change.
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

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;

import retrofit2.Response;

public class RetrievePasswordActivity extends BaseAppCompatActivity  {

    private Button backBtn;
    private Button completeBtn;
    private EditText confirmNewPasswordEt;
    private EditText newPasswordEt;
    /**
     * Read from the "PhoneNumber" extra in onCreate and sent unchanged with the request;
     * getStringExtra leaves it null when the starting intent lacks that extra.
     */
    private String phoneNumber;
    /**
     * Read from the "Captcha" extra in onCreate and sent as the third value of the request; it is
     * null when the extra is absent.
     */
    private String captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fullscreen system UI flag on the window's decor view before the layout is
        // inflated, which hides the status bar for this screen.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_retrieve_password);

        backBtn = (Button) findViewById(R.id.back_btn);
        newPasswordEt = (EditText) findViewById(R.id.new_password_et);
        confirmNewPasswordEt = (EditText) findViewById(R.id.confirm_new_password_et);
        completeBtn = (Button) findViewById(R.id.complete_btn);

        phoneNumber = getIntent().getStringExtra("PhoneNumber");
        captcha = getIntent().getStringExtra("Captcha");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so surrounding spaces count toward neither the password
                // nor the match check; for example "abc " and "abc" are treated as equal.
                String password = newPasswordEt.getText().toString().trim();
                String confirmPassword = confirmNewPasswordEt.getText().toString().trim();
                // An empty password and a mismatched confirmation end in the same toast text; only
                // a non-empty password equal to its confirmation reaches the network call.
                if(!TextUtils.isEmpty(password)){
                    if(password.equals(confirmPassword)) {
                        SubscriberOnNextListener<Response<NoBodyEntity>> listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                            @Override
                            public void onNext(Response<NoBodyEntity> data) {
                                // The response is passed to ResponseConvertUtils.Validate first;
                                // finish() then removes this screen, so going back from the next
                                // screen does not return here.
                                ResponseConvertUtils.Validate(data);
                                finish();
                                startActivity(new Intent(RetrievePasswordActivity.this, ToLoginActivity.class));
                            }
                        };
                        // The listener above is wrapped in a ProgressSubscriber together with this
                        // activity, and the request carries phone number, password and captcha in
                        // that order.
                        request.postRetrievePassword(phoneNumber, password, captcha, new ProgressSubscriber<>(listener, RetrievePasswordActivity.this));
                    }else{
                        ToastUtils.ToastShortCenter(RetrievePasswordActivity.this,"两次密码不相同，请重新输入");
                    }
                }else{
                    ToastUtils.ToastShortCenter(RetrievePasswordActivity.this,"两次密码不相同，请重新输入");
                }
            }
        });
        newPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke in either field calls validate(), so any per-change check on the
                // passwords belongs in that method.
                validate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmNewPasswordEt.addTextChangedListener(new TextWatcher() {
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
    }

    private void validate(){

    }
}
