/*
 * One test walks from a post's likes bar to the likers list and on to a liker's page. The
 * signed-in user likes a seeded post directly through the server before the post screen opens.
 * Once the bar has loaded both likers, a tap starts the list screen. That screen is built from the
 * started intent, and its title shows the count. Tapping a row starts that user's page, passing a
 * User extra.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import static com.daltavik.android.officeasy.ui.Discovery.Timelines.LIN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Me.PersonalHomepageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineLikesListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The likes bar of a post liked by two opens the list of both; a name opens that user's page. */
    @Test
    public void listsWhoLikedAndOpensTheirPage() {
        String lin = Timelines.signIn(server, LIN);
        // The like is added before the screen opens, so the screen's copy of the post starts with
        // two likers.
        call(server, "POST", "api/Status/Dolike/st000001", lin, "");
        TimelineDetailActivity detail = Timelines.detail(server, lin, "st000001");
        // tapped before the post has loaded, the bar opens nothing yet
        detail.findViewById(R.id.likes_ll).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        RecyclerView bar = detail.findViewById(R.id.header_rv);
        // Two items in the bar show that the post has loaded, so the second tap starts the list.
        StandIn.await(() -> bar.getAdapter().getItemCount() == 2);
        detail.findViewById(R.id.likes_ll).performClick();

        // Builds the list screen from the intent the post screen started.
        TimelineLikesListActivity likes = Robolectric.buildActivity(TimelineLikesListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("赞2", ((TextView) likes.findViewById(R.id.title_name_tv)).getText().toString());
        RecyclerView list = likes.findViewById(R.id.oeactivity_enrolemnt_userslist);
        // Rows arrive from the server after start, so the test waits for the second row to be
        // bound. The liker added by this test is row 1.
        StandIn.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("陈大文", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.oeactivity_enrolment_users_userName)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(likes).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), page.getComponent().getClassName());
        // The page receives the liker as a serialized User extra.
        assertEquals("林小楼", ((User) page.getSerializableExtra("User")).NickName);
    }
}
