/*
 * Shows one user's profile header and that user's timeline of statuses, loaded page by page. The
 * User passed in the launching intent fills the header at once, and a pull-to-refresh replaces it
 * with a fresh copy from getUser. Statuses are fetched ten at a time into a list that
 * OETimelineAdapter also holds, and the adapter calls back here for item, like, comment, menu and
 * photo taps. Every network listener acts only on an HTTP 200 response. The page counter, the list
 * and the recorded first ID are shared between the refresh and load-more handlers and the timeline
 * callback, so a refresh resets all three together.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.OETimelineAdapter;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.MomentSnapshots;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Discovery.PhotoActivity;
import com.daltavik.android.officeasy.ui.Discovery.TimelineDetailActivity;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.BGANinePhotoLayout;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.MenuPopupWindow;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PersonalHomepageActivity extends BaseAppCompatActivity implements BGANinePhotoLayout.Delegate {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private ImageView userProjectIv;
    private TextView userNickname;
    private TextView userAddress;
    private TextView userDescripton;
    private CircleImageView profileIv;
    private RecyclerView userTimeLineRv;

    private SmartRefreshLayout mSmartRefreshLayout;

    /**
     * Starts as the User from the intent and is replaced by the parsed server copy each time
     * getUser succeeds; later handlers read its Id, so it must never be null once onCreate has
     * run.
     */
    private User mUser;

    /**
     * Holds only the most recent timeline response; the statuses it carries are also appended to
     * mUserTimelineList.
     */
    private MomentSnapshots mMomentSnapshots;

    //数据
    private ArrayList<StatusLite> mUserTimelineList = new ArrayList<>();
    /**
     * Built over mUserTimelineList itself, so every add, clear or remove on that list must be
     * followed by a notify call before the RecyclerView lays out again.
     */
    private OETimelineAdapter mUserTimelineAdapter;

    /**
     * Reused for each photo tap: it is cleared and refilled with the URLs of the tapped post
     * before PhotoActivity is started.
     */
    private ArrayList<String> mPhotosPathList = new ArrayList<>();

    /**
     * ID of the list's first status as of the last redraw; an empty string means nothing has been
     * drawn since creation or the last refresh.
     */
    private String mOldFirstStatusID = "";

    /**
     * Number of pages already requested, counting the first page that initPage loads, which is why
     * it starts at 1 and not 0.
     */
    private int count = 1;
    private static final int LIST_TAKE_NUMBER = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_homepage);
        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        userProjectIv = (ImageView) findViewById(R.id.user_project_iv);
        userNickname = (TextView) findViewById(R.id.user_nickname_tv);
        userAddress = (TextView) findViewById(R.id.user_address_tv);
        userDescripton = (TextView) findViewById(R.id.user_description_tv);
        profileIv = (CircleImageView) findViewById(R.id.user_icon_iv);
        userTimeLineRv = (RecyclerView) findViewById(R.id.user_time_line_rv);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.samrt_refresh_layout);

        titleNameTv.setText("个人主页");

        // The caller must put a Serializable User under the "User" key, because initPage and both
        // refresh handlers read mUser without a null check.
        Intent intent = getIntent();
        mUser = (User)intent.getSerializableExtra("User");

        // Must run after every view above is bound, since it writes into them and starts the first
        // timeline request.
        initPage();

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // With a page size of 10, the first load-more asks for skip 10, take 10, the next
                // one for skip 20, and so on.
                int skip = count * LIST_TAKE_NUMBER;
                getUserTimeline(mUser.Id, skip, LIST_TAKE_NUMBER);
                // The counter moves on as soon as the request is sent, whether or not it succeeds,
                // so a failed page is not asked for again by the next load-more.
                count++;
            }

            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The list and page counter are reset before the requests so the first page starts
                // a fresh list, and the adapter is told at once. The recorded first ID is dropped
                // too, so the first page redraws even when it starts with the same status. The
                // user details are reloaded alongside the timeline.
                mUserTimelineList.clear();
                mUserTimelineAdapter.notifyDataSetChanged();
                mOldFirstStatusID = "";
                count = 1;
                getUser(mUser.Id);
                getUserTimeline(mUser.Id, 0, LIST_TAKE_NUMBER);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initPage() {

        if (mUser.NickName != null) {
            userNickname.setText(mUser.NickName);
        }else {
            userNickname.setText("未命名");
        }

        //设置头像
        if (mUser.Avatar != null) {
            Glide.with(this)
                    .load(QiniuUtil.QiniuPhotoSize(mUser.Avatar.ImageURL,0,200,200))
                    .into(profileIv);
        }

        // The project line is shown only for CertifyStatus 2 with a ProjectId that matches one of
        // the user's projects; if nothing matches, the view keeps its layout text and stays
        // visible.
        if (mUser.CertifyStatus == 2 && mUser.Projects != null && mUser.Projects.size() > 0 && mUser.ProjectId != null) {

            for (int i = 0; i < mUser.Projects.size(); i++) {

                if (mUser.ProjectId.equals(mUser.Projects.get(i).Id)) {

                    // The loop does not stop at a match, so if several projects share the ID the
                    // last one wins.
                    userAddress.setText(mUser.Projects.get(i).City.Name +" · "+ mUser.Projects.get(i).Name);

                }
            }

        }else {
            // Nothing in this class makes the view visible again, so once hidden it stays hidden
            // even if a later getUser result would qualify.
            userAddress.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mUser.Description)) {
            userDescripton.setText(mUser.Description);
        }

        // The user's own background takes priority; the first image of the matched project is used
        // only when there is none, and if neither exists the layout's image is kept.
        if (mUser.Background != null) {
            Glide.with(this)
                    .load(mUser.Background.ImageURL)
                    .placeholder(R.mipmap.scale_placeholder)
                    .into(userProjectIv);
        }else if (mUser.CertifyStatus == 2 && mUser.Projects != null && mUser.Projects.size() > 0 && mUser.ProjectId != null) {

            for (int i = 0; i < mUser.Projects.size(); i++) {
                if (mUser.ProjectId.equals(mUser.Projects.get(i).Id)) {

                    Project project = mUser.Projects.get(i);

                    if (project.Images != null && project.Images.size() > 0
                            && !TextUtils.isEmpty(project.Images.get(0).ImageURL)) {
                        Glide.with(this)
                                .load(project.Images.get(0).ImageURL)
                                .placeholder(R.mipmap.scale_placeholder)
                                .into(userProjectIv);
                    }

                }
            }

        }

        // The adapter must exist before the first timeline request, because that request's
        // callback calls notifyDataSetChanged on it.
        initRecycleView();

        getUserTimeline(mUser.Id, 0, LIST_TAKE_NUMBER);
    }

    private void initRecycleView() {
        /**
         * 设置adapter
         */
        mUserTimelineAdapter = new OETimelineAdapter(this, mUserTimelineList,false);

        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // 设置recyclerview的布局管理器
        userTimeLineRv.setLayoutManager(layoutManager);

        userTimeLineRv.setAdapter(mUserTimelineAdapter);

        // Routes taps on a post's photo grid to onClickNinePhotoItem below.
        mUserTimelineAdapter.setDelegate(this);

        mUserTimelineAdapter.setOnItemClickListener(new OETimelineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(PersonalHomepageActivity.this, TimelineDetailActivity.class);
                // The position indexes mUserTimelineList directly, since the adapter shows that
                // same list in the same order.
                intent.putExtra("TimelineData", mUserTimelineList.get(position));
                startActivity(intent);
            }
        });

        mUserTimelineAdapter.setOnLikeBtnClickListener(new OETimelineAdapter.OnLikeBtnClickListener() {
            @Override
            public void onLikeBtnClick(CheckBox checkBox, TextView likeNumberTv, int position) {
                String likeNumberStr = likeNumberTv.getText().toString();
                // The count comes from the label, not from the model, so the label must hold a
                // plain integer; for example "4" becomes 5 when checked and 3 when unchecked.
                int likeNumber = Integer.valueOf(likeNumberStr);

                // The checkbox has already toggled when this runs, so its new state decides
                // between like and unlike. The label changes before the server answers, and the
                // listeners below never change it back.
                if (checkBox.isChecked()) {
                    likeNumber = likeNumber + 1;
                    likeNumberTv.setText(String.valueOf(likeNumber));
                    //请求点赞接口
                    postDoLike(mUserTimelineList.get(position).Id);

                }else {

                    likeNumber = likeNumber - 1;
                    likeNumberTv.setText(String.valueOf(likeNumber));
                    //请求取消点赞接口
                    postUnLike(mUserTimelineList.get(position).Id);

                }
            }
        });

        mUserTimelineAdapter.setOnCommentBtnClickListener(new OETimelineAdapter.OnCommentBtnClickListener() {
            @Override
            public void onCommentBtnClick(View commentBtn, int position) {
                Intent intent = new Intent(PersonalHomepageActivity.this, TimelineDetailActivity.class);
                intent.putExtra("TimelineData", mUserTimelineList.get(position));
                // Same screen as an item tap, with the extra flag added on top.
                intent.putExtra("isComment",true);
                startActivity(intent);
            }
        });

        mUserTimelineAdapter.setOnMenuClickListener(new OETimelineAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClickListener(View view, final int position) {
                final View menuViewRoot = LayoutInflater.from(PersonalHomepageActivity.this).inflate(R.layout.menu_pop_window,null,false);
                final PopupWindow popupWindow = new PopupWindow(menuViewRoot,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                final TextView operationTv = (TextView) menuViewRoot.findViewById(R.id.menu_tv);
                // The menu offers delete only when the post's creator is the signed-in user, and
                // report for anyone else's post.
                if (mUserTimelineList.get(position).Creator.Id.equals(getUserMe().Id)) {
                    operationTv.setText("删除");
                    new MenuPopupWindow(PersonalHomepageActivity.this, menuViewRoot,popupWindow,view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the position captured when the menu was opened, and
                            // deleteStatus removes that row once the server confirms.
                            deleteStatus(mUserTimelineList.get(position).Id, position);
                            popupWindow.dismiss();
                        }
                    });
                }else {
                    operationTv.setText("举报");
                    new MenuPopupWindow(PersonalHomepageActivity.this, menuViewRoot,popupWindow,view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postReportStatus(mUserTimelineList.get(position).Id);
                            popupWindow.dismiss();
                        }
                    });
                }
            }
        });


    }

    /**
     * 获取用户信息
     * @param UUID
     */
    private void getUser(String UUID) {
        SubscriberOnNextListener getUserListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // Any other code has no body to read, so the page keeps the user it shows.
                if (response.code() != 200) {
                    return;
                }
                Gson gson = new Gson();
                JsonObject personJsonObject = response.body();
                // From here on mUser is the server copy, so later refreshes and menu checks use
                // its fields.
                mUser = gson.fromJson(personJsonObject.toString(),User.class);

                if (mUser.NickName != null) {
                    userNickname.setText(mUser.NickName);
                }else {
                    userNickname.setText("未命名");
                }

                //异步刷新用户头像
                if (mUser.Avatar != null) {
                    Glide.with(PersonalHomepageActivity.this)
                            .load(QiniuUtil.QiniuPhotoSize(mUser.Avatar.ImageURL,0,200,200))
                            .into(profileIv);
                }

                // Same address rule as initPage, including leaving the view hidden for good once
                // it has been set to GONE.
                if (mUser.CertifyStatus == 2 && mUser.Projects != null && mUser.Projects.size() > 0 && mUser.ProjectId != null) {

                    for (int i = 0; i < mUser.Projects.size(); i++) {

                        if (mUser.ProjectId.equals(mUser.Projects.get(i).Id)) {

                            userAddress.setText(mUser.Projects.get(i).City.Name +" · "+ mUser.Projects.get(i).Name);
                        }
                    }

                }else {
                    userAddress.setVisibility(View.GONE);
                }

                if ( !TextUtils.isEmpty(mUser.Description)) {
                    userDescripton.setText(mUser.Description);
                }

                // Unlike initPage, this does not check the user's own background first, so a
                // matched project's first image replaces whatever the header shows.
                if (mUser.CertifyStatus == 2 && mUser.Projects != null && mUser.Projects.size() > 0 && mUser.ProjectId != null) {

                    for (int i = 0; i < mUser.Projects.size(); i++) {
                        if (mUser.ProjectId.equals(mUser.Projects.get(i).Id)) {

                            Project project = mUser.Projects.get(i);

                            if (project.Images != null && project.Images.size() > 0
                                    && !TextUtils.isEmpty(project.Images.get(0).ImageURL)) {
                                Glide.with(PersonalHomepageActivity.this)
                                        .load(project.Images.get(0).ImageURL)
                                        .placeholder(R.mipmap.scale_placeholder)
                                        .into(userProjectIv);
                            }
                        }
                    }

                }

            }
        };
        request.getUser(UUID,new ProgressSubscriber<Response<JsonObject>>(getUserListener, this));
    }

    /**
     * 获取指定用户的朋友圈返回的数据
     * @param userID
     */
    private void getUserTimeline(String userID, int skip, int take) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                if (response.code() == 200) {

                    Gson gSon = new Gson();
                    JsonObject jsonObject = response.body();
                    mMomentSnapshots = gSon.fromJson(jsonObject.toString(),MomentSnapshots.class);
                    // The page is appended in server order, so after a refresh the list begins
                    // with the newest first page and load-more pages follow it.
                    mUserTimelineList.addAll(mMomentSnapshots.Statuses);

                    if (mMomentSnapshots.Statuses != null && mMomentSnapshots.Statuses.size() != 0) {
                        // Redraws only when the page's first ID differs from the recorded list
                        // head. For example, the first page starting with "a" redraws and records
                        // "a"; a second page starting with "k" redraws and records the list's head
                        // again, still "a"; a page that starts with "a" again is added but not
                        // redrawn.
                        if (!mOldFirstStatusID.equals(mMomentSnapshots.Statuses.get(0).Id)) {
                            mUserTimelineAdapter.notifyDataSetChanged();

                            mOldFirstStatusID = mUserTimelineList.get(0).Id;
                        }
                    }

                    // Both indicators are closed on any successful response, because one callback
                    // serves refresh and load-more alike; on other codes neither is closed here.
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.finishLoadmore();

                }
            }
        };

        request.getStatusUserTimeline(userID, skip, take, new ProgressSubscriber<Response<JsonObject>>(onNextListener, this));
    }

    /**
     * 点赞接口
     * @param statusId
     */
    private void postDoLike(String statusId) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {

                    Log.i("Timeline", "点赞成功");
                    // Raises the shared static flag IsNeedRefreshDiscoveryList so code elsewhere
                    // in the app that reads it can tell the like count has changed.
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.postDoLike(statusId,new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, this));
    }

    /**
     * 取消点赞接口
     * @param statusId
     */
    private void postUnLike(String statusId) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {

                    Log.i("Timeline", "取消点赞成功");
                    // Same flag as a successful like, since an unlike also changes what the
                    // discovery list shows.
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.postUnLike(statusId,new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, this));
    }

    /**
     * 删除Status
     * @param statusID  操作的Status的ID
     * @param position  需要移除数据的位置
     */
    private void deleteStatus(String statusID, final int position) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {
                    Log.i("UserTimeLine", "删除朋友圈成功");
                    // Removes by the position recorded when the menu opened, not by statusID, so
                    // it relies on the list order being unchanged while the request is in flight.
                    mUserTimelineList.remove(position);
                    mUserTimelineAdapter.notifyDataSetChanged();

                    // A deleted post also leaves the discovery list, so the same shared flag is
                    // raised.
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.deleteStatus(statusID, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, this));
    }

    /**
     * 举报Status
     * @param statusID  操作的Status的ID
     */
    private void postReportStatus(String statusID) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {
                    // Only logs on success; the reported post stays in the list.
                    Log.i("UserTimeLine", "举报朋友圈成功");
                }
            }
        };
        request.postReportStatus(statusID, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, this));
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, Pictrue pictrue, List<Pictrue> pictrues) {
        /**
         * 跳转到照片详情页
         */

        mPhotosPathList.clear();
        // Collects the URLs of every picture in the tapped post, in grid order, so the index
        // passed below points at the tapped one.
        for (int i = 0; i < pictrues.size(); i++) {
            mPhotosPathList.add(pictrues.get(i).ImageURL);
        }

        /**
         * Photoview的全屏大图
         */
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        // Child count of the photo grid, a local that shadows the page counter field and does not
        // touch it.
        int count = viewGroup.getChildCount();
        ArrayList<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Rect rect = new Rect();
            // Records each grid cell's on-screen rectangle, one per child in child order, and
            // passes them to PhotoActivity under "bounds" with the URLs and the tapped index.
            viewGroup.getChildAt(i).getGlobalVisibleRect(rect);
            bounds.add(rect);
        }

        Intent intent = new Intent(PersonalHomepageActivity.this, PhotoActivity.class);
        intent.putExtra("imgUrls", mPhotosPathList);
        intent.putExtra("index",position);
        intent.putExtra("bounds", bounds);
        startActivity(intent);

        // Zero resources turn off the default activity transition for this launch.
        overridePendingTransition(0,0);
    }


}
