/*
 * Robolectric tests of the home page fragment that TabsActivity holds under the tag "白领". A fresh
 * StandInServer is started before each test and stopped after it. openHome signs a user in through
 * TabsUser, sets up TabsActivity and waits for the page to fill, leaving tabs, page and
 * tabsController for the helpers and assertions. Tests tap icons and banners, read the next
 * started screen from the activity's shadow, and read server state back, as recommendation does
 * for likes.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Authentication.AuthenticationunActivity;
import com.daltavik.android.officeasy.ui.Discount.DiscountListActivity;
import com.daltavik.android.officeasy.ui.Home.CompanyContactsActivity;
import com.daltavik.android.officeasy.ui.Home.MeetingroomReservationActivity;
import com.daltavik.android.officeasy.ui.Home.MoreIconActivity;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;
import com.daltavik.android.officeasy.ui.OEHouse.OEHouseActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Started anew before every test and stopped after it, so deleted posts, likes and added icons
     * do not carry over into the next test.
     */
    private StandInServer server;
    /**
     * Set only by openHome. It is kept so a test can drive the activity through pause, stop and
     * destroy itself.
     */
    private ActivityController<TabsActivity> tabsController;
    private TabsActivity tabs;
    /**
     * Root view of the fragment tagged "白领". If no fragment had that tag, findFragmentByTag would
     * return null and getView would throw.
     */
    private View page;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in, opens the tabs (the home page first) and waits for the page to load. */
    private TabsUser openHome(String phone) {
        // The TabsUser is created before the activity is built, so its sign-in is in place when
        // the home page first loads its data.
        TabsUser user = new TabsUser(server, phone);
        tabsController = Robolectric.buildActivity(TabsActivity.class).setup();
        tabs = tabsController.get();
        page = tabs.getSupportFragmentManager().findFragmentByTag("白领").getView();
        // Non-empty recommendation text is taken as the sign that the page's data has arrived. On
        // a day with nothing to recommend this never holds, so
        // aDayWithNothingToRecommendStillLoads waits on the info list's adapter instead.
        StandIn.await(() -> ((TextView) page.findViewById(R.id.recommendContent)).length() > 0);
        return user;
    }


    /**
     * Each call takes one intent off the activity's started list, so two calls in a row report two
     * different starts, and a call returns null once none is left.
     */
    private String opened() {
        return LoginScreenTest.next(tabs);
    }

    @Test
    public void theHomePageShowsItsSectionsAndItsIconsOpenTheirScreens() {
        openHome("13800000001");
        // The first seeded account is certified, so its project name is shown, and the two lists
        // show the two seeded items each.
        assertEquals("认证后显示项目名", "漕河泾创新大厦", TabsUser.find(page, "漕河泾创新大厦").getText().toString());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.activityRecycler)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.infoView)).getAdapter().getItemCount());
        assertNotNull(TabsUser.find(page, "园区食堂新菜单"));
        // find returns null for text that is not on the page. This icon is hidden until
        // moreAddsHiddenIconsToThePanelUntilItIsFull adds it.
        assertNull("K-CooL waits among the hidden icons", TabsUser.find(page, "K-CooL"));

        TabsUser.tap(page, "通讯录");
        assertEquals(CompanyContactsActivity.class.getName(), opened());
        TabsUser.tap(page, "会议室预定");
        assertEquals(MeetingroomReservationActivity.class.getName(), opened());
        TabsUser.tap(page, "优惠");
        // The intent is taken directly rather than through opened() because the "title" extra is
        // checked as well.
        Intent discount = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DiscountListActivity.class.getName(), discount.getComponent().getClassName());
        assertEquals("优惠", discount.getStringExtra("title"));
    }

    @Test
    public void anUncertifiedUserIsAskedToCertifyBeforeBookingARoom() {
        // The second account is uncertified. Tapping room booking starts nothing and shows a
        // dialog, and confirming it opens the certification screen.
        openHome("13800000002");
        assertNotNull(TabsUser.find(page, "未认证"));
        TabsUser.tap(page, "会议室预定");
        assertNull(opened());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(TabsUser.find(ask.getWindow().getDecorView(), "您还没进行认证，现在是否认证"));
        TabsUser.tap(ask.getWindow().getDecorView(), "确认");
        assertEquals(AuthenticationunActivity.class.getName(), opened());
    }

    /** A project banner opens its project; a web banner opens its page alone. */
    @Test
    public void aProjectBannerOpensItsProject() throws Exception {
        openHome("13800000001");
        TabsUser.tapBanner(page, 0);
        // The banner's screen starts after a delay. peekNextStartedActivity looks without taking
        // the intent, so the next line still gets it.
        StandIn.await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(OEHouseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("华润大厦", ((Project) open.getSerializableExtra("OEHouse")).Name);

        TabsUser.tapBanner(page, 1);
        assertEquals("https://www.daerweike.example/spring", shadowOf(tabs).getNextStartedActivity().getStringExtra("URL"));
        // The sleep and an await whose condition is already true give any further start or toast
        // time to appear, so the two null checks show the web banner opened its page and nothing
        // else.
        Thread.sleep(500);
        StandIn.await(() -> true);
        assertNull(opened());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** With no post to recommend the page still loads, with no error. */
    @Test
    public void aDayWithNothingToRecommendStillLoads() {
        // Each post is deleted with its owner's token: st000002 with CHEN's, the other two with
        // LIN's. This leaves nothing to recommend.
        for (String post : new String[]{"st000001", "st000002", "st000003"}) {
            String owner = post.equals("st000002") ? Timelines.CHEN : Timelines.LIN;
            Timelines.call(server, "DELETE", "api/Status/" + post, Timelines.token(server, owner), null);
        }
        new TabsUser(server, "13800000001");
        // The controller is not kept here, so tabsController is left unset for this test.
        tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        page = tabs.getSupportFragmentManager().findFragmentByTag("白领").getView();
        StandIn.await(() -> ((RecyclerView) page.findViewById(R.id.infoView)).getAdapter() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TextView) page.findViewById(R.id.recommendContent)).length());
    }

    @Test
    public void likingTheRecommendationCountsOnTheServer() {
        TabsUser me = openHome("13800000001");
        CheckBox like = page.findViewById(R.id.like_cb);
        TextView count = page.findViewById(R.id.recommendLikeNum);
        // The count moves from 1 to 2 on the page straight after the click. The await then polls
        // the server until IsLiked is true, and only then is LikeCount checked. The second click
        // reverses both.
        assertEquals("1", count.getText().toString());

        like.performClick();
        assertEquals("2", count.getText().toString());
        StandIn.await(() -> recommendation(me).get("IsLiked").getAsBoolean());
        assertEquals(2, recommendation(me).get("LikeCount").getAsInt());

        like.performClick();
        assertEquals("1", count.getText().toString());
        StandIn.await(() -> !recommendation(me).get("IsLiked").getAsBoolean());
        assertEquals(1, recommendation(me).get("LikeCount").getAsInt());
    }

    /**
     * Asks the server for index type 0 as this user and returns the first RecommendStatuses entry.
     * Every call goes to the server again, so an await on it sees the change once the server has
     * recorded it.
     */
    private static JsonObject recommendation(TabsUser me) {
        return me.call("GET", "api/Index?type=0", null).getAsJsonArray("RecommendStatuses").get(0).getAsJsonObject();
    }

    @Test
    public void moreAddsHiddenIconsToThePanelUntilItIsFull() {
        openHome("13800000001");
        // One hidden icon is added per round. The test taps more, builds MoreIconActivity from the
        // intent it started, and picks the icon, which finishes that screen. The result is handed
        // back as RESULT_CANCELED with no data, so the icon appearing on the page does not come
        // from result data.
        for (String name : new String[]{"K-CooL", "我的好物"}) {
            TabsUser.tap(page, "更多");
            Intent more = shadowOf(tabs).getNextStartedActivity();
            MoreIconActivity screen = Robolectric.buildActivity(MoreIconActivity.class, more).setup().get();
            TabsUser.tap(screen.findViewById(R.id.moreIconList), name);
            assertTrue(screen.isFinishing());
            shadowOf(tabs).receiveResult(more, Activity.RESULT_CANCELED, null);
            StandIn.await(() -> TabsUser.find(page, name) != null);
        }

        // With both icons added the panel is full. Picking a third shows the panel-full toast and
        // keeps the screen open.
        TabsUser.tap(page, "更多");
        MoreIconActivity full = Robolectric.buildActivity(MoreIconActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        TabsUser.tap(full.findViewById(R.id.moreIconList), "公寓");
        assertEquals("功能面板已满，无法添加更多功能", ShadowToast.getTextOfLatestToast());
        assertFalse(full.isFinishing());
    }

    /** The apartments link, tapped again and again, keeps one location request, which goes with the page. */
    @Test
    public void theApartmentsLinkKeepsOneLocationRequestUntilThePageGoes() {
        openHome("13800000001");
        TabsUser.tap(page, "更多");
        Intent more = shadowOf(tabs).getNextStartedActivity();
        TabsUser.tap(Robolectric.buildActivity(MoreIconActivity.class, more).setup().get().findViewById(R.id.moreIconList), "公寓");
        shadowOf(tabs).receiveResult(more, Activity.RESULT_CANCELED, null);
        StandIn.await(() -> TabsUser.find(page, "公寓") != null);
        // Fine location is granted only after the icon is on the page and before it is tapped, so
        // the taps reach the location request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE));

        TabsUser.tap(page, "公寓");
        TabsUser.tap(page, "公寓");
        // Two taps leave a single network-provider listener, so a repeated tap does not register a
        // second one.
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // Driving the activity to destroy through its controller removes that listener, and the
        // count drops to 0.
        tabsController.pause().stop().destroy();
        assertEquals(0, location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }
}
