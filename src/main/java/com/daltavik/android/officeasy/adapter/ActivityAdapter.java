/*
 * Binds a list of activities to banner cards, each showing a resized cover image, title and start
 * date. onCreateViewHolder inflates a card and MzViewHolder looks up its three views once.
 * onBindViewHolder fills them from the list entry and wires the image click to the listener given
 * to setOnBannerItemClickListener. The listener field is read at click time, so it may be set
 * before or after binding.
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
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.BannerLayout;

import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.MzViewHolder> {

    private Context context;
    private List<OEActivity> activityList;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public ActivityAdapter(Context context, List<OEActivity> activityList) {
        this.context = context;
        this.activityList = activityList;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener){
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    public MzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MzViewHolder holder = new MzViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_activity_image, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, final int position) {
        // getItemCount reports 0 for a null or empty list, so RecyclerView itself does not bind
        // rows then; this guard covers any direct call.
        if (activityList == null || activityList.isEmpty())
            return;
        // The modulo wraps any position back into the list, e.g. position 7 with 3 activities
        // gives index 1; while getItemCount equals the list size it leaves position unchanged.
        final int index = position % activityList.size();

        // CoverImage is dereferenced without a check, so every activity needs a cover image here.
        final OEActivity activity = activityList.get(index);
        ImageView imageView = holder.imageView;
        // Asks the image service for a 400x530 crop of the cover image; 0 is passed through as
        // QiniuPhotoSize's mode argument.
        String imageUrl = QiniuUtil.QiniuPhotoSize(activity.CoverImage.ImageURL, 0, 400, 530);
        // The placeholder shows until Glide finishes loading, covering the image a recycled card
        // still holds.
        Glide.with(context).load(imageUrl).placeholder(R.mipmap.scale_placeholder).into(imageView);
        holder.tvTitle.setText(activity.Title);
        holder.tvTime.setText(DateUtil.getDateToMMdd(activity.StartAt));

        // The click reports the list index, not the adapter position, so the listener can read
        // activityList directly.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerItemClickListener != null){
                    onBannerItemClickListener.onItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no items.
        return activityList != null ? activityList.size() : 0;
    }

    /**
     * Looks up the card's image, title and time views once so each bind can reuse them.
     */
    class MzViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvTime;
        MzViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
