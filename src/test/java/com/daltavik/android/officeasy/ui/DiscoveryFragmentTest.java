/*
 * Drives the discovery tab of TabsActivity against a server started before and stopped after each
 * test, so nothing carries over between tests. One account posts twelve public statuses. The test
 * then checks five things in order: the timeline shows a first page of ten; a push-up at the
 * bottom appends the rest; a like updates the row at once and the server's count later; a pull
 * from the top cuts the list back to one page; and setting
 * ApplicationTrigger.IsNeedRefreshDiscoveryList makes the list empty and then refill when the
 * activity resumes.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePublicTimelinePagesByTenAndALikeCountsOnTheServer() {
        // TabsUser sends requests for this phone number. The twelve posts give 12 of the 15 rows
        // counted later.
        TabsUser me = new TabsUser(server, "13800000001");
        for (int i = 1; i <= 12; i++) {
            // The contents run from 动态1 to 动态12, so each post can be found by its text.
            me.call("POST", "api/Status", "{\"Content\":\"动态" + i + "\",\"Feature\":2,\"Privacy\":1}");
        }
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity tabs = controller.get();
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The fragment is attached after the tab switch rather than inside setCurrentTab, so the
        // test polls for its tag before reading its view.
        StandIn.await(() -> tabs.getSupportFragmentManager().findFragmentByTag("发现") != null);
        View page = tabs.getSupportFragmentManager().findFragmentByTag("发现").getView();
        RecyclerView list = page.findViewById(R.id.oe_time_line_rv);
        StandIn.await(() -> list.getAdapter().getItemCount() == 10);
        // 动态12 is the last status posted, and it must already be among the first ten rows.
        assertNotNull(TabsUser.find(page, "动态12"));

        // scrolled to the end, a push up loads the next ten: the 3 seeded posts are left
        NestedScrollView scroll = (NestedScrollView) list.getParent().getParent();
        // Scrolling to the full height of the content puts the list at its end, which is where an
        // upward drag counts as a push to load more.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        View refresh = page.findViewById(R.id.smart_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // The pointer goes down at y 300, moves to 200 and lifts, which is an upward drag of 100
        // px. The times t, t+20 and t+40 keep the three events in order.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        // The server holds 15 public statuses: the 12 posted here and 3 already present. The
        // second page adds the 5 left over, so 10 + 5 = 15.
        StandIn.await(() -> list.getAdapter().getItemCount() == 15);

        View first = list.getLayoutManager().findViewByPosition(0);
        ((CheckBox) first.findViewById(R.id.like_cb)).performClick();
        // The count reads "1" straight after the click, before any server reply is checked.
        assertEquals("1", ((TextView) first.findViewById(R.id.like_num_tv)).getText().toString());
        // Polling the newest public status until its LikeCount is 1 confirms that the like reached
        // the server, not just the row.
        StandIn.await(() -> me.call("GET", "api/Status/PublicTimeline?skip=0&take=1", null)
                .getAsJsonArray("Statuses").get(0).getAsJsonObject().get("LikeCount").getAsInt() == 1);

        // a pull from the top starts over from page one, though it begins with the same post
        scroll.fling(0); // the push's fling has come to rest
        scroll.scrollTo(0, 0);
        Timelines.drag(refresh, 600);
        // Both counts must be 10, so the adapter and the laid-out rows both lose the 5 rows from
        // the second page.
        StandIn.await(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() == 10);

        // a reload asked for by another screen: the list is emptied, then page one shows again
        ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
        // If the server's handlers take the same monitor, the reload cannot complete inside this
        // block, so the empty list can be seen before page one returns.
        synchronized (server) {
            // Pausing and resuming is what makes the fragment read the flag set just above.
            controller.pause().resume();
            StandIn.await(() -> list.getChildCount() == 0);
        }
        // Once the monitor is released, the reload completes and ten rows appear again.
        StandIn.await(() -> list.getChildCount() == 10);
    }
}
