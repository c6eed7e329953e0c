/*
 * Lists shops. Each row shows the shop logo and name above a nested horizontal list of that shop's
 * products, drawn by OEYouxuanAdapter. Two click channels reach the caller: a row tap gives the
 * shop position, and a product tap gives both the shop position and the product's position within
 * that shop. Both listeners are read when a row is bound, so rows bound before a listener is set
 * do not report that click until they are bound again.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.ShopProducts;

import java.util.ArrayList;

public class OEMarketAdapter extends RecyclerView.Adapter<OEMarketAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<ShopProducts> mMarketList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Receives product taps from every nested list, identified by shop position and product
     * position.
     */
    private OnDetailItemClickListener mOnDetailItemClickListener;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView oeMarketIconIv;
        TextView oeMarketTitleTv;
        RecyclerView oeMarketDetailRv;
        public MyViewHolder(View itemView) {
            super(itemView);

            oeMarketIconIv = itemView.findViewById(R.id.oe_market_list_icon_iv);
            oeMarketTitleTv = itemView.findViewById(R.id.oe_market_list_title_tv);
            oeMarketDetailRv = itemView.findViewById(R.id.oe_market_detail_rv);
        }
    }

    public OEMarketAdapter(Context context, ArrayList<ShopProducts> marketList) {
        mContext = context;
        mMarketList = marketList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.oe_market_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
        // The logo is loaded only when Logo is non-null and its ImageURL is non-empty; otherwise
        // the ImageView is left as it is.
        if (mMarketList.get(position).Shop.Logo != null) {
            if (!TextUtils.isEmpty(mMarketList.get(position).Shop.Logo.ImageURL)){
                Glide.with(mContext).load(mMarketList.get(position).Shop.Logo.ImageURL)
                        .into(myViewHolder.oeMarketIconIv);
            }
        }

        myViewHolder.oeMarketTitleTv.setText(mMarketList.get(position).Shop.Name);

        // One span in horizontal orientation lays the products out as a single row that scrolls
        // sideways.
        myViewHolder.oeMarketDetailRv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        // A new layout manager and a new product adapter are built on every bind, so the nested
        // list always shows this row's Products.
        OEYouxuanAdapter oeYouxuanAdapter = new OEYouxuanAdapter(mContext, mMarketList.get(position).Products);
        myViewHolder.oeMarketDetailRv.setAdapter(oeYouxuanAdapter);

        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, pos);
                }
            });
        }

        if (mOnDetailItemClickListener != null) {
            // The nested adapter reports only the product index, and the shop index is added from
            // the holder's current position. Tapping the third product in the second shop gives
            // onDetailItemClick(view, 1, 2).
            oeYouxuanAdapter.setOnItemClickListener(new OEYouxuanAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    int pos = myViewHolder.getAdapterPosition();
                    mOnDetailItemClickListener.onDetailItemClick(view, pos, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, because its size is read directly.
        return mMarketList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnDetailItemClickListener {
        void onDetailItemClick(View view, int position, int detailPosition);
    }

    public void setOnDetailItemClickListener(OnDetailItemClickListener onDetailItemClickListener) {
        mOnDetailItemClickListener = onDetailItemClickListener;
    }
}
