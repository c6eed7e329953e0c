/*
 * Tests MessageActivity's two lists for LIN. New messages appear at the top at once. Older,
 * already-read messages appear below only after the view button is tapped, and that button then
 * hides. In the first test, CHEN likes and comments on st000003, giving exactly two new messages.
 * The screen must show them, the server's unread count must drop to zero, and a tap must open the
 * post's detail screen. In the second test, the older list is requested before the activity has
 * started, and it must still hold both seeded messages.
 */
package com.daltavik.android.officeasy.ui.Home;

import static com.daltavik.android.officeasy.ui.Discovery.Timelines.CHEN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.LIN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Discovery.TimelineDetailActivity;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Another user's like and comment show first, read ones below on request, and a message opens its post. */
    @Test
    public void showsNewMessagesThenOlderOnesAndOpensThePost() {
        String lin = Timelines.signIn(server, LIN);
        call(server, "GET", "api/Message/LastestStatusMessages", lin, null); // the seeded like and comment are read
        String chen = Timelines.token(server, CHEN);
        // CHEN's like and comment on st000003 give LIN exactly two unread messages.
        call(server, "POST", "api/Status/Dolike/st000003", chen, "");
        call(server, "POST", "api/Comment", chen, "{\"StatusID\":\"st000003\",\"Content\":\"好喝吗\"}");

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView latest = activity.findViewById(R.id.latestmessage_rv);
        // The adapter is set only once the reply arrives, so the test checks it is non-null before
        // counting.
        StandIn.await(() -> latest.getAdapter() != null && latest.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, latest.getVisibility());
        // Position 0 is the comment, with its text "好喝吗".
        TextView comment = latest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_tv);
        assertEquals("好喝吗", comment.getText().toString());
        // Showing the new messages marks them read, so the server's StatusMsg count is 0.
        assertEquals(0, call(server, "GET", "api/Message/Summary", lin, null).getAsJsonObject().get("StatusMsg").getAsInt());

        activity.findViewById(R.id.viewmessage_btn).performClick();
        RecyclerView previous = activity.findViewById(R.id.previousmessage_rv);
        // The older list holds the two seeded messages that were marked read earlier.
        StandIn.await(() -> previous.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.viewmessage_btn).getVisibility());

        latest.findViewHolderForAdapterPosition(0).itemView.performClick();
        // peekNextStartedActivity leaves the intent in the queue. getNextStartedActivity, on the
        // next line, takes it out.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen receives the post as a StatusLite whose Id is st000003.
        assertEquals("st000003", ((StatusLite) opened.getSerializableExtra("TimelineData")).Id);
    }

    /** Older messages asked for before the new ones have come: all of them, from the first. */
    @Test
    public void olderMessagesAskedForBeforeTheNewOnesArrive() {
        Timelines.signIn(server, LIN);
        // create() alone stops the lifecycle before start and resume, so the view button is tapped
        // before any new messages are loaded.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).create().get();
        activity.findViewById(R.id.viewmessage_btn).performClick();
        RecyclerView previous = activity.findViewById(R.id.previousmessage_rv);
        StandIn.await(() -> previous.getAdapter().getItemCount() == 2);
    }
}
