/*
 * Builds the app's home screen: the first onCreateView inflates the layout, fills the top bar with
 * the user's certification status and requests the index data, whose handler fills the banner
 * carousel, the icon pager, the activity strip, the info list and the recommendation card. Taps
 * from banners and icons all pass through router, which maps each link to a screen, a web page
 * (with coordinates added for one host) or a WeChat mini program launch. The mini program launch
 * first checks certification and a phone number, then matches the user's building against a lazily
 * fetched, cached building list. Fields set in onCreateView (view, activity, mLoadview) must exist
 * before requestAndShow runs, and `me` is read by router and the mini program code after
 * iniTranslucentActionBar or a bar tap has set it.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.ActivityAdapter;
import com.daltavik.android.officeasy.adapter.HomeIconPagerViewAdapter;
import com.daltavik.android.officeasy.adapter.RollPagerViewAdapter;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseFragment;
import com.daltavik.android.officeasy.model.BuildingInfo;
import com.daltavik.android.officeasy.model.BuildingListInfo;
import com.daltavik.android.officeasy.model.HomePageIcon;
import com.daltavik.android.officeasy.model.IndexData;
import com.daltavik.android.officeasy.model.OEInformation;
import com.daltavik.android.officeasy.model.OEPlugin;
import com.daltavik.android.officeasy.model.OERecommend;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.model.ScrollPage;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.DankalRequest;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.ui.Aed.AedListActivity;
import com.daltavik.android.officeasy.ui.Authentication.AuthenticationedActivity;
import com.daltavik.android.officeasy.ui.Authentication.AuthenticationingActivity;
import com.daltavik.android.officeasy.ui.Authentication.AuthenticationunActivity;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.ui.Discount.DiscountListActivity;
import com.daltavik.android.officeasy.ui.Me.BandMobileConfirmActivity;
import com.daltavik.android.officeasy.ui.OEActivity.OEActivityActivity;
import com.daltavik.android.officeasy.ui.OEActivity.OeTabListActivity;
import com.daltavik.android.officeasy.ui.OEHouse.OEHouseActivity;
import com.daltavik.android.officeasy.ui.OEInfo.OEInfoActivity;
import com.daltavik.android.officeasy.ui.OEInfo.OEInfoListActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.util.ScaleInOutTransformer;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.util.UIUtils;
import com.daltavik.android.officeasy.widget.BannerLayout;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.daltavik.android.officeasy.widget.TranslucentActionBar;
import com.daltavik.android.officeasy.widget.TranslucentScrollView;
import com.google.gson.JsonObject;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import retrofit2.Response;

/**
 * Registers itself with the scroll view for translucency changes, but its callback at the end of
 * the class has an empty body.
 */
public class HomeFragment extends BaseFragment implements TranslucentScrollView.TranslucentChangedListener{

    TranslucentActionBar mTranslucentActionBar;
    /**
     * Bound once in onCreateView and kept with the cached view.
     */
    TranslucentScrollView mTranslucentScrollView;//自定义ScrollView，实现滑动监听

    /**
     * Index-data handler shared by the first request and the loading view's retry, so a retry
     * rebuilds every section the same way.
     */
    SubscriberOnNextListener mListener;
    LoadingView mLoadview;
    IndexData indexData;
    /**
     * Assigned in iniTranslucentActionBar and again after each bar-tap refresh; router's mini
     * program branches and jumpMINIProgramDetail read its phone, project and company fields.
     */
    User me;//当前用户信息封装

    /**
     * Root view cached across onCreateView calls, so the layout is inflated and the index data
     * requested only once per fragment instance.
     */
    View view;

    RecyclerView.LayoutManager layoutManager;
    RecyclerView activityRecycler;
    TextView moreOEActivityBtn;
    CommonAdapter adapter;
    RecyclerView infoView;
    TextView moreOEInfo;

    /**
     * Icons shown in the pager; replaced from the index response or from the saved preference when
     * the more-icons screen returns.
     */
    ArrayList<OEPlugin> iconData;//图标列表

