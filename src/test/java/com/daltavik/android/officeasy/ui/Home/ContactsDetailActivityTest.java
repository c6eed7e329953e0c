package com.daltavik.android.officeasy.ui.Home;

import static com.daltavik.android.officeasy.ui.Discovery.Timelines.CHEN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.LIN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.ComponyContactEntry;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsDetailActivityTest {

    private StandInServer server;
    private String lin;
    private ContactsDetailActivity activity;
    private RecyclerView posts;

    @Before
    public void setUp() {
        server = StandIn.start();
        lin = Timelines.signIn(server, LIN);
        ComponyContactEntry chen = new ComponyContactEntry(server.accounts.byPhone(CHEN).get("Id").getAsString(),
                "陈大文", "大文", CHEN, null, "做后端的");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsDetailActivity.class).putExtra("ContactInfo", chen);
        activity = Robolectric.buildActivity(ContactsDetailActivity.class, intent).setup().get();
        posts = activity.findViewById(R.id.user_time_line_rv);
        StandIn.await(() -> posts.getAdapter().getItemCount() == 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A colleague's card and posts; like one; call them. */
    @Test
    public void showsColleagueLikesTheirPostAndCalls() {
        assertEquals("大文的个人主页", ((TextView) activity.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals("做后端的", ((TextView) activity.findViewById(R.id.user_description_tv)).getText().toString());

        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_cb).performClick();
        StandIn.await(() -> Timelines.status(server, "st000002", lin).IsLiked);
        assertEquals(1, Timelines.status(server, "st000002", lin).LikeCount);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + CHEN, dial.getDataString());
    }

    /** Reporting a colleague's post takes it off my public timeline. */
    @Test
    public void reportedPostLeavesMyTimeline() {
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_btn).performClick();
        TextView menu = Timelines.popupItem();
        assertEquals("举报", menu.getText().toString());
        menu.performClick();
        StandIn.await(() -> !call(server, "GET", "api/Status/PublicTimeline?skip=0&take=10", lin, null).toString().contains("st000002"));
        assertFalse(Timelines.popup().isShowing());
        assertTrue(call(server, "GET", "api/Status/PublicTimeline?skip=0&take=10", lin, null).toString().contains("st000003"));
    }
}
