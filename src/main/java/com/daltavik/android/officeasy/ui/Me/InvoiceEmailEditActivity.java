/*
 * Lets the user replace the email address of one invoice, whose ID arrives in the "invoiceID"
 * intent extra. Tapping complete sends the trimmed text through the request object that this class
 * uses without declaring. On an HTTP 200 reply it raises the shared history-refresh flag, returns
 * the email to the caller with RESULT_OK and closes. Any other status code leaves the screen open
 * with no result set.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;

import retrofit2.Response;

public class InvoiceEmailEditActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private Button mCompleteBtn;
    private EditText mInvoiceEmailEt;

    /**
     * Read once in onCreate and passed on unchecked, so it is null if the launching intent carried
     * no such extra.
     */
    private String mInvoiceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_email_edit);

        titleNameTv         = (TextView) findViewById(R.id.title_name_tv);
        backBtn             = (ImageButton) findViewById(R.id.back_btn);
        mCompleteBtn        = (Button) findViewById(R.id.complete_btn);
        mInvoiceEmailEt     = (EditText) findViewById(R.id.invoice_email_et);

        titleNameTv.setText("修改邮箱");

        mInvoiceID = getIntent().getStringExtra("invoiceID");

        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that leading or trailing spaces are not sent. An empty field is still
                // submitted as an empty string.
                String invoiceEmail = mInvoiceEmailEt.getText().toString().trim();
                updateInvoiceEmail(mInvoiceID,invoiceEmail);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updateInvoiceEmail(String invoiceId , final String email){
        SubscriberOnNextListener<Response<NoBodyEntity>> datasegListOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                // Only status 200 counts as success. The flag set next is read by the history list
                // in its onResume, so that list reloads when it comes back into view.
                if(noBodyEntityResponse.code()==200){
                    ApplicationTrigger.IsNeedRefreshHistoryInvoice = true;
                    Intent intent = new Intent();
                    // email is final so the anonymous listener can capture it, and it is returned
                    // under the key "email".
                    intent.putExtra("email",email);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        };
        request.updateInvoiceEmail(invoiceId, email, new ProgressSubscriber(datasegListOnNext,this));
    }
}
