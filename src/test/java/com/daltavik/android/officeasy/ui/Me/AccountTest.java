/*
 * Robolectric tests of account screens under Me. Each test signs in a seeded account through
 * ScreenTest, fills a screen with type and click, and checks the result in the server's accounts
 * or in ProfileApi records. The error toast is checked first, then corrected input. The tests wait
 * on isFinishing because the screens do not finish at once after the click.
 */
package com.daltavik.android.officeasy.ui.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.UserCard;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Password, phone number, phone binding, business card, feedback and the promo code page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTest {

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() {
        // me is the server's own account object, so checkPassword afterwards reads the record the
        // change updated.
        JsonObject me = signIn("13800000001");
        ModifyPasswordActivity screen = start(ModifyPasswordActivity.class);
        type(screen, R.id.oldPasswordET, "654321");
        type(screen, R.id.newPasswordET, "abcdef");
        click(screen, R.id.confirmBtn);
        // A wrong old password is refused with a toast, and the password stays unchanged.
        awaitToast("原密码不正确");

        type(screen, R.id.oldPasswordET, "123456");
        click(screen, R.id.confirmBtn);
        StandIn.await(screen::isFinishing);
        assertTrue(server.accounts.checkPassword(me, "abcdef"));
    }

    @Test
    public void phoneNumberChangesWithBothCodes() {
        JsonObject me = signIn("13800000001");
        ModifyMobileActivity first = start(ModifyMobileActivity.class);
        assertEquals("13800000001", text(first, R.id.oldMobileNumber));
        click(first, R.id.sendCodeBtn);
        awaitToast("验证码发送成功");
        // lastCode returns the code the server issued for that phone, so the right code is typed
        // without being known in advance.
        type(first, R.id.codeET, server.accounts.lastCode("13800000001"));
        click(first, R.id.confirmBtn);
        // The first screen passes on to the confirm screen through this intent, which the next
        // screen is started with.
        Intent next = shadowOf(first).getNextStartedActivity();

        ModifyMobileConfirmActivity screen = start(ModifyMobileConfirmActivity.class, next);
        click(screen, R.id.sendCodeBtn);
        // Asking for a code with no phone number entered is refused first.
        awaitToast("请输入手机号码");
        type(screen, R.id.mobileET, "13900000009");
        click(screen, R.id.sendCodeBtn);
        awaitToast("验证码发送成功");
        // The typed code always differs from the real one: if the issued code is "000000",
        // "111111" is typed, and otherwise "000000".
        type(screen, R.id.codeET, "000000".equals(server.accounts.lastCode("13900000009")) ? "111111" : "000000");
        click(screen, R.id.confirmBtn);
        awaitToast("验证码错误或已过期");
        assertFalse(screen.isFinishing());

        type(screen, R.id.codeET, server.accounts.lastCode("13900000009"));
        click(screen, R.id.confirmBtn);
        StandIn.await(screen::isFinishing);
        // me now carries the new number, and byPhone returns the same object, so the account
        // itself was changed rather than a new one added.
        assertEquals("13900000009", str(me, "MobileNumber"));
        assertEquals(me, server.accounts.byPhone("13900000009"));
    }

    @Test
    public void aPhoneIsBoundWithItsCodeAndAPassword() {
        JsonObject me = server.accounts.byPhone("13800000002");
        // Setting MobileNumber to JSON null before sign-in puts the account in the state with no
        // phone bound.
        me.add("MobileNumber", JsonNull.INSTANCE);
        signIn(me);
        BandMobileConfirmActivity screen = start(BandMobileConfirmActivity.class);
        type(screen, R.id.mobileET, "13700000007");
        click(screen, R.id.sendCodeBtn);
        awaitToast("验证码发送成功");
        type(screen, R.id.codeET, server.accounts.lastCode("13700000007"));
        // "123" has three characters, below the six-character minimum the toast states. "qwerty"
        // below has six and passes.
        type(screen, R.id.passwordET, "123");
        click(screen, R.id.confirmBtn);
        awaitToast("请设置至少6位的登录密码");

        type(screen, R.id.passwordET, "qwerty");
        click(screen, R.id.confirmBtn);
        StandIn.await(screen::isFinishing);
        assertEquals("13700000007", OEApplication.getInstance().userMe.MobileNumber);
        assertTrue(server.accounts.checkPassword(server.accounts.byPhone("13700000007"), "qwerty"));
    }

    @Test
    public void businessCardIsSavedWhenComplete() {
        JsonObject me = signIn("13800000001");
        UserCard card = new UserCard();
        card.RealName = "林晓";
        card.Company = "达尔维克科技有限公司";
        card.PhoneNumber2 = "13900000002";
        // The screen fills its fields from the UserCard passed in the "businessCard" extra.
        MeBusinessCardModifyActivity screen = start(MeBusinessCardModifyActivity.class, new Intent().putExtra("businessCard", card));
        assertEquals("林晓", text(screen, R.id.modify_businesscard_realname_et));
        type(screen, R.id.modify_businesscard_phone1_et, "12345");
        click(screen, R.id.titlebar_tv);
        // The card is not saved with phone 1 set to "12345"; a toast asks for at least one phone
        // number.
        awaitToast("请至少输入一个电话号码");

        type(screen, R.id.modify_businesscard_phone1_et, "13800000001");
        type(screen, R.id.modify_businesscard_email_et, "linxiao@daerweike.example");
        type(screen, R.id.modify_businesscard_address_et, "创新大厦 12 层");
        type(screen, R.id.modify_businesscard_companyURL_et, "daerweike.example");
        type(screen, R.id.modify_businesscard_department_et, "产品部");
        type(screen, R.id.modify_businesscard_occupation_et, "设计师");
        // Clearing phone 2 leaves the key absent from the saved card. get returns null rather than
        // a JsonNull.
        type(screen, R.id.modify_businesscard_phone2_et, "");
        click(screen, R.id.titlebar_tv);
        StandIn.await(screen::isFinishing);
        // The server keeps cards keyed by account Id.
        JsonObject saved = com.daltavik.android.officeasy.standin.ProfileApi.of(server).cards.get(str(me, "Id"));
        assertEquals("产品部", str(saved, "Department"));
        assertNull(saved.get("PhoneNumber2"));
    }

    @Test
    public void feedbackIsSent() {
        signIn("13800000002");
        FeedBackActivity screen = start(FeedBackActivity.class);
        click(screen, R.id.submitBtn);
        awaitToast("请输入反馈内容");
        type(screen, R.id.feedbackET, "会议室的投影仪不太好用");
        click(screen, R.id.submitBtn);
        StandIn.await(screen::isFinishing);
        // The feedback list on the server starts empty, so this test's message is at index 0.
        assertEquals("会议室的投影仪不太好用", str(com.daltavik.android.officeasy.standin.ProfileApi.of(server).feedback.get(0), "Message"));
    }

    @Test
    public void promoCodePageShowsAndGoesBack() {
        signIn("13800000002");
        PromoCodeActivity screen = start(PromoCodeActivity.class);
        assertEquals("推荐码", text(screen, R.id.title_name_tv));
        click(screen, R.id.back_btn);
        // Back finishes the screen at once, so no await is needed.
        assertTrue(screen.isFinishing());
    }
}
