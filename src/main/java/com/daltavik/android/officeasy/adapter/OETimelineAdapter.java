/*
 * Binds status posts into timeline rows: collapsible text, the creator's avatar and nickname, an
 * optional photo grid, a location-and-time line, and like and comment counts. The showUserProfile
 * flag given at construction switches between a header with the creator's profile and a compact
 * date and time pair. Taps on the row, avatar, like box, comment icon and menu button each go to
 * their own optional listener. Each listener must be set before rows are bound, and each callback
 * receives the row's position read at tap time. The BGANinePhotoLayout delegate is handed to every
 * photo grid as it is.
 */
package com.daltavik.android.officeasy.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.BGANinePhotoLayout;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.CollapsibleTextView;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

public class OETimelineAdapter extends RecyclerView.Adapter<OETimelineAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<StatusLite> mDatas;
    /**
     * Handed to each row's photo grid at bind time, so rows bound before setDelegate is called
     * keep the earlier value until they are bound again.
     */
    private BGANinePhotoLayout.Delegate mDelegate;
    private OnItemClickListener mOnItemClickListener;
    private OnIconClikcListener mOnIconClikcListener;
    private OnLikeBtnClickListener mOnLikeBtnClickListener;
    private OnCommentBtnClickListener mOnCommentBtnClickListener;
    private OnMenuClickListener mOnMenuClickListener;
    /**
     * The constructor always replaces this default with its argument.
     */
    private boolean mShowUserProfile = true;

    class MyViewHolder extends RecyclerView.ViewHolder {
        EmojiTextView oeTimelineTimeTv;
        CollapsibleTextView oeTimelineContentTv;
        BGANinePhotoLayout oeTimelinePhotosLayout;

        CheckBox likeCb;
        TextView likeNumTv;
        ImageView commentIv;
        TextView commentNumTv;

        CircleImageView userIconIv;
        TextView userNameTv;
        TextView dateTv;
        TextView timeTv;
        ImageButton menuBtn;
        RelativeLayout userProfileRl;

        public MyViewHolder(View itemView) {
            super(itemView);
            userProfileRl = itemView.findViewById(R.id.profile_rl);
            userIconIv = itemView.findViewById(R.id.user_icon_iv);
            userNameTv = itemView.findViewById(R.id.user_name_tv);
            dateTv = itemView.findViewById(R.id.date_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
            oeTimelineTimeTv = itemView.findViewById(R.id.oe_time_line_time_tv);
            oeTimelineContentTv = itemView.findViewById(R.id.oe_time_line_content_tv);
            oeTimelinePhotosLayout = itemView.findViewById(R.id.oe_time_line_photos_layout);
            likeCb = itemView.findViewById(R.id.like_cb);
            likeNumTv = itemView.findViewById(R.id.like_num_tv);
            commentIv = itemView.findViewById(R.id.comment_iv);
            commentNumTv = itemView.findViewById(R.id.comment_num_tv);
            menuBtn = itemView.findViewById(R.id.menu_btn);
        }
    }

    public OETimelineAdapter(Context context, ArrayList<StatusLite> datas, boolean showUserProfile) {
        mContext = context;
        mDatas = datas;
        mShowUserProfile = showUserProfile;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnIconClikcListener(OnIconClikcListener onIconClikcListener) {
        this.mOnIconClikcListener = onIconClikcListener;
    }

    public void setOnLikeBtnClickListener(OnLikeBtnClickListener onLikeBtnClickListener) {
        this.mOnLikeBtnClickListener = onLikeBtnClickListener;
    }

    public void setOnCommentBtnClickListener(OnCommentBtnClickListener onCommentBtnClickListener) {
        this.mOnCommentBtnClickListener = onCommentBtnClickListener;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.mOnMenuClickListener = onMenuClickListener;
    }

    public void setDelegate(BGANinePhotoLayout.Delegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.oe_time_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
        // Null or empty content hides the text view completely, so a recycled row does not show
        // the previous post's text.
        if (!TextUtils.isEmpty(mDatas.get(position).Content)) {
            myViewHolder.oeTimelineContentTv.setVisibility(View.VISIBLE);
            myViewHolder.oeTimelineContentTv.setFullString(mDatas.get(position).Content);
        } else {
            myViewHolder.oeTimelineContentTv.setVisibility(View.GONE);
        }

        // With no creator or no avatar, a bundled default picture is shown and nothing is loaded.
        // Otherwise the avatar URL goes through QiniuUtil.QiniuPhotoSize with the arguments 0,
        // 200, 200 before Glide loads it.
        if (mDatas.get(position).Creator != null && mDatas.get(position).Creator.Avatar != null) {
            Glide.with(mContext).load(QiniuUtil.QiniuPhotoSize(mDatas.get(position).Creator.Avatar.ImageURL, 0, 200, 200))
                    .into(myViewHolder.userIconIv);
        } else {
            myViewHolder.userIconIv.setImageResource(R.mipmap.user_avatar);
        }

        // The grid is shown only for a non-empty Photos list. It is hidden otherwise, so a
        // recycled row does not keep an earlier post's photos.
        if (mDatas.get(position).Photos != null && mDatas.get(position).Photos.size() > 0) {
            myViewHolder.oeTimelinePhotosLayout.setVisibility(View.VISIBLE);
            myViewHolder.oeTimelinePhotosLayout.setDelegate(mDelegate);
            myViewHolder.oeTimelinePhotosLayout.setData(mDatas.get(position).Photos);
        } else {
            myViewHolder.oeTimelinePhotosLayout.setVisibility(View.GONE);
        }

        // A missing creator or nickname falls back to a fixed placeholder name.
        if (mDatas.get(position).Creator != null && mDatas.get(position).Creator.NickName != null) {
            myViewHolder.userNameTv.setText(mDatas.get(position).Creator.NickName);
        } else {
            myViewHolder.userNameTv.setText("未命名");
        }

        // The location prefix is used only when the creator exists, has CertifyStatus 2, has a
        // non-empty Projects list and has a non-null ProjectId. Every other case shows the date
        // alone.
        if (mDatas.get(position).Creator != null
                && mDatas.get(position).Creator.CertifyStatus == 2
                && mDatas.get(position).Creator.Projects != null
                && mDatas.get(position).Creator.Projects.size() > 0
                && mDatas.get(position).Creator.ProjectId != null) {
            for (int i = 0; i < mDatas.get(position).Creator.Projects.size(); i++) {
                // ProjectId is compared with each project's Id using equals. For a match with city
                // Name "A" and project Name "B", the text becomes "A · B " followed by the
                // formatted CreatedAt. If several projects match, the last one's text is what
                // remains.
                if (mDatas.get(position).Creator.ProjectId.equals(mDatas.get(position).Creator.Projects.get(i).Id)) {
                    String s = mDatas.get(position).Creator.Projects.get(i).City.Name + " · " + mDatas.get(position).Creator.Projects.get(i).Name;
                    myViewHolder.oeTimelineTimeTv.setText(s + " " + DateUtil.getDateForDiscovery2(mDatas.get(position).CreatedAt));
                }
            }
        } else {
            myViewHolder.oeTimelineTimeTv.setText(DateUtil.getDateForDiscovery2(mDatas.get(position).CreatedAt));
        }

        // When the profile header is hidden, the post time is split into a month-day text and an
        // hour-minute text, both taken from the same CreatedAt.
        if (mShowUserProfile) {
            myViewHolder.userProfileRl.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.userProfileRl.setVisibility(View.GONE);
            myViewHolder.dateTv.setText(DateUtil.getDateToMMdd2(mDatas.get(position).CreatedAt));
            myViewHolder.timeTv.setText(DateUtil.getDateToHHmm(mDatas.get(position).CreatedAt));
        }

        myViewHolder.likeNumTv.setText(String.valueOf(mDatas.get(position).LikeCount));
        myViewHolder.commentNumTv.setText(String.valueOf(mDatas.get(position).CommentCount));
        // Setting the box here triggers no callback, because the like handler is a click listener
        // and not a checked-change listener.
        myViewHolder.likeCb.setChecked(mDatas.get(position).IsLiked);

        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, pos);
                }
            });
        }

        if (mOnIconClikcListener != null) {
            myViewHolder.userIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    mOnIconClikcListener.onIconClick(v, pos);
                }
            });
        }

        if (mOnLikeBtnClickListener != null) {
            // A CheckBox toggles its own state before its click listener runs, so both the
            // callback and the isChecked test below see the state after the tap.
            myViewHolder.likeCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    mOnLikeBtnClickListener.onLikeBtnClick((CheckBox) v, myViewHolder.likeNumTv, pos);

                    // Pop animation when the post gets liked; restores the view afterwards
                    if (((CheckBox) v).isChecked()) {
                        // The box grows to 1.6 times its size and fades to 0.3 alpha over 300 ms,
                        // then the end callback sets scale and alpha back to 1.0. Unliking plays
                        // no animation.
                        v.animate().scaleX(1.6f).scaleY(1.6f).alpha(0.3f).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                v.setScaleX(1.0f);
                                v.setScaleY(1.0f);
                                v.setAlpha(1.0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                }
            });
        }

        if (mOnCommentBtnClickListener != null) {
            myViewHolder.commentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = myViewHolder.getAdapterPosition();
                    mOnCommentBtnClickListener.onCommentBtnClick(v, pos);
                }
            });
        }

        if (mOnMenuClickListener != null) {
            myViewHolder.menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int pos = myViewHolder.getAdapterPosition();

                    // Only the tapped view and the position are passed on; the listener decides
                    // what the menu does.
                    mOnMenuClickListener.onMenuClickListener(v, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return mDatas == null ? 0 : mDatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnIconClikcListener {
        void onIconClick(View view, int position);
    }

    /**
     * The handler also receives the row's count TextView, which it can update in place next to the
     * already-toggled box.
     */
    public interface OnLikeBtnClickListener {
        void onLikeBtnClick(CheckBox checkBox, final TextView like_tv, int position);
    }

    public interface OnCommentBtnClickListener {
        void onCommentBtnClick(View view, int position);
    }

    public interface OnMenuClickListener {
        void onMenuClickListener(View view, int position);
    }
}
