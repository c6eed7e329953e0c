/*
 * Edits the current user's personal signature: the box is prefilled from getUserMe().Description,
 * and the save text in the title bar sends the box content as the "Description" field through
 * request.updateUserInformation. The returned user replaces OEApplication's userMe,
 * ApplicationTrigger.IsNeedRefreshMe is raised, and the screen closes.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class MeDataDescriptionModifyActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private TextView titleBarTv;

    private EditText descriptionTv;
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_modify_mydata_description);

        titleNameTv =(TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        titleBarTv = (TextView) findViewById(R.id.titlebar_tv);
        titleNameTv.setText("设置个性签名");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleBarTv.setVisibility(View.VISIBLE);
        titleBarTv.setText("保存");

        descriptionTv = (EditText) findViewById(R.id.myData_descriptionET);

        // A null description leaves the box empty; otherwise the cursor is placed after the last
        // character so typing continues the existing text.
        if (getUserMe().Description !=null) {
            descriptionTv.setText(getUserMe().Description);
            descriptionTv.setSelection(getUserMe().Description.length());
        }

        titleBarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sent exactly as typed, with no trimming or empty check, so an empty box is sent
                // as an empty string.
                description = descriptionTv.getText().toString();

                SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                    @Override
                    public void onNext(Response<JsonObject> response) {
                        // The server's reply is taken as the whole new user object rather than
                        // setting Description on the local copy.
                        OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(response, User.class);
                        ApplicationTrigger.IsNeedRefreshMe = true;

                        ToastUtils.show(MeDataDescriptionModifyActivity.this,"修改个性签名成功");

                        finish();
                    }
                };
                request.updateUserInformation("Description",description,new ProgressSubscriber<>(onNextListener,MeDataDescriptionModifyActivity.this));

            }
        });
    }
}
