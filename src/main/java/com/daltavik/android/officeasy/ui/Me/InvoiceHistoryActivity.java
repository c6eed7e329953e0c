/*
 * Shows the user's past invoices as a paged list, ten at a time, and opens a detail screen when a
 * row is tapped. Pages are fetched by take and skip, and each reply is appended to one list that
 * also backs the adapter, so every change is followed by notifyDataSetChanged. Pull-to-refresh
 * clears the list, resets the page counter and fetches the first page again. onResume does the
 * same when the shared flag is raised, and that flag is set after a successful email edit.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.HistoryInvoiceAdapter;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.HistoryInvoice;
import com.daltavik.android.officeasy.model.Invoice;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import retrofit2.Response;

public class InvoiceHistoryActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private RecyclerView mHistoryInvoiceRv;
    private SmartRefreshLayout mSmartRefreshLayout;

    private HistoryInvoiceAdapter mHistoryInvoiceAdapter;
    /**
     * Only ever cleared and appended to, never reassigned, so the instance handed to the adapter
     * stays the one being changed.
     */
    private ArrayList<Invoice> mHistoryInvoiceList = new ArrayList<>();

    private static final int LIST_TAKE_NUMBER = 10;
    /**
     * Counts the pages already requested, and the next load-more skip is count times
     * LIST_TAKE_NUMBER. It starts at 1 because onCreate fetches the first page itself.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history);

        titleNameTv             = (TextView) findViewById(R.id.title_name_tv);
        backBtn                 = (ImageButton) findViewById(R.id.back_btn);
        mSmartRefreshLayout     = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        mHistoryInvoiceRv       = (RecyclerView) findViewById(R.id.invoice_history_rv);

        titleNameTv.setText("开票历史");

        initRecycleView();
        getHistoryInvoice(LIST_TAKE_NUMBER,0);

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: after the first page count is 1, so skip is 10. count then becomes 2
                // and the next scroll asks for skip 20. count rises when the request is sent, not
                // when it returns.
                int offset = count*LIST_TAKE_NUMBER;
                getHistoryInvoice(LIST_TAKE_NUMBER,offset);
                count++;
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Cleared before the reload returns, so the rows are empty until the new first
                // page arrives; the adapter is told at once.
                mHistoryInvoiceList.clear();
                mHistoryInvoiceAdapter.notifyDataSetChanged();
                count = 1;
                getHistoryInvoice(LIST_TAKE_NUMBER,0);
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
        mHistoryInvoiceAdapter = new HistoryInvoiceAdapter(this,mHistoryInvoiceList);
        mHistoryInvoiceRv.setLayoutManager(new LinearLayoutManager(InvoiceHistoryActivity.this));
        mHistoryInvoiceRv.setAdapter(mHistoryInvoiceAdapter);
        mHistoryInvoiceAdapter.setOnItemClickListener(new HistoryInvoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent mIntent = new Intent(InvoiceHistoryActivity.this,InvoiceDetailActivity.class);
                // The list index matches the adapter position because the adapter is built on
                // this same list.
                mIntent.putExtra("invoice",mHistoryInvoiceList.get(position));
                startActivity(mIntent);
            }
        });
    }

    private void getHistoryInvoice(int take,int skip){
        SubscriberOnNextListener<Response<JsonObject>> datasegListOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                // Rows are appended, never merged, which is why both reload paths clear the list
                // before asking for skip 0.
                HistoryInvoice entity = ResponseConvertUtils.fromJson(jsonObjectResponse,HistoryInvoice.class);

                mHistoryInvoiceList.addAll(entity.Invoices);
                mHistoryInvoiceAdapter.notifyDataSetChanged();
                // Both indicators are closed on every reply, since one handler serves refresh and
                // load more alike.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        };
        request.getHistoryInvoice(take,skip, new ProgressSubscriber(datasegListOnNext,this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is global and is set by the email edit screen after a successful update.
        // Clearing it after the reload means later resumes keep the current list and do not fetch
        // again.
        if(ApplicationTrigger.IsNeedRefreshHistoryInvoice){
            mHistoryInvoiceList.clear();
            mHistoryInvoiceAdapter.notifyDataSetChanged();
            count = 1;
            getHistoryInvoice(LIST_TAKE_NUMBER,0);
            ApplicationTrigger.IsNeedRefreshHistoryInvoice = false;
        }
    }
}
