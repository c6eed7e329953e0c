/*
 * Checks the screen that lists the signed-in user's favourite events and enrolled events, on a
 * server that StandIn.start() brings up before each test and stops after it. EventsTestKit
 * supplies the accounts (LIN, CHEN), sign-in, event lookup and the row helpers. Each tab is a
 * HeaderViewPagerFragment, and list() takes its scrollable view as the RecyclerView. Rows are
 * removed through a long-press menu whose first entry calls the server, and the tests wait on the
 * row count to see the answer reach the list.
 */
package com.daltavik.android.officeasy.ui.Me;

import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.CHEN;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.LIN;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.count;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.event;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.row;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.signIn;
import static com.daltavik.android.officeasy.ui.OEActivity.EventsTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.widget.HeaderViewPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

/** My events: favourites, removing one; enrolments, opening and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class MeMyFavoritesAndEnrollsTest {

    /**
     * A new server is started for each test and stopped after it, so favourites and enrolments
     * made in one test never reach another.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list of the tab whose fragment has this class. */
    private static RecyclerView list(MeMyFavoritesAndEnrollsActivity page, Class<? extends Fragment> tab) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (RecyclerView) ((HeaderViewPagerFragment) f).getScrollableView();
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    /** Long-presses a row and picks the menu's one entry. */
    private static void pickFromMenu(RecyclerView list, int position) {
        View item = row(list, position).findViewById(R.id.me_oeactivity_favoritesenrolls_item_layout);
        shadowOf(item).getOnLongClickListener().onLongClick(item);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_listview);
        menu.performItemClick(null, 0, 0);
    }

    @Test
    public void myFavouritesAndRemovingOne() {
        signIn(server, LIN);
        // The favourites are made through the app's own request API, and each response is awaited
        // before the next. Both exist on the server before the screen loads.
        for (String id : new String[]{"ev-1", "ev-3"}) {
            AtomicReference<Response<NoBodyEntity>> done = new AtomicReference<>();
            OEApplication.getInstance().getRequest().postOEActivityFavorite(id, new ProgressSubscriber<>(done::set, RuntimeEnvironment.getApplication()));
            StandIn.await(() -> done.get() != null);
        }
        MeMyFavoritesAndEnrollsActivity page = Robolectric.buildActivity(MeMyFavoritesAndEnrollsActivity.class).setup().get();
        RecyclerView favourites = list(page, MeMyFavoritesFragment.class);
        // Rows arrive asynchronously, so the test waits for exactly two before reading any text.
        StandIn.await(() -> count(favourites) == 2);
        assertEquals("创业者下午茶", text(favourites, 1, R.id.me_oeactivity_favoritesenrolls_item_title));
        assertEquals("进行中", text(favourites, 1, R.id.me_oeactivity_favoritesenrolls_item_status));

        // Removing row 0 leaves the title that was in row 1 as the only row, which shows the
        // removed row was the other event.
        pickFromMenu(favourites, 0);
        StandIn.await(() -> count(favourites) == 1);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("创业者下午茶", text(favourites, 0, R.id.me_oeactivity_favoritesenrolls_item_title));
    }

    @Test
    public void myEnrolmentsOpenAndCancel() {
        // CHEN already holds one enrolment (ev-2) on the server, so no setup call is needed.
        signIn(server, CHEN);
        MeMyFavoritesAndEnrollsActivity page = Robolectric.buildActivity(MeMyFavoritesAndEnrollsActivity.class).setup().get();
        RecyclerView enrolls = list(page, MeMyEnrollsFragment.class);
        StandIn.await(() -> count(enrolls) == 1);
        assertEquals("读书分享会：城市与人", text(enrolls, 0, R.id.me_oeactivity_favoritesenrolls_item_title));

        // A plain tap opens the event's detail screen with the event serialised under
        // "OEActivity".
        row(enrolls, 0).findViewById(R.id.me_oeactivity_favoritesenrolls_item_layout).performClick();
        OEActivity opened = (OEActivity) shadowOf(page).getNextStartedActivity().getSerializableExtra("OEActivity");
        assertEquals("ev-2", opened.Id);

        // the long press is taken by the menu, so the row's click does not follow it
        assertTrue(row(enrolls, 0).findViewById(R.id.me_oeactivity_favoritesenrolls_item_layout).performLongClick());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_listview)).performItemClick(null, 0, 0);
        // The toast is awaited first, then the count, because the list changes only after the
        // cancel is answered.
        StandIn.await(() -> "取消报名成功".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.await(() -> count(enrolls) == 0);
        // The server's enrolment count for ev-2 drops back to 0, not just the row on screen.
        assertEquals(0, event("ev-2").EnrollmentCount);
    }
}
