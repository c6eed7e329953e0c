/*
 * Tests meeting-room booking end to end under Robolectric: the room list, a day's hourly table,
 * the confirmation screen with products and totals, paying through WeChat, and the order record.
 * Each test signs in first and fixes tomorrow at local midnight in epoch seconds. `hours` builds
 * the Intent the table would pass on, so the confirmation screen can be reached without the table.
 * `pay` clicks the pay button and returns the new PayReq from `sentToWeChat`. Bookings stay on the
 * server for the rest of a test, which is how taken hours and refused overlaps are seen.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.MeetingRoom;
import com.daltavik.android.officeasy.ui.Home.MeetingroomReservationActivity;
import com.daltavik.android.officeasy.ui.Home.ReservationBookSuccessActivity;
import com.daltavik.android.officeasy.ui.Home.ReservationConfirmationActivity;
import com.daltavik.android.officeasy.ui.Home.ReservationPriceDetialActivity;
import com.daltavik.android.officeasy.ui.Home.ReservationRecordActivity;
import com.daltavik.android.officeasy.ui.Home.ReservationTableActivity;
import com.daltavik.android.officeasy.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Locale;

/** Meeting rooms: the list, a day's hours, confirming with products, booking and paying, my orders. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest extends LoginScreenTest {

    /** Tomorrow 00:00, seconds. */
    private long tomorrow;

    @Before
    public void signedIn() {
        signIn("13800000001");
        // Adds one day and clears the time of day to midnight. Dividing the milliseconds by 1000
        // gives the seconds the timestamp extras use; for example, 14:00 tomorrow is tomorrow + 14
        // * 3600.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        tomorrow = c.getTimeInMillis() / 1000;
    }

    private static View row(android.app.Activity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        // Waits until the adapter has more than position items and a ViewHolder for it is laid
        // out, so the lookup below does not return null.
        StandIn.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position
                && rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(android.app.Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        // Counts adapter items, not laid-out views, and reports 0 while no adapter is set.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Opens tomorrow on the table and waits for its hours to load. */
    private static void nextDay(ReservationTableActivity table) {
        // Row 0 is awaited first so the adapter exists before an observer is registered on it.
        row(table, R.id.table_rv, 0);
        RecyclerView.Adapter<?> hours = ((RecyclerView) table.findViewById(R.id.table_rv)).getAdapter();
        boolean[] loaded = {false};
        // Tomorrow's hours count as loaded on the adapter's next full onChanged after the next
        // button. Item-range notifications do not set the flag.
        hours.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        click(table, R.id.table_next_btn);
        StandIn.await(() -> loaded[0]);
    }

    /** The room list's row as the user taps it: the table's Intent. */
    private Intent pickRoom(int position) {
        MeetingroomReservationActivity rooms = start(MeetingroomReservationActivity.class);
        row(rooms, R.id.meetingroomListView, position).performClick();
        return shadowOf(rooms).getNextStartedActivity();
    }

    /** What the table passes on for hours from..to of tomorrow in room. */
    private Intent hours(Intent room, int from, int to) {
        MeetingRoom r = (MeetingRoom) room.getSerializableExtra("MeetingRoom");
        // Start and end are tomorrow plus from and to hours in seconds. The price is the unit
        // price times the hour count: 9 to 11 in room 0 at 100 an hour gives the 200 shown as the
        // total.
        return new Intent().putExtra("MeetingRoom", r).putExtra("startTimestamp", tomorrow + from * 3600L)
                .putExtra("endTimestamp", tomorrow + to * 3600L).putExtra("roomPrice", r.UnitPrice * (to - from));
    }

    /** Books on the confirmation screen and waits for the pay request handed to WeChat. */
    private PayReq pay(ReservationConfirmationActivity screen) {
        // The size before the click is the index of the new request, so payments made earlier in
        // the same test are skipped.
        int before = sentToWeChat.size();
        click(screen, R.id.payBtn);
        StandIn.await(() -> sentToWeChat.size() > before);
        return (PayReq) sentToWeChat.get(before);
    }

    @Test
    public void listsTheRoomsAndOpensTheirTablesAndMyOrders() {
        MeetingroomReservationActivity rooms = start(MeetingroomReservationActivity.class);
        View second = row(rooms, R.id.meetingroomListView, 1);
        assertEquals("A座3楼会议室", ((TextView) row(rooms, R.id.meetingroomListView, 0).findViewById(R.id.roomName)).getText().toString());
        assertEquals("B座8楼大会议室", ((TextView) second.findViewById(R.id.roomName)).getText().toString());
        assertEquals("¥200.0/小时", ((TextView) second.findViewById(R.id.unitPrice)).getText().toString());
        second.performClick();
        Intent table = shadowOf(rooms).getNextStartedActivity();
        assertEquals(ReservationTableActivity.class.getName(), table.getComponent().getClassName());
        assertEquals("r2", ((MeetingRoom) table.getSerializableExtra("MeetingRoom")).Id);
        click(rooms, R.id.recordBtn);
        assertEquals(ReservationRecordActivity.class.getName(), next(rooms));
    }

    @Test
    public void picksFreeHoursAndSeesBookedOnesTaken() {
        Intent room = pickRoom(0);
        ReservationTableActivity table = start(ReservationTableActivity.class, room);
        // Confirming with no hour picked is refused with a toast.
        click(table, R.id.table_confirm_btn);
        awaitToast("请选择预订时段");
        nextDay(table);
        // 08:00 is the first hour: 14:00 and 15:00 are the 7th and 8th.
        row(table, R.id.table_rv, 6).findViewById(R.id.table_item_tv).performClick();
        row(table, R.id.table_rv, 7).findViewById(R.id.table_item_tv).performClick();
        // Two hours at 100 each total 200. The span runs from 14:00 to 16:00, because the end is
        // the close of the last picked hour.
        assertEquals("￥200.00", text(table, R.id.table_total_tv));
        click(table, R.id.table_confirm_btn);
        Intent confirm = shadowOf(table).getNextStartedActivity();
        assertEquals(tomorrow + 14 * 3600, confirm.getLongExtra("startTimestamp", 0));
        assertEquals(tomorrow + 16 * 3600, confirm.getLongExtra("endTimestamp", 0));
        assertEquals(200.0, confirm.getDoubleExtra("roomPrice", 0), 0);
        pay(start(ReservationConfirmationActivity.class, confirm));

        // A new table for the same room and day shows 15:00 as booked and disabled, so tapping it
        // leaves the total at zero. The 13:00 slot keeps its plain time.
        table = start(ReservationTableActivity.class, room);
        nextDay(table);
        TextView taken = row(table, R.id.table_rv, 7).findViewById(R.id.table_item_tv);
        assertEquals("15:00\n已预订", taken.getText().toString());
        assertFalse(taken.isEnabled());
        taken.performClick();
        assertEquals("￥0.00", text(table, R.id.table_total_tv));
        assertEquals("13:00", ((TextView) row(table, R.id.table_rv, 5).findViewById(R.id.table_item_tv)).getText().toString());
    }

    @Test
    public void confirmsWithProductsBooksAndGetsThePayRequest() {
        Intent room = pickRoom(0);
        ReservationConfirmationActivity screen = start(ReservationConfirmationActivity.class, hours(room, 9, 11));
        assertEquals("￥200.00", text(screen, R.id.totalPriceText));
        View water = row(screen, R.id.meetingroomProductList, 0);
        // Three adds and one reduce leave two waters. 206 minus the room's 200 is 6, so each costs
        // 3, which matches 203 for one water in the comma-decimal test.
        water.findViewById(R.id.product_quantity_add).performClick();
        water.findViewById(R.id.product_quantity_add).performClick();
        water.findViewById(R.id.product_quantity_add).performClick();
        water.findViewById(R.id.product_quantity_reduce).performClick();
        assertEquals("￥206.00", text(screen, R.id.totalPriceText));

        click(screen, R.id.priceDetial);
        // The price detail is started from the Intent the screen fired, and lists one product line
        // with its count.
        ReservationPriceDetialActivity detail = start(ReservationPriceDetialActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("￥206.0", text(detail, R.id.priceDetial_totalPrice));
        assertEquals("2", text(detail, R.id.priceDetial_roomQuantity));
        View line = row(detail, R.id.priceDetial_productList, 0);
        assertEquals("矿泉水", ((TextView) line.findViewById(R.id.priceDetial_productName)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.priceDetial_productQuantity)).getText().toString());
        assertEquals(1, count(detail, R.id.priceDetial_productList));

        PayReq req = pay(screen);
        assertEquals("Sign=WXPay", req.packageValue);
        // The same hours again: the stand-in refuses the overlap and nothing more goes to WeChat.
        ReservationConfirmationActivity again = start(ReservationConfirmationActivity.class, hours(room, 10, 12));
        click(again, R.id.payBtn);
        awaitToast("该时段已被预订");
        assertEquals(1, sentToWeChat.size());
    }

    /** Where a comma is the decimal mark, the total still counts up and goes to the price detail. */
    @Test
    public void theTotalCountsWithACommaDecimalMark() {
        Locale locale = Locale.getDefault();
        // Under Germany's default Locale the decimal mark is a comma, yet the total must show a
        // dot and pass 203.0 on. The finally block restores the Locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            ReservationConfirmationActivity screen = start(ReservationConfirmationActivity.class, hours(pickRoom(0), 9, 11));
            row(screen, R.id.meetingroomProductList, 0).findViewById(R.id.product_quantity_add).performClick();
            assertEquals("￥203.00", text(screen, R.id.totalPriceText));
            click(screen, R.id.priceDetial);
            assertEquals(203.0, shadowOf(screen).getNextStartedActivity().getDoubleExtra("totalPrice", 0), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aPaidOrderShowsTheReceipt() {
        Intent room = pickRoom(0);
        // The screen is built with a controller so it can be paused while WXPayEntryActivity
        // handles the answer, and resumed after. setClass gives the hours Intent a component.
        ActivityController<ReservationConfirmationActivity> confirming =
                Robolectric.buildActivity(ReservationConfirmationActivity.class, hours(room, 15, 18).setClass(OEApplication.getInstance(), ReservationConfirmationActivity.class)).setup();
        pay(confirming.get());
        confirming.pause();
        // WeChat's answer: only the test's own call says it was paid.
        WXPayEntryActivity wx = start(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        wx.onResp(resp);
        awaitToast("支付成功，你的订单信息将做更新");
        assertTrue(wx.isFinishing());
        // On resume the screen sees the payment, finishes and starts the receipt: 15:00 to 18:00
        // is 3 hours at 100, a total of 300.
        confirming.resume();
        assertTrue(confirming.get().isFinishing());
        Intent receipt = shadowOf(confirming.get()).getNextStartedActivity();

        ReservationBookSuccessActivity success = start(ReservationBookSuccessActivity.class, receipt);
        assertEquals("A座3楼会议室", text(success, R.id.successDetial_roomName));
        assertEquals("￥100", text(success, R.id.successDetial_roomPrice));
        assertEquals("3", text(success, R.id.successDetial_roomQuantity));
        assertEquals("￥300.0", text(success, R.id.successDetial_totalPrice));
        click(success, R.id.gotoMyOrdersBtn);
        assertEquals(ReservationRecordActivity.class.getName(), next(success));
        click(success, R.id.gotoHomepageBtn);
        assertEquals(TabsActivity.class.getName(), next(success));
    }

    @Test
    public void myOrdersAllUnpaidAndPaid() {
        Intent room = pickRoom(0);
        // Two orders in two rooms. The second, made last, is listed first.
        pay(start(ReservationConfirmationActivity.class, hours(room, 8, 9)));
        pay(start(ReservationConfirmationActivity.class, hours(pickRoom(1), 20, 22)));
        ReservationRecordActivity orders = start(ReservationRecordActivity.class);
        View latest = row(orders, R.id.recordList, 0);
        assertEquals(2, count(orders, R.id.recordList));
        assertEquals("B座8楼大会议室", ((TextView) latest.findViewById(R.id.roomNameText)).getText().toString());
        assertEquals("20:00 -22:00", ((TextView) latest.findViewById(R.id.durationText2)).getText().toString());
        // Payments stay unpaid here: both wait for payment, none is paid.
        assertEquals("待付款", ((TextView) latest.findViewById(R.id.statusText)).getText().toString());
        // The unpaid filter keeps both orders, paid shows none, and all shows both again.
        click(orders, R.id.meetringRecord_unpay);
        assertEquals(2, count(orders, R.id.recordList));
        click(orders, R.id.meetringRecord_paid);
        assertEquals(0, count(orders, R.id.recordList));
        click(orders, R.id.meetringRecord_allStatus);
        assertEquals(2, count(orders, R.id.recordList));
    }
}
