/*
 * Feeds WXEntryActivity the SendAuth responses the WeChat app would deliver, by calling onResp
 * directly. An OK response with an empty code fails with a toast and finishes the screen. A real
 * code signs in, marks WeChat as bound, opens TabsActivity and stores the unionid. When binding
 * starts from account and safety, the static isBindingWechat flag routes the code to a bind
 * instead of a login. A cancel clears that flag.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.ui.Me.AccountAndSafeActivity;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/** WeChat's answer to a login or a binding, as the WeChat app would hand it to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryTest extends LoginScreenTest {

    /**
     * Builds a response with only errCode and code set; code is empty or null in the failure
     * cases.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void aWeChatCodeSignsInAndRegistersWithTheMiniProgram() throws Exception {
        WXEntryActivity screen = start(WXEntryActivity.class);
        // An OK response whose code is empty counts as a failed authorisation: a toast is shown,
        // then the screen finishes.
        screen.onResp(auth(BaseResp.ErrCode.ERR_OK, ""));
        awaitToast("微信授权失败，请重试");
        assertTrue(screen.isFinishing());

        screen = start(WXEntryActivity.class);
        screen.onResp(auth(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
        StandIn.await(screen::isFinishing);
        assertEquals("微信用户", OEApplication.getInstance().userMe.NickName);
        // The user, WeChat login and all, can be handed between screens.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(OEApplication.getInstance().userMe);
        assertTrue(OEApplication.getInstance().userMe.IsWxBinded);
        assertEquals(TabsActivity.class.getName(), next(screen));
        String info = (String) SharePreferenceUitls.get(screen, "dankalinfo", "");
        // For code wx-code-1, the stored dankalinfo JSON must contain unionid uwx-code-1, which is
        // the code with a leading u.
        assertTrue(info, info.contains("\"unionid\":\"uwx-code-1\""));
    }

    @Test
    public void accountAndSafetyBindsWeChat() {
        JsonObject me = signIn("13800000001");
        AccountAndSafeActivity account = start(AccountAndSafeActivity.class);
        assertEquals("未绑定", text(account, R.id.account_wechat_tv));
        click(account, R.id.bindWechatLayout);
        // Tapping bind sets the static flag and sends an auth request whose state marks it as a
        // binding. sentToWeChat holds the requests that were sent.
        assertTrue(WXEntryActivity.isBindingWechat);
        assertEquals("officeasy_wx_bind", ((SendAuth.Req) sentToWeChat.get(0)).state);

        WXEntryActivity screen = start(WXEntryActivity.class);
        screen.onResp(auth(BaseResp.ErrCode.ERR_OK, "wx-code-2"));
        // The flag is already cleared when onResp returns, before the toast is awaited.
        assertFalse(WXEntryActivity.isBindingWechat);
        awaitToast("捆绑微信号成功");
        // me is the JSON account returned by signIn, and the bind must have set its IsWxBinded to
        // true.
        assertTrue(me.get("IsWxBinded").getAsBoolean());

        AccountAndSafeActivity again = start(AccountAndSafeActivity.class);
        StandIn.await(() -> "已绑定".equals(text(again, R.id.account_wechat_tv)));
    }

    @Test
    public void aCancelledBindingIsForgotten() {
        // Sets the flag by hand as if a binding were in progress. A user cancel must clear it and
        // finish the screen.
        WXEntryActivity.isBindingWechat = true;
        WXEntryActivity screen = start(WXEntryActivity.class);
        screen.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        awaitToast("用户取消微信登录！");
        assertFalse(WXEntryActivity.isBindingWechat);
        assertTrue(screen.isFinishing());
    }
}
