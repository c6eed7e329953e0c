/*
 * Tests the company contact book. In the first test, a third account is registered through the SMS
 * code flow, and that account and CHEN both get copies of LIN's company. LIN is then signed in.
 * The list must show the two colleagues but not LIN, and a tap must start ContactsDetailActivity
 * with a serialized ComponyContactEntry. In the second test, CHEN has no company, so the list
 * stays empty and no toast appears.
 */
package com.daltavik.android.officeasy.ui.Home;

import static com.daltavik.android.officeasy.ui.Discovery.Timelines.CHEN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.LIN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.ComponyContactEntry;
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

@RunWith(RobolectricTestRunner.class)
public class CompanyContactsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Two colleagues join Lin's company: the book lists them (not Lin), and a tap opens one's page. */
    @Test
    public void listsColleaguesAndOpensOne() {
        // This is LIN's company object, which is copied into the other two accounts.
        JsonObject company = server.accounts.byPhone(LIN).getAsJsonObject("Company");
        // Asking for a registration code makes the server record one, which lastCode reads on the
        // next line. The empty token means the request is sent without signing in.
        call(server, "GET", "api/SMS/RegisterCode?PhoneNumber=13800000003", "", null);
        call(server, "POST", "api/User/Register", "", "{\"PhoneNumber\":\"13800000003\",\"Password\":\"123456\",\"SecurityCode\":\""
                + server.accounts.lastCode("13800000003") + "\"}");
        // deepCopy gives each account its own JsonObject rather than one instance shared by three
        // accounts.
        server.accounts.byPhone("13800000003").add("Company", company.deepCopy());
        server.accounts.byPhone(CHEN).add("Company", company.deepCopy());
        // Signing in comes after the company links are set, so the contacts request sees all three
        // accounts in the company.
        Timelines.signIn(server, LIN);

        CompanyContactsActivity activity = Robolectric.buildActivity(CompanyContactsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.company_contacts_rv);
        // The count is 2 because LIN, the viewer, is left out of the list.
        StandIn.await(() -> list.getAdapter().getItemCount() == 2);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name_tv);
        // Position 0 holds CHEN's account, shown by its display name.
        assertEquals("陈大文", name.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), opened.getComponent().getClassName());
        ComponyContactEntry contact = (ComponyContactEntry) opened.getSerializableExtra("ContactInfo");
        // The entry passed on carries CHEN's server Id as userID and CHEN's phone as mobile.
        assertEquals(server.accounts.byPhone(CHEN).get("Id").getAsString(), contact.userID);
        assertEquals(CHEN, contact.mobile);
    }

    /** A user of no company has no book: the screen stays empty instead of asking. */
    @Test
    public void userOfNoCompanyHasAnEmptyBook() {
        Timelines.signIn(server, CHEN);
        CompanyContactsActivity activity = Robolectric.buildActivity(CompanyContactsActivity.class).setup().get();
        // The condition holds at once, so this call adds only whatever processing StandIn.await
        // does before it checks.
        StandIn.await(() -> true);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.company_contacts_rv)).getAdapter().getItemCount());
        // An empty book is not an error, so no toast is raised.
        assertTrue(ShadowToast.getLatestToast() == null);
    }
}
