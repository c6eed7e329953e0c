/*
 * Password reset form: reads the old and new password from two text fields, rejects an empty one
 * with a toast, and submits both through the inherited request object's updatePassword. The page
 * closes only from onNext, after Validate has been given the response and the success toast is
 * shown. Until a response reaches that listener, the user stays on the form with the entered
 * values kept.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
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

// 修改密码页面
public class ModifyPasswordActivity extends BaseAppCompatActivity {

    private ImageButton backBtn;
    private TextView titleNameTv;

    Button confirmBtn;
    EditText oldPasswordET;
    EditText newPasswordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        titleNameTv.setText("重设密码");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPasswordActivity.this.finish();
            }
        });

        confirmBtn = (Button)this.findViewById(R.id.confirmBtn);
        oldPasswordET = (EditText)this.findViewById(R.id.oldPasswordET);
        newPasswordET = (EditText)this.findViewById(R.id.newPasswordET);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String oldPassword = oldPasswordET.getText().toString();
                String newPassword = newPasswordET.getText().toString();

                // The checks run in order and stop at the first empty field, so with both fields
                // empty only the old-password prompt appears.
                if (oldPassword.equals("")) {
                    ToastUtils.show(ModifyPasswordActivity.this,"请输入旧密码");
                    return;
                }

                if (newPassword.equals("")) {
                    ToastUtils.show(ModifyPasswordActivity.this,"请输入新密码");
                    return;
                }

                SubscriberOnNextListener updatePasswordOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                        ResponseConvertUtils.Validate(noBodyEntityResponse);
                        ToastUtils.show(ModifyPasswordActivity.this,"重置密码成功");
                        ModifyPasswordActivity.this.finish();
                    }
                };

                // ProgressSubscriber wraps the listener with this activity as its context, and the
                // result is delivered to updatePasswordOnNext.
                request.updatePassword(oldPassword, newPassword, new ProgressSubscriber<>(updatePasswordOnNext, ModifyPasswordActivity.this));

            }
        });
    }
}
