/*
 * Shows the current user's mobile number and WeChat binding state, and opens the password and
 * mobile-number screens. onResume first draws the user from getUserMe, then fetches the user
 * again, stores it in the application and redraws. Changes made on other screens therefore appear
 * on return. Binding WeChat sends an authorization request whose answer is handled in
 * WXEntryActivity, marked as a bind through a static field there.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import com.daltavik.android.officeasy.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import retrofit2.Response;

/**
 * 账号与安全：修改密码、更换手机号、绑定微信
 */
public class AccountAndSafeActivity extends BaseAppCompatActivity {

    private TextView mobileTv, wechatTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_safe);
        ((TextView) findViewById(R.id.title_name_tv)).setText("账号与安全");
        ((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mobileTv = (TextView) findViewById(R.id.account_mobile_tv);
        wechatTv = (TextView) findViewById(R.id.account_wechat_tv);

        ((LinearLayout) findViewById(R.id.modifyPasswordLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AccountAndSafeActivity.this, ModifyPasswordActivity.class));
            }
        });
        ((LinearLayout) findViewById(R.id.modifyMobileLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AccountAndSafeActivity.this, ModifyMobileActivity.class));
            }
        });
        ((LinearLayout) findViewById(R.id.bindWechatLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User me = getUserMe();
                // An already-bound user gets a toast and no request is sent. A null user falls
                // through and can still start a bind.
                if (me != null && me.IsWxBinded) {
                    ToastUtils.ToastShortCenter(AccountAndSafeActivity.this, "已绑定微信");
                    return;
                }
                // 微信的授权结果由WXEntryActivity处理，标记为绑定而不是登录
                WXEntryActivity.isBindingWechat = true;
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo requests WeChat's user-info scope; WeChat returns state
                // unchanged in the authorization response.
                req.scope = "snsapi_userinfo";
                req.state = "officeasy_wx_bind";
                OEApplication.api.sendReq(req);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the user already held right away, so the fields are not blank while the request is
        // in flight.
        showMe();
        // 绑定微信、更换手机号后回到这里时重新读取当前用户
        request.getUserMe(new ProgressSubscriber<Response<JsonObject>>(new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // The fetched user replaces the application-wide userMe before showMe redraws.
                OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(response, User.class);
                showMe();
            }
        }, this));
    }

    private void showMe() {
        User me = getUserMe();
        // Nothing is drawn for a null user, so the previous text stays in place.
        if (me != null) {
            mobileTv.setText(me.MobileNumber);
            wechatTv.setText(me.IsWxBinded ? "已绑定" : "未绑定");
        }
    }
}
