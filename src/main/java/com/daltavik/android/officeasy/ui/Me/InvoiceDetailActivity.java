/*
 * Shows one invoice record passed in through the launching Intent's "invoice" Parcelable extra,
 * and offers whatever follow-up action its state allows. onCreate binds the views and then calls
 * initPage, which builds the whole page from mInvoice, so the extra must be read first. initPage
 * picks a status block from StatusId and a delivery block from TypeId. It then wires buttons that
 * call getPayReq to pay postage, call getResendEmail to resend, or open InvoiceEmailEditActivity.
 * An edited address comes back through onActivityResult and changes only the displayed email text,
 * not mInvoice.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Invoice;
import com.daltavik.android.officeasy.model.WxpayResponse;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.StatusProgressView;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import retrofit2.Response;

public class InvoiceDetailActivity extends BaseAppCompatActivity {

    /**
     * Invoice record from the Intent. Every value on the page is read from it, and its Id is the
     * key sent with the pay, resend and edit-email actions.
     */
    private Invoice mInvoice;

    /**
     * Request code for InvoiceEmailEditActivity. onActivityResult matches it to know the returned
     * Intent carries an "email" extra.
     */
    private final int RESULT_EDIT_EMAIL = 101;

    private TextView titleNameTv;
    private ImageButton backBtn;

    private LinearLayout mInvoiceStatusHintLayout;
    /**
     * Progress view driven by setStatusId for statuses 1 and 2. It is hidden for statuses 3 and 4
     * in favour of the text hint layout.
     */
    private StatusProgressView mInvoiceStatusProgressBar;
    private TextView mInvoiceStatusTitleTv;
    private TextView mInvoiceStatusReasonTv;

    private TextView mInvoiceTypeTv;

    private LinearLayout mInvoiceEmailLayout;
    private TextView mInvoiceEmailTv;
    private ImageButton mChangeBtn;

    private LinearLayout mAddressInfoLayout;
    private TextView mInvoiceAddresseeTv;
    private TextView mInvoicePhoneNumberTv;
    private TextView mInvoiceAddressTv;
    private TextView mInvoiceExpressNumberTv;
    private ImageButton mCopyBtn;

    private TextView mInvoiceTitleTv;
    private TextView mTaxpayerNumberTv;
    private TextView mInvoiceContentTv;
    private TextView mInvoicePriceTv;

    /**
     * One button serves two actions. For status 0 paper invoices it is relabelled as pay-now and
     * starts payment. For status 2 electronic invoices it keeps its layout label and resends the
     * email. In every other case initPage leaves it as the layout defines it.
     */
    private Button mResendBtn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        mInvoiceStatusHintLayout = (LinearLayout) findViewById(R.id.invoice_status_hint_layout);
        mInvoiceStatusProgressBar = (StatusProgressView) findViewById(R.id.invoice_status_progress_bar);
        mInvoiceStatusTitleTv = (TextView) findViewById(R.id.invoice_status_title_tv);
        mInvoiceStatusReasonTv = (TextView) findViewById(R.id.invoice_status_reason_tv);

        mInvoiceTypeTv = (TextView) findViewById(R.id.invoice_type_tv);

        mInvoiceEmailLayout = (LinearLayout) findViewById(R.id.invoice_email_layout);
        mInvoiceEmailTv = (TextView) findViewById(R.id.invoice_email_tv);
        mChangeBtn = (ImageButton) findViewById(R.id.change_btn);

        mAddressInfoLayout = (LinearLayout) findViewById(R.id.invoice_address_info_layout);
        mInvoiceAddresseeTv = (TextView) findViewById(R.id.invoice_addressee_tv);
        mInvoicePhoneNumberTv = (TextView) findViewById(R.id.invoice_phone_number_tv);
        mInvoiceAddressTv = (TextView) findViewById(R.id.invoice_address_tv);
        mInvoiceExpressNumberTv = (TextView) findViewById(R.id.invoice_express_number_tv);
        mCopyBtn = (ImageButton) findViewById(R.id.copy_btn);

        mInvoiceTitleTv = (TextView) findViewById(R.id.invoice_title_tv);
        mTaxpayerNumberTv = (TextView) findViewById(R.id.taxpayer_number_tv);
        mInvoiceContentTv = (TextView) findViewById(R.id.invoice_content_tv);
        mInvoicePriceTv = (TextView) findViewById(R.id.invoice_price_tv);

        mResendBtn = (Button) findViewById(R.id.resend_btn);

        // Must be read before initPage, which reads mInvoice throughout.
        mInvoice = getIntent().getParcelableExtra("invoice");

        initPage();

    }

    private void initPage() {
        titleNameTv.setText("开票历史");

        // Status branch. StatusId 0 with TypeId 1 gets a pay button. 1 and 2 feed the progress
        // view. 3 and 4 hide the progress view and show a title and reason instead. Any other
        // StatusId leaves the status area untouched.
        if (mInvoice.StatusId == 0) {
            if (mInvoice.TypeId == 1) {
                mResendBtn.setVisibility(View.VISIBLE);
                mResendBtn.setText("立即支付");
                mResendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPayReq(mInvoice.Id);
                    }
                });
            }
        } else if (mInvoice.StatusId == 1) {
            mInvoiceStatusProgressBar.setUpdateStatus(true);
            mInvoiceStatusProgressBar.setStatusId(1);
        } else if (mInvoice.StatusId == 2) {
            mInvoiceStatusProgressBar.setUpdateStatus(true);
            mInvoiceStatusProgressBar.setStatusId(2);
            if (mInvoice.TypeId == 0) {
                mResendBtn.setVisibility(View.VISIBLE);
                mResendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is taken from the TextView at click time rather than from
                        // mInvoice.Email. An address changed in InvoiceEmailEditActivity and
                        // written back by onActivityResult is therefore the one resent.
                        String email = mInvoiceEmailTv.getText().toString();
                        getResendEmail(mInvoice.Id, email);
                    }
                });
            }
        } else if (mInvoice.StatusId == 3) {
            mInvoiceStatusProgressBar.setVisibility(View.GONE);
            mInvoiceStatusHintLayout.setVisibility(View.VISIBLE);
            mInvoiceStatusTitleTv.setText("发票申请失败");
            // The failure reason shown is the invoice's Note field as received.
            mInvoiceStatusReasonTv.setText(mInvoice.Note);
        } else if (mInvoice.StatusId == 4) {
            mInvoiceStatusProgressBar.setVisibility(View.GONE);
            mInvoiceStatusHintLayout.setVisibility(View.VISIBLE);
            mInvoiceStatusTitleTv.setText("关闭");
            mInvoiceStatusReasonTv.setText("邮费支付超时，关闭发票申请");
        }

        // Delivery branch, independent of the status branch above. TypeId 0 shows the email block
        // with its edit button. TypeId 1 shows the postal address block. For other values this
        // method makes neither visible.
        if (mInvoice.TypeId == 0) {
            //电子发票
            mInvoiceTypeTv.setText("电子发票");

            mInvoiceEmailLayout.setVisibility(View.VISIBLE);
            mInvoiceEmailTv.setText(mInvoice.Email);

            mChangeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InvoiceDetailActivity.this, InvoiceEmailEditActivity.class);
                    // The edit screen receives only the invoice Id. The new address comes back
                    // through onActivityResult under the "email" key.
                    intent.putExtra("invoiceID", mInvoice.Id);
                    startActivityForResult(intent, RESULT_EDIT_EMAIL);
                }
            });

        } else if (mInvoice.TypeId == 1) {
            //纸质发票
            mInvoiceTypeTv.setText("纸质发票");

            mAddressInfoLayout.setVisibility(View.VISIBLE);
            mInvoiceAddresseeTv.setText(mInvoice.Recipient);
            mInvoicePhoneNumberTv.setText(mInvoice.PhoneNumber);
            mInvoiceAddressTv.setText(mInvoice.Address);

            // With no waybill number, the copy button is hidden and a not-yet-shipped text is
            // shown. The copy listener is attached only when there is a number to copy.
            if (TextUtils.isEmpty(mInvoice.WayBillNum)) {
                mCopyBtn.setVisibility(View.GONE);
                mInvoiceExpressNumberTv.setText("暂未发出");
            } else {
                mInvoiceExpressNumberTv.setText(mInvoice.WayBillNum);
                mCopyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConvertUtils.copyText(InvoiceDetailActivity.this, mInvoice.WayBillNum);
                        ToastUtils.ToastShortCenter(InvoiceDetailActivity.this, "已复制");
                    }
                });
            }
        }

        mInvoiceTitleTv.setText(mInvoice.Title);
        mTaxpayerNumberTv.setText(mInvoice.TaxPayerID);
        mInvoiceContentTv.setText(mInvoice.Content);
        // Shown as plain String.valueOf output with no currency formatting, e.g. 120.5 appears as
        // "120.5".
        mInvoicePriceTv.setText(String.valueOf(mInvoice.TotalAmount));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Requests payment parameters for this order with the kind "Invoice" through the inherited
     * request object, then hands them to WeChat Pay. Here it is reached only from the pay-now
     * button on an unpaid paper invoice.
     */
    private void getPayReq(String orderId) {
        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> responseBody) {
                // The response JSON is mapped into WxpayResponse, and each of its seven fields is
                // copied one-for-one into the SDK's PayReq.
                WxpayResponse wxpayResponse = ResponseConvertUtils.fromJson(responseBody, WxpayResponse.class);

                // Sets the application-wide isInvoicePaid flag before the pay request is sent.
                // This activity never reads or clears it.
                OEApplication.getInstance().isInvoicePaid = true;

                PayReq req = new PayReq();
                req.appId = wxpayResponse.appId;
                req.partnerId = wxpayResponse.partnerId;
                req.prepayId = wxpayResponse.prepayId;
                req.packageValue = wxpayResponse.packageValue;
                req.nonceStr = wxpayResponse.nonceStr;
                req.timeStamp = wxpayResponse.timeStamp;
                req.sign = wxpayResponse.sign;

                // Hands the request to the WeChat SDK API held by OEApplication. Nothing in this
                // activity receives the payment result.
                OEApplication.api.sendReq(req);
            }
        };
        request.getPayReq(orderId, "Invoice", new ProgressSubscriber<Response<JsonObject>>(onNextListener, this));
    }

    /**
     * Asks for the electronic invoice to be sent again to the given address. The success toast
     * appears only when the HTTP code is exactly 200; any other code shows nothing here.
     */
    private void getResendEmail(String invoiceID, String email) {
        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {
                    ToastUtils.ToastShortCenter(InvoiceDetailActivity.this, "电子发票重发成功");
                }
            }
        };
        request.getResendEmail(invoiceID, email, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for RESULT_EDIT_EMAIL updates the page. A cancelled edit leaves
        // the old address displayed and used for resending.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_EDIT_EMAIL) {
                String resultEmail = data.getStringExtra("email");
                mInvoiceEmailTv.setText(resultEmail);
            }

        }
    }
}
