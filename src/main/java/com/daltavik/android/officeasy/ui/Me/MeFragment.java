/*
 * Shows the signed-in user's profile page: a header with nickname, avatar, project address,
 * description and background image, above a timeline of the user's own statuses that loads ten at
 * a time with pull-to-refresh and load-more. The root view is built once and cached, so later
 * onCreateView calls only detach and return it. Taps on header rows open other screens; the
 * certification row first refetches the user and then picks one of three screens from its status.
 * A new background goes through three chained requests: an upload token, an upload under a random
 * key, then a profile update carrying that key. Screens share work through ApplicationTrigger
 * flags: onResume reloads the header or timeline when its flag is set, and this fragment raises
 * IsNeedRefreshMe after a background change and IsNeedRefreshDiscoveryList after a delete, like or
 * unlike.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.OETimelineAdapter;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseFragment;
import com.daltavik.android.officeasy.model.MomentSnapshots;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.model.QiniuToken;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Authentication.AuthenticationedActivity;
import com.daltavik.android.officeasy.ui.Authentication.AuthenticationingActivity;
import com.daltavik.android.officeasy.ui.Authentication.AuthenticationunActivity;
import com.daltavik.android.officeasy.ui.Discovery.BGAPhotoPickerForProfileBgActivity;
import com.daltavik.android.officeasy.ui.Discovery.PhotoActivity;
import com.daltavik.android.officeasy.ui.Discovery.TimelineDetailActivity;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.util.UIUtils;
import com.daltavik.android.officeasy.widget.BGANinePhotoLayout;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.MeTranslucentActionBar;
import com.daltavik.android.officeasy.widget.MenuPopupWindow;
import com.daltavik.android.officeasy.widget.TranslucentScrollView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * 帐户fragment
 */

public class MeFragment extends BaseFragment implements BGANinePhotoLayout.Delegate, TranslucentScrollView.TranslucentChangedListener {

    /**
     * Cached root view; it is null only before the first onCreateView, so all lookups and listener
     * wiring below run once per fragment instance.
     */
    private View view;
    /**
     * Host activity captured on the first onCreateView and used from then on as the context for
     * intents, Glide loads and progress subscribers.
     */
    private FragmentActivity activity;

    /**
     * Which of its title and two setting buttons are visible is switched by onTranslucentChanged
     * as the page scrolls.
     */
    MeTranslucentActionBar mTranslucentActionBar;
    TranslucentScrollView mTranslucentScrollView;


    private RelativeLayout meDataLayout;

    private ImageView userProjectIv;
    private TextView userNickname;
    private TextView userAddress;
    private TextView userDescripton;
    private CircleImageView profileIv;

    private SmartRefreshLayout mSmartRefreshLayout;

    private LinearLayout meCertifyStatusLayout;//认证状态
    private LinearLayout meActivitiesLayout;//我的活动
    private LinearLayout meAppointmentLayout;//我的预约

    /**
     * A new manager is created for each upload inside the token callback in onActivityResult.
     */
    private UploadManager mUploadManager;
    /**
     * Matched in onActivityResult to tell the background picker's result apart from other results.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    /**
     * Folder name under external storage, handed to the picker as its photo directory.
     */
    private static final String PHOTO_FILE_PATH_NAME = "OfficeasyPhoto";

    /**
     * Read from getUserMe on creation and whenever IsNeedRefreshMe is set, and replaced by the
     * certification fetch; while it is null the header, timeline and background are all skipped.
     */
    private User me;// 全局的用户自己
    /**
     * Created on the first successful upload and given the uploaded key; after the profile update
     * it is replaced by the server's Background object.
     */
    private Pictrue background;//用户修改背景

    private OETimelineAdapter mUserTimelineAdapter;//用户时间线
    /**
     * Passed to the adapter as its data and only ever changed in place, so each change shows once
     * notifyDataSetChanged is called.
     */
    private ArrayList<StatusLite> mUserTimelineList = new ArrayList<>(); //用户时间线list
    private RecyclerView mUserTimelineRv;//用户时间线RecycleView

