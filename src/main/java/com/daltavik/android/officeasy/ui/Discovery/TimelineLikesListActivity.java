/*
 * Lists the users who liked an item, passed in as a serialized Users object under the "Likes"
 * intent extra. onCreate reads that extra, writes the like count into the title, finds the list
 * view and then calls initRecycleView, which reads both mLikes and the list view and so must run
 * after them. The inner adapter shows each User's nickname and avatar and, on a row tap, opens
 * PersonalHomepageActivity with that User. The whole list is shown at once, with no paging.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.model.OEActivityParticipant;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.model.Users;
import com.daltavik.android.officeasy.ui.Me.PersonalHomepageActivity;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

/**
 * 功能：点赞用户 显示
 */
public class TimelineLikesListActivity extends BaseAppCompatActivity{

    //点赞用户列表
    RecyclerView mTimelineLikeListView;

    ImageButton backBtn;
    TextView titleNameTv;
    TextView recordBtn;


    /**
     * Not read anywhere; the list shows every entry passed in and does not page.
     */
    private static final int LIST_TAKE_NUMBER = 10;//最大返回列表数
    private int count = 1; //当前页数
    //刷新组件
    SmartRefreshLayout mSmartRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_likes);
        // Must be read before the title and the adapter are set up, since both use mLikes.Users.
        mLikes = (Users) getIntent().getSerializableExtra("Likes");

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        // The title is the label followed by the count, e.g. three likes give "赞3".
        titleNameTv.setText("赞" + mLikes.Users.size());
        //返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTimelineLikeListView = (RecyclerView) findViewById(R.id.oeactivity_enrolemnt_userslist);
        initRecycleView();
    }

    /** 初始化 点赞用户列表
     *
     */
    public void initRecycleView() {
        mTimelineLikeListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given mLikes.Users itself, so the rows show exactly the users passed in.
        mTimelineLikeAdapter = new TimelineLikeAdapter(this,mLikes.Users);
        // With nested scrolling off, the list does not join a parent's nested scroll.
        mTimelineLikeListView.setNestedScrollingEnabled(false);
        mTimelineLikeListView.setAdapter(mTimelineLikeAdapter);
    }

    Users enrolUsers = new Users();
    OEActivity oeActivity;
    OEActivityParticipant participant;
    CircleImageView adminUserAvatar;
    TextView adminUserName,enrollmentCount;
    TimelineLikeAdapter mTimelineLikeAdapter;

    Users mLikes;

    public class TimelineLikeAdapter extends RecyclerView.Adapter<TimelineLikeAdapter.MyViewHolder> {

        private Context mContext;
        /**
         * Kept by reference, not copied, so it is the same list object as mLikes.Users.
         */
        private ArrayList<User> mDatas;

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            //item 界面展示
            TextView userName;
            CircleImageView userIconIv;

            public MyViewHolder(View view)
            {
                super(view);
                userName = (TextView) view.findViewById(R.id.oeactivity_enrolment_users_userName);
                userIconIv = (CircleImageView) view.findViewById(R.id.oeactivity_enrolment_users_userAvatar);

            }
        }

        public TimelineLikeAdapter(Context context, ArrayList<User> datas)
        {
            mContext = context;
            mDatas = datas;

        }

        @Override
        public TimelineLikeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //加载XML item 样式
            TimelineLikeAdapter.MyViewHolder mh = new TimelineLikeAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.activity_timeline_likes_item, parent, false));
            return mh;
        }

        @Override
        public void onBindViewHolder(TimelineLikeAdapter.MyViewHolder holder, final int position) {
            //数据传递
            holder.userName.setText(mDatas.get(position).NickName);
            // With an avatar, its ImageURL goes through QiniuUtil.QiniuPhotoSize with 0, 200, 200
            // before Glide loads it into the round image view.
            if (null != mDatas.get(position).Avatar) {
                Glide.with(mContext).load(QiniuUtil.QiniuPhotoSize(mDatas.get(position).Avatar.ImageURL,0,200,200)).into(holder.userIconIv);
            }else {
                // A load still pending for the holder's previous user is cancelled first, so it
                // cannot land over the default icon.
                Glide.clear(holder.userIconIv);
                holder.userIconIv.setImageResource(R.mipmap.user_avatar);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonalHomepageActivity.class);
                    // The tapped User is sent as the "User" extra, so the homepage receives the
                    // same object the row showed.
                    intent.putExtra("User", mDatas.get(position));
                    mContext.startActivity(intent);
                }
            });
        }
        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return null==mDatas ? 0 :mDatas.size();
        }
    }


}
