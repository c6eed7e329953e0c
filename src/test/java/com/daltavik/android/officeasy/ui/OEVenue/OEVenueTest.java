/*
 * Tests the venue list, its type and size filters, a venue's detail page, and booking and
 * cancelling venues. `openList` starts the list and waits for its three rooms; `name` reads a
 * row's venue name. Bookings made in the app or posted straight to the server then show in the
 * my-bookings list. That list is checked for status changes, for a reload while scrolled, and for
 * a further page that fails and is tried again.
 */
package com.daltavik.android.officeasy.ui.OEVenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.ui.Business.Screens;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OEVenueTest extends Screens {

    private OEVenueListActivity openList() {
        OEVenueListActivity list = start(OEVenueListActivity.class, new Intent().putExtra("title", "场地预定"));
        RecyclerView rv = list.findViewById(R.id.oevenues_list_rv);
        StandIn.await(() -> rows(rv) == 3);
        return list;
    }

    /**
     * Reads the venue name of row i; `row` gives the row's view.
     */
    private static String name(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.venueName)).getText().toString();
    }

    @Test
    public void aRowBoundToARoomWithoutCoverDropsTheOldPicture() {
        OEVenueListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.oevenues_list_rv);
        ImageView pic = row(rv, 0).findViewById(R.id.venuesPic);
        StandIn.await(() -> pic.getDrawable() instanceof GlideBitmapDrawable);
        Drawable old = pic.getDrawable();
        row(rv, 0).performClick();
        ((MeetingRoom) shadowOf(list).getNextStartedActivity().getSerializableExtra("MeetRoom")).FrontCover = null;
        // FrontCover is nulled on the MeetingRoom read from the started Intent, and row 0 is
        // rebound. The ImageView must then hold some other non-null drawable, so a room with no
        // cover may not keep the previous picture.
        rv.getAdapter().bindViewHolder(rv.findContainingViewHolder(pic), 0);
        StandIn.await(() -> pic.getDrawable() != null && pic.getDrawable() != old);
    }

    @Test
    public void venuesFilterByTypeAndSize() {
        OEVenueListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.oevenues_list_rv);
        // The meeting type keeps two of the three rooms.
        list.findViewById(R.id.checkBtnMeeting).performClick();
        StandIn.await(() -> rows(rv) == 2);
        assertEquals("A座3楼会议室", name(rv, 0));

        SeekBar seekBar = list.findViewById(R.id.seekBar);
        // The test calls `onStopTrackingTouch` by hand after `setProgress`, as the end of a drag
        // would. Progress 20 leaves one meeting room and labels the range as up to 20 people.
        seekBar.setProgress(20);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        StandIn.await(() -> rows(rv) == 1);
        assertEquals("B座8楼大会议室", name(rv, 0));
        assertEquals("0-20人", ((TextView) list.findViewById(R.id.venueFilterSelectedNum)).getText().toString());

        // Switching to the activity type while the size limit is still set leaves only the atrium
        // venue.
        list.findViewById(R.id.checkBtnActivity).performClick();
        StandIn.await(() -> rows(rv) == 1 && name(rv, 0).equals("中庭活动场地"));

        // Detail page, then its confirm button, leads to the booking form for that same venue.
        row(rv, 0).performClick();
        OEVenueActivity venue = follow(list, OEVenueActivity.class);
        assertEquals("华润大厦1楼中庭", ((TextView) venue.findViewById(R.id.roomDetailLocal)).getText().toString());
        venue.findViewById(R.id.gotoConfirmBtn).performClick();
        OEReserveVenueDetailActivity book = follow(venue, OEReserveVenueDetailActivity.class);
        assertEquals("中庭活动场地", ((TextView) book.findViewById(R.id.venueName)).getText().toString());
    }

    @Test
    public void bookThenCancelAVenue() {
        OEVenueListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.oevenues_list_rv);
        // The row's own book button, not the row itself, opens the booking form. The form arrives
        // with the signed-in user's phone filled in.
        row(rv, 0).findViewById(R.id.venueBookBtn).performClick();
        OEReserveVenueDetailActivity book = follow(list, OEReserveVenueDetailActivity.class);
        assertEquals("13800000001", ((EditText) book.findViewById(R.id.reserveUserPhone)).getText().toString());
        ((EditText) book.findViewById(R.id.reserveDateStart)).setText("2030-03-01 09:00");
        ((EditText) book.findViewById(R.id.reserveDateEnd)).setText("2030-03-01 11:00");
        // A valid start and end book the venue, finish the form and open my bookings, where the
        // new one waits to be handled.
        book.findViewById(R.id.bookNow).performClick();
        StandIn.await(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));

        OEReserveVenueListActivity mine = follow(book, OEReserveVenueListActivity.class);
        assertTrue(book.isFinishing());
        RecyclerView minesRv = mine.findViewById(R.id.myReserveVenueListRv);
        StandIn.await(() -> rows(minesRv) == 1);
        assertEquals("等待处理", ((TextView) row(minesRv, 0).findViewById(R.id.reserveStatus)).getText().toString());

        // Opening the booking shows the saved end time. The same button then cancels it after the
        // confirm dialog, closing the screen with a success toast.
        row(minesRv, 0).performClick();
        OEReserveVenueDetailActivity detail = follow(mine, OEReserveVenueDetailActivity.class);
        assertEquals("2030-03-01 11:00", ((EditText) detail.findViewById(R.id.reserveDateEnd)).getText().toString());
        detail.findViewById(R.id.bookNow).performClick();
        confirm();
        StandIn.await(detail::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

        // A freshly started list shows the cancelled status, so the change is read back from the
        // server.
        OEReserveVenueListActivity again = start(OEReserveVenueListActivity.class, new Intent());
        RecyclerView againRv = again.findViewById(R.id.myReserveVenueListRv);
        StandIn.await(() -> rows(againRv) == 1);
        assertEquals("已取消", ((TextView) row(againRv, 0).findViewById(R.id.reserveStatus)).getText().toString());
    }

    @Test
    public void myBookingsReloadWhileScrolledAndRetryAFailedPage() throws Exception {
        // Eleven bookings are posted for room r1, one more than the ten the list shows at first,
        // so the later push-up has an eleventh row to load.
        for (int i = 0; i < 11; i++) {
            Timelines.call(server, "POST", "api/Reserving/MeetingRoom/r1", token,
                    "{\"MobileNumber\":\"13800000001\",\"Name\":\"林晓\",\"CompanyName\":\"达尔维克\",\"From\":0,\"To\":0}");
        }
        OEReserveVenueListActivity mine = start(OEReserveVenueListActivity.class, new Intent());
        RecyclerView rv = mine.findViewById(R.id.myReserveVenueListRv);
        StandIn.await(() -> rows(rv) == 10);
        returnOkWhileScrolled(mine, rv);
        StandIn.await(() -> rows(rv) == 10);

        // With the server stopped, the push-up load fails with the network toast. After a restart
        // the same gesture must load the eleventh row.
        row(rv, 0);
        server.stop();
        pushUp(mine.findViewById(R.id.smart_refresh_layout));
        StandIn.await(() -> "网络中断，请检查您的网络状态".equals(ShadowToast.getTextOfLatestToast()));
        server.start();
        pushUp(mine.findViewById(R.id.smart_refresh_layout));
        StandIn.await(() -> rows(rv) == 11);
    }

    @Test
    public void aBookingNeedsCompanyAndAnEndAfterItsStart() {
        OEVenueListActivity list = openList();
        row(list.<RecyclerView>findViewById(R.id.oevenues_list_rv), 1).findViewById(R.id.venueBookBtn).performClick();
        OEReserveVenueDetailActivity book = follow(list, OEReserveVenueDetailActivity.class);
        ((EditText) book.findViewById(R.id.reserveUserCompany)).setText("  ");
        // A company of only spaces counts as empty and is refused with a toast.
        book.findViewById(R.id.bookNow).performClick();
        assertEquals("请填写公司！", ShadowToast.getTextOfLatestToast());

        ((EditText) book.findViewById(R.id.reserveUserCompany)).setText("达尔维克科技有限公司");
        ((EditText) book.findViewById(R.id.reserveDateStart)).setText("2030-03-01 11:00");
        ((EditText) book.findViewById(R.id.reserveDateEnd)).setText("2030-03-01 09:00");
        // With the end two hours before the start, booking ends in the failure toast.
        book.findViewById(R.id.bookNow).performClick();
        StandIn.await(() -> "预约失败".equals(ShadowToast.getTextOfLatestToast()));

        // The my-bookings list then sets its status text and has no rows, so neither attempt made
        // a booking.
        OEReserveVenueListActivity mine = start(OEReserveVenueListActivity.class, new Intent());
        StandIn.await(() -> ((TextView) mine.findViewById(R.id.tv_status)).getText().length() > 0);
        assertEquals(0, rows(mine.findViewById(R.id.myReserveVenueListRv)));
    }
}
