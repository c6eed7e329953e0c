/*
 * Robolectric tests of the profile tab inside TabsActivity, each run against a fresh server. The
 * first test signs in through TabsUser and posts a status, then opens the fourth tab. It checks
 * the header and that the timeline holds only that user's posts. It then edits the signature in a
 * separate activity and expects the header to show the change after the tabs resume. The second
 * test pulls to refresh and checks that the list is emptied before the first page comes back.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;
import com.daltavik.android.officeasy.ui.Me.MeDataDescriptionModifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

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
    public void myHeaderAndOnlyMyOwnPostsAreShownAndANewSignatureShowsOnReturn() {
        // TabsUser signs in the seeded user with this phone; call posts a status as that user
        // before the tabs are built, so the first load includes it.
        TabsUser me = new TabsUser(server, "13800000001");
        me.call("POST", "api/Status", "{\"Content\":\"今天的会开得很顺利\",\"Feature\":2,\"Privacy\":1}");
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity tabs = controller.get();
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Tab index 3 is the fourth tab, whose fragment is tagged 我; the test waits for that
        // fragment before reading its view.
        StandIn.await(() -> tabs.getSupportFragmentManager().findFragmentByTag("我") != null);
        View page = tabs.getSupportFragmentManager().findFragmentByTag("我").getView();

        assertEquals("林小楼", text(page, R.id.user_nickname_tv));
        assertEquals("上海 · 漕河泾创新大厦", text(page, R.id.user_address_tv));
        assertEquals("在园区做产品的设计师", text(page, R.id.user_description_tv));
        RecyclerView mine = page.findViewById(R.id.user_time_line_rv);
        // the new post and the two seeded posts of mine; 陈大文's post is not among them
        StandIn.await(() -> mine.getAdapter().getItemCount() == 3);
        // Position 0 holds the post just made, so the newest post is listed first.
        assertNotNull(TabsUser.find(mine.getLayoutManager().findViewByPosition(0), "今天的会开得很顺利"));

        // Pausing the tabs and resuming them once the signature screen has finished mirrors coming
        // back to the page; the header is read only after resume.
        controller.pause();
        MeDataDescriptionModifyActivity signature = Robolectric.buildActivity(MeDataDescriptionModifyActivity.class).setup().get();
        ((EditText) signature.findViewById(R.id.myData_descriptionET)).setText("喜欢跑步的设计师");
        // Tapping the title bar text submits the signature; the test waits for the screen to
        // finish before resuming the tabs.
        signature.findViewById(R.id.titlebar_tv).performClick();
        StandIn.await(signature::isFinishing);
        controller.resume();
        assertEquals("喜欢跑步的设计师", text(page, R.id.user_description_tv));
    }

    /** A pull empties my posts at once, so no old row is bound while the first page loads again. */
    @Test
    public void aPullEmptiesMyPostsUntilTheyAreBack() {
        new TabsUser(server, "13800000001");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        StandIn.await(() -> tabs.getSupportFragmentManager().findFragmentByTag("我") != null);
        View page = tabs.getSupportFragmentManager().findFragmentByTag("我").getView();
        RecyclerView mine = page.findViewById(R.id.user_time_line_rv);
        // The two bound rows are this user's two seeded posts.
        StandIn.await(() -> mine.getChildCount() == 2);
        // The server's monitor is held across the drag and the empty check, so the check runs
        // inside that window; the reloaded rows are awaited only after the monitor is released.
        synchronized (server) {
            // A drag of 600 on the refresh layout is the pull; the failing-page test in
            // OeTabListActivityTest drags by -200 for a push.
            Timelines.drag(page.findViewById(R.id.samrt_refresh_layout), 600);
            StandIn.await(() -> mine.getChildCount() == 0);
        }
        StandIn.await(() -> mine.getChildCount() == 2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
