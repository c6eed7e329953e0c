/*
 * Binds Product objects to rows that show the item image and title and reports taps to one
 * optional listener. The adapter reuses the property list item layout and its view ids.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.Product;

import java.util.ArrayList;

/**
 * A shop's selected products ("优选") in a row: picture and title of each, in the item layout of
 * OEPropertyAdapter; a tap reports the product's position.
 */
public class OEYouxuanAdapter extends RecyclerView.Adapter<OEYouxuanAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Product> mProducts;
    private OnItemClickListener mOnItemClickListener;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView picIv;
        TextView nameTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            picIv = itemView.findViewById(R.id.oe_property_pic_iv);
            nameTv = itemView.findViewById(R.id.oe_property_name_tv);
        }
    }

    public OEYouxuanAdapter(Context context, ArrayList<Product> products) {
        mContext = context;
        mProducts = products;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout comes from the property list; the ids looked up in MyViewHolder must exist in
        // oe_property_list_item.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.oe_property_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Product product = mProducts.get(position);
        // The placeholder shows while Glide loads and is also set directly when the product has no
        // image.
        if (product.ItemImage != null) {
            Glide.with(mContext).load(product.ItemImage.ImageURL).placeholder(R.mipmap.scale_placeholder).into(holder.picIv);
        } else {
            holder.picIv.setImageResource(R.mipmap.scale_placeholder);
        }
        holder.nameTv.setText(product.Title);
        // The position is read when tapped rather than captured at bind, so it stays right after
        // list changes; a negative position, given while the row is being removed, is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null && holder.getAdapterPosition() >= 0) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null product list shows no rows.
        return mProducts == null ? 0 : mProducts.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
