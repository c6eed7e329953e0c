/*
 * Checks the screen that counts the signed-in user's bookings by kind; Screens supplies the
 * server, the token and the start, follow and returnTo helpers. Bookings are made straight against
 * the server before the screen opens. Each grid tile has a badge that shows its count or is hidden
 * when there is none. The last part cancels a purchase on the server while its list is open and
 * checks that going back refreshes the badge.
 */
package com.daltavik.android.officeasy.ui.Me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;
import com.daltavik.android.officeasy.ui.Business.OEReservePurchaseListActivity;
import com.daltavik.android.officeasy.ui.Business.Screens;

import org.junit.Test;


public class MyReserveTest extends Screens {

    /**
     * Sends raw JSON to the server as the signed-in user, using the token held by Screens.
     */
    private void send(String method, String path, String json) {
        Timelines.call(server, method, path, token, json);
    }

    /** The tile at position: its badge number, or "" when the badge is hidden. */
    private static String badge(GridView grid, int position) {
        return badge(grid.getAdapter().getView(position, null, grid));
    }

    /**
     * Only the visibility of bookNumBg decides; a hidden badge reads as "" whatever bookNum still
     * holds.
     */
    private static String badge(View tile) {
        return tile.findViewById(R.id.bookNumBg).getVisibility() == View.VISIBLE
                ? ((TextView) tile.findViewById(R.id.bookNum)).getText().toString() : "";
    }

    @Test
    public void countsOfMyBookingsFollowWhatIsCancelled() throws Exception {
        String form = "{\"MobileNumber\":\"13800000001\",\"Name\":\"林晓\",\"CompanyName\":\"达尔维克\",\"From\":0,\"Qty\":2}";
        // Two enterprise-service bookings give tile 0 its "2". The purchase and the ECActivity
        // booking give "1" to tiles 3 and 2, and tile 1 stays hidden.
        send("POST", "api/Reserving/EnterpriseService/e11", form);
        send("POST", "api/Reserving/EnterpriseService/e21", form);
        send("POST", "api/Reserving/EnterprisePurchase/g1", form);
        send("POST", "api/Reserving/ECActivity/ec-1", "{\"MobileNumber\":\"13800000001\",\"Name\":\"林晓\",\"CompanyName\":\"达尔维克\",\"Capacity\":20,\"From\":1893456000,\"To\":1893463200,\"Budget\":5000}");

        MyReserveActivity counts = start(MyReserveActivity.class, new Intent());
        GridView grid = counts.findViewById(R.id.bookGrid);
        StandIn.await(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("2", badge(grid, 0));
        assertEquals("", badge(grid, 1));
        assertEquals("1", badge(grid, 2));
        assertEquals("1", badge(grid, 3));
        // a tile the grid hands back for another position shows that position
        View reused = grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid);
        assertEquals("商务直通车", ((TextView) reused.findViewById(R.id.bookName)).getText().toString());
        assertEquals("2", badge(reused));

        // Tile 3 is the purchases tile: tapping it opens OEReservePurchaseListActivity.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        OEReservePurchaseListActivity purchases = follow(counts, OEReservePurchaseListActivity.class);
        // The cancel goes straight to the server, so the screens learn of it only by reloading.
        send("PATCH", "api/Reserving/EnterprisePurchase/Cancel/pu3", "");
        purchases.findViewById(R.id.back_btn).performClick();
        returnTo(counts, purchases);
        // After going back, the purchases badge hides once its count reaches zero, while tile 0
        // keeps its "2".
        StandIn.await(() -> badge(grid, 3).isEmpty());
        assertEquals("2", badge(grid, 0));
    }
}
