/*
 * Robolectric tests of the event lists: OeTabListActivity with one page per category tab,
 * OEActivityListActivity with its category bar, and the paged lists of bookings and enrolled
 * users. setUp starts a server and signs in LIN for every test. Several tests add copies of the
 * first seeded event to EventsApi.events() to make a list longer than a page. Rows are read either
 * bound off screen through EventsTestKit.row or as the RecyclerView's live children.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.LIN;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.count;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.event;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.row;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.signIn;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.text;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.standin.EventsApi;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The events lists: by category tab and module, by the category bar; favouriting from a list; scrolling a long one. */
@RunWith(RobolectricTestRunner.class)
public class OeTabListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Every test runs as LIN, so the favourites, bookings and comments made here are LIN's.
        signIn(server, LIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryTabsListTheirEventsAndFavourite() {
        // Removing the third category's inactive icon checks that all three tabs still build
        // without it.
        EventsApi.categories().get(2).remove("IconNotActived");
        Intent intent = new Intent().putExtra("OEModule", 0);
        OeTabListActivity tabs = Robolectric.buildActivity(OeTabListActivity.class, intent).setup().get();
        StandIn.await(() -> ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabCount() == 3);
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Pager children 0 and 1 are the all-events page and the first category page; the first
        // has 3 seeded events and the second has 2.
        RecyclerView all = pager.getChildAt(0).findViewById(R.id.oeactivity_list_rv);
        RecyclerView sport = pager.getChildAt(1).findViewById(R.id.oeactivity_list_rv);
        StandIn.await(() -> count(all) == 3 && count(sport) == 2);
        assertEquals("读书分享会：城市与人", text(all, 1, R.id.oeactivity_listItem_title));
        assertEquals("春季羽毛球赛", text(sport, 1, R.id.oeactivity_listItem_title));

        // row binds a fresh view for position 0 off screen. Its like button toggles: the first tap
        // favourites the event and the second removes the favourite.
        View first = row(all, 0);
        first.findViewById(R.id.like_iv).performClick();
        StandIn.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        first.findViewById(R.id.like_iv).performClick();
        StandIn.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        first.findViewById(R.id.oeactivity_listItem).performClick();
        // Tapping the row starts the detail page with the event in the OEActivity extra.
        OEActivity opened = (OEActivity) shadowOf(tabs).getNextStartedActivity().getSerializableExtra("OEActivity");
        assertEquals("ev-1", opened.Id);
    }

    @Test
    public void theCategoryBarFiltersTheList() {
        // Three seeded events plus seven copies of the first make 10, which is what the first load
        // shows.
        for (int i = 1; i <= 7; i++) {
            JsonObject more = EventsApi.events().get(0).deepCopy();
            more.addProperty("Id", "ev-more-" + i);
            EventsApi.events().add(more);
        }
        OEActivityListActivity list = Robolectric.buildActivity(OEActivityListActivity.class).setup().get();
        RecyclerView bar = list.findViewById(R.id.oeactivity_categoriy_rv);
        RecyclerView events = list.findViewById(R.id.oeactivity_list_rv);
        StandIn.await(() -> count(bar) == 3 && count(events) == 10);

        // Bar row 2 is the third category; once it is tapped, the list holds only that category's
        // two events.
        row(bar, 2).findViewById(R.id.oeactivity_categoriy_item_layout).performClick();
        events.scrollBy(0, events.getHeight());
        StandIn.await(() -> count(events) == 2);
        assertEquals("读书分享会：城市与人", text(events, 0, R.id.oeactivity_listItem_title));
        assertEquals("创业者下午茶", text(events, 1, R.id.oeactivity_listItem_title));
    }

    @Test
    public void aLongListShowsEachEventOnceAndTapsActOnTheRowShown() {
        List<String> titles = new ArrayList<>();
        titles.add("午间瑜伽体验课");
        titles.add("读书分享会：城市与人");
        titles.add("春季羽毛球赛");
        // The copies get new titles and no Creator, so positions 3 to 9 must show an empty
        // creator.
        for (int i = 1; i <= 7; i++) {
            JsonObject more = EventsApi.events().get(0).deepCopy();
            more.addProperty("Id", "ev-more-" + i);
            more.addProperty("Title", "加场活动" + i);
            more.remove("Creator");
            EventsApi.events().add(more);
            titles.add("加场活动" + i);
        }
        OeTabListActivity tabs = Robolectric.buildActivity(OeTabListActivity.class, new Intent().putExtra("OEModule", 0)).setup().get();
        StandIn.await(() -> ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabCount() == 3);
        RecyclerView all = ((ViewPager) tabs.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.oeactivity_list_rv);
        StandIn.await(() -> count(all) == 10);

        TreeSet<Integer> seen = new TreeSet<>();
        View last = null;
        // Scrolls a third of the height at a time until the list can go no further. Every child on
        // screen is checked against the title and creator expected at its adapter position, so a
        // recycled row showing another event's data fails.
        do {
            all.scrollBy(0, all.getHeight() / 3);
            StandIn.await(() -> true);
            for (int c = 0; c < all.getChildCount(); c++) {
                last = all.getChildAt(c);
                int position = all.getChildAdapterPosition(last);
                assertEquals(titles.get(position), ((TextView) last.findViewById(R.id.oeactivity_listItem_title)).getText().toString());
                assertEquals(position < 3 ? "园区小助手" : "", ((TextView) last.findViewById(R.id.oeactivity_listItem_creator)).getText().toString());
                seen.add(position);
            }
        } while (all.canScrollVertically(1));
        // All 10 positions were seen, yet fewer than 10 children existed at once, so rows were
        // recycled along the way.
        assertEquals(10, seen.size());
        assertTrue(all.getChildCount() < 10);

        // last is the final child of the last pass, position 9, which is ev-more-7; both the
        // favourite and the tap must act on that event.
        last.findViewById(R.id.like_iv).performClick();
        StandIn.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(event("ev-more-7").IsCollected);
        last.findViewById(R.id.oeactivity_listItem).performClick();
        assertEquals("ev-more-7", ((OEActivity) shadowOf(tabs).getNextStartedActivity().getSerializableExtra("OEActivity")).Id);
    }

    /** A page that fails to load while the server is down comes with the next push at the list's end: my custom-activity bookings, who enrolled. */
    @Test
    public void aPageThatFailedToLoadComesWithTheNextPush() throws Exception {
        String lin = server.accounts.issueToken(server.accounts.byPhone(LIN));
        for (int i = 0; i < 11; i++) {
            // i=0 gives 13900000010 and i=10 gives 13900000020, so 11 new numbers in all.
            String phone = "139000000" + (10 + i);
            // Each pass books ec-1 as LIN, registers the phone with the code the server issued,
            // and enrols that new user in ev-1. This gives 11 bookings and 11 enrolments, one more
            // than a page of 10.
            call(server, "POST", "api/Reserving/ECActivity/ec-1", lin, "{\"MobileNumber\":\"" + phone + "\",\"Name\":\"林晓\",\"CompanyName\":\"达尔维克\",\"Capacity\":20,\"From\":1893456000,\"To\":1893463200}");
            call(server, "GET", "api/SMS/RegisterCode?PhoneNumber=" + phone, lin, null);
            call(server, "POST", "api/User/Register", lin, "{\"PhoneNumber\":\"" + phone + "\",\"Password\":\"123456\",\"SecurityCode\":\"" + server.accounts.lastCode(phone) + "\"}");
            call(server, "POST", "api/OEActivity/Enroll", server.accounts.issueToken(server.accounts.byPhone(phone)),
                    "{\"OEActivityID\":\"ev-1\",\"RealName\":\"报名" + i + "\",\"PhoneNumber\":\"" + phone + "\",\"Company\":\"云图科技\"}");
        }
        OEReserveActivityListActivity bookings = Robolectric.buildActivity(OEReserveActivityListActivity.class).setup().get();
        failThenPush(bookings.findViewById(R.id.smart_refresh_layout), bookings.findViewById(R.id.myReserveActivityListRv));
        Activity users = Robolectric.buildActivity(OEActivityEnrolmentUsersListActivity.class, new Intent().putExtra("OEActivity", event("ev-1"))).setup().get();
        failThenPush(users.findViewById(R.id.smart_refresh_layout), users.findViewById(R.id.oeactivity_enrolemnt_userslist));
    }

    private void failThenPush(View refresh, RecyclerView rows) throws Exception {
        StandIn.await(() -> count(rows) == 10);
        // Scrolls to the end of the first 10 rows. With the server stopped, the push fails with
        // the network toast; resetting toasts stops that old toast from matching later.
        rows.scrollToPosition(9);
        StandIn.await(() -> !rows.canScrollVertically(1));
        server.stop();
        Timelines.drag(refresh, -200);
        StandIn.await(() -> "网络中断，请检查您的网络状态".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        server.start();
        // After the restart the same push must load the 11th row, so the page that failed is
        // requested again rather than skipped.
        Timelines.drag(refresh, -200);
        StandIn.await(() -> count(rows) == 11);
    }
}
