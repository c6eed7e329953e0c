/*
 * Holds process-wide state set up in onCreate: the instance pointer, the emoji provider, the
 * WeChat API registered under WX_APP_ID, and a RetrofitRequest built from the stored access_token.
 * Screens take the shared request through getRequest, and rebuildRequest swaps in a new one for a
 * new token. restartAppAndClearData removes the stored token and user, rebuilds the request with
 * an empty token and relaunches the launcher activity in a fresh task.
 */
package com.daltavik.android.officeasy.application;

import android.app.Application;
import android.content.Intent;

import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.RetrofitRequest;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

/**
 * 全局Application：持有当前用户、共享的请求类和微信接口。
 */
public class OEApplication extends Application {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static OEApplication instance;

    /**
     * 微信接口，登录和支付都通过它发请求
     */
    public static IWXAPI api;

    /**
     * 当前登录用户，每次请求User/Me后更新，未登录时为null
     */
    public User userMe;

    /**
     * 广告只显示一次的标记在SharedPreferences中的key
     */
    public String ADVER = "adver";

    /**
     * 由启动页置为true
     */
    public boolean isLaunchedOrderly = false;

    /**
     * 会议室微信支付结果：0 未支付，1 成功，-1 失败
     */
    public int meetingRoomIsPaid = 0;

    /**
     * 当前的微信支付是否为发票支付
     */
    public boolean isInvoicePaid = false;

    private RetrofitRequest request;

    public static OEApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() works for everything created afterwards; before onCreate it
        // returns null.
        instance = this;

        // The emoji provider must be installed before any emoji view is used, so it is done at
        // process start.
        EmojiManager.install(new EmojiOneProvider());

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);

        // Uses the saved token, or "" when none is stored, so a logged-out start still gets a
        // request object.
        request = new RetrofitRequest((String) SharePreferenceUitls.get(this, "access_token", ""));
    }

    public RetrofitRequest getRequest() {
        return request;
    }

    /**
     * 用新的token重建共享的请求类并返回它
     */
    public RetrofitRequest rebuildRequest(String token) {
        // Screens that already copied the old request, as BaseAppCompatActivity does in onCreate,
        // keep using it; only later getRequest calls see the new one.
        request = new RetrofitRequest(token);
        return request;
    }

    /**
     * 清除登录信息并从启动页重新打开应用（退出登录、授权失效时）
     */
    public void restartAppAndClearData() {
        SharePreferenceUitls.remove(this, "access_token");
        SharePreferenceUitls.remove(this, "dankalinfo");
        userMe = null;
        rebuildRequest("");
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK is required to start an activity from the Application context, and
            // CLEAR_TASK removes the current activities so the launcher activity opens on an empty
            // back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
