/*
 * Tests a user's personal homepage, opened with the User serialised under the "User" extra,
 * against a server started for each test with LIN signed in. Timelines supplies the account
 * phones, tokens, raw server calls and drag gestures on the refresh layout. Posts load ten at a
 * time: dragging up at the bottom loads the next page, and dragging down at the top reloads from
 * the first. On the owner's own page a post's menu deletes it.
 */
package com.daltavik.android.officeasy.ui.Me;

import static com.daltavik.android.officeasy.ui.Discovery.Timelines.CHEN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.LIN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalHomepageActivityTest {

    private StandInServer server;
    /**
     * LIN's token, used for raw calls that check the server after LIN acts in the app.
     */
    private String lin;

    @Before
    public void setUp() {
        server = StandIn.start();
        lin = Timelines.signIn(server, LIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the User from the server's account record with Gson, so the screen gets the same
     * fields the server holds.
     */
    private PersonalHomepageActivity open(String phone) {
        return open(new Gson().fromJson(server.accounts.byPhone(phone), User.class));
    }

    private PersonalHomepageActivity open(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("User", user);
        return Robolectric.buildActivity(PersonalHomepageActivity.class, intent).setup().get();
    }

    /** Someone's page pages their posts ten at a time; a pull from the top starts over from the first page. */
    @Test
    public void showsUserAndPagesTheirPosts() {
        String chen = Timelines.token(server, CHEN);
        // Ten new posts on top of CHEN's existing one make eleven: the first page shows 10, and
        // the next page adds the one left over.
        for (int i = 1; i <= 10; i++) {
            call(server, "POST", "api/Status", chen, "{\"Content\":\"第" + i + "条\",\"Feature\":2,\"Privacy\":1}");
        }
        PersonalHomepageActivity activity = open(CHEN);
        assertEquals("陈大文", ((TextView) activity.findViewById(R.id.user_nickname_tv)).getText().toString());
        // CHEN's account has no address, so the address line is gone; LIN's page shows one.
        assertEquals(View.GONE, activity.findViewById(R.id.user_address_tv).getVisibility());
        RecyclerView posts = activity.findViewById(R.id.user_time_line_rv);
        StandIn.await(() -> posts.getAdapter().getItemCount() == 10);

        View refresh = activity.findViewById(R.id.samrt_refresh_layout);
        // The list must be scrolled to its end before the upward drag counts as loading more.
        posts.scrollToPosition(9);
        StandIn.await(() -> !posts.canScrollVertically(1));
        Timelines.drag(refresh, -200);
        StandIn.await(() -> posts.getAdapter().getItemCount() == 11);

        // 第9条 is taken down meanwhile: page one still starts with 第10条, and 第8条 follows it
        String id = call(server, "GET", "api/Status/UserTimeline?userID=" + server.accounts.byPhone(CHEN).get("Id").getAsString()
                + "&skip=1&take=1", chen, null).getAsJsonObject().getAsJsonArray("Statuses").get(0).getAsJsonObject().get("Id").getAsString();
        // The id came from the second-newest post (skip=1, take=1), which is 第9条, so deleting it
        // leaves a gap inside page one.
        call(server, "DELETE", "api/Status/" + id, chen, "");
        posts.scrollToPosition(0);
        StandIn.await(() -> !posts.canScrollVertically(-1));
        // A 600-pixel downward drag at the top reloads from the first page, which is ten posts
        // long again.
        Timelines.drag(refresh, 600);
        StandIn.await(() -> posts.getAdapter().getItemCount() == 10 && posts.findViewHolderForAdapterPosition(1) != null);
        assertEquals("第8条", ((TextView) posts.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.collapsible_content_tv)).getText().toString());
    }

    /** A pull on the page of a user the server no longer knows keeps the page as it was, with no error. */
    @Test
    public void pullOnAGoneUsersPageKeepsIt() {
        User gone = new Gson().fromJson(server.accounts.byPhone(CHEN), User.class);
        // An Id that no account on the server has, while the name and other fields stay those of
        // CHEN.
        gone.Id = "8f2c1a90-0009-4c1e-9a10-000000000009";
        PersonalHomepageActivity activity = open(gone);
        Timelines.drag(activity.findViewById(R.id.samrt_refresh_layout), 600);
        // There is no event to wait on when nothing should happen, so the test lets a fixed second
        // of wall time pass.
        long settled = System.currentTimeMillis() + 1000;
        StandIn.await(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("陈大文", ((TextView) activity.findViewById(R.id.user_nickname_tv)).getText().toString());
    }

    /** On my own page a post's menu deletes it, here and on the server. */
    @Test
    public void deletesMyOwnPost() {
        PersonalHomepageActivity activity = open(LIN);
        assertEquals("上海 · 漕河泾创新大厦", ((TextView) activity.findViewById(R.id.user_address_tv)).getText().toString());
        RecyclerView posts = activity.findViewById(R.id.user_time_line_rv);
        // LIN's account starts with two posts on the server.
        StandIn.await(() -> posts.getAdapter().getItemCount() == 2);

        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_btn).performClick();
        TextView menu = Timelines.popupItem();
        assertEquals("删除", menu.getText().toString());
        menu.performClick();
        StandIn.await(() -> posts.getAdapter().getItemCount() == 1);
        // The server's own count confirms the post is gone there too, not just from the list.
        assertEquals(1, call(server, "GET", "api/Status/HomeTimeline?skip=0&take=10", lin, null)
                .getAsJsonObject().get("StatusesCount").getAsInt());
    }
}
