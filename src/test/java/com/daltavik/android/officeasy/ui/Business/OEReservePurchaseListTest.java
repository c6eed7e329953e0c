/*
 * Books eleven purchases directly through the server's reserving endpoint. It then checks that
 * OEReservePurchaseListActivity shows them ten per page, newest first, loads the eleventh after a
 * push up, and finishes with RESULT_OK when back is pressed.
 */
package com.daltavik.android.officeasy.ui.Business;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;

import org.junit.Test;


public class OEReservePurchaseListTest extends Screens {

    /** Books a product as the signed-in user, as StoreAppointmentActivity's request does. */
    private void book(String product, int qty) {
        // Qty is the booking's number, so each booking can be told apart by the quantity shown in
        // its row.
        String body = "{\"MobileNumber\":\"13800000001\",\"Name\":\"林晓\",\"CompanyName\":\"达尔维克\",\"From\":0,\"Qty\":" + qty + "}";
        Timelines.call(server, "POST", "api/Reserving/EnterprisePurchase/" + product, token, body);
    }

    @Test
    public void myPurchasesComeInPagesOfTenNewestFirst() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // Even bookings are g3 and odd ones g1. Newest first, row 1 is booking 10, a g3, whose
            // unit name is checked below.
            book(i % 2 == 0 ? "g3" : "g1", i);
        }
        OEReservePurchaseListActivity mine = start(OEReservePurchaseListActivity.class, new Intent());
        RecyclerView rv = mine.findViewById(R.id.myReservePurchaseListRv);
        StandIn.await(() -> rows(rv) == 10);
        // Booking 11 is the newest and so comes first. After the push up, booking 1 is the last
        // row at position 10.
        assertEquals("11", ((TextView) row(rv, 0).findViewById(R.id.purchaseQty)).getText().toString());
        assertEquals("盆/月", ((TextView) row(rv, 1).findViewById(R.id.unitTypeNameTV)).getText().toString());

        pushUp(mine.findViewById(R.id.smart_refresh_layout));
        StandIn.await(() -> rows(rv) == 11);
        assertEquals("1", ((TextView) row(rv, 10).findViewById(R.id.purchaseQty)).getText().toString());

        mine.findViewById(R.id.back_btn).performClick();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(mine).getResultCode());
    }
}
