/*
 * Walks the custom-activity flow with LIN signed in before each test. The path runs from a two-tab
 * category screen, to a list, to a detail page whose introduction is HTML, to a booking form. The
 * form checks the headcount, then the time order, then the budget, in that order. A good booking
 * finishes the form and opens my bookings. There, a row reopens the same form with type "2", and
 * cancelling through a dialog is reported back to the list as an activity result. The second test
 * has the server refuse a headcount of 0 and checks that the form stays open.
 */
package com.daltavik.android.officeasy.ui.ECActivity;

import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.LIN;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.count;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.row;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.signIn;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.OEActivity.OEReserveActivityListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Custom activities: categories and lists, the introduction, booking one, my bookings, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class EcActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Signing in before each test is what lets the form prefill name and company from the
        // account.
        signIn(server, LIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of any TextView, EditText included.
     */
    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes text straight into the view, so the date fields receive strings such as "2027-01-10
     * 09:00" without any user input.
     */
    private static void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static Intent next(Activity a) {
        // The shadow returns the oldest unread started intent and removes it, so each call uses up
        // one intent. When none is left, it returns null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** From the categories to the booking form: the business page opens the list with its title. */
    private static EcAppointmentActivity bookingForm() {
        // The business page opens this list with a "title" extra, so the test does the same.
        Intent intent = new Intent().putExtra("title", "定制活动");
        EcTabListActivity tabs = Robolectric.buildActivity(EcTabListActivity.class, intent).setup().get();
        TabLayout tabLayout = tabs.findViewById(R.id.tabLayout);
        // The tabs come from the server, so the test waits for both before reading the second
        // tab's label.
        StandIn.await(() -> tabLayout.getTabCount() == 2);
        assertEquals("年会庆典", tabLayout.getTabAt(1).getText().toString());
        // Child 0 of the ViewPager is the page for the first category, and its list holds two
        // activities.
        RecyclerView list = ((ViewPager) tabs.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.oeactivity_list_rv);
        StandIn.await(() -> count(list) == 2);
        assertEquals("密室逃脱团建", text(list, 1, R.id.oeactivity_listItem_title));

        row(list, 0).findViewById(R.id.oeactivity_listItem).performClick();
        // Building the detail page from the captured intent keeps the extras that the list row put
        // on it.
        EcDetailActivity detail = Robolectric.buildActivity(EcDetailActivity.class, next(tabs)).setup().get();
        assertEquals("户外拓展一日游", shown(detail, R.id.title_tv));
        WebView introduction = detail.findViewById(R.id.introduction_wv);
        // The introduction is loaded with loadDataWithBaseURL, so the check reads the HTML given
        // to that call.
        assertTrue(shadowOf(introduction).getLastLoadDataWithBaseURL().data.contains("定向越野"));
        detail.findViewById(R.id.appointment_btn).performClick();
        return Robolectric.buildActivity(EcAppointmentActivity.class, next(detail)).setup().get();
    }

    @Test
    public void bookThenCancel() {
        EcAppointmentActivity form = bookingForm();
        assertEquals("林晓", shown(form, R.id.enterprise_service_username_et));
        assertEquals("达尔维克科技有限公司", shown(form, R.id.enterprise_service_companyName_et));
        // The headcount is empty, so the submit is refused with the toast that asks for it.
        form.findViewById(R.id.appointment_btn).performClick();
        assertEquals("请填写活动人数！", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.enterprise_capacity_et, "20");
        fill(form, R.id.enterprise_service_from_tv, "2027-01-10 09:00");
        // The end comes nine hours before the start, so the time check fails.
        fill(form, R.id.enterprise_service_to_tv, "2027-01-09 18:00");
        form.findViewById(R.id.appointment_btn).performClick();
        assertEquals("活动结束时间必须在活动开始时间之后！", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.enterprise_service_to_tv, "2027-01-10 18:00");
        // "." is not a valid number, so the budget check fails.
        fill(form, R.id.enterprise_budget_et, ".");
        form.findViewById(R.id.appointment_btn).performClick();
        assertEquals("请填写正确的预算！", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.enterprise_budget_et, "5000");
        form.findViewById(R.id.appointment_btn).performClick();
        // The save is asynchronous, so the test polls until the form finishes.
        StandIn.await(form::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // After a successful booking, the form starts my bookings list, which is built here from
        // that intent.
        OEReserveActivityListActivity mine = Robolectric.buildActivity(OEReserveActivityListActivity.class, next(form)).setup().get();
        RecyclerView bookings = mine.findViewById(R.id.myReserveActivityListRv);
        StandIn.await(() -> count(bookings) == 1);
        assertEquals("户外拓展一日游", text(bookings, 0, R.id.activityName));
        assertEquals("等待处理", text(bookings, 0, R.id.reserveStatus));

        row(bookings, 0).findViewById(R.id.myReserveActivityListItem).performClick();
        Intent open = next(mine);
        // Opening a stored booking uses the same form class with type "2", and the form reloads
        // the saved capacity of 20.
        assertEquals("2", open.getStringExtra("type"));
        EcAppointmentActivity booking = Robolectric.buildActivity(EcAppointmentActivity.class, open).setup().get();
        assertEquals("20", shown(booking, R.id.enterprise_capacity_et));
        booking.findViewById(R.id.cancel_btn).performClick();
        // The cancel asks for confirmation, so the test taps the OK view of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        StandIn.await(booking::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

        // Activities built on their own do not get each other's results, so the booking's result
        // code and intent are handed to the list by hand.
        shadowOf(mine).receiveResult(open, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());
        // The row stays in the list; only its status changes to cancelled.
        StandIn.await(() -> count(bookings) == 1);
        assertEquals("已取消", text(bookings, 0, R.id.reserveStatus));
    }

    @Test
    public void aBookingTheServerRefusesStaysOpen() {
        EcAppointmentActivity form = bookingForm();
        // "0" passes the form's non-empty check. The budget is left blank, and no budget toast is
        // expected here.
        fill(form, R.id.enterprise_capacity_et, "0");
        fill(form, R.id.enterprise_service_from_tv, "2027-01-10 09:00");
        fill(form, R.id.enterprise_service_to_tv, "2027-01-10 18:00");
        form.findViewById(R.id.appointment_btn).performClick();
        // The refusal arrives from the server, so the test polls for the failure toast rather than
        // reading it at once.
        StandIn.await(() -> "预约失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }
}
