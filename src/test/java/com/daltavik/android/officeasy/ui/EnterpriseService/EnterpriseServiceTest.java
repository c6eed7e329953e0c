/*
 * Covers the enterprise service catalogue with helpers inherited from Screens. Judging by how the
 * tests use them, start builds a screen from an intent, follow opens the screen that a given
 * activity started, confirm accepts a dialog, and returnTo hands one screen's result to another.
 * The tests check that a banner opens a web page with its URL, and that a service can be booked
 * and then cancelled from my business bookings. They also check that a blank name stops a booking
 * before anything is started.
 */
package com.daltavik.android.officeasy.ui.EnterpriseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Business.OEReserveBusinessListActivity;
import com.daltavik.android.officeasy.ui.Business.Screens;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnterpriseServiceTest extends Screens {

    /** The catalogue, then the detail of its first service. */
    private EnterpriseServiceDetailActivity openBookkeeping() {
        EnterpriseServiceListActivity list = start(EnterpriseServiceListActivity.class, new Intent().putExtra("title", "商务直通车"));
        RecyclerView rv = list.findViewById(R.id.enterprise_service_rv);
        // The catalogue loads from the server, so the test waits for all five rows before checking
        // the first and last names.
        StandIn.await(() -> rows(rv) == 5);
        assertEquals("财税服务", text(row(rv, 0), R.id.enterprise_service_name_tv));
        assertEquals("合同审查", text(row(rv, 4), R.id.enterprise_service_name_tv));
        // Row 1 is the one tapped, and the detail screen then shows the title 财税服务.
        row(rv, 1).performClick();
        EnterpriseServiceDetailActivity detail = follow(list, EnterpriseServiceDetailActivity.class);
        assertEquals("财税服务", text(detail, R.id.title_name_tv));
        WebView web = detail.findViewById(R.id.enterprise_detail_fulldescription_wv);
        // The full description arrives after the screen opens, so the test waits for the first
        // loadDataWithBaseURL call before checking its HTML.
        StandIn.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每月记账报税"));
        return detail;
    }

    @Test
    public void bannersOpenTheirPage() {
        EnterpriseServiceListActivity list = start(EnterpriseServiceListActivity.class, new Intent().putExtra("title", "商务直通车"));
        ViewGroup banner = list.findViewById(R.id.roll_pager_view);
        // The banner's first child is a ViewPager whose adapter is set only after the banners
        // load. Two banners are expected.
        StandIn.await(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        tap(banner);
        WebViewWithTopbarActivity page = follow(list, WebViewWithTopbarActivity.class);
        // The web screen receives the banner's link in its "URL" extra.
        assertEquals("http://web.portal.example/tax", page.getIntent().getStringExtra("URL"));
    }

    @Test
    public void bookAServiceThenCancelIt() {
        EnterpriseServiceDetailActivity detail = openBookkeeping();
        detail.findViewById(R.id.appointment_btn).performClick();
        EnterpriseServiceAppointmentActivity book = follow(detail, EnterpriseServiceAppointmentActivity.class);
        assertEquals("代理记账", text(book, R.id.name_tv));
        // The name comes prefilled from the signed-in account. The address and start time are
        // typed in next.
        assertEquals("林晓", text(book, R.id.enterprise_service_username_et));
        ((EditText) book.findViewById(R.id.enterprise_service_address_et)).setText("创新大厦12层");
        ((TextView) book.findViewById(R.id.enterprise_service_from_tv)).setText("2030-06-01 15:30");
        book.findViewById(R.id.appointment_btn).performClick();
        StandIn.await(book::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // A successful booking finishes both the form and the detail page behind it.
        assertTrue(detail.isFinishing());

        OEReserveBusinessListActivity mine = follow(book, OEReserveBusinessListActivity.class);
        RecyclerView rv = mine.findViewById(R.id.myReserveBusinessListRv);
        StandIn.await(() -> rows(rv) == 1);
        assertEquals("代理记账", text(row(rv, 0), R.id.serviceName));
        assertEquals("财税服务", text(row(rv, 0), R.id.serviceParentName));
        row(rv, 0).performClick();
        EnterpriseServiceAppointmentActivity view = follow(mine, EnterpriseServiceAppointmentActivity.class);
        // Reopening a stored booking uses type "2". The form then shows the saved address and time
        // again.
        assertEquals("2", view.getIntent().getStringExtra("type"));
        assertEquals("创新大厦12层", text(view, R.id.enterprise_service_address_et));
        assertEquals("2030-06-01 15:30", text(view, R.id.enterprise_service_from_tv));
        view.findViewById(R.id.cancel_btn).performClick();
        confirm();
        StandIn.await(view::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The cancel result has to reach the list for it to reload. The wait covers both the row
        // count and the new status.
        returnTo(mine, view);
        StandIn.await(() -> rows(rv) == 1 && "已取消".equals(text(row(rv, 0), R.id.reserveStatus)));
    }

    @Test
    public void aBookingNeedsAName() {
        EnterpriseServiceDetailActivity detail = openBookkeeping();
        detail.findViewById(R.id.appointment_btn).performClick();
        EnterpriseServiceAppointmentActivity book = follow(detail, EnterpriseServiceAppointmentActivity.class);
        ((EditText) book.findViewById(R.id.enterprise_service_username_et)).setText(" ");
        book.findViewById(R.id.appointment_btn).performClick();
        assertEquals("请填写姓名！", ShadowToast.getTextOfLatestToast());
        // No screen is started, which shows the booking was never sent.
        assertNull(shadowOf(book).getNextStartedActivity());
    }
}
