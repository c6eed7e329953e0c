/*
 * Robolectric tests of the invoice screens under Me, run against ProfileApi's seeded payments and
 * invoices. The helpers read that data. invoice finds a record by Id, and chosen builds the intent
 * the selection screen passes on. seeded wraps an invoice for the detail screen, and newest
 * returns the last invoice added. list waits for a RecyclerView to reach a row count and lays it
 * out so its view holders exist. Tests follow select, edit, history and detail, checking both the
 * screens and the server records.
 */
package com.daltavik.android.officeasy.ui.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.Invoice;
import com.daltavik.android.officeasy.model.Payment;
import com.google.gson.Gson;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.standin.ProfileApi;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Choosing payments, requesting invoices, my invoices, one invoice and its email. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest extends ScreenTest {

    /**
     * Linear search over the server's invoices. It returns the live record, or null when no Id
     * matches.
     */
    private JsonObject invoice(String id) {
        for (JsonObject inv : ProfileApi.of(server).invoices) {
            if (id.equals(str(inv, "Id"))) {
                return inv;
            }
        }
        return null;
    }

    @Test
    public void invoiceEmailIsChanged() {
        signIn("13800000001");
        InvoiceEmailEditActivity screen = start(InvoiceEmailEditActivity.class, new Intent().putExtra("invoiceID", "inv0001"));
        // The email is typed with a space on each side. The saved value and the returned extra
        // both come back trimmed.
        type(screen, R.id.invoice_email_et, " finance@daerweike.example ");
        click(screen, R.id.complete_btn);
        StandIn.await(screen::isFinishing);
        assertEquals("finance@daerweike.example", str(invoice("inv0001"), "Email"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("finance@daerweike.example", shadowOf(screen).getResultIntent().getStringExtra("email"));
        // The edit also leaves the static refresh flag set, so the invoice history can know to
        // reload.
        assertEquals(true, ApplicationTrigger.IsNeedRefreshHistoryInvoice);
    }

    /**
     * Waits until the adapter holds exactly count rows. It then measures with zero specs
     * (unspecified) and lays out at 1080×1920, because a RecyclerView that has not been laid out
     * has no children, and findViewHolderForAdapterPosition would return null.
     */
    static RecyclerView list(Activity screen, int id, int count) {
        RecyclerView rv = screen.findViewById(id);
        StandIn.await(() -> rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void meetingRoomPaymentsAreTickedAndSummed() {
        signIn("13800000001");
        InvoiceSelectActivity screen = start(InvoiceSelectActivity.class, new Intent().putExtra("classType", "Meetingroom"));
        RecyclerView rv = list(screen, R.id.invoice_list_rv, 3);
        // The next step stays disabled while no payment is ticked.
        assertFalse(screen.findViewById(R.id.next_step_btn).isEnabled());
        // a pull reloads the payments unticked: the total and the choice start over
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A 600-pixel pull reloads the list. The row 1 tick made just before is dropped and the
        // total goes back to 0.0.
        Timelines.drag(screen.findViewById(R.id.smart_refresh_layout), 600);
        assertEquals("0.0", text(screen, R.id.invoice_total_price_tv));
        assertFalse(screen.findViewById(R.id.next_step_btn).isEnabled());
        rv = list(screen, R.id.invoice_list_rv, 3);
        assertFalse(((CheckBox) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.invoice_select_cb)).isChecked());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Ticking rows 0 and 2 gives 800.0. That total goes on as the 800f price extra together
        // with a map of two payments.
        assertEquals("800.0", text(screen, R.id.invoice_total_price_tv));
        click(screen, R.id.next_step_btn);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(800f, next.getFloatExtra("invoicePrice", 0), 0);
        assertEquals(2, ((HashMap<?, ?>) next.getSerializableExtra("payments")).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledPaymentRowShowsItsOwnTick() {
        signIn("13800000001");
        InvoiceSelectActivity screen = start(InvoiceSelectActivity.class, new Intent().putExtra("classType", "Meetingroom"));
        RecyclerView rv = list(screen, R.id.invoice_list_rv, 3);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        // Rebinding the holder to position 1 must show that payment's own unticked state. Binding
        // back to 0 shows its tick again, and the total of 320.0 shows that only row 0 is
        // selected.
        rv.getAdapter().bindViewHolder(row, 1); // as when the row scrolls out and comes back for another payment
        assertFalse(((CheckBox) row.itemView.findViewById(R.id.invoice_select_cb)).isChecked());
        rv.getAdapter().bindViewHolder(row, 0);
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.invoice_select_cb)).isChecked());
        assertEquals("320.0", text(screen, R.id.invoice_total_price_tv));
    }

    /** A pull empties my invoices at once, so no old row stays to be tapped, and brings them back. */
    @Test
    public void invoiceHistoryIsReloadedByAPull() {
        signIn("13800000001");
        InvoiceHistoryActivity history = start(InvoiceHistoryActivity.class);
        RecyclerView rv = list(history, R.id.invoice_history_rv, 2);
        // The pull and the empty-list check run while this thread holds the server's monitor. If
        // the server answers under that same lock, the reload cannot arrive in between, so the
        // check sees the list emptied at the pull.
        synchronized (server) {
            Timelines.drag(history.findViewById(R.id.smart_refresh_layout), 600);
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 1920);
            assertNull(rv.findViewHolderForAdapterPosition(0));
        }
        // Once the lock is released the reload lands, and the two rows are back.
        list(history, R.id.invoice_history_rv, 2);
    }

    /**
     * Picks matching payments in the server's order. Keys are 0, 1, … in insertion order, and
     * total sums their TotalAmount: pay0001 and pay0004 give the 800.0 the next test expects. An
     * Id passed twice is not added twice, since each payment is visited once.
     */
    private Intent chosen(String... ids) {
        HashMap<Integer, Payment> payments = new HashMap<>();
        float total = 0;
        for (JsonObject pay : ProfileApi.of(server).payments) {
            for (String id : ids) {
                if (id.equals(str(pay, "Id"))) {
                    payments.put(payments.size(), new Gson().fromJson(pay, Payment.class));
                    total += pay.get("TotalAmount").getAsFloat();
                }
            }
        }
        return new Intent().putExtra("invoicePrice", total).putExtra("payments", payments);
    }

    /**
     * New invoices are appended, so the last one in the server's list is the one just requested.
     */
    private JsonObject newest() {
        return ProfileApi.of(server).invoices.get(ProfileApi.of(server).invoices.size() - 1);
    }

    @Test
    public void electronicInvoiceIsRequestedWithAnEmail() {
        signIn("13800000001");
        InvoiceEditActivity screen = start(InvoiceEditActivity.class, chosen("pay0001", "pay0004"));
        assertEquals("800.0", text(screen, R.id.invoice_price_tv));
        type(screen, R.id.invoice_title_et, "达尔维克科技有限公司");
        type(screen, R.id.invoice_email_et, "finance@daerweike.example");
        click(screen, R.id.commit_btn);
        // Committing shows a confirm dialog. Its OK button opens the invoice history.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals(InvoiceHistoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JsonObject inv = newest();
        // The electronic invoice is saved with StatusId 1, while the paper one with postage below
        // stays at 0 with NeedToPaid set.
        assertEquals(1, inv.get("StatusId").getAsInt());
        assertEquals(800, inv.get("TotalAmount").getAsInt());
        assertEquals(2, inv.getAsJsonArray("Payments").size());
    }

    @Test
    public void paperInvoiceUnder500AsksForPostageThatStaysUnpaid() {
        signIn("13800000001");
        // The paid flag is reset first, so the await below can only pass once this commit has gone
        // through payment.
        OEApplication.getInstance().isInvoicePaid = false;
        InvoiceEditActivity screen = start(InvoiceEditActivity.class, chosen("pay0003"));
        click(screen, R.id.paper_invoice_rb);
        // Choosing paper fetches postage for a total under 500, and the test waits until the
        // postage text is shown.
        StandIn.await(() -> "邮费12.0元".equals(text(screen, R.id.invoice_postage_tv)));
        type(screen, R.id.invoice_title_et, "林晓");
        type(screen, R.id.invoice_addressee_et, "林晓");
        type(screen, R.id.invoice_phone_number_et, "13800000001");
        type(screen, R.id.invoice_address_et, "创新大厦 12 层");
        click(screen, R.id.commit_btn);
        StandIn.await(() -> OEApplication.getInstance().isInvoicePaid);
        JsonObject inv = newest();
        assertEquals(0, inv.get("StatusId").getAsInt());
        assertTrue(inv.get("NeedToPaid").getAsBoolean());

        // my invoices: the new one first; its page offers to pay the postage again
        InvoiceHistoryActivity history = start(InvoiceHistoryActivity.class);
        // Three rows: the two seeded invoices and the new one, which is shown first at position 0.
        RecyclerView rv = list(history, R.id.invoice_history_rv, 3);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        Invoice shown = detail.getParcelableExtra("invoice");
        assertEquals(str(inv, "Id"), shown.Id);
        // Reset again so that the next await measures the detail page's own pay button.
        OEApplication.getInstance().isInvoicePaid = false;
        InvoiceDetailActivity page = start(InvoiceDetailActivity.class, detail);
        assertEquals("立即支付", text(page, R.id.resend_btn));
        click(page, R.id.resend_btn);
        StandIn.await(() -> OEApplication.getInstance().isInvoicePaid);
        // inv is the server's live object, and it still has StatusId 0 after the postage is paid
        // again.
        assertEquals(0, inv.get("StatusId").getAsInt());
    }

    private Intent seeded(String id) {
        return new Intent().putExtra("invoice", new Gson().fromJson(invoice(id), Invoice.class));
    }

    @Test
    public void issuedElectronicInvoiceIsResentAndItsEmailChanged() {
        signIn("13800000001");
        InvoiceDetailActivity page = start(InvoiceDetailActivity.class, seeded("inv0001"));
        assertEquals("linxiao@daerweike.example", text(page, R.id.invoice_email_tv));
        click(page, R.id.resend_btn);
        // Resending records one mail on the server, and it names this invoice.
        awaitToast("电子发票重发成功");
        assertEquals("inv0001", str(ProfileApi.of(server).mails.get(0), "InvoiceId"));

        click(page, R.id.change_btn);
        // The change button starts the email edit for a result. receiveResult hands back RESULT_OK
        // with an email, and the page shows it at once.
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("inv0001", edit.getStringExtra("invoiceID"));
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("email", "cw@daerweike.example"));
        assertEquals("cw@daerweike.example", text(page, R.id.invoice_email_tv));
    }

    @Test
    public void paperInvoiceWaybillIsCopied() {
        signIn("13800000001");
        InvoiceDetailActivity page = start(InvoiceDetailActivity.class, seeded("inv0002"));
        assertEquals("SF1029384756", text(page, R.id.invoice_express_number_tv));
        click(page, R.id.copy_btn);
        awaitToast("已复制");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the waybill number on the clipboard as the first item.
        assertEquals("SF1029384756", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
