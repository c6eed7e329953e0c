/*
 * Lists payments of one kind that have no invoice yet, ten per page, and lets the user tick rows
 * to build one invoice request. The "classType" extra picks the title and the type string sent
 * with each fetch. Ticking or unticking a row updates a running total and a position-to-payment
 * map, and the next button is enabled only while that total is above zero. That button passes the
 * total and the map to the invoice edit screen and closes this one. Pull-to-refresh empties the
 * list, the selection and the total before fetching the first page again.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.NotInvoiceAdapter;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.NotInvoice;
import com.daltavik.android.officeasy.model.Payment;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class InvoiceSelectActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private RecyclerView mNotInvoiceListRv;
    private SmartRefreshLayout mSmartRefreshLayout;
    private TextView mInvoiceTotalPriceTv;
    private Button mNextStepBtn;

    private NotInvoiceAdapter mNotInvoiceAdapter;
    private ArrayList<Payment> mNotInvoiceList = new ArrayList<>();
    /**
     * Keyed by list position; a refresh clears it along with the list.
     */
    private HashMap<Integer,Payment> mSelectInvoiceMap = new HashMap<>();

    /**
     * Sum of TotalAmount over the ticked rows. It is kept up by adding and subtracting in the
     * check listener, never recomputed from the map.
     */
    private float mTotalPrice = 0f;
    /**
     * Left null when classType matches neither value tested below, and then passed as it is to
     * every fetch.
     */
    private String invoiceType;

    private static final int LIST_TAKE_NUMBER = 10;
    /**
     * Counts the pages already requested. Load more skips count times LIST_TAKE_NUMBER, so the
     * second page starts at 10 and the third at 20.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_select);

        titleNameTv             = (TextView) findViewById(R.id.title_name_tv);
        backBtn                 = (ImageButton) findViewById(R.id.back_btn);
        mSmartRefreshLayout     = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        mNotInvoiceListRv       = (RecyclerView) findViewById(R.id.invoice_list_rv);
        mInvoiceTotalPriceTv    = (TextView) findViewById(R.id.invoice_total_price_tv);
        mNextStepBtn            = (Button) findViewById(R.id.next_step_btn);

        String mClassType = getIntent().getStringExtra("classType");
        if("Meetingroom".equals(mClassType)){
            titleNameTv.setText("会议室预约发票");
            invoiceType = "meetingroom";
        }
        else if("OeMall".equals(mClassType)){
            titleNameTv.setText("微商城发票");
            invoiceType = "mall";
        }

        initRecycleView();
        getNotInvoice(invoiceType,LIST_TAKE_NUMBER,0);
        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(InvoiceSelectActivity.this,InvoiceEditActivity.class);
                Bundle bundle = new Bundle();
                // The float total and the map itself are bundled. The map's values are the Payment
                // objects taken from the list at the moment each row was ticked.
                bundle.putFloat("invoicePrice",mTotalPrice);
                bundle.putSerializable("payments",mSelectInvoiceMap);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                // Calling finish() after starting the edit screen means that backing out of it
                // does not return to this selection.
                finish();
            }
        });

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: with count 1 the request skips 10, then count becomes 2. It rises when
                // the request is sent, not when the reply arrives.
                int offset = count*LIST_TAKE_NUMBER;
                getNotInvoice(invoiceType,LIST_TAKE_NUMBER,offset);
                count++;
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The rows are reloaded unticked, so the total, the selection map and the next
                // button start over with the list.
                mNotInvoiceList.clear();
                mNotInvoiceAdapter.notifyDataSetChanged();
                mTotalPrice = 0f;
                mSelectInvoiceMap.clear();
                mInvoiceTotalPriceTv.setText(String.valueOf(mTotalPrice));
                mNextStepBtn.setEnabled(false);
                mNextStepBtn.setBackgroundResource(R.color.textGray);
                count = 1;
                getNotInvoice(invoiceType,LIST_TAKE_NUMBER,0);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initRecycleView(){
        mNotInvoiceAdapter = new NotInvoiceAdapter(this,mNotInvoiceList);
        mNotInvoiceListRv.setLayoutManager(new LinearLayoutManager(InvoiceSelectActivity.this));
        mNotInvoiceListRv.setAdapter(mNotInvoiceAdapter);
        mNotInvoiceAdapter.setOnCheckedChangeListener(new NotInvoiceAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChang(CompoundButton compoundButton, int position, boolean isCheck) {
                // Checking adds the row's amount and stores the payment under its position, and
                // unchecking subtracts the amount and removes that key. Example: ticking rows of
                // 30 and 20 gives 50, and unticking the 30 leaves 20 with one map entry.
                if(isCheck){
                    mTotalPrice += mNotInvoiceList.get(position).TotalAmount;
                    mInvoiceTotalPriceTv.setText(String.valueOf(mTotalPrice));
                    mSelectInvoiceMap.put(position,mNotInvoiceList.get(position));
                }
                else{
                    mTotalPrice -= mNotInvoiceList.get(position).TotalAmount;
                    mInvoiceTotalPriceTv.setText(String.valueOf(mTotalPrice));
                    mSelectInvoiceMap.remove(position);
                }

                // Decided from the total, not from the map size, so the button stays disabled if
                // the ticked rows sum to zero or less.
                if(mTotalPrice > 0){
                    mNextStepBtn.setEnabled(true);
                    mNextStepBtn.setBackgroundResource(R.color.green);
                }
                else{
                    mNextStepBtn.setEnabled(false);
                    mNextStepBtn.setBackgroundResource(R.color.textGray);
                }
            }
        });
    }

    private void getNotInvoice(String invoiceType , int take, int skip){
        SubscriberOnNextListener<Response<JsonObject>> datasegListOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                NotInvoice entity = ResponseConvertUtils.fromJson(jsonObjectResponse,NotInvoice.class);
                // New rows are appended at the end, so positions already stored in the selection
                // map still point at the same rows while paging.
                mNotInvoiceList.addAll(entity.Payments);
                mNotInvoiceAdapter.notifyDataSetChanged();
                // Both indicators are closed on each reply, because refresh and load more share
                // this handler.
                mSmartRefreshLayout.finishLoadmore();
                mSmartRefreshLayout.finishRefresh();
            }
        };
        request.getNotInvoice(invoiceType,take,skip, new ProgressSubscriber(datasegListOnNext,this));
    }
}
