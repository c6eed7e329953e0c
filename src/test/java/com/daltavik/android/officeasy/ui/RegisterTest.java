/*
 * Runs registration, the combined login-or-register screen and both password-reset screens under
 * Robolectric, and checks each against the accounts the test server keeps. `code` types a phone,
 * asks for an SMS code and reads that code back from `server.accounts`, so each flow types a code
 * the server has issued. Some steps advance the main Looper's clock by a second or two before
 * checking what the screen did next.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.ui.Register.ForgetPasswordActivity;
import com.daltavik.android.officeasy.ui.Register.RegisterActivity;
import com.daltavik.android.officeasy.ui.Register.RetrievePasswordActivity;
import com.daltavik.android.officeasy.ui.Register.ToLoginActivity;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Registering with an SMS code and being logged in; resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends LoginScreenTest {

    /**
     * No account exists for this number until a test registers it; a wrong code must still leave
     * it absent.
     */
    private static final String PHONE = "13900000005";

    /** Asks for a code on the screen and returns the one the stand-in sent. */
    private String code(android.app.Activity screen, String phone) {
        type(screen, R.id.mobile_phone_et, phone);
        click(screen, R.id.get_captcha_btn);
        // Waits for the server to record a code and for the sent toast before returning, so the
        // caller types a code that already exists.
        StandIn.await(() -> server.accounts.lastCode(phone) != null);
        awaitToast("验证码已经发送");
        return server.accounts.lastCode(phone);
    }

    @Test
    public void registersWithTheCodeAndIsLoggedIn() {
        RegisterActivity screen = start(RegisterActivity.class);
        String code = code(screen, PHONE);
        type(screen, R.id.password_et, "abc123");
        click(screen, R.id.register_btn);
        awaitToast("验证码不能为空");

        // The wrong code is whichever of two fixed six-digit values differs from the real one, so
        // it can never match by chance.
        type(screen, R.id.captcha_et, "000000".equals(code) ? "111111" : "000000");
        click(screen, R.id.register_btn);
        awaitToast("验证码错误或已过期");
        assertNull(server.accounts.byPhone(PHONE));

        type(screen, R.id.captcha_et, code);
        click(screen, R.id.register_btn);
        // Registration ends by starting a screen. Its Intent is fed to ToLoginActivity, and the
        // access_token saved in shared preferences must belong to the new account.
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent done = shadowOf(screen).getNextStartedActivity();
        JsonObject user = server.accounts.byPhone(PHONE);
        assertTrue(server.accounts.checkPassword(user, "abc123"));
        assertEquals(user, server.accounts.byToken((String) SharePreferenceUitls.get(screen, "access_token", "")));

        ToLoginActivity toLogin = start(ToLoginActivity.class, done);
        assertEquals("注册成功", text(toLogin, R.id.login_suc_tv));
        click(toLogin, R.id.loginwx_to_login);
        assertEquals(LoginActivity.class.getName(), next(toLogin));
    }

    @Test
    public void signsUpThenLogsInOnTheCombinedScreen() {
        LoginOrRegisterActivity screen = start(LoginOrRegisterActivity.class);
        click(screen, R.id.login_signup_btn);
        assertEquals("注册", text(screen, R.id.action_btn));
        String code = code(screen, PHONE);
        type(screen, R.id.captcha_et, code);
        type(screen, R.id.password_et, "abc123");
        click(screen, R.id.action_btn);
        StandIn.await(() -> server.accounts.byPhone(PHONE) != null);
        // One second of Looper time is run after the account exists; the test then waits for
        // userMe, set by the login that follows sign-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.await(() -> OEApplication.getInstance().userMe != null);
        assertEquals(PHONE, OEApplication.getInstance().userMe.MobileNumber);
        assertEquals(TabsActivity.class.getName(), next(screen));

        // userMe is cleared so that its being set again proves the second, password-only login.
        OEApplication.getInstance().userMe = null;
        LoginOrRegisterActivity again = start(LoginOrRegisterActivity.class);
        type(again, R.id.mobile_phone_et, PHONE);
        type(again, R.id.password_et, "abc123");
        click(again, R.id.action_btn);
        StandIn.await(() -> OEApplication.getInstance().userMe != null);
        assertEquals(TabsActivity.class.getName(), next(again));
    }

    /** Signed up, but the login that follows fails: the form comes back to try again. */
    @Test
    public void aFailedLoginAfterSigningUpGivesTheFormBack() throws Exception {
        LoginOrRegisterActivity screen = start(LoginOrRegisterActivity.class);
        click(screen, R.id.login_signup_btn);
        type(screen, R.id.captcha_et, code(screen, PHONE));
        type(screen, R.id.password_et, "abc123");
        screen.findViewById(R.id.action_btn).performClick();
        JsonObject user;
        // Polls the server until the account exists with the typed password, so the change below
        // lands after sign-up.
        while ((user = server.accounts.byPhone(PHONE)) == null || !server.accounts.checkPassword(user, "abc123")) {
            Thread.sleep(10);
        }
        // Changed on the server before the app hears it has signed up, so its login is refused.
        server.accounts.setPassword(user, "changed1");
        // The form is hidden while the app works. It must be visible again once the refused
        // login's toast shows.
        StandIn.await(() -> screen.findViewById(R.id.input_sv).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitToast("用户名或密码不正确");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.input_sv).getVisibility());
    }

    @Test
    public void resetsAForgottenPasswordInTwoSteps() {
        // The account is read before the reset, so the same object can be checked for the new
        // password.
        JsonObject me = server.accounts.byPhone("13800000001");
        ForgetPasswordActivity screen = start(ForgetPasswordActivity.class);
        String code = code(screen, "13800000001");
        click(screen, R.id.next_step_btn);
        awaitToast("验证码不能为空");
        type(screen, R.id.captcha_et, code);
        click(screen, R.id.next_step_btn);
        // After a valid code, one second of Looper time turns the same button into the reset step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重置密码", text(screen, R.id.next_step_btn));

        type(screen, R.id.new_password_et, "newpass");
        // The confirmation differs by one letter, which is refused before anything is sent.
        type(screen, R.id.confirm_new_password_et, "newpas");
        click(screen, R.id.next_step_btn);
        awaitToast("两次密码不相同，请重新输入");
        type(screen, R.id.confirm_new_password_et, "newpass");
        click(screen, R.id.next_step_btn);
        StandIn.await(() -> server.accounts.checkPassword(me, "newpass"));
        // the reply is handled after the server has changed the password: then the tips show
        StandIn.await(() -> screen.findViewById(R.id.content_sv).getVisibility() == View.GONE);
        // Two seconds of Looper time after the tips show, the screen has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void setsTheNewPasswordWithTheCodeItWasGiven() {
        JsonObject me = server.accounts.byPhone("13800000002");
        ForgetPasswordActivity codes = start(ForgetPasswordActivity.class);
        String code = code(codes, "13800000002");
        // RetrievePasswordActivity is started directly with the phone and the issued code as
        // extras. Two empty fields already fail the match check; a matching pair changes the
        // password and leads to the login screen.
        RetrievePasswordActivity screen = start(RetrievePasswordActivity.class,
                new Intent().putExtra("PhoneNumber", "13800000002").putExtra("Captcha", code));
        click(screen, R.id.complete_btn);
        awaitToast("两次密码不相同，请重新输入");
        type(screen, R.id.new_password_et, "654321");
        type(screen, R.id.confirm_new_password_et, "654321");
        click(screen, R.id.complete_btn);
        StandIn.await(screen::isFinishing);
        assertTrue(server.accounts.checkPassword(me, "654321"));
        assertEquals(ToLoginActivity.class.getName(), next(screen));
    }
}
