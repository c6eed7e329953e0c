/*
 * Turns a list of Comment objects into RecyclerView rows and builds the replies of each comment as
 * TextViews inside a LinearLayout under it. Each comment row shows the writer's avatar, nickname,
 * formatted date and text. Each bind clears and rebuilds the reply views, so a recycled row never
 * keeps another comment's replies. Five optional listeners, each stored by its own setter, get the
 * holder's adapter position as read at tap time. The reply listeners also get the reply's index in
 * Replys. A reply names its target user only when the replied id matches the comment writer or one
 * of the repliers.
 */
package com.daltavik.android.officeasy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.Comment;
import com.daltavik.android.officeasy.model.CommentLite;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.CircleImageView;

import java.util.ArrayList;

/**
 * Comments of a timeline post: each row is a comment (avatar, name, time, text) with its replies
 * under it as "name 回复 name：text". Taps and long presses on a comment report its position; on a
 * reply, the comment's position and the reply's index.
 */
public class OETimelineCommentAdapter extends RecyclerView.Adapter<OETimelineCommentAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Stored as given, not copied, so changes the caller makes to this list appear on the next
     * bind once the adapter is notified.
     */
    private ArrayList<Comment> mDatas;
    /**
     * Any of the five listeners may stay null; each handler checks its listener before calling it,
     * so an unset listener just makes that gesture do nothing.
     */
    private OnCommentIconClickListener mOnCommentIconClickListener;
    private OnCommentItemClickListener mOnCommentItemClickListener;
    private OnCommentItemLongClickListener mOnCommentItemLongClickListener;
    private OnCommentReplyItemClickListener mOnCommentReplyItemClickListener;
    private OnCommentReplyLongClickListener mOnCommentReplyLongClickListener;

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userIconIv;
        TextView userNameTv;
        TextView dateTv;
        TextView contentTv;
        LinearLayout replysLl;

        public MyViewHolder(View itemView) {
            super(itemView);
            userIconIv = itemView.findViewById(R.id.comment_user_icon_iv);
            userNameTv = itemView.findViewById(R.id.comment_user_name_tv);
            dateTv = itemView.findViewById(R.id.comment_date_tv);
            contentTv = itemView.findViewById(R.id.comment_content_tv);
            replysLl = itemView.findViewById(R.id.comment_replys_ll);
        }
    }

    public OETimelineCommentAdapter(Context context, ArrayList<Comment> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's params resolve.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.oe_time_line_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Comment comment = mDatas.get(position);
        CommentLite statusComment = comment.StatusComment;
        // The default avatar is used when the writer or the writer's avatar is null; otherwise
        // QiniuUtil turns the image URL into a resized request for Glide.
        if (statusComment.User != null && statusComment.User.Avatar != null) {
            Glide.with(mContext).load(QiniuUtil.QiniuPhotoSize(statusComment.User.Avatar.ImageURL, 0, 200, 200)).into(holder.userIconIv);
        } else {
            holder.userIconIv.setImageResource(R.mipmap.user_avatar);
        }
        holder.userNameTv.setText(nickName(statusComment.User));
        holder.dateTv.setText(DateUtil.getDateForDiscovery(statusComment.CreatedAt));
        holder.contentTv.setText(statusComment.Content);

        // The handlers read getAdapterPosition() when tapped, not the bound position, so the
        // reported index stays right after inserts or removals; a negative value, given while the
        // row has no position, is dropped.
        holder.userIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentIconClickListener != null && holder.getAdapterPosition() >= 0) {
                    mOnCommentIconClickListener.onCommentIconClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentItemClickListener != null && holder.getAdapterPosition() >= 0) {
                    mOnCommentItemClickListener.onCommentItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnCommentItemLongClickListener != null && holder.getAdapterPosition() >= 0) {
                    mOnCommentItemLongClickListener.onCommentItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

        // Holders are recycled, so the reply views from the previous comment bound here must be
        // removed before adding this comment's.
        holder.replysLl.removeAllViews();
        // A null Replys counts as zero replies, and with zero the container is hidden so an empty
        // block takes no space.
        int count = comment.Replys == null ? 0 : comment.Replys.size();
        holder.replysLl.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; i++) {
            // A final copy of the loop index for the anonymous listeners; it is the reply's index
            // in comment.Replys, fixed at bind time.
            final int child = i;
            CommentLite reply = comment.Replys.get(i);
            // Inflated against replysLl for its layout params but not attached, because addView
            // below attaches it; the cast requires the layout's root to be a TextView.
            TextView replyTv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.oe_time_line_comment_reply_item, holder.replysLl, false);
            User to = findUser(comment, reply.ReplyCommentor);
            // Example: writer "u1" named Wang, a reply by Zhang with ReplyCommentor "u1" gives
            // "Zhang 回复 Wang：text"; if ReplyCommentor matches nobody the text is "Zhang：text".
            replyTv.setText(nickName(reply.User) + (to != null ? " 回复 " + nickName(to) : "") + "：" + reply.Content);
            replyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCommentReplyItemClickListener != null && holder.getAdapterPosition() >= 0) {
                        mOnCommentReplyItemClickListener.onCommentReplyItemClick(v, holder.getAdapterPosition(), child);
                    }
                }
            });
            replyTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnCommentReplyLongClickListener != null && holder.getAdapterPosition() >= 0) {
                        mOnCommentReplyLongClickListener.onCommentReplyLongClick(v, holder.getAdapterPosition(), child);
                    }
                    // Consumes the long press so the reply's click handler is not also run.
                    return true;
                }
            });
            holder.replysLl.addView(replyTv);
        }
    }

    private static String nickName(User user) {
        // Falls back to "未命名" when the user or its nickname is null, so the name slots never show
        // "null".
        return user != null && user.NickName != null ? user.NickName : "未命名";
    }

    /** The user with the given id among the comment's writer and its repliers, or null. */
    private static User findUser(Comment comment, String userId) {
        // A null id yields no target, which drops the 回复 part from the reply text.
        if (userId == null) {
            return null;
        }
        // The writer is checked before the repliers, so a user who both wrote the comment and
        // replied resolves to the writer's User object.
        if (comment.StatusComment.User != null && userId.equals(comment.StatusComment.User.Id)) {
            return comment.StatusComment.User;
        }
        // Replys is not null-checked here; the only caller is the bind loop, which runs only when
        // Replys has at least one entry. The first matching replier wins.
        for (CommentLite reply : comment.Replys) {
            if (reply.User != null && userId.equals(reply.User.Id)) {
                return reply.User;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnCommentIconClickListener(OnCommentIconClickListener listener) {
        mOnCommentIconClickListener = listener;
    }

    public void setOnCommentItemClickListener(OnCommentItemClickListener listener) {
        mOnCommentItemClickListener = listener;
    }

    public void setOnCommentItemLongClickListener(OnCommentItemLongClickListener listener) {
        mOnCommentItemLongClickListener = listener;
    }

    public void setOnCommentReplyItemClickListener(OnCommentReplyItemClickListener listener) {
        mOnCommentReplyItemClickListener = listener;
    }

    public void setOnCommentReplyLongClickListener(OnCommentReplyLongClickListener listener) {
        mOnCommentReplyLongClickListener = listener;
    }

    public interface OnCommentIconClickListener {
        void onCommentIconClick(View view, int position);
    }

    public interface OnCommentItemClickListener {
        void onCommentItemClick(View view, int position);
    }

    public interface OnCommentItemLongClickListener {
        void onCommentItemLongClick(View view, int position);
    }

    /**
     * childrenPosition is the index into Replys of the comment at parentPosition.
     */
    public interface OnCommentReplyItemClickListener {
        void onCommentReplyItemClick(View view, int parentPosition, int childrenPosition);
    }

    public interface OnCommentReplyLongClickListener {
        void onCommentReplyLongClick(View view, int parentPosition, int childrenPosition);
    }
}