    RollPagerView bannerPage;//图标首页

    TextView recommendContent;
    TextView recommendLikeNum;
    CheckBox recommendlikeCb;

    /**
     * The first recommendation, whose Id and IsLiked flag the like checkbox uses.
     */
    OERecommend oer;//今日推荐实体
    /**
     * Captured in onCreateView and used as the Context for every intent, dialog and request below.
     */
    FragmentActivity activity;
    /**
     * Building list for the mini program jump; null means it has not been fetched yet, and once
     * set it is reused.
     */
    private List<BuildingInfo> buildingInfos;
    /**
     * One location listener created on first need and shared by all taps; onDestroy unregisters
     * it.
     */
    private LocationListener locationListener;

    /**
     * Refreshes the bar only when the global refresh flag is set, so ordinary resumes make no
     * request.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ApplicationTrigger.IsNeedRefreshHomeActionBar) {
            SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> jsonObjectResponse) {
                    OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(jsonObjectResponse, User.class);

                    iniTranslucentActionBar();

                    // The flag is cleared only inside the success handler, so a failed request
                    // leaves it set and the next resume tries again.
                    ApplicationTrigger.IsNeedRefreshHomeActionBar = false;
                }
            };
            request.getUserMe(new ProgressSubscriber<>(listener, activity));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds and wires the view; later calls skip straight to detaching
        // and returning the cached one.
        if (view == null) {
            // Inflated without a parent, so no container layout params are applied and the view is
            // not attached here.
            view = inflater.inflate(R.layout.fragment_home, null);
            activity = getActivity();
            
            mTranslucentActionBar = view.findViewById(R.id.translucent_actionbar);
            mTranslucentScrollView = view.findViewById(R.id.pullzoom_scrollview);

            // The bar is told its status-bar height so it can lay out beneath a translucent status
            // bar.
            mTranslucentActionBar.setNeedTranslucent();
            mTranslucentActionBar.setStatusBarHeight(UIUtils.getStatusBarHeight(activity));
            mTranslucentScrollView.setTranslucentChangedListener(this);

            // Fills the location label from the current user before any network data arrives.
            iniTranslucentActionBar();

            mTranslucentActionBar.scanCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, CaptureActivity.class));
                }
            });

            mTranslucentActionBar.messageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(activity, "message");
                    startActivity(new Intent(activity, MessageActivity.class));
                }
            });

            // The loading view must be found before requestAndShow, which installs its retry
            // listener and passes it to the subscriber.
            mLoadview = view.findViewById(R.id.loading_view);

            requestAndShow();

        }

        // A view may have only one parent; the cached view is detached from its previous container
        // so the fragment can return it again without Android refusing to attach it.
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * Builds the index handler, wires it to the loading view's retry, then fires the first
     * request.
     */
    void requestAndShow() {
        mListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {

                indexData = ResponseConvertUtils.fromJson(jsonObjectResponse, IndexData.class);

                final ArrayList<ScrollPage> IndexBanners = indexData.IndexBanners;

                int IndexBannersSize = IndexBanners.size();

                //获取首页滚动图片集合
                final String[] banners = new String[IndexBannersSize];
                for (int i = 0; i < IndexBannersSize; i++) {
                    banners[i] = IndexBanners.get(i).Image.ImageURL;
                }

                RollPagerView mRollPagerView = view.findViewById(R.id.banner_slider1);
                //设置提示图片
                mRollPagerView.setHintView(new IconHintView(activity, R.drawable.shape_dot_white_rect, R.drawable.shape_dot_gray, Color.parseColor("#FFFFFF")));
                mRollPagerView.setAnimationDurtion(300);
                mRollPagerView.setTransformer(new ScaleInOutTransformer());
                mRollPagerView.setAdapter(new RollPagerViewAdapter(banners,10));
                //设置点击事件
                mRollPagerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Position is the page index in banners, which mirrors IndexBanners one to
                        // one.
                        ScrollPage item = IndexBanners.get(position);
                        // A banner with a deep link is routed first; a project link is then
                        // fetched as a project and opens it.
                        if (item.DeepLink != null) {
                            router(item.DeepLink, item.Title);
                            if (item.DeepLink.indexOf("project/") == -1) return;

                            // The project id is whatever follows "project/" in the link.
                            String projectId = item.DeepLink.substring(item.DeepLink.indexOf("project/") + 8);
                            SubscriberOnNextListener mListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                                @Override
                                public void onNext(Response<JsonObject> jsonObjectResponse) {
                                    Project project = ResponseConvertUtils.fromJson(jsonObjectResponse, Project.class);
                                    Intent intent = new Intent(activity, OEHouseActivity.class);
                                    intent.putExtra("OEHouse", project);
                                    startActivity(intent);
                                }
                            };
                            // The project is fetched and then opened in the house screen as an
                            // extra.
                            request.getProject(projectId, new ProgressSubscriber<>(mListener, activity));

                        }
                    }
                });

                //初始化Viewpager图标
                ArrayList<OEPlugin> UserOEPlugins = indexData.UserOEPlugins;

                bannerPage = view.findViewById(R.id.banner_page);
                bannerPage.setHintView(new IconHintView(activity, R.drawable.shape_cyan_blue_rect_dot, R.drawable.shape_dot_gray, Color.parseColor("#FFFFFF")));

                // The shown icons come from HomePageIcon.sync under the same "HomePageIcon" key
                // that onActivityResult reloads from preferences.
                iconData = HomePageIcon.sync("HomePageIcon", UserOEPlugins).shownIconArr;

                // bannerPage and iconData are both assigned above, which refreshIconList needs
                // before it builds the adapter.
                refreshIconList();

                initOEActivity(indexData);

                initOEInfo(indexData);

                initRecommend(indexData);
            }
        };

        // The retry reuses mListener, so a retry after a failed load rebuilds every section.
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                request.getIndexData(0,new ProgressSubscriber<>(mListener, activity, mLoadview));
            }
        });

        //网络请求
        request.getIndexData(0,new ProgressSubscriber<Response<JsonObject>>(mListener, activity, mLoadview));
    }

    /**
     * Linear search by Id; on the first match it copies Name, DeepLink and Icon from the list
     * entry onto iconItem, so the argument is changed in place, and returns true; with no match,
     * or an empty list, it returns false and leaves iconItem as it was.
     */
    public boolean isInArray(OEPlugin iconItem, ArrayList<OEPlugin> iconData) {
        boolean result = false;
        for (int i = 0; i<iconData.size(); i++) {
            if (iconItem.Id.equals(iconData.get(i).Id)) {
                result = true;
                iconItem.Name = iconData.get(i).Name;
                iconItem.DeepLink = iconData.get(i).DeepLink;
                iconItem.Icon = iconData.get(i).Icon;
                break;
            }
        }
        return result;
    }

    /**
     * Walks the list and removes an entry when its DeepLink equals result's; the same list
     * instance is modified and returned.
     */
    public ArrayList<OEPlugin> deleteByLink(OEPlugin result, ArrayList<OEPlugin> iconData) {
        for (int i = 0; i<iconData.size(); i++) {
            if (result.DeepLink.equals(iconData.get(i).DeepLink)) {
                iconData.remove(i);
            }
        }
        return iconData;
    }

    /**
     * A new adapter is built on each call, and its routers override sends icon taps into router,
     * so icons and banners share one routing table.
     */
    public void refreshIconList() {

        bannerPage.setAdapter(new HomeIconPagerViewAdapter(getContext(), iconData) {
            @Override
            public void routers(String link, String name) {
                router(link, name);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one router uses when starting the more-icons screen; the result
        // code is not checked, so the icons are reloaded however that screen closed.
        if (requestCode == 1) {
            HomePageIcon userIcon = (HomePageIcon) SharePreferenceUitls.load("HomePageIcon", "HomePageIcon");

            // With nothing saved, a fresh HomePageIcon supplies the shown list.
            if (userIcon == null) userIcon = new HomePageIcon();

            iconData = userIcon.shownIconArr;

            refreshIconList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the network-location updates router may have requested, so they do not keep
        // arriving after the fragment is destroyed.
        if (locationListener != null) {
            ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    /**
     * Two-button prompt used by router when a feature needs certification: cancel only hides it,
     * confirm hides it, records an analytics event and opens the start of the certification flow.
     */
    public void doAuthentication() {
        LemonHelloInfo info = new LemonHelloInfo();
        info.setTitle("提示").setContent("您还没进行认证，现在是否认证")
                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                        helloView.hide();
                    }
                }))
                .addAction(new LemonHelloAction("确认", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                        helloView.hide();
                        MobclickAgent.onEvent(activity, "authentication");
                        startActivity(new Intent(activity, AuthenticationunActivity.class));
                    }
                }));
        info.show(activity);
    }

    /**
     * Same two-button prompt pattern for a missing phone number; confirm opens the phone-binding
     * screen.
     */
    public void boundPhoneNum() {
        LemonHelloInfo info = new LemonHelloInfo();
        info.setTitle("提示").setContent("您还没关联手机号码，现在是否关联？")
                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                        helloView.hide();
                    }
                }))
                .addAction(new LemonHelloAction("确认", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                        helloView.hide();
                        startActivity(new Intent(activity, BandMobileConfirmActivity.class));
                    }
                }));
        info.show(activity);
    }

    /**
     * Sets the label from the user's CertifyStatus: 2 shows the project name, or blank when it is
     * null or empty; 1 and any other value get their own fixed labels. A null user leaves the
     * label untouched, but the click listener is installed either way.
     */
    public void iniTranslucentActionBar() {
        me = getUserMe();

        if (me != null) {
            if (me.CertifyStatus == 2) {
                if (!"".equals(me.ProjectName) && me.ProjectName != null) {
                    mTranslucentActionBar.buildingLocationTv.setText(me.ProjectName);
                } else {
                    mTranslucentActionBar.buildingLocationTv.setText("");
                }
            } else if (me.CertifyStatus == 1) {
                mTranslucentActionBar.buildingLocationTv.setText("认证中");
            } else {
                mTranslucentActionBar.buildingLocationTv.setText("未认证");
            }
        }

        // Each tap refetches the user before acting, so the screen chosen reflects the server's
        // current certification status.
        mTranslucentActionBar.buildingLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<JsonObject>>() {
                    @Override
                    public void onNext(Response<JsonObject> jsonObjectResponse) {
                        OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(jsonObjectResponse, User.class);
                        me = OEApplication.getInstance().userMe;

                        if (me.CertifyStatus == 2) {
                            if (!"".equals(me.ProjectName) && me.ProjectName != null) {
                                mTranslucentActionBar.buildingLocationTv.setText(me.ProjectName);
                            } else {
                                mTranslucentActionBar.buildingLocationTv.setText("");
                            }
                        } else if (me.CertifyStatus == 1) {
                            mTranslucentActionBar.buildingLocationTv.setText("认证中");
                        } else {
                            mTranslucentActionBar.buildingLocationTv.setText("未认证");
                        }

                        // Status 0, 1 and 2 each open their own certification screen; any other
                        // value only updates the label, e.g. 3 shows the uncertified text but
                        // opens nothing.
                        if (me.CertifyStatus == 0) {
                            startActivity(new Intent(activity, AuthenticationunActivity.class));
                        } else if (me.CertifyStatus == 1) {
                            startActivity(new Intent(activity, AuthenticationingActivity.class));
                        } else if (me.CertifyStatus == 2) {
                            startActivity(new Intent(activity, AuthenticationedActivity.class));
                        }
                    }
                };
                request.getUserMe(new ProgressSubscriber<>(listener, activity));
            }
        });
    }

    /**
     * Shows activities in a horizontal list; a tap opens the item at that position, cast to
     * Serializable for the intent.
     */
    public void initOEActivity(IndexData indexData) {
        activityRecycler = view.findViewById(R.id.activityRecycler);
        moreOEActivityBtn = view.findViewById(R.id.moreOEActivityBtn);

        final ArrayList oeActivities = indexData.OEActivities;

        ActivityAdapter adapter = new ActivityAdapter(activity, indexData.OEActivities);
        adapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, OEActivityActivity.class);
                intent.putExtra("OEActivity", (Serializable) oeActivities.get(position));
                startActivity(intent);
            }
        });
        activityRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        activityRecycler.setAdapter(adapter);

        moreOEActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OeTabListActivity.class);
                // Module 0 is passed to the tab list screen for the more-activities button.
                intent.putExtra("OEModule", 0);
                startActivity(intent);
            }
        });
    }

    public void initOEInfo(IndexData indexData) {

        final ArrayList<OEInformation> oeInformations = indexData.OEInformations;

        infoView = view.findViewById(R.id.infoView);
        moreOEInfo = view.findViewById(R.id.moreOEInfo);

        infoView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter owns binding for each row; oeInformations is handed over by reference and
        // not copied here.
        CommonAdapter infoAdapter = new CommonAdapter<OEInformation>(activity, R.layout.activity_oeinfo_home_item, oeInformations) {
            @Override
            protected void convert(ViewHolder holder, final OEInformation oei, int position) {
                ImageView imv = holder.getView(R.id.infoIcon);
                if (oei.CoverImage != null) {
                    String imageUrl = oei.CoverImage.ImageURL;
                    // The cover URL passes through QiniuUtil.QiniuPhotoSize with 0, 260 and 200
                    // before loading.
                    imageUrl = QiniuUtil.QiniuPhotoSize(imageUrl, 0, 260, 200);
                    Glide.with(activity).load(imageUrl).placeholder(R.mipmap.scale_placeholder).dontAnimate().into(imv);
                } else {
                    // Rows without a cover still load the placeholder, so a recycled row does not
                    // keep the previous item's image.
                    Glide.with(activity).load(R.mipmap.scale_placeholder).into(imv);
                }

                holder.setText(R.id.infoTitle, oei.Title);
                // CreatedAt is formatted by DateUtil.getDateForInfo for the row's date text.
                holder.setText(R.id.infoDate, DateUtil.getDateForInfo(oei.CreatedAt));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, OEInfoActivity.class);
                        intent.putExtra("OEInformation", oei);
                        startActivity(intent);
                    }
                });
            }
        };
        infoView.setAdapter(infoAdapter);

        moreOEInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OEInfoListActivity.class);
                // Info type 0 is passed to the list screen for the more-info button.
                intent.putExtra("InfoType", 0);
                startActivity(intent);
            }
        });
    }

    public void initRecommend(IndexData indexData) {
        // Only the first recommendation is shown; the rest of the list is ignored.
        final ArrayList<OERecommend> oeRecommend = indexData.RecommendStatuses;

        // With no recommendation the card is left as it is.
        if (oeRecommend == null || oeRecommend.isEmpty()) return;
        oer = oeRecommend.get(0);

        recommendContent = view.findViewById(R.id.recommendContent);
        recommendLikeNum = view.findViewById(R.id.recommendLikeNum);
        recommendlikeCb = view.findViewById(R.id.like_cb);

        recommendContent.setText(oer.Content);
        recommendLikeNum.setText(String.valueOf(oer.LikeCount));
        recommendlikeCb.setChecked(oer.IsLiked);

        recommendlikeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read back from the label, so the label holds the running total,
                // e.g. 5 becomes 6 on a check and 4 on an uncheck; the checkbox has already
                // toggled before onClick runs, so isChecked is the new state.
                int likeNum = Integer.valueOf(recommendLikeNum.getText().toString());
                if (recommendlikeCb.isChecked()) {
                    recommendLikeNum.setText(String.valueOf(likeNum+1));
                    postDoLike(oer.Id, oer);
                } else {
                    recommendLikeNum.setText(String.valueOf(likeNum-1));
                    postUnLike(oer.Id, oer);
                }
            }
        });
    }

    private void router(String url, String title){
        if (url.equals("oelink://addressbook")) {//获取通讯录 地址
            startActivity(new Intent(activity, CompanyContactsActivity.class));

        } else if(url.equals("oelink://conferenceRoomBooking")){//会议室预定地址
            // Meeting room booking needs CertifyStatus 2; otherwise the certification prompt
            // appears.
            if (getUserMe().CertifyStatus == 2) {
                startActivity(new Intent(activity, MeetingroomReservationActivity.class));
            } else {
                doAuthentication();
            }

        } else if(url.equals("oelink://Courier")){//快递地址
        } else if(url.equals("oelink://KCool")){//K COOL地址
            Intent i = new Intent(activity, KCoolActivity.class);
            i.putExtra("URL", "http://app.portal.example/H5/Common/Kcool");
            i.putExtra("title", title);
            startActivity(i);
        } else if(url.equals("oelink://discount")){//优惠优惠地址

            Intent i = new Intent(activity, DiscountListActivity.class);
            i.putExtra("title", title);
            startActivity(i);
        } else if(url.equals("oelink://AED")){//AED地址

            Intent i = new Intent(activity, AedListActivity.class);
            i.putExtra("title", title);
            startActivity(i);
        } else if(url.equals("oelink://more")) {
            Intent intent = new Intent(activity, MoreIconActivity.class);
            // Started for result with code 1 so onActivityResult reloads the saved icon choice
            // when the screen returns.
            startActivityForResult(intent, 1);
        } else if (url.indexOf("http://") != -1 || url.indexOf("https://") != -1) {
            //跳到网页入口
            double latitude,longitude;
            // Both coordinates stay 0 unless a last-known fix is found, e.g. with no permission
            // the built link ends in longitude=0.0&latitude=0.0.
            latitude = longitude = 0;
            // For the apartments host the whole link is replaced by one carrying the user's
            // coordinates.
            if (url.indexOf("apartments.example") != -1) {

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    // One listener serves every tap, so a new request replaces the last one;
                    // onDestroy removes it.
                    if (locationListener == null) locationListener = new LocationListener() {
                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {

                        }

                        @Override
                        public void onProviderEnabled(String s) {

                        }

                        @Override
                        public void onProviderDisabled(String s) {

                        }

                        @Override
                        public void onLocationChanged(Location location) {

                        }
                    };
                    // Coordinates come only from getLastKnownLocation at tap time; GPS is tried
                    // first, and the network provider is used when GPS is off or has no fix.
                    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (l!=null) {
                            latitude = l.getLatitude();
                            longitude = l.getLongitude();
                        } else {
                            //定位失败，尝试其他定位方式
                            lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                            // Updates every 3000 ms with no minimum distance go to the shared
                            // listener, whose callbacks are empty, so these updates change no
                            // coordinates here.
                            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locationListener);
                            l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (l != null) {
                                latitude = l.getLatitude();
                                longitude = l.getLongitude();
                            }
                        }
                    } else {
                        //GPS 未开启 ，尝试其他定位方式
                        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locationListener);
                        Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (l != null) {
                            latitude = l.getLatitude();
                            longitude = l.getLongitude();
                        }
                    }
                }

                // Doubles concatenate in Java form, e.g. 121.4 and 31.2 give
                // longitude=121.4&latitude=31.2.
                url = "https://apartments.example/#/housingView?longitude=" + longitude + "&latitude=" + latitude;
            }
            Intent i = new Intent(activity, WebViewWithTopbarActivity.class);
            i.putExtra("URL", url);
            i.putExtra("title", title);
            startActivity(i);
        } else if (url.equals("oelink://WXMiniProgram/goods")) {//小程序好物

            // Certification is checked against a fresh getUserMe() call, while the phone check
            // reads the cached me field.
            if (getUserMe().CertifyStatus != 2) {
                doAuthentication();
            } else if (me.MobileNumber == null){
                boundPhoneNum();
            } else {
                // The path ends in a parameter name so that jumpMINIProgramDetail can append the
                // matched building uuid as its value.
                jumpMINIProgram("YOUR_WECHAT_APP_ID", "pages/index/pages/goods/goods?buindingID=");
            }
        } else if (url.equals("oelink://WXMiniProgram/mineGoods")) {//小程序我的好物

            if (getUserMe().CertifyStatus != 2) {
                doAuthentication();
            } else if (me.MobileNumber == null){
                boundPhoneNum();
            } else {
                jumpMINIProgram("YOUR_WECHAT_APP_ID", "pages/mine/pages/goods/goods?buindingID=");
            }
        }
    }

    /**
     * Only an HTTP 200 marks the recommendation as liked locally; the label was already changed by
     * the click handler.
     */
    private void postDoLike(String likeId, final OERecommend oer) {
        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> responseBody) {
                if (responseBody.code() == 200) {
                    Log.i("OERecommend", "点赞成功");
                    oer.IsLiked = true;
                }
            }
        };
        request.postDoLike(likeId, new ProgressSubscriber<>(listener, activity));
    }

    /**
     * Only an HTTP 200 clears the local liked flag.
     */
    private void postUnLike(String unlikeId, final OERecommend oer) {
        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> responseBody) {
                if (responseBody.code() == 200) {
                    Log.i("OERecommend", "取消点赞成功");
                    oer.IsLiked = false;
                }
            }
        };
        request.postUnLike(unlikeId, new ProgressSubscriber<>(listener, activity));
    }

    /**
     * Fetches the building list on first use with a new DankalRequest, caches it, then continues;
     * a null response or null data shows a not-found toast and leaves the cache null, so the next
     * tap fetches again.
     */
    private void jumpMINIProgram(final String appId, final String path) {
        if (this.buildingInfos == null) {
            SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> jsonObjectResponse) {
                    BuildingListInfo buildingInfo = ResponseConvertUtils.fromJson(jsonObjectResponse, BuildingListInfo.class);
                    if (buildingInfo != null && buildingInfo.getData() != null) {
                        buildingInfos = buildingInfo.getData();
                        jumpMINIProgramDetail(appId, path);
                    } else {
                        ToastUtils.show(activity, "没有找到楼宇信息");
                    }
                }
            };

            DankalRequest mDankal = new DankalRequest();
            mDankal.getBuildingList(new ProgressSubscriber<>(listener, activity));
        } else {
            jumpMINIProgramDetail(appId, path);
        }
    }

    private void jumpMINIProgramDetail(String appId, String path) {
        String weiZhuUuid = "";
        // Matches the first building of the user's company against each entry's uuid after
        // uppercasing both, e.g. ab-12 matches AB-12; entries with an empty uuid are skipped, and
        // the first match wins.
        for (BuildingInfo buildingInfo:this.buildingInfos) {
            if (!TextUtils.isEmpty(buildingInfo.getOfficeasy_building_uuid())) {
                if (TextUtils.equals(me.Company.CompanyBuildings.get(0).BuildingId.toUpperCase(), buildingInfo.getOfficeasy_building_uuid().toUpperCase())) {
                    weiZhuUuid = buildingInfo.getWeizhu_uuid();
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(weiZhuUuid)) {
            //微信小程序入口
            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            // The uuid fills the building parameter that ends path, and the project name and phone
            // number follow as two more query parameters.
            String options = path + weiZhuUuid + "&projectName=" + me.ProjectName + "&phoneNum=" + me.MobileNumber;
            req.path = options;                  //拉起小程序页面的带参路径
            // Always launches the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

            api.sendReq(req);


        } else {
            // Shown when no building matched, so nothing is sent to WeChat.
            ToastUtils.show(activity, "没有找到楼宇信息");
        }
    }

    /**
     * Called by the scroll view registered in onCreateView; the empty body means scroll-driven
     * alpha changes have no effect in this fragment.
     */
    @Override
    public void onTranslucentChanged(int alpha) {

    }
}
