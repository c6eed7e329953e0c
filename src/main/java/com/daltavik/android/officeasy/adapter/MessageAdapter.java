/*
 * Lists notifications about status posts: who acted, whether they liked or commented, the post's
 * thumbnail or text, and when. onBindViewHolder reads each StatusMessage at the row position,
 * loading the avatar and a 200x200 thumbnail through Glide and formatting CreatedAt with
 * DateUtil.getDateForDiscovery. Taps are forwarded with the row's adapter position to the listener
 * given to setOnItemClickListener, which must be set before rows are bound.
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
import com.daltavik.android.officeasy.model.StatusMessage;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.RoundRectImageView;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context mContext;
    private ArrayList<StatusMessage> mDatas;

    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private MessageAdapter.OnItemClickListener mOnItemClickListener;

    //set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public MessageAdapter(Context context, ArrayList<StatusMessage> list) {
        this.mContext = context;
        this.mDatas = list;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        // User is dereferenced unchecked, so every message needs a user; a null avatar only skips
        // the image load.
        if (mDatas.get(position).User.Avatar!= null) {
            Glide.with(mContext).load(mDatas.get(position).User.Avatar.ImageURL).into(holder.userIv);
        }
        // With an icon, the thumbnail replaces the status text; without one the status text is
        // shown instead.
        if(mDatas.get(position).Icon != null) {
            holder.statusIv.setVisibility(View.VISIBLE);
            String coverImageUrl = QiniuUtil.QiniuPhotoSize(mDatas.get(position).Icon.ImageURL, 0, 200, 200);
            Glide.with(mContext).load(coverImageUrl).into(holder.statusIv);
            holder.statusTv.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE, so the image view still takes up its space in the row.
            holder.statusIv.setVisibility(View.INVISIBLE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(mDatas.get(position).StatusContent);
        }
        holder.userNicknameTv.setText(mDatas.get(position).User.NickName);
        holder.commentTv.setText(mDatas.get(position).Content);
        // ActionType 0 shows the like icon in place of the comment; every other value hides the
        // icon and shows the comment text.
        if (mDatas.get(position).ActionType == 0) {
            holder.commentTv.setVisibility(View.GONE);
            holder.likeIv.setVisibility(View.VISIBLE);
        }else {
            holder.likeIv.setVisibility(View.GONE);
            holder.commentTv.setVisibility(View.VISIBLE);
        }
        holder.dateTv.setText(DateUtil.getDateForDiscovery(mDatas.get(position).CreatedAt));
        // Checked at bind time; rows bound before a listener is set get no click handler.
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

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Holds the avatar, thumbnail, status text, nickname, like icon, comment and date views of one
     * message row.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView userIv;
        public RoundRectImageView statusIv;
        public EmojiTextView statusTv;
        public TextView userNicknameTv;
        public ImageView likeIv;
        public TextView commentTv;
        public TextView dateTv;

        public MessageViewHolder(View itemView) {
            super(itemView);
            userIv = (CircleImageView) itemView.findViewById(R.id.user_iv);
            statusIv = (RoundRectImageView) itemView.findViewById(R.id.status_iv);
            statusTv = (EmojiTextView) itemView.findViewById(R.id.stats_tv);
            userNicknameTv = (TextView) itemView.findViewById(R.id.user_nickname_tv);
            likeIv = (ImageView) itemView.findViewById(R.id.like_iv);
            commentTv = (TextView) itemView.findViewById(R.id.comment_tv);
            dateTv = (TextView) itemView.findViewById(R.id.date_tv);
        }
    }
}
