/*
 * Keeps a user whose verification is pending on a waiting screen and polls for the result. The tip
 * text depends on CertifyType: for 0 it shows the user's email inside a coloured HTML font tag,
 * and for 1 it sets two fixed lines. A Handler calls onResume every 30 seconds. Each call fetches
 * the user, refreshes the tips, rebinds the single-row list and, once CertifyStatus is 2, finishes
 * and opens AuthenticationedActivity. The retry button reopens the matching verification screen
 * for result. onDestroy stops the polling.
 */
package com.daltavik.android.officeasy.ui.Authentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.JsonObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AuthenticationingActivity extends BaseAppCompatActivity {

    TextView titleNameTv, certificationingTip,certificationingEmailTip;
    ImageButton backBtn;
    Button authAgainBtn;

    RelativeLayout unauthenticationLayout, authenticationedLayout;

    RecyclerView companyList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Request code 1102 is checked in onActivityResult. Both retry targets use it.
     */
    public int REQUESTCODE_AUTH = 1102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticationing);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        titleNameTv.setText("用户认证");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A CertifyType other than 0 or 1 leaves both tip views with their layout text.
        if(getUserMe().CertifyType == 0){
            certificationingTip = findViewById(R.id.certificationingTip);
            // Html.fromHtml parses the string, so the font tag colours only the email part.
            String str = "已发送邮件到<font color='#209695'>" + OEApplication.getInstance().userMe.Email + "</font>";
            certificationingTip.setText(Html.fromHtml(str));
        }else if(getUserMe().CertifyType == 1){
            certificationingTip = findViewById(R.id.certificationingTip);
            certificationingTip.setText("您提交的职业信息正在认证中");

            certificationingEmailTip = findViewById(R.id.certificationingEmailTip);
            certificationingEmailTip.setText("请您耐心等待认证结果");
        }


        authAgainBtn = findViewById(R.id.authAgainBtn);
        authAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null user, or a CertifyType other than 0 or 1, makes the button do nothing.
                if(getUserMe() != null)
                {
                    if(getUserMe().CertifyType == 0) {
                        Intent intent = new Intent(AuthenticationingActivity.this, EmailAuthenticationActivity.class);
                        startActivityForResult(intent, REQUESTCODE_AUTH);
                    }
                    else if(getUserMe().CertifyType == 1) {
                        Intent intent = new Intent(AuthenticationingActivity.this, BackstageAuthenticationActivity.class);
                        startActivityForResult(intent, REQUESTCODE_AUTH);
                    }
                }
            }
        });

        // The first poll runs 30 seconds after creation. The runnable then reposts itself.
        handler.postDelayed(runnable,30*1000);//每30秒执行一次runnable.
    }

    Handler handler = new Handler();

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Calling onResume directly runs super.onResume and issues another getUserMe request
            // with its own ProgressSubscriber on every tick.
            onResume();
            // Reposting keeps polling every 30 seconds until onDestroy removes the callback.
            handler.postDelayed(this, 30*1000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        SubscriberOnNextListener<retrofit2.Response<JsonObject>> onNextListener = new SubscriberOnNextListener<retrofit2.Response<JsonObject>>() {
            @Override
            public void onNext(retrofit2.Response<JsonObject> userMeResponse) {
                OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(userMeResponse, User.class);

                // The tips are repeated here so they follow the freshly fetched CertifyType rather
                // than the one seen in onCreate.
                if(getUserMe().CertifyType == 0){
                    certificationingTip = findViewById(R.id.certificationingTip);
                    String str = "已发送邮件到<font color='#209695'>" + getUserMe().Email + "</font>";
                    certificationingTip.setText(Html.fromHtml(str));
                }else if(getUserMe().CertifyType == 1){
                    certificationingTip = findViewById(R.id.certificationingTip);
                    certificationingTip.setText("您提交的职业信息正在认证中");

                    certificationingEmailTip = findViewById(R.id.certificationingEmailTip);
                    certificationingEmailTip.setText("请您耐心等待认证结果");
                }

                // A status of 2 finishes this screen with the keep animation and opens
                // AuthenticationedActivity. The rest of this listener still runs afterwards and
                // rebinds the list.
                if(getUserMe().CertifyStatus == 2) {
                    AuthenticationingActivity.this.finish();
                    overridePendingTransition(R.anim.keep, R.anim.keep);

                    Intent intent = new Intent(AuthenticationingActivity.this, AuthenticationedActivity.class);
                    startActivity(intent);
                }

                //初始化公司列表
                layoutManager = new LinearLayoutManager(AuthenticationingActivity.this);
                // The list view is looked up here instead of in onCreate, and it gets a new layout
                // manager on every successful fetch.
                companyList = findViewById(R.id.companyList);
                companyList.setLayoutManager(layoutManager);

                showCompanys();

                ApplicationTrigger.IsNeedRefreshBusinessCard = true;
            }
        };
        request.getUserMe(new ProgressSubscriber<>(onNextListener, this));
    }

    void showCompanys(){
        final List<User> users = new ArrayList<User>();
        User user = getUserMe();
        users.add(user);
        CommonAdapter adapter = new CommonAdapter<User>(this, R.layout.company_item, users) {
            @Override
            public void convert(ViewHolder holder, final User user, int position) {
                // This row has a fixed status text and no click handler.
                holder.setText(R.id.companyNameText, user.Company.Name);
                holder.setText(R.id.statusAndExit, "认证中");
                TextView statusAndExit = holder.getView(R.id.statusAndExit);
                statusAndExit.setTextColor(Color.parseColor("#FAAF33"));
            }
        };

        companyList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1102 with RESULT_OK closes this screen. Any other result keeps it open and
        // polling.
        if(requestCode == REQUESTCODE_AUTH && resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops any further ticks once the activity is destroyed.
        handler.removeCallbacks(runnable);
    }
}
