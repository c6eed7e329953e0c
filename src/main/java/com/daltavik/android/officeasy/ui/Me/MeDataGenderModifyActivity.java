/*
 * Lets the user pick one of two gender codes and save it to the server. onCreate sets up the title
 * bar, seeds the gender field from the cached user, and shows the check-mark image that matches
 * it. The two row listeners then change the field and the images together, and the save listener
 * sends whatever the field holds when it is tapped. On success the server's reply replaces the
 * application-wide user object and the screen closes.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class MeDataGenderModifyActivity extends BaseAppCompatActivity {
    private TextView titleNameTv;
    private ImageButton backBtn;
    private TextView titleBarTv;
    /**
     * Pending gender code: "1" for the male row and "2" for the female row; it reaches the server
     * only when save is tapped, so backing out discards the choice.
     */
    private String gender;
    private LinearLayout maleLayout;
    private ImageView maleIv;
    private LinearLayout femaleLayout;
    private ImageView femaleIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_modify_mydata_gender);
        //标题栏部分
        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        titleBarTv = (TextView)findViewById(R.id.titlebar_tv);
        titleNameTv.setText("性别");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarTv.setVisibility(View.VISIBLE);
        titleBarTv.setText("保存");
        //标题栏部分结束

        if(getUserMe().Gender != null)
            gender = getUserMe().Gender;
        else    gender = "1";
        maleLayout = (LinearLayout)findViewById(R.id.mydata_modify_male_layout);
        maleIv = (ImageView)findViewById(R.id.mydata_modify_male_iv);
        femaleLayout = (LinearLayout)findViewById(R.id.mydata_modify_female_layout);
        femaleIv = (ImageView)findViewById(R.id.mydata_modify_female_iv);
        // A missing Gender has already become "1" just above, so the male mark shows; any other
        // code besides "1" or "2" leaves both images as the layout defines them.
        if("1".equals(gender)) {
            maleIv.setVisibility(View.VISIBLE);
            femaleIv.setVisibility(View.GONE);
        }else if("2".equals(gender)){
            maleIv.setVisibility(View.GONE);
            femaleIv.setVisibility(View.VISIBLE);
        }
        // Each row shows its own mark and hides the other, so after any tap exactly one mark is
        // visible and it matches the gender field.
        maleLayout.setOnClickListener(new View.OnClickListener() {
            //点击后要有对号出现
            @Override
            public void onClick(View v) {
                maleIv.setVisibility(View.VISIBLE);
                femaleIv.setVisibility(View.GONE);
                gender = "1";
            }
        });
        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleIv.setVisibility(View.GONE);
                femaleIv.setVisibility(View.VISIBLE);
                gender = "2";
            }
        });
        // Save sends the current code even when it equals the one the screen opened with; there is
        // no check for an unchanged value.
        titleBarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                    @Override
                    public void onNext(Response<JsonObject> jsonObjectResponse) {
                        // The whole User parsed from the reply body replaces the shared userMe
                        // held by OEApplication, not only its Gender field.
                        OEApplication.getInstance().userMe =  ResponseConvertUtils.fromJson(jsonObjectResponse, User.class);
                        ToastUtils.show(MeDataGenderModifyActivity.this, "修改性别成功");
                        finish();
                    }
                };
                // The key "Gender" and the pending code go to updateUserInformation, and
                // ProgressSubscriber passes the reply to onNextListener above.
                request.updateUserInformation("Gender",gender,new ProgressSubscriber<Response<JsonObject>>(onNextListener,MeDataGenderModifyActivity.this));
            }
        });
    }
}
