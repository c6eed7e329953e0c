/*
 * Shows who has signed up for one activity, which arrives in the intent under the key
 * "OEActivity": a header with the creator's name, avatar and enrollment count, then a paged list
 * of enrolled users. onCreate fills the header, binds the RecyclerView to enrolUsers.Users and
 * requests the first page of ten. Each load-more gesture asks for the next page. Every response is
 * appended to the list the adapter reads, so notifyDataSetChanged is enough to show new rows. The
 * count field holds the next page index; the load-more listener moves it forward and the error
 * handler moves it back.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.content.Context;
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
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

import retrofit2.Response;

public class OEActivityEnrolmentUsersListActivity extends BaseAppCompatActivity {
    /**
     * Page size. Every skip offset sent to the server is a multiple of it.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    TextView titleNameTv;
    ImageButton backBtn;
    TextView recordBtn;

    RecyclerView mEnrollmentUsersListView;
    OEActivityEnrolmentUsersAdapter mEnrollmentUsersAdapter;
    SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Index of the next page load-more will ask for. It starts at 1 because onCreate fetches page
     * 0 directly.
     */
    private  int count = 1;


    /**
     * Read from the intent in onCreate. Its Id keys every enrollment request, and its Creator and
     * EnrollmentCount fill the header.
     */
    OEActivity oeActivity;
    CircleImageView adminUserAvatar;
    TextView adminUserName;
    TextView enrollmentCount;
    /// 已报名用户
    Users enrolUsers = new Users();

    OEActivityParticipant participant;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oeactivity_enrolment_users);

        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);

        titleNameTv.setText("报名详情");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra is cast and then used without a null check, so the caller must put the
        // activity under exactly this key.
        oeActivity = (OEActivity) getIntent().getSerializableExtra("OEActivity");
        adminUserAvatar = (CircleImageView) findViewById(R.id.oeactivity_enrolment_users_adminUserAvatar);
        adminUserName = (TextView) findViewById(R.id.oeactivity_enrolment_users_adminUserName);
        if (oeActivity.Creator != null){
            adminUserName.setText(oeActivity.Creator.UserName);
        }

        // The bundled placeholder is used when there is no creator or the creator has no avatar.
        if (oeActivity.Creator != null && oeActivity.Creator.Avatar!=null)
        {
            Glide.with(this).load(oeActivity.Creator.Avatar.ImageURL).into(adminUserAvatar);
        }
        else
        {
            adminUserAvatar.setImageResource(R.mipmap.user_avatar);
        }


        enrollmentCount = (TextView) findViewById(R.id.oeactivity_enrolment_users_count);
        enrollmentCount.setText("已报名人数:"+oeActivity.EnrollmentCount+"人");

        mSmartRefreshLayout = (SmartRefreshLayout)findViewById(R.id.smart_refresh_layout);
        // Pull-to-refresh is off, so only load-more at the bottom fetches more users.
        mSmartRefreshLayout.setEnableRefresh(false);


        //recyclerview列表
        mEnrollmentUsersListView = (RecyclerView) findViewById(R.id.oeactivity_enrolemnt_userslist);
        // The adapter has to exist before the first response arrives, because onNext calls
        // notifyDataSetChanged on it.
        initRecycleView();
        getEnrollmentUsersline(0,LIST_TAKE_NUMBER);


        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: on the first load-more count is 1, so skip = 10 and take = 10; count
                // then becomes 2 and the next skip is 20. count goes up as soon as the request is
                // sent and goes back if it fails, so the next load-more asks for that page again.
                int offset =  count * LIST_TAKE_NUMBER;
                getEnrollmentUsersline(offset,LIST_TAKE_NUMBER);
                count = count + 1;
            }
        });
    }

    /// 初始化RecyclerView
    public void initRecycleView(){
        //设置RecyclerView的样式，LinearLayoutManager是线性布局的意思
        mEnrollmentUsersListView.setLayoutManager(new LinearLayoutManager(this));
        //设置Adapter
        mEnrollmentUsersAdapter = new OEActivityEnrolmentUsersAdapter(this,enrolUsers.Users);
        mEnrollmentUsersListView.setNestedScrollingEnabled(false);
        //设置Adapter
        mEnrollmentUsersListView.setAdapter(mEnrollmentUsersAdapter);
    }

    /**
     * Adapter over the list it is given, with no copy taken. Users appended to enrolUsers.Users
     * appear once notifyDataSetChanged is called. Each row shows RealName and the avatar.
     */
    public class OEActivityEnrolmentUsersAdapter extends RecyclerView.Adapter<OEActivityEnrolmentUsersAdapter.MyViewHolder> {

        private Context mContext;
        private ArrayList<User> mDatas;

        public OEActivityEnrolmentUsersAdapter(Context context,ArrayList<User> datas) {
            mContext = context;
            mDatas = datas;
        }

        //创建ViewHolder
        @Override
        public OEActivityEnrolmentUsersAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            MyViewHolder holder = new OEActivityEnrolmentUsersAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_oeactivity_enrolment_users_item,viewGroup,false));
            return holder;
        }

        //数据的绑定
        @Override
        public void onBindViewHolder(OEActivityEnrolmentUsersAdapter.MyViewHolder myViewHolder, final int i) {

            myViewHolder.userName.setText(mDatas.get(i).RealName);

            // Without an avatar the placeholder is set explicitly, so a recycled holder does not
            // keep the image of the user it showed before.
            if(mDatas.get(i).Avatar!=null)
            {
                Glide.with(mContext).load(mDatas.get(i).Avatar.ImageURL).into(myViewHolder.userIconIv);
            }
            else
            {
                myViewHolder.userIconIv.setImageResource(R.mipmap.user_avatar);
            }


        }

        //总共有多少条数据
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mDatas == null? 0: mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView userName;
            CircleImageView userIconIv;

            public MyViewHolder(View itemView) {
                super(itemView);

                userName = (TextView) itemView.findViewById(R.id.oeactivity_enrolment_users_userName);
                userIconIv = (CircleImageView) itemView.findViewById(R.id.oeactivity_enrolment_users_userAvatar);
            }
        }

    }



    /**
     * Requests up to take users starting at offset skip for this activity and appends them. Note
     * that the call passes take before skip.
     */
    private void getEnrollmentUsersline(int skip,int take){

        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                Users _enrolUsers = ResponseConvertUtils.fromJson(response, Users.class);
                // Users are appended in response order and are not checked for duplicates, so the
                // same page fetched twice adds its users twice.
                for(int i=0;i<_enrolUsers.Users.size();i++){
                    enrolUsers.Users.add(_enrolUsers.Users.get(i));
                }
                mEnrollmentUsersAdapter.notifyDataSetChanged();
                // Both indicators are stopped, whether this was the first page or a load-more.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        };
       request .getOEActivityEnrollmentUsers(this.oeActivity.Id,take,skip,new ProgressSubscriber<Response<JsonObject>>(onNextListener,this) {
           @Override
           public void onError(Throwable e) {
               super.onError(e);
               // Example: if the request at skip 30 fails, count becomes 3 and the next load-more
               // asks for offset 30 again. If the first page at skip 0 fails, count becomes 0, so
               // load-more fetches page 0.
               count = skip / LIST_TAKE_NUMBER;
               mSmartRefreshLayout.finishLoadmore();
           }
       });
    }



}
