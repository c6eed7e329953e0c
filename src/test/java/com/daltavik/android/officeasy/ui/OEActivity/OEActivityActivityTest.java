/*
 * Robolectric tests of the event detail page and the screens it opens: the enrol form, the
 * enrolled-users list and the map. Each test starts a fresh server and signs in a seeded user. It
 * then opens the page with the event passed in the OEActivity extra, fetched the way the app
 * fetches it. The enrol form is started by hand from the intent the page launched. Its result is
 * fed back through receiveResult, so the places count and button label can be checked after each
 * add, change or cancel.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.CHEN;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.LIN;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.count;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.event;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.signIn;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.text;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.standin.EventsApi;
import com.daltavik.android.officeasy.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** An event's page: places left, enrolling and changing it, comments, who enrolled, the map. */
@RunWith(RobolectricTestRunner.class)
public class OEActivityActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Uses event(id) so the page receives the same object a list would pass. It then waits until
     * the enrol button has a click listener, which these tests take as the page being ready to
     * tap.
     */
    private OEActivityActivity open(String id) {
        Intent intent = new Intent().putExtra("OEActivity", event(id));
        OEActivityActivity page = Robolectric.buildActivity(OEActivityActivity.class, intent).setup().get();
        Button enroll = page.findViewById(R.id.oeactivity_enroll_btn);
        StandIn.await(() -> shadowOf(enroll).getOnClickListener() != null);
        return page;
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the event page's enrol button and opens the form it asks for. */
    private static OEActivityEnrolActivity form(OEActivityActivity page) {
        page.findViewById(R.id.oeactivity_enroll_btn).performClick();
        // The tap only records an intent; building the form from that intent means its Operation
        // extra and prefilled fields come from the page.
        return Robolectric.buildActivity(OEActivityEnrolActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    private static void fill(Activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** Hands the form's result back to the event page, as returning from it does, and waits for the page to ask again. */
    private static void back(OEActivityActivity page, Activity form) {
        View enroll = page.findViewById(R.id.oeactivity_enroll_btn);
        // The current listener is kept so the await below can see the page set a new one after
        // handling the result. receiveResult delivers the form's result code and intent as if the
        // form had returned.
        View.OnClickListener before = shadowOf(enroll).getOnClickListener();
        shadowOf(page).receiveResult(new Intent(page, OEActivityEnrolActivity.class), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        StandIn.await(() -> shadowOf(enroll).getOnClickListener() != before);
    }

    @Test
    public void enrolTakesAPlaceAndCancelGivesItBack() {
        signIn(server, LIN);
        OEActivityActivity page = open("ev-1");
        assertEquals("午间瑜伽体验课", shown(page, R.id.oeactivity_item_title));
        // Shows places left over capacity; ev-1 starts with all 20 places free.
        assertEquals("剩余名额 20 / 20 (人)", shown(page, R.id.oeactivity_item_enrollment));
        assertEquals("活动报名", shown(page, R.id.oeactivity_enroll_btn));
        WebView introduction = page.findViewById(R.id.oeactivity_web_wv);
        assertTrue(shadowOf(introduction).getLastLoadDataWithBaseURL().data.contains("请自带瑜伽垫"));

        OEActivityEnrolActivity form = form(page);
        assertEquals("ADD", form.getIntent().getStringExtra("Operation"));
        assertEquals(LIN, shown(form, R.id.oeactivity_enrol_item_mobliephone_et));
        // A seven-digit phone is refused with a toast and the form stays open; the full number is
        // put back before name and company are filled.
        fill(form, R.id.oeactivity_enrol_item_mobliephone_et, "1380000");
        form.findViewById(R.id.oeactivity_enrol_item_confirmbtn).performClick();
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.oeactivity_enrol_item_mobliephone_et, LIN);
        fill(form, R.id.oeactivity_enrol_item_name_et, "林晓");
        fill(form, R.id.oeactivity_enrol_item_company_et, "达尔维克科技有限公司");
        form.findViewById(R.id.oeactivity_enrol_item_confirmbtn).performClick();
        StandIn.await(form::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // A new enrolment returns number 1 (a cancel returns -1, checked later), and the page
        // applies it to the free places: 20 becomes 19.
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("number", 0));

        back(page, form);
        assertEquals("查看报名", shown(page, R.id.oeactivity_enroll_btn));
        assertEquals("剩余名额 19 / 20 (人)", shown(page, R.id.oeactivity_item_enrollment));
        // A freshly opened page also shows 19, so the enrolment reached the server and is not only
        // a local count on this page.
        assertEquals("剩余名额 19 / 20 (人)", shown(open("ev-1"), R.id.oeactivity_item_enrollment));

        form = form(page);
        form.findViewById(R.id.oeactivity_enrol_item_cancelbtn).performClick();
        // Cancel asks for confirmation in a dialog, and its OK view must be tapped before the form
        // finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        StandIn.await(form::isFinishing);
        back(page, form);
        assertEquals("剩余名额 20 / 20 (人)", shown(page, R.id.oeactivity_item_enrollment));
    }

    @Test
    public void anEventNotStartedYetShowsItsPlacesAndTakesEnrolments() {
        signIn(server, LIN);
        // Moves the first seeded event's start to one day (86400 seconds) from now, checking that
        // a future start still shows places and offers ADD.
        EventsApi.events().get(0).addProperty("StartAt", System.currentTimeMillis() / 1000 + 86400);
        OEActivityActivity page = open("ev-1");
        assertEquals("剩余名额 20 / 20 (人)", shown(page, R.id.oeactivity_item_enrollment));
        assertEquals("活动报名", shown(page, R.id.oeactivity_enroll_btn));
        assertEquals("ADD", form(page).getIntent().getStringExtra("Operation"));
    }

    @Test
    public void aFullEventRefusesAnotherEnrolment() {
        signIn(server, LIN);
        OEActivityActivity page = open("ev-2");
        // ev-2 has one place, already held by CHEN. The form still opens, but the server refuses
        // the enrolment and the form stays open.
        assertEquals("剩余名额 0 / 1 (人)", shown(page, R.id.oeactivity_item_enrollment));
        OEActivityEnrolActivity form = form(page);
        fill(form, R.id.oeactivity_enrol_item_name_et, "林晓");
        fill(form, R.id.oeactivity_enrol_item_company_et, "达尔维克科技有限公司");
        form.findViewById(R.id.oeactivity_enrol_item_confirmbtn).performClick();
        StandIn.await(() -> "报名名额已满".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void changeThenCancelMyEnrolmentGivesThePlaceBack() {
        signIn(server, CHEN);
        OEActivityActivity page = open("ev-2");
        assertEquals("查看报名", shown(page, R.id.oeactivity_enroll_btn));

        OEActivityEnrolActivity form = form(page);
        // CHEN is already enrolled in ev-2, so the form opens in VIEW mode with the confirm row
        // hidden, leaving modify and cancel.
        assertEquals("VIEW", form.getIntent().getStringExtra("Operation"));
        assertEquals("云图科技", shown(form, R.id.oeactivity_enrol_item_company_et));
        assertEquals(View.GONE, form.findViewById(R.id.oeactivity_enrol_item_confirmlayout).getVisibility());
        fill(form, R.id.oeactivity_enrol_item_company_et, "云图数据");
        form.findViewById(R.id.oeactivity_enrol_item_modifybtn).performClick();
        StandIn.await(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        back(page, form);

        form = form(page);
        assertEquals("云图数据", shown(form, R.id.oeactivity_enrol_item_company_et));
        form.findViewById(R.id.oeactivity_enrol_item_cancelbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        StandIn.await(form::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // A result of -1 tells the page a place was freed: 0 / 1 becomes 1 / 1.
        assertEquals(-1, shadowOf(form).getResultIntent().getIntExtra("number", 0));
        back(page, form);
        assertEquals("活动报名", shown(page, R.id.oeactivity_enroll_btn));
        assertEquals("剩余名额 1 / 1 (人)", shown(page, R.id.oeactivity_item_enrollment));
    }

    @Test
    public void commentOnTheEvent() {
        signIn(server, LIN);
        OEActivityActivity page = open("ev-1");
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.oeactivity_item_comment).getVisibility());
        RecyclerView comments = page.findViewById(R.id.oeactivity_item_tab_commentlist);
        // ev-1 starts with one seeded comment.
        StandIn.await(() -> count(comments) == 1);

        page.findViewById(R.id.send_comment_btn).performClick();
        // Sending with an empty box only shows a toast; the list stays at one comment.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        fill(page, R.id.oe_time_line_comment_et, "我也想去");
        page.findViewById(R.id.send_comment_btn).performClick();
        StandIn.await(() -> count(comments) == 2);
        // The new comment lands at position 0, and the input box is cleared after sending.
        assertEquals("我也想去", text(comments, 0, R.id.oeactivity_comment_item_comment));
        assertEquals("林晓", text(comments, 0, R.id.oeactivity_comment_item_userName));
        assertEquals("", shown(page, R.id.oe_time_line_comment_et));
    }

    /** Comments come ten more each time the list stops at its end, after a return to the page too; a comment sent after the page is recreated shows. */
    @Test
    public void commentsPageInTurnAfterAReturnAndARecreate() throws Exception {
        signIn(server, LIN);
        // A separate token for LIN lets Timelines.call post the 24 comments straight to the server
        // before the page opens.
        String lin = server.accounts.issueToken(server.accounts.byPhone(LIN));
        for (int i = 1; i <= 24; i++) {
            call(server, "POST", "api/OEActivity/Comment", lin, "{\"OEActivityID\":\"ev-1\",\"Content\":\"第" + i + "条\"}");
        }
        ActivityController<OEActivityActivity> controller = Robolectric.buildActivity(OEActivityActivity.class, new Intent().putExtra("OEActivity", event("ev-1"))).setup();
        RecyclerView comments = controller.get().findViewById(R.id.oeactivity_item_tab_commentlist);
        // There are 25 comments (24 plus the seeded one), and the first page shows 10 of them.
        StandIn.await(() -> count(comments) == 10);
        for (int turn = 0; turn < 2; turn++) {
            // Scrolling far past the end and idling the looper for two seconds lets the scroll
            // settle, so the list stops at its end and asks for the next page.
            comments.smoothScrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            StandIn.await(() -> count(comments) >= 20);
            // The pause and the empty await give any further page request time to land, so a
            // second load would show up before exactly 20 is asserted.
            Thread.sleep(300);
            StandIn.await(() -> true);
            assertEquals(20, count(comments));
            // Comments are listed newest first. Positions 0 to 9 hold comments 24 down to 15, so
            // position 10 holds 第14条.
            assertEquals("第14条", text(comments, 10, R.id.oeactivity_comment_item_comment));
            // Returning to the page resets the list to its first 10. The second turn checks that
            // paging still works after that reset.
            controller.pause().resume();
            StandIn.await(() -> count(comments) == 10);
        }

        // recreate() builds a new activity, so the list is looked up again; a comment sent from
        // the new page must appear at the top.
        OEActivityActivity page = controller.recreate().get();
        RecyclerView shown = page.findViewById(R.id.oeactivity_item_tab_commentlist);
        StandIn.await(() -> count(shown) == 10);
        fill(page, R.id.oe_time_line_comment_et, "我也想去");
        page.findViewById(R.id.send_comment_btn).performClick();
        StandIn.await(() -> count(shown) > 0 && "我也想去".equals(text(shown, 0, R.id.oeactivity_comment_item_comment)));
    }

    /**
     * Native graphics mode makes the map view draw real pixels, which the end of this test
     * samples.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void whoEnrolledAndWhereItIs() {
        signIn(server, LIN);
        OEActivityActivity page = open("ev-2");
        page.findViewById(R.id.oeactivity_item_enrolmentlayout).performClick();
        // The enrolled-users screen is built from the intent started by the tap on the enrolment
        // row, which carries ev-2.
        Activity users = Robolectric.buildActivity(OEActivityEnrolmentUsersListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = users.findViewById(R.id.oeactivity_enrolemnt_userslist);
        StandIn.await(() -> count(list) == 1);
        assertEquals("陈大文", text(list, 0, R.id.oeactivity_enrolment_users_userName));
        assertEquals("已报名人数:1人", shown(users, R.id.oeactivity_enrolment_users_count));

        page.findViewById(R.id.oeactivity_item_addresslayout).performClick();
        Intent where = shadowOf(page).getNextStartedActivity();
        // The address tap passes the coordinates as strings with four decimals.
        assertEquals("121.4810", where.getStringExtra("lng"));
        assertEquals("31.2350", where.getStringExtra("lat"));
        Activity map = Robolectric.buildActivity(OEActivityMapActivity.class, where).setup().get();
        assertEquals("B座1楼咖啡区", shown(map, R.id.oeactivity_map_address));
        // The map view's first child is the drawn ground. Once it has been laid out it is drawn
        // into a bitmap, and the centre pixel must be the marker's colour.
        View ground = ((ViewGroup) map.findViewById(R.id.oeactivity_map_bmapview)).getChildAt(0);
        StandIn.await(() -> ground.getWidth() > 0);
        Bitmap drawn = Bitmap.createBitmap(ground.getWidth(), ground.getHeight(), Bitmap.Config.ARGB_8888);
        ground.draw(new Canvas(drawn));
        assertEquals("the marker sits on the place", Color.rgb(230, 60, 50), drawn.getPixel(ground.getWidth() / 2, ground.getHeight() / 2));
    }
}
