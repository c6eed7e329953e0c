package com.daltavik.android.officeasy.ui.Authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Me.ScreenTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Certifying into a company by work email or by papers, waiting for it, then the company and its projects. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends ScreenTest {

    @Test
    public void workEmailOfAParkCompanyStartsCertification() {
        JsonObject me = signIn("13800000002");
        EmailAuthenticationActivity screen = start(EmailAuthenticationActivity.class);
        type(screen, R.id.emailEditText, "chen@mail.example");
        click(screen, R.id.sendEmailBtn);
        awaitToast("该邮箱不是已入驻企业的工作邮箱");
        assertFalse(screen.isFinishing());

        type(screen, R.id.emailEditText, "chen@yunshan.example");
        click(screen, R.id.sendEmailBtn);
        StandIn.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, me.get("CertifyStatus").getAsInt());
        assertEquals(0, me.get("CertifyType").getAsInt());
        assertEquals("云杉设计咨询有限公司", str(me.getAsJsonObject("Company"), "Name"));
    }
}