    /**
     * Cleared and refilled on each photo tap, then handed to PhotoActivity as its URL list.
     */
    private ArrayList<String> mPhotosPathList = new ArrayList<>();//给Activity传递的参数

    /**
     * Holds the most recently parsed timeline page; only its Statuses list is read here.
     */
    private MomentSnapshots mMomentSnapshots;

    private static final int LIST_TAKE_NUMBER = 10;//每次加载的数目

    /**
     * Pages fetched so far by load-more plus one; the next load-more offset is count times
     * LIST_TAKE_NUMBER. Refresh and the onResume timeline reload both reset it to 1.
     */
    private int count = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflated without a parent; the view is attached by the fragment system once it is
            // returned.
            view = inflater.inflate(R.layout.fragment_me, null);
            activity = getActivity();

            // Runs after view and activity are set, since findView looks views up in view and
            // measures the status bar through activity.
            findView();

            meDataLayout = (RelativeLayout) view.findViewById(R.id.me_data_rl);
            //获取用户自己的信息
            userProjectIv = (ImageView) view.findViewById(R.id.user_project_iv);
            userNickname = (TextView) view.findViewById(R.id.user_nickname_tv);
            userAddress = (TextView) view.findViewById(R.id.user_address_tv);
            userDescripton = (TextView) view.findViewById(R.id.user_description_tv);
            profileIv = (CircleImageView) view.findViewById(R.id.user_icon_iv);

            mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.samrt_refresh_layout);

            meCertifyStatusLayout = (LinearLayout) view.findViewById(R.id.me_certify_status_layout);
            meActivitiesLayout = (LinearLayout) view.findViewById(R.id.me_activities_layout);
            meAppointmentLayout = (LinearLayout) view.findViewById(R.id.me_appointment_layout);

            mUserTimelineRv = (RecyclerView) view.findViewById(R.id.user_time_line_rv);

            // Header setup, background loading and the first timeline fetch all depend on this
            // value.
            me = getUserMe();
            //初始化自己的用户信息
            initUserInfo();
            //初始化RecycleView
            initRecycleView();

            // Without a user no page is requested, so the list stays empty until a refresh.
            if (me != null) {

                //获取用户的时间线
                getHomeTimeline(0, LIST_TAKE_NUMBER);

            }

            mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshlayout) {
                    // With count starting at 1, the first load-more asks for offset 10, the next
                    // for 20, and so on, which follows the first page taken at offset 0.
                    int index = count * LIST_TAKE_NUMBER;
                    getHomeTimeline(index, LIST_TAKE_NUMBER);
                    count++;
                }

                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // The list is cleared and count reset before page 0 is fetched again, so the
                    // refreshed rows replace the old ones instead of being appended to them. The
                    // adapter is told at once, so no row is bound past the emptied list meanwhile.
                    mUserTimelineList.clear();
                    mUserTimelineAdapter.notifyDataSetChanged();
                    count = 1;
                    getHomeTimeline(0, LIST_TAKE_NUMBER);
                }
            });

            meDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, MeDataDetailActivity.class));
                }
            });

            meCertifyStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is fetched again before choosing a screen, so the choice follows
                    // the server's current CertifyStatus and not the cached copy; the fresh user
                    // is also stored in the application. Status 0, 1 and 2 open three different
                    // screens, and any other value opens none.
                    final SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                        @Override
                        public void onNext(Response<JsonObject> responseResult) {
                            User userMe = ResponseConvertUtils.fromJson(responseResult, User.class);
                            OEApplication.getInstance().userMe = userMe;
                            me = OEApplication.getInstance().userMe;
                            if (me.CertifyStatus == 0) {
                                startActivity(new Intent(activity, AuthenticationunActivity.class));//未认证
                            } else if (me.CertifyStatus == 1) {
                                startActivity(new Intent(activity, AuthenticationingActivity.class));//认证中
                            } else if (me.CertifyStatus == 2) {
                                startActivity(new Intent(activity, AuthenticationedActivity.class));//已认证
                            }
                        }
                    };
                    request.getUserMe(new ProgressSubscriber<Response<JsonObject>>(subscriberOnNextListener, activity));

                }
            });


            meActivitiesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MeMyFavoritesAndEnrollsActivity.class);
                    startActivity(intent);
                }
            });

            userProjectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final File takePhotoDir = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_PATH_NAME);
                    // The picked photo comes back through onActivityResult under
                    // REQUEST_CODE_CHOOSE_PHOTO.
                    Intent pickPhotoIntent = BGAPhotoPickerForProfileBgActivity.newIntent(activity, takePhotoDir, 1, null, false, true);
                    startActivityForResult(pickPhotoIntent, REQUEST_CODE_CHOOSE_PHOTO);
                }
            });

            meAppointmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyReserveActivity.class);
                    startActivity(intent);
                }
            });
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，
        // 如果对于一个没有parent的view来说，删除操作是无效的
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onTranslucentChanged(int scrolledY) {
        // Past 150 px of scroll the title and the plain setting button show and the white one
        // hides; at 150 or below the reverse holds, so exactly one setting button is visible at a
        // time. For example, scrolledY 200 shows the title, while 150 hides it.
        if (scrolledY > 150) {
            mTranslucentActionBar.titleTv.setVisibility(View.VISIBLE);
            mTranslucentActionBar.settingBtn.setVisibility(View.VISIBLE);
            mTranslucentActionBar.settingWhiteBtn.setVisibility(View.GONE);
        } else {
            mTranslucentActionBar.titleTv.setVisibility(View.INVISIBLE);
            mTranslucentActionBar.settingBtn.setVisibility(View.GONE);
            mTranslucentActionBar.settingWhiteBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks views up in the cached root, so it can only run after view has been inflated.
     */
    private void findView() {
        mTranslucentActionBar = (MeTranslucentActionBar) view.findViewById(R.id.translucent_actionbar);
        mTranslucentScrollView = (TranslucentScrollView) view.findViewById(R.id.pullzoom_scrollview);

        mTranslucentActionBar.setNeedTranslucent();
        mTranslucentActionBar.setStatusBarHeight(UIUtils.getStatusBarHeight(activity));
        // Registering this fragment here is what makes the scroll view call onTranslucentChanged
        // with scroll offsets.
        mTranslucentScrollView.setTranslucentChangedListener(this);

        mTranslucentScrollView.setTransView(mTranslucentActionBar,
                getResources().getColor(R.color.title_bar_background),
                100,
                300);

        // Both setting buttons open the same screen, so whichever one is showing behaves the same.
        mTranslucentActionBar.settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SettingActivity.class));
            }
        });

        mTranslucentActionBar.settingWhiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SettingActivity.class));
            }
        });
    }

    /**
     * 初始化用戶信息
     */
    private void initUserInfo() {
        // Called again from onResume after a user refresh, so a field whose new value is null or
        // empty keeps what was shown before; a null nickname shows a fixed placeholder instead.
        if (me != null) {
            if (me.NickName != null) {
                userNickname.setText(me.NickName);
            } else {
                userNickname.setText("未命名");
            }

            if (me.Avatar != null) {
                // The avatar URL is passed through QiniuUtil.QiniuPhotoSize with a 200 by 200 size
                // before loading.
                Glide.with(activity).load(QiniuUtil.QiniuPhotoSize(me.Avatar.ImageURL, 0, 200, 200)).into(profileIv);
            }

            // The address is filled in only for a user with CertifyStatus 2 whose ProjectId equals
            // the Id of one of their projects, shown as city name, a middle dot and project name.
            // If ProjectId is set but no project matches, the text is left unchanged and stays
            // visible.
            if (me.CertifyStatus == 2) {
                if (me.Projects != null && me.Projects.size() > 0) {
                    if (me.ProjectId != null) {
                        for (int i = 0; i < me.Projects.size(); i++) {
                            if (me.ProjectId.equals(me.Projects.get(i).Id)) {
                                userAddress.setText(me.Projects.get(i).City.Name + " · " + me.Projects.get(i).Name);
                            }
                        }
                    } else {
                        userAddress.setVisibility(View.GONE);
                    }
                } else {
                    userAddress.setVisibility(View.GONE);
                }
            } else {
                userAddress.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(me.Description)) {
                userDescripton.setText(me.Description);
            }
            // The background depends on the same user fields, so it is reloaded together with the
            // header.
            loadBackground();
        }
    }

    /**
     * 初始化RecycleView
     */
    private void initRecycleView() {
        mUserTimelineAdapter = new OETimelineAdapter(activity, mUserTimelineList, false);
        // Nested scrolling is turned off so the list scrolls as part of the enclosing
        // TranslucentScrollView.
        mUserTimelineRv.setNestedScrollingEnabled(false);
        mUserTimelineRv.setLayoutManager(new LinearLayoutManager(activity));
        mUserTimelineRv.setAdapter(mUserTimelineAdapter);

        // Registers this fragment so onClickNinePhotoItem receives taps on status photos.
        mUserTimelineAdapter.setDelegate(this);

        mUserTimelineAdapter.setOnItemClickListener(new OETimelineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(activity, TimelineDetailActivity.class);
                // The whole status is sent as an extra, so the detail screen opens without a new
                // request; the comment button below sends the same extra plus isComment.
                intent.putExtra("TimelineData", mUserTimelineList.get(position));
                startActivity(intent);
            }
        });

        mUserTimelineAdapter.setOnLikeBtnClickListener(new OETimelineAdapter.OnLikeBtnClickListener() {
            @Override
            public void onLikeBtnClick(CheckBox checkBox, TextView likeCountTv, int position) {

                // The count is parsed from the label on screen, and the box's checked state is
                // taken as the new state: with "5" shown, checked gives 6 and a like request,
                // unchecked gives 4 and an unlike request. The label is changed before the server
                // answers and is not changed back here if the request fails.
                int likeCount = Integer.valueOf(likeCountTv.getText().toString());

                if (checkBox.isChecked()) {
                    likeCount++;
                    likeCountTv.setText(String.valueOf(likeCount));
                    postDoLike(mUserTimelineList.get(position).Id);

                } else {
                    likeCount--;
                    likeCountTv.setText(String.valueOf(likeCount));
                    postUnLike(mUserTimelineList.get(position).Id);
                }
            }
        });

        mUserTimelineAdapter.setOnCommentBtnClickListener(new OETimelineAdapter.OnCommentBtnClickListener() {
            @Override
            public void onCommentBtnClick(View v, int position) {
                Intent intent = new Intent(activity, TimelineDetailActivity.class);
                intent.putExtra("TimelineData", mUserTimelineList.get(position));
                intent.putExtra("isComment", true);
                startActivity(intent);
            }
        });

        mUserTimelineAdapter.setOnMenuClickListener(new OETimelineAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClickListener(View v, final int position) {

                // The popup is inflated on each menu tap; its click handler deletes the status at
                // the position captured when the menu was opened and then dismisses the popup.
                View contentView = LayoutInflater.from(activity).inflate(R.layout.menu_pop_window, null, false);
                final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                new MenuPopupWindow(activity, contentView,
                        popupWindow, v, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteStatus(mUserTimelineList.get(position).Id, position);
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each flag is cleared right after it is handled, so one request from another screen
        // triggers one reload.
        if (ApplicationTrigger.IsNeedRefreshMe) {
            me = getUserMe();
            initUserInfo();
            ApplicationTrigger.IsNeedRefreshMe = false;
        }

        // Same reset as a pull-to-refresh: the list is cleared and count set back before page 0 is
        // fetched again.
        if (ApplicationTrigger.IsNeedRefreshMeTimeline) {
            mUserTimelineList.clear();
            mUserTimelineAdapter.notifyDataSetChanged();
            count = 1;

            //获取用户的时间线
            getHomeTimeline(0, LIST_TAKE_NUMBER);
            ApplicationTrigger.IsNeedRefreshMeTimeline = false;
        }
        // Runs on every resume, whether or not either flag was set.
        loadBackground();
    }

    /**
     * A custom Background wins; otherwise a certified user with a matching current project gets
     * that project's first non-empty image; in every other case nothing is loaded and the view
     * keeps what it had. Returns at once when there is no user.
     */
    public void loadBackground() {
        if (me == null) {
            return;
        }
        if (me.Background != null) {
            Glide.with(activity).load(getUserMe().Background.ImageURL).placeholder(R.mipmap.scale_placeholder).into(userProjectIv);
        } else {
            if (me.CertifyStatus == 2) {
                if (me.Projects != null && me.Projects.size() > 0) {
                    if (me.ProjectId != null) {
                        for (int i = 0; i < me.Projects.size(); i++) {
                            if (me.ProjectId.equals(me.Projects.get(i).Id)) {
                                Project project = me.Projects.get(i);
                                if (project.Images != null && project.Images.size() > 0) {
                                    if (!TextUtils.isEmpty(project.Images.get(0).ImageURL)) {
                                        Glide.with(activity).load(project.Images.get(0).ImageURL).placeholder(R.mipmap.scale_placeholder).into(userProjectIv);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //选择完照片后会回到这方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the background picker is handled; its data is read for the picked
        // file's path under "PhotoPath".
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            String path = data.getStringExtra("PhotoPath");
            // Step one gets an upload token; its callback starts step two, the file upload, whose
            // completion starts step three, updateBackground.
            final SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> responseResult) {
                    QiniuToken qiniuToken = ResponseConvertUtils.fromJson(responseResult, QiniuToken.class);
                    mUploadManager = new UploadManager();
                    // The storage key is a random UUID with its dashes removed, so it is 32 hex
                    // characters long.
                    mUploadManager.put(path, UUID.randomUUID().toString().replace("-", ""), qiniuToken.Token,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {

                                    // On success the key goes to the profile update and the local
                                    // file is shown at once, without waiting for the server; on
                                    // failure a toast asks the user to upload again and nothing
                                    // else changes.
                                    if (info.isOK()) {
                                        if (background == null) {
                                            background = new Pictrue();
                                        }
                                        background.ResourceKey = key;
                                        updateBackground();
                                        Glide.with(activity).load(path).into(userProjectIv);
                                    } else {
                                        ToastUtils.show(activity, "图片上传失败，请重新上传");
                                    }
                                }
                            }, new UploadOptions(null, null, false, null, null));
                }
            };
            request.getQiniuUploadToken(new ProgressSubscriber<Response<JsonObject>>(subscriberOnNextListener, activity));
        }
    }

    /**
     * 更新个人背景图
     */
    public void updateBackground() {
        // Expects background to hold the new ResourceKey, which onActivityResult sets before
        // calling this. On success the returned user is stored in the application and
        // IsNeedRefreshMe is set, so the next onResume reloads me and the header.
        final SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> responseResult) {
                User user = ResponseConvertUtils.fromJson(responseResult, User.class);
                OEApplication.getInstance().userMe = user;
                background = getUserMe().Background;
                ToastUtils.show(activity, "修改背景图成功");
                ApplicationTrigger.IsNeedRefreshMe = true;
            }
        };
        request.updateUserInformation("Background", background.ResourceKey,
                new ProgressSubscriber<Response<JsonObject>>(subscriberOnNextListener, activity));
    }

    /**
     * 获取用户的时间线
     *
     * @param index 索引
     * @param take  取出多少条
     */
    private void getHomeTimeline(final int index, int take) {

        // Only a 200 answer is handled: the body is parsed with Gson into MomentSnapshots, and an
        // empty or missing Statuses list leaves the rows as they are. Both the refresh and the
        // load-more indicators are finished, whichever gesture started the request.
        final SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> responseResult) {

                if (responseResult.code() == 200) {
                    Gson gson = new Gson();
                    mMomentSnapshots = gson.fromJson(responseResult.body().toString(), MomentSnapshots.class);
                    // A first page replaces the rows: the first load and a reload asked for in onResume can both answer.
                    if (index == 0) {
                        mUserTimelineList.clear();
                    }
                    if (mMomentSnapshots.Statuses != null && mMomentSnapshots.Statuses.size() != 0) {
                        //用户自己的时间线状态
                        mUserTimelineList.addAll(mMomentSnapshots.Statuses);
                        mUserTimelineAdapter.notifyDataSetChanged();
                    }

                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.finishLoadmore();
                }
            }
        };
        // The server's status home-timeline endpoint is asked for take items starting at offset
        // index.
        request.getStatusHomeTimeline(index, take, new ProgressSubscriber<Response<JsonObject>>(subscriberOnNextListener, activity));
    }

    /**
     * 删除用户时间线的朋友圈
     */
    private void deleteStatus(String statueId, final int position) {
        // On a 200 answer the row at the captured position is removed locally without refetching
        // the page, and IsNeedRefreshDiscoveryList is set so the discovery list reloads later.
        final SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> responseResult) {
                if (responseResult.code() == 200) {
                    Log.i("UserTimeLine", "删除朋友圈成功");
                    mUserTimelineList.remove(position);
                    mUserTimelineAdapter.notifyDataSetChanged();
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.deleteStatus(statueId, new ProgressSubscriber<Response<NoBodyEntity>>(subscriberOnNextListener, activity));
    }

    /**
     * 点赞
     */
    private void postDoLike(String id) {
        // The like is only logged and flagged for the discovery list here; the count shown was
        // already changed by the like button listener.
        final SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> responseResult) {
                if (responseResult.code() == 200) {
                    Log.i("Timeline", "点赞成功");
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.postDoLike(id, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, activity));
    }

    /**
     * 取消点赞
     */
    private void postUnLike(String id) {

        // Mirrors postDoLike: the count was already lowered on screen, and a 200 answer only logs
        // and raises the discovery refresh flag.
        final SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> responseResult) {
                if (responseResult.code() == 200) {
                    Log.i("Timeline", "取消点赞成功");
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.postUnLike(id, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, activity));
    }

    /**
     * 点击事件,点开照片
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, Pictrue model, List<Pictrue> models) {

        // The URL list is rebuilt from every picture in the tapped status, so PhotoActivity
        // receives all of them and starts at position.
        mPhotosPathList.clear();

        for (int i = 0; i < models.size(); i++) {
            mPhotosPathList.add(models.get(i).ImageURL);
        }

        Intent intent = null;

        // Screen bounds are collected for every sibling of the tapped view in child order, one
        // Rect per child, so the viewer can match each picture to where it sat on screen.
        ViewGroup anchor = (ViewGroup) view.getParent();
        int childCount = anchor.getChildCount();
        ArrayList<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            Rect rect = new Rect();
            anchor.getChildAt(i).getGlobalVisibleRect(rect);
            bounds.add(rect);
        }
        intent = new Intent(activity, PhotoActivity.class);

        intent.putExtra("imgUrls", mPhotosPathList);
        intent.putExtra("index", position);
        intent.putExtra("bounds", bounds);

        startActivity(intent);

        // 不要淡入淡出的动画
        activity.overridePendingTransition(0, 0);
    }


}
