/*
 * Drives the certification screens as a user would, through ScreenTest's helpers. It checks the
 * screens' outcomes and also the account JsonObject returned by signIn or accounts.byPhone. The
 * server changes that same object, so fields such as CertifyStatus, CertifyType and MobileNumber
 * are read from it directly after each screen finishes. Across the tests CertifyStatus 1 follows a
 * submission, 2 follows approval and 0 follows leaving the company. CertifyType 0 marks email and
 * 1 marks papers.
 */
package com.daltavik.android.officeasy.ui.Authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.standin.ProfileApi;
import com.daltavik.android.officeasy.widget.TagListView;
import com.google.gson.JsonNull;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Me.ScreenTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Certifying into a company by work email or by papers, waiting for it, then the company and its projects. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends ScreenTest {

    @Test
    public void workEmailOfAParkCompanyStartsCertification() {
        JsonObject me = signIn("13800000002");
        EmailAuthenticationActivity screen = start(EmailAuthenticationActivity.class);
        type(screen, R.id.emailEditText, "chen@mail.example");
        click(screen, R.id.sendEmailBtn);
        // An address whose domain belongs to no company is refused with a toast, and the screen
        // stays open for another try.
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

    @Test
    public void choosingEmailCertificationClosesWhenItIsSent() {
        signIn("13800000002");
        AuthenticationunActivity screen = start(AuthenticationunActivity.class);
        click(screen, R.id.emailAuthenticationBtn);
        // The email screen is started for a result. A cancelled result leaves the chooser open,
        // while an OK result from the papers screen closes it.
        Intent email = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(EmailAuthenticationActivity.class.getName(), email.getComponent().getClassName());
        shadowOf(screen).receiveResult(email, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        click(screen, R.id.backstageAuthenticationBtn);
        Intent papers = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(papers, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void papersWithACardPhotoAndANewPhoneAreSubmitted() throws Exception {
        JsonObject me = server.accounts.byPhone("13800000002");
        // MobileNumber is cleared before sign-in, so the number given on the papers screen is the
        // one later found on the record.
        me.add("MobileNumber", JsonNull.INSTANCE);
        signIn(me);
        BackstageAuthenticationActivity screen = start(BackstageAuthenticationActivity.class);
        type(screen, R.id.authentication_backstage_realname_et, "陈文");
        type(screen, R.id.authentication_backstage_company_et, "有限公司");
        RecyclerView found = screen.findViewById(R.id.company_search_result_rv);
        StandIn.await(() -> found.getAdapter().getItemCount() == 2);
        // The list is measured and laid out by hand so that findViewHolderForAdapterPosition has a
        // holder to return.
        found.measure(0, 0);
        found.layout(0, 0, 1080, 600);
        found.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("云杉设计咨询有限公司", text(screen, R.id.authentication_backstage_company_et));

        type(screen, R.id.authentication_backstage_phone_et, "13600000006");
        click(screen, R.id.authentication_backstage_sendcode);
        awaitToast("验证码已经发送");
        type(screen, R.id.authentication_backstage_securitycode_et, server.accounts.lastCode("13600000006"));
        click(screen, R.id.saveBtn);
        // This first save has no proof photo and is refused, so the save after the upload is the
        // first one the server receives.
        awaitToast("请上传任意一个职业证明");

        click(screen, R.id.authentication_backstage_businesscard_iv);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's result is given as one selected file under EXTRA_SELECTED_IMAGES. The
        // screen uploads it, and the wait below holds until UserCard.ResourceKey is set.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", new ArrayList<>(Arrays.asList(photoFile("card.jpg")))));
        StandIn.await(() -> screen.UserCard.ResourceKey != null);
        click(screen, R.id.saveBtn);
        StandIn.await(screen::isFinishing);
        assertEquals(1, me.get("CertifyStatus").getAsInt());
        assertEquals(1, me.get("CertifyType").getAsInt());
        assertEquals("13600000006", str(me, "MobileNumber"));
        // ProfileApi keeps the submitted papers by user Id. Their UserCard key must match the key
        // the screen got from its upload.
        JsonObject papers = ProfileApi.of(server).certifications.get(str(me, "Id"));
        assertEquals(screen.UserCard.ResourceKey, str(papers.getAsJsonObject("UserCard"), "ResourceKey"));
    }

    @Test
    public void pendingCertificationIsPolledUntilApproved() {
        JsonObject me = signIn("13800000002");
        EmailAuthenticationActivity email = start(EmailAuthenticationActivity.class);
        type(email, R.id.emailEditText, "chen@yunshan.example");
        click(email, R.id.sendEmailBtn);
        StandIn.await(email::isFinishing);

        AuthenticationingActivity screen = start(AuthenticationingActivity.class);
        StandIn.await(() -> text(screen, R.id.certificationingTip).equals("已发送邮件到chen@yunshan.example"));
        // approve changes the status on the server only. idleFor then moves the main looper's
        // clock 30 seconds ahead, so the screen's delayed polls run without real waiting.
        ProfileApi.of(server).approve(str(me, "Id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StandIn.await(screen::isFinishing);
        assertEquals(AuthenticationedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, OEApplication.getInstance().userMe.CertifyStatus);
    }

    @Test
    public void certifiedUserSetsTheDefaultProjectAndLeavesTheCompany() {
        JsonObject me = signIn("13800000001");
        AuthenticationedActivity screen = start(AuthenticationedActivity.class);
        StandIn.await(() -> text(screen, R.id.company_name_tv).equals("达尔维克科技有限公司"));
        RecyclerView companies = screen.findViewById(R.id.authenticationed_companyList);
        companies.measure(0, 0);
        companies.layout(0, 0, 1080, 1000);
        // The first company row has one TagListView child per project. Tapping the second one
        // makes it the default, and the record's ProjectId is checked against it.
        TagListView tags = companies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.projectList_tv);
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(1).performClick();
        awaitToast("更改默认项目成功");
        assertEquals("p0000002", str(me, "ProjectId"));

        // Measuring, laying out and searching by text are repeated inside await until clickText
        // reports that it found and clicked the leave-company button.
        StandIn.await(() -> {
            companies.measure(0, 0);
            companies.layout(0, 0, 1080, 1000);
            return clickText(companies, "退出公司");
        });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // After the dialog is confirmed the screen finishes, CertifyStatus returns to 0 and userMe
        // no longer has a Company.
        clickText(dialog, "确认");
        StandIn.await(screen::isFinishing);
        assertEquals(0, me.get("CertifyStatus").getAsInt());
        assertEquals(null, OEApplication.getInstance().userMe.Company);
    }

    @Test
    public void aCompanyWithNoProjectListShowsItsRow() {
        JsonObject me = server.accounts.byPhone("13800000001");
        // Removing Projects from the account gives a company with no project list. Its row must
        // still show the name, with an empty tag list.
        me.remove("Projects");
        signIn(me);
        AuthenticationedActivity screen = start(AuthenticationedActivity.class);
        StandIn.await(() -> text(screen, R.id.company_name_tv).equals("达尔维克科技有限公司"));
        RecyclerView companies = screen.findViewById(R.id.authenticationed_companyList);
        companies.measure(0, 0);
        companies.layout(0, 0, 1080, 1000);
        View row = companies.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("达尔维克科技有限公司", ((TextView) row.findViewById(R.id.companyNameText)).getText().toString());
        assertEquals(0, ((TagListView) row.findViewById(R.id.projectList_tv)).getChildCount());
    }
}
