/*
 * Lists past invoice applications with title, total amount, application time and a status icon.
 * Each bind reads the invoice at the row position, formats its amount with String.valueOf and its
 * time with DateUtil.getDateForInvoice, and picks one of five status images from StatusId. Taps
 * are forwarded with the row's adapter position to the listener set through
 * setOnItemClickListener.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.Invoice;
import com.daltavik.android.officeasy.util.DateUtil;

import java.util.ArrayList;

public class HistoryInvoiceAdapter extends RecyclerView.Adapter<HistoryInvoiceAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Invoice> mHistoryInvoiceList;

    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; rows bound while it is null get no click
     * handler.
     */
    private OnItemClickListener mOnItemClickListener;

    //set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public HistoryInvoiceAdapter(Context context, ArrayList<Invoice> mHistoryInvoiceList) {
        this.mContext = context;
        this.mHistoryInvoiceList = mHistoryInvoiceList;
    }

    @Override
    public HistoryInvoiceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryInvoiceAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.invoice_history_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return mHistoryInvoiceList == null ? 0 : mHistoryInvoiceList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.invoiceNameTv.setText(mHistoryInvoiceList.get(position).Title);
        // String.valueOf adds no currency symbol or grouping, so the amount shows in Java's
        // default number form.
        holder.invoicePriceTv.setText(String.valueOf(mHistoryInvoiceList.get(position).TotalAmount));
        holder.invoiceTimeTv.setText(DateUtil.getDateForInvoice(mHistoryInvoiceList.get(position).ApplicationTime));
        // Only StatusId 0 to 4 set an image; any other value leaves the view's current image in
        // place.
        switch (mHistoryInvoiceList.get(position).StatusId) {
            case 0://待支付
                holder.invoiceStatusIv.setImageResource(R.mipmap.invoice_status_pay);
                break;
            case 1://待审核
                holder.invoiceStatusIv.setImageResource(R.mipmap.invoice_status_check);
                break;
            case 2://已打开
                holder.invoiceStatusIv.setImageResource(R.mipmap.invoice_status_open);
                break;
            case 3://失敗
                holder.invoiceStatusIv.setImageResource(R.mipmap.invoice_status_fail);
                break;
            case 4://已关闭
                holder.invoiceStatusIv.setImageResource(R.mipmap.invoice_status_close);
                break;
        }
        // Checked at bind time, so the listener must be set before rows are bound for them to
        // respond.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time so it follows moves after binding; it is NO_POSITION (-1)
                    // while the row is being removed.
                    int pos = holder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, pos);
                }
            });
        }
    }

    /**
     * Caches the name, price, time and status views of one invoice row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView invoiceNameTv;
        TextView invoicePriceTv;
        TextView invoiceTimeTv;
        ImageView invoiceStatusIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            invoiceNameTv = (TextView) itemView.findViewById(R.id.invoice_name_tv);
            invoicePriceTv = (TextView) itemView.findViewById(R.id.invoice_price_tv);
            invoiceTimeTv = (TextView) itemView.findViewById(R.id.invoice_time_tv);
            invoiceStatusIv = (ImageView) itemView.findViewById(R.id.invoice_status_iv);
        }
    }
}
