/*
 * Shows Payment records as checkable rows, each with its name, its pay date formatted for invoices
 * and its total amount, and records which payments are ticked. Tapping anywhere on a row flips its
 * CheckBox. If a caller has registered a listener, the box's change listener is installed when the
 * row is bound; it updates the mChecked set and passes the row position on to the caller. The
 * checked state lives in mChecked and not in the views, so each bind restores the box from the
 * set.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.Payment;
import com.daltavik.android.officeasy.util.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Adapter for payments not yet invoiced, one selectable row each. The adapter keeps the checked
 * payments, so a recycled row's CheckBox shows the state of the payment it is bound to, and a
 * reloaded list starts unticked.
 */
public class NotInvoiceAdapter extends RecyclerView.Adapter<NotInvoiceAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Payment> mNotInvoiceList;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Holds the ticked payments. Membership relies on Payment's equals and hashCode, so two equal
     * payments share one tick state.
     */
    private HashSet<Payment> mChecked = new HashSet<>();

    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox invoiceSelectCb;
        TextView invoiceNameTv;
        TextView invoicePriceTv;
        TextView invoiceTimeTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            invoiceSelectCb = itemView.findViewById(R.id.invoice_select_cb);
            invoiceNameTv = itemView.findViewById(R.id.invoice_name_tv);
            invoicePriceTv = itemView.findViewById(R.id.invoice_price_tv);
            invoiceTimeTv = itemView.findViewById(R.id.invoice_time_tv);
        }
    }

    public NotInvoiceAdapter(Context context, ArrayList<Payment> notInvoiceList) {
        mContext = context;
        mNotInvoiceList = notInvoiceList;
    }

    @Override
    public NotInvoiceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotInvoiceAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.invoice_select_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row.
        return mNotInvoiceList == null ? 0 : mNotInvoiceList.size();
    }

    @Override
    public void onBindViewHolder(final NotInvoiceAdapter.MyViewHolder myViewHolder, int position) {
        myViewHolder.invoiceNameTv.setText(mNotInvoiceList.get(position).Name);
        myViewHolder.invoiceTimeTv.setText(DateUtil.getDateForInvoice(mNotInvoiceList.get(position).PayAt));
        myViewHolder.invoicePriceTv.setText(String.valueOf(mNotInvoiceList.get(position).TotalAmount));

        // The box is toggled through setChecked, which fires the change listener attached below,
        // so a tap on the row and a tap on the box itself are reported the same way.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewHolder.invoiceSelectCb.isChecked()) {
                    myViewHolder.invoiceSelectCb.setChecked(false);
                } else {
                    myViewHolder.invoiceSelectCb.setChecked(true);
                }
            }
        });

        // The old row's listener is dropped before the box is set to this payment's state, so
        // the reset is not reported as a change.
        myViewHolder.invoiceSelectCb.setOnCheckedChangeListener(null);
        myViewHolder.invoiceSelectCb.setChecked(mChecked.contains(mNotInvoiceList.get(position)));
        // The listener is attached only if one was registered before this bind. Rows bound earlier
        // report nothing, and mChecked is not updated for them, until they are bound again.
        if (mOnCheckedChangeListener != null) {
            myViewHolder.invoiceSelectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read when the box changes, not captured at bind, so a row
                    // that has moved since binding reports its current index. For example, ticking
                    // the unticked row at position 3 adds that payment to mChecked and calls
                    // onCheckedChang(box, 3, true).
                    int pos = myViewHolder.getAdapterPosition();
                    if (isChecked) mChecked.add(mNotInvoiceList.get(pos)); else mChecked.remove(mNotInvoiceList.get(pos));
                    mOnCheckedChangeListener.onCheckedChang(buttonView, pos, isChecked);
                }
            });
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChang(CompoundButton buttonView, int position, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }
}
