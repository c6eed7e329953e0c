/*
 * Collects the details for a new invoice request covering the payments chosen on the previous
 * screen, and submits it. initPage reads the total price and a map of Payment objects from the
 * Intent extras. The radio group switches between email delivery and postal delivery by setting
 * mInvoiceType and mIsNeedToPay. Choosing paper with a total under 500 fetches the postage through
 * getInvoicePostage. The commit button passes every field to postInvoice. On success, a request
 * that needs postage continues to getPayReq and WeChat Pay, while one that does not shows a
 * confirmation dialog leading to InvoiceHistoryActivity.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Payment;
import com.daltavik.android.officeasy.model.WxpayResponse;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.DialogUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class InvoiceEditActivity extends BaseAppCompatActivity {

    // 标题
    private TextView titleNameTv;
    private ImageButton backBtn;

    private RadioGroup mInvoiceSelectRg;
    private EditText mInvoiceTitleEt;
    private EditText mTaxpayerNumberEt;
    /**
     * Display-only view. Whatever text it holds at commit time is sent as the invoice content,
     * untrimmed.
     */
    private TextView mInvoiceContentTt;
    private TextView mInvoicePriceTv;

    private LinearLayout mInvoiceEmailLayout;
    private EditText mInvoiceEmailEt;

    private LinearLayout mAddressInfoLayout;
    private EditText mInvoiceAddresseeEt;
    private EditText mInvoicePhoneNumberEt;
    private EditText mInvoiceAddressEt;

    private TextView mInvoicePostageHintTv;
    private LinearLayout mInvoicePostagePayLayout;
    private TextView mInvoicePostageTv;

    private Button mCommitBtn;

    /**
     * Payments the invoice covers, copied from the values of the "payments" map in initPage. The
     * map keys are dropped, and the order follows the HashMap's iteration order.
     */
    private ArrayList<Payment> mSelectInvoiceList = new ArrayList<>();

    /**
     * True only while paper mode is selected with a total under 500, since the total never changes
     * after initPage. postInvoice checks it to decide between paying postage and finishing.
     */
    private boolean mIsNeedToPay = false;
    /**
     * 0 for electronic and 1 for paper, the same values InvoiceDetailActivity reads from TypeId.
     * It starts at 0, so a commit made without touching the radio group is sent as type 0.
     */
    private int mInvoiceType = 0;
    private float mInvoiceTotalPrice = 0;
    /**
     * Stays 0.0 until a postage fetch succeeds. The paper branch fetches only while it is still
     * 0.0, so switching modes back and forth does not repeat the request once a non-zero fee has
     * arrived.
     */
    private Double mInvoicePostage = 0.0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_edit);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        mInvoiceSelectRg = (RadioGroup) findViewById(R.id.invoice_select_rg);
        mInvoiceTitleEt = (EditText) findViewById(R.id.invoice_title_et);
        mTaxpayerNumberEt = (EditText) findViewById(R.id.taxpayer_number_et);
        mInvoiceContentTt = (TextView) findViewById(R.id.invoice_content_tv);
        mInvoicePriceTv = (TextView) findViewById(R.id.invoice_price_tv);

        mInvoiceEmailLayout = (LinearLayout) findViewById(R.id.invoice_email_layout);
        mInvoiceEmailEt = (EditText) findViewById(R.id.invoice_email_et);

        mAddressInfoLayout = (LinearLayout) findViewById(R.id.invoice_address_info_layout);
        mInvoiceAddresseeEt = (EditText) findViewById(R.id.invoice_addressee_et);
        mInvoicePhoneNumberEt = (EditText) findViewById(R.id.invoice_phone_number_et);
        mInvoiceAddressEt = (EditText) findViewById(R.id.invoice_address_et);

        mInvoicePostageHintTv = (TextView) findViewById(R.id.invoice_postage_hint_tv);
        mInvoicePostagePayLayout = (LinearLayout) findViewById(R.id.invoice_postage_pay_layout);
        mInvoicePostageTv = (TextView) findViewById(R.id.invoice_postage_tv);

        mCommitBtn = (Button) findViewById(R.id.commit_btn);

        initPage();
    }

    private void initPage() {

        titleNameTv.setText("填写发票详情");

        Bundle bundle = getIntent().getExtras();
        // Defaults to 0 when the extra is absent, which counts as under 500 and would require
        // postage in paper mode.
        mInvoiceTotalPrice = bundle.getFloat("invoicePrice", 0);
        // Unchecked cast: the "payments" extra has to be a Serializable HashMap<Integer, Payment>
        // for the values copy below to work.
        HashMap<Integer, Payment> selectPayments = (HashMap<Integer, Payment>)bundle.getSerializable("payments");

        mSelectInvoiceList.addAll(selectPayments.values());

        mInvoicePriceTv.setText(String.valueOf(mInvoiceTotalPrice));

        mInvoiceSelectRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches set the visibility of each block they own, so switching leaves no
                // stale block showing. The paper branch makes the postage row visible only when
                // the total is below 500.
                switch (checkedId) {
                    case R.id.electronic_invoice_rb: {
                        mInvoiceEmailLayout.setVisibility(View.VISIBLE);
                        mAddressInfoLayout.setVisibility(View.GONE);
                        mInvoicePostageHintTv.setVisibility(View.GONE);
                        mInvoicePostagePayLayout.setVisibility(View.GONE);

                        mIsNeedToPay = false;
                        mInvoiceType = 0;
                    }break;

                    case R.id.paper_invoice_rb: {
                        mInvoiceEmailLayout.setVisibility(View.GONE);
                        mAddressInfoLayout.setVisibility(View.VISIBLE);
                        mInvoicePostageHintTv.setVisibility(View.VISIBLE);

                        mInvoiceType = 1;

                        // The comparison is strictly below 500. For example, 499.9 sets
                        // mIsNeedToPay and shows the fee row, while exactly 500 does neither and
                        // leaves the flag false.
                        if (mInvoiceTotalPrice < 500) {
                            // 开票金额不足500，需付邮费
                            mIsNeedToPay = true;

                            mInvoicePostagePayLayout.setVisibility(View.VISIBLE);
                            mInvoicePostageHintTv.setText("开票金额不足500元，需支付邮费");

                            if (mInvoicePostage == 0.0) {
                                getInvoicePostage();
                            }
                        }
                    }break;
                }
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All fields are read whatever the mode, so an electronic request still carries
                // the address fields and a paper one carries the email. Every value except the
                // content is trimmed.
                String payTitle = mInvoiceTitleEt.getText().toString().trim();
                String taxPayID = mTaxpayerNumberEt.getText().toString().trim();
                String invoiceContent = mInvoiceContentTt.getText().toString();
                String email = mInvoiceEmailEt.getText().toString().trim();
                String recipient = mInvoiceAddresseeEt.getText().toString().trim();
                String phoneNum = mInvoicePhoneNumberEt.getText().toString().trim();
                String address = mInvoiceAddressEt.getText().toString().trim();

                postInvoice(mInvoiceType, payTitle, taxPayID, invoiceContent, mInvoiceTotalPrice, email,
                        recipient, phoneNum, address, mSelectInvoiceList);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Fetches the postal fee. On HTTP 200 it reads InvoiceSettings.PostalFee from the body, stores
     * it in mInvoicePostage and shows it as the fee text. A JSON error is only printed, leaving
     * the fee at 0.0 so the next paper selection tries again.
     */
    private void getInvoicePostage() {
        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                if (response.code() == 200) {
                    try {
                        // The Gson JsonObject is turned back into text and re-parsed with org.json
                        // to walk the nested object.
                        JSONObject responseObject = new JSONObject(response.body().toString());
                        JSONObject settingsObject = responseObject.getJSONObject("InvoiceSettings");
                        mInvoicePostage = settingsObject.getDouble("PostalFee");
                        mInvoicePostageTv.setText("邮费" + String.valueOf(mInvoicePostage) + "元");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        request.getInvoicePostage(new ProgressSubscriber<Response<JsonObject>>(onNextListener, this));
    }

    /**
     * Submits the invoice form, and the response body must carry an OrderID. That ID is either
     * paid for through getPayReq with the kind "Invoice" when mIsNeedToPay is set, or the user is
     * told to wait and sent to the history list.
     */
    private void postInvoice(int type, String payTitle, String taxPayID, String invoiceContent, float totalPrice,
                             String email, String recipient, String phoneNum, String address, ArrayList<Payment> payments) {
        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                if (response.code() == 200) {
                    try {
                        JSONObject responseObject = new JSONObject(response.body().toString());
                        final String orderID = responseObject.getString("OrderID");

                        // The flag is read when the response arrives, not when commit was pressed,
                        // so it reflects the radio selection at that moment.
                        if (mIsNeedToPay) {
                            // Same payment steps as InvoiceDetailActivity.getPayReq: map the body
                            // to WxpayResponse, set isInvoicePaid, copy the fields into a PayReq
                            // and send it. This screen stays open after sending.
                            SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                                @Override
                                public void onNext(Response<JsonObject> response) {
                                    WxpayResponse wxpayResponse = ResponseConvertUtils.fromJson(response, WxpayResponse.class);

                                    OEApplication.getInstance().isInvoicePaid = true;

                                    PayReq req = new PayReq();
                                    req.appId = wxpayResponse.appId;
                                    req.partnerId = wxpayResponse.partnerId;
                                    req.prepayId = wxpayResponse.prepayId;
                                    req.packageValue = wxpayResponse.packageValue;
                                    req.nonceStr = wxpayResponse.nonceStr;
                                    req.timeStamp = wxpayResponse.timeStamp;
                                    req.sign = wxpayResponse.sign;
                                    OEApplication.api.sendReq(req);

                                }
                            };
                            request.getPayReq(orderID, "Invoice", new ProgressSubscriber<Response<JsonObject>>(onNextListener, InvoiceEditActivity.this));

                        } else {
                            // Calling finish() after starting InvoiceHistoryActivity removes this
                            // form from the back stack, so going back from the history list does
                            // not return to the filled form.
                            DialogUtils.showCustomOKDialog(new AlertDialog.Builder(InvoiceEditActivity.this, R.style.DialogStyle).create(),
                                    "提交成功，请你等待开具发票", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(InvoiceEditActivity.this, InvoiceHistoryActivity.class));
                                    finish();
                                }
                            });

                        }
                    }  catch (JSONException e) {
                        // A body without OrderID ends here with only a printed trace, so neither
                        // the payment nor the confirmation dialog happens.
                        e.printStackTrace();
                    }
                }
            }
        };
        request.postInvoice(type, payTitle, taxPayID, invoiceContent, totalPrice, email, recipient, phoneNum, address, payments,
                new ProgressSubscriber<Response<JsonObject>>(onNextListener, this));
    }
}
