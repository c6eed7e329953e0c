/*
 * Robolectric tests of LoginActivity on LoginScreenTest's setup, which clears the signed-in user
 * and records every WeChat SDK request in sentToWeChat. One test walks phone login from empty
 * fields through a wrong password to the right one, then checks that the stored token maps to that
 * account on the server. The other checks the WeChat auth request and the forgotten-password link.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.InputType;
import android.widget.EditText;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.ui.Register.ForgetPasswordActivity;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in with phone and password, WeChat login, the way to a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginScreenTest {

    @Test
    public void logsInWithPhoneAndPassword() {
        LoginActivity screen = start(LoginActivity.class);
        click(screen, R.id.login_btn);
        // With both fields empty the login is refused with a toast.
        awaitToast("账号或密码不能为空");

        type(screen, R.id.mobile_phone_et, "13800000001");
        type(screen, R.id.password_et, "654321");
        click(screen, R.id.login_btn);
        // A wrong password only shows a toast, and the screen stays open.
        awaitToast("用户名或密码不正确");
        assertFalse(screen.isFinishing());

        // The checkbox switches the password field to visible text, which the input type shows.
        click(screen, R.id.password_type_cb);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) screen.findViewById(R.id.password_et)).getInputType());
        type(screen, R.id.password_et, "123456");
        click(screen, R.id.login_btn);
        StandIn.await(() -> OEApplication.getInstance().userMe != null);
        assertEquals("13800000001", OEApplication.getInstance().userMe.MobileNumber);
        assertEquals(TabsActivity.class.getName(), next(screen));
        String token = (String) SharePreferenceUitls.get(RuntimeEnvironment.getApplication(), "access_token", "");
        // The token saved in preferences resolves on the server to the same account as the phone
        // number, so it is the token the server issued at this login.
        assertEquals(server.accounts.byPhone("13800000001"), server.accounts.byToken(token));
    }

    @Test
    public void weChatLoginAsksWeChatAndForgotPasswordOpensTheReset() {
        LoginActivity screen = start(LoginActivity.class);
        click(screen, R.id.iv_wechat_login);
        // The proxy from LoginScreenTest recorded this request, and index 0 makes it the first
        // sendReq call in the test.
        SendAuth.Req req = (SendAuth.Req) sentToWeChat.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        // WeChat is not on this device: the request goes nowhere and the screen stays.
        assertFalse(screen.isFinishing());
        click(screen, R.id.forget_password_tv);
        // The forgotten-password link starts the reset screen.
        assertEquals(ForgetPasswordActivity.class.getName(), next(screen));
    }
}
