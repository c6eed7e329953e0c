/*
 * Exercises the store flow: listing stores, opening a store's products, booking a product, then
 * viewing and cancelling the booking. It also covers retrying a failed load-more, rebinding a row
 * to a store without a logo, and a booking refused for lack of a phone number. openFirstStore and
 * bookFirstProduct build the shared path up to the product list and the booking form, so each test
 * starts from the point it needs.
 */
package com.daltavik.android.officeasy.ui.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.Store;
import com.daltavik.android.officeasy.ui.Business.OEReservePurchaseListActivity;
import com.daltavik.android.officeasy.ui.Business.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends Screens {

    /**
     * Opens the store list with its title passed as an extra and waits for the two stores. It then
     * taps the first store's logo and waits for that store's two products.
     */
    private StoreDetailListActivity openFirstStore() {
        StoreListActivity stores = start(StoreListActivity.class, new Intent().putExtra("title", "企业采购"));
        RecyclerView storesRv = stores.findViewById(R.id.store_list_rv);
        StandIn.await(() -> rows(storesRv) == 2);
        row(storesRv, 0).findViewById(R.id.store_item_iv).performClick();
        StoreDetailListActivity products = follow(stores, StoreDetailListActivity.class);
        RecyclerView productsRv = products.findViewById(R.id.myReservePurchaseListRv);
        StandIn.await(() -> rows(productsRv) == 2);
        return products;
    }

    /**
     * Checks the first store's title and its two product rows, taps book on row 0, and returns the
     * booking form that opens.
     */
    private StoreAppointmentActivity bookFirstProduct() {
        StoreDetailListActivity products = openFirstStore();
        assertEquals("晨光办公", text(products.getWindow().getDecorView(), R.id.title_name_tv));
        RecyclerView productsRv = products.findViewById(R.id.myReservePurchaseListRv);
        assertEquals("签字笔", text(row(productsRv, 1), R.id.purchaseName));
        // Row 0 is the product booked later, while row 1 holds a different product, so both rows
        // are checked.
        assertEquals("25.5", text(row(productsRv, 0), R.id.purchasePrice));
        row(productsRv, 0).findViewById(R.id.appointmentBtn).performClick();
        return follow(products, StoreAppointmentActivity.class);
    }

    @Test
    public void bookAProductThenCancelIt() {
        StoreAppointmentActivity book = bookFirstProduct();
        assertEquals("A4打印纸", text(book.getWindow().getDecorView(), R.id.purchaseName));
        ((EditText) book.findViewById(R.id.people_num_et)).setText("5");
        ((TextView) book.findViewById(R.id.enterprise_service_from_tv)).setText("2030-04-01 10:00");
        // Books for 5 people with a start time. On success the form finishes and leaves a toast.
        book.findViewById(R.id.appointment_btn).performClick();
        StandIn.await(book::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // After booking, the form starts the user's own reservation list, which shows the new
        // entry as pending with its quantity.
        OEReservePurchaseListActivity mine = follow(book, OEReservePurchaseListActivity.class);
        RecyclerView mineRv = mine.findViewById(R.id.myReservePurchaseListRv);
        StandIn.await(() -> rows(mineRv) == 1);
        assertEquals("5", text(row(mineRv, 0), R.id.purchaseQty));
        assertEquals("等待处理", text(row(mineRv, 0), R.id.reserveStatus));

        row(mineRv, 0).performClick();
        StoreAppointmentActivity view = follow(mine, StoreAppointmentActivity.class);
        // An open booking reopens the form with type 2, showing the cancel section and the saved
        // start time.
        assertEquals("2", view.getIntent().getStringExtra("type"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.cancel_ll).getVisibility());
        assertEquals("2030-04-01 10:00", text(view.getWindow().getDecorView(), R.id.enterprise_service_from_tv));
        view.findViewById(R.id.cancel_btn).performClick();
        // Cancelling first asks for confirmation. Once the form finishes, returnTo goes back to
        // the list, and the test waits until the single entry shows as cancelled.
        confirm();
        StandIn.await(view::isFinishing);
        returnTo(mine, view);
        StandIn.await(() -> rows(mineRv) == 1 && "已取消".equals(text(row(mineRv, 0), R.id.reserveStatus)));

        row(mineRv, 0).performClick();
        StoreAppointmentActivity closed = follow(mine, StoreAppointmentActivity.class);
        // A cancelled booking opens as type 3, showing the already-cancelled section instead.
        assertEquals("3", closed.getIntent().getStringExtra("type"));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.had_cancel_ll).getVisibility());
    }

    @Test
    public void aFailedLoadMoreCanBeTriedAgain() {
        StoreDetailListActivity products = openFirstStore();
        // Touches only row 0 of the product list before passing its refresh layout to
        // failLoadMoreTwice.
        row(products.<RecyclerView>findViewById(R.id.myReservePurchaseListRv), 0);
        failLoadMoreTwice(products.findViewById(R.id.smart_refresh_layout));
    }

    @Test
    public void aRowBoundToAStoreWithoutLogoDropsTheOldLogo() {
        StoreListActivity stores = start(StoreListActivity.class, new Intent().putExtra("title", "企业采购"));
        RecyclerView rv = stores.findViewById(R.id.store_list_rv);
        StandIn.await(() -> rows(rv) == 2);
        ImageView logo = row(rv, 0).findViewById(R.id.store_item_iv);
        // Waits until the loaded logo appears as a TransitionDrawable and keeps it for comparison.
        StandIn.await(() -> logo.getDrawable() instanceof TransitionDrawable);
        Drawable old = logo.getDrawable();
        // The click puts the row's Store in the started intent as a serializable extra. Logo is
        // then cleared on that Store and position 0 is rebound, after which the image view must
        // hold a new, non-null drawable.
        logo.performClick();
        ((Store) shadowOf(stores).getNextStartedActivity().getSerializableExtra("store")).Logo = null;
        rv.getAdapter().bindViewHolder(rv.findContainingViewHolder(logo), 0);
        StandIn.await(() -> logo.getDrawable() != null && logo.getDrawable() != old);
    }

    @Test
    public void aBookingNeedsAPhone() {
        // Emptying only the phone field must block the booking. The test expects a toast, focus
        // moved to that field, and no activity started.
        StoreAppointmentActivity book = bookFirstProduct();
        ((EditText) book.findViewById(R.id.enterprise_service_mobilenumber_et)).setText("");
        book.findViewById(R.id.appointment_btn).performClick();
        assertEquals("请填写电话！", ShadowToast.getTextOfLatestToast());
        assertTrue(book.findViewById(R.id.enterprise_service_mobilenumber_et).hasFocus());
        assertNull(shadowOf(book).getNextStartedActivity());
    }
}
