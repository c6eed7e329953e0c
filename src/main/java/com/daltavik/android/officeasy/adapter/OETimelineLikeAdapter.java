/*
 * Shows each User of the list as a round avatar built in code, with no layout file. The avatar
 * view is the whole row, so binding only sets its image.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.CircleImageView;

import java.util.ArrayList;

/**
 * The likes bar of a timeline post: one small round avatar per liker, the default avatar for
 * users without one.
 */
public class OETimelineLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<User> mDatas;

    public OETimelineLikeAdapter(Context context, ArrayList<User> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CircleImageView avatar = new CircleImageView(mContext);
        // 30 dp in pixels: on a screen with density 3 this gives 90 px square avatars and a 30 px
        // right margin from size / 3.
        int size = (int) (30 * mContext.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 3;
        avatar.setLayoutParams(params);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the avatar
        // view.
        return new RecyclerView.ViewHolder(avatar) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CircleImageView avatar = (CircleImageView) holder.itemView;
        // Users without an avatar get the default image, so a recycled view does not keep the
        // previous user's picture.
        if (mDatas.get(position).Avatar != null) {
            Glide.with(mContext).load(QiniuUtil.QiniuPhotoSize(mDatas.get(position).Avatar.ImageURL, 0, 200, 200)).into(avatar);
        } else {
            avatar.setImageResource(R.mipmap.user_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
