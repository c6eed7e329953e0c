package com.daltavik.android.officeasy.ui.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.standin.ProfileApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing payments, requesting invoices, my invoices, one invoice and its email. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest extends ScreenTest {

    private JsonObject invoice(String id) {
        for (JsonObject inv : ProfileApi.of(server).invoices) {
            if (id.equals(str(inv, "Id"))) {
                return inv;
            }
        }
        return null;
    }

    @Test
    public void invoiceEmailChangesOnlyToAnAddress() {
        signIn("13800000001");
        InvoiceEmailEditActivity screen = start(InvoiceEmailEditActivity.class, new Intent().putExtra("invoiceID", "inv0001"));
        type(screen, R.id.invoice_email_et, "linxiao");
        click(screen, R.id.complete_btn);
        awaitToast("请输入正确的邮箱");
        assertFalse(screen.isFinishing());
        assertEquals("linxiao@daerweike.example", str(invoice("inv0001"), "Email"));

        type(screen, R.id.invoice_email_et, " finance@daerweike.example ");
        click(screen, R.id.complete_btn);
        StandIn.await(screen::isFinishing);
        assertEquals("finance@daerweike.example", str(invoice("inv0001"), "Email"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("finance@daerweike.example", shadowOf(screen).getResultIntent().getStringExtra("email"));
        assertEquals(true, ApplicationTrigger.IsNeedRefreshHistoryInvoice);
    }
}
