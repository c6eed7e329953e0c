/*
 * Lists client names and reports taps through OnItemClickListener. onBindViewHolder sets each
 * row's name and, when a listener is already set, attaches a click handler that forwards the row's
 * current adapter position.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.ClientLite;

import java.util.ArrayList;

public class CompanysPointListAdapter extends RecyclerView.Adapter<CompanysPointListAdapter.MyHolderView> {
    private Context mContext;
    private int count = 1;
    private ArrayList<ClientLite> mCompanyList;

    public CompanysPointListAdapter(Context context, ArrayList<ClientLite> list) {
        this.mContext = context;
        this.mCompanyList = list;
    }

    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //申明对象
    private OnItemClickListener mOnItemClickListener;

    //set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolderView(LayoutInflater.from(mContext).inflate(R.layout.companys_point_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolderView holder, int position) {
        // Cleared first so a recycled row whose client has an empty name shows nothing instead of
        // the previous name.
        holder.companyNameTv.setText("");
        if (!mCompanyList.get(position).Name.isEmpty())
            holder.companyNameTv.setText(mCompanyList.get(position).Name);

        // Rows bound before setOnItemClickListener get no handler, so the listener needs setting
        // before the list is shown.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows moves after binding;
                    // RecyclerView returns NO_POSITION (-1) while the row is being removed.
                    int pos = holder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mCompanyList == null ? 0 : mCompanyList.size();
    }

    class MyHolderView extends RecyclerView.ViewHolder {
        TextView companyNameTv;

        public MyHolderView(View itemView) {
            super(itemView);
            companyNameTv = (TextView) itemView.findViewById(R.id.company_Name_tv);
        }
    }
}
