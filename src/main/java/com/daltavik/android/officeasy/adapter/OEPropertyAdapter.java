/*
 * Shows projects as rows, each with its first image and its name, and reports row taps to an
 * optional listener along with the tapped position. Images are loaded through Glide into the row's
 * ImageView.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.Project;

import java.util.ArrayList;

public class OEPropertyAdapter extends RecyclerView.Adapter<OEPropertyAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Must be non-null, because getItemCount reads its size without a check.
     */
    private ArrayList<Project> mPropertyList;
    private OnItemClickListener mOnItemClickListener;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView oePropertyPicIv;
        TextView oePropertyNameTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            oePropertyPicIv = itemView.findViewById(R.id.oe_property_pic_iv);
            oePropertyNameTv = itemView.findViewById(R.id.oe_property_name_tv);
        }
    }

    public OEPropertyAdapter(Context context, ArrayList<Project> propertyList) {
        mContext = context;
        mPropertyList = propertyList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.oe_property_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
        // Only the first image is shown. A recycled view drops its earlier picture and pending
        // load first, so null or empty Images, or an empty URL, leave it empty.
        Glide.clear(myViewHolder.oePropertyPicIv);
        myViewHolder.oePropertyPicIv.setImageDrawable(null);
        if (mPropertyList.get(position).Images != null) {
            if (mPropertyList.get(position).Images.size() > 0) {
                if (!TextUtils.isEmpty(mPropertyList.get(position).Images.get(0).ImageURL)) {
                    Glide.with(mContext).load(mPropertyList.get(position).Images.get(0).ImageURL)
                            .into(myViewHolder.oePropertyPicIv);
                }

            }
        }

        myViewHolder.oePropertyNameTv.setText(mPropertyList.get(position).Name);

        // The click listener is installed only if one was set before binding. The position comes
        // from getAdapterPosition at click time, so a row moved after binding reports its current
        // index.
        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mPropertyList.size();
    }

    /**
     * Implemented by the hosting screen to react to a tapped project, identified by its adapter
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
