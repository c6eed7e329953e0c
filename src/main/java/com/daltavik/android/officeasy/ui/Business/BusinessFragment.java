/*
 * Builds the business home screen: it inflates one cached layout and fetches the index data for
 * page 1. On success it fills a banner carousel, a paged icon grid, a horizontal activity list, an
 * information list and a single recommendation card. Banner and icon taps go through router, which
 * maps deep-link strings to screens, web pages or a WeChat mini program. The icons screen reached
 * through router returns under request code 1, and onActivityResult then reloads the icons saved
 * under "BusPageIcon". Mini-program links need certification and a mobile number on the user. The
 * building list is fetched once and kept in buildingInfos, then used to build the mini-program
 * path.
 */
package com.daltavik.android.officeasy.ui.Business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.daltavik.android.officeasy.model.OEActivity;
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
import com.daltavik.android.officeasy.ui.Authentication.AuthenticationunActivity;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.ui.ECActivity.EcTabListActivity;
import com.daltavik.android.officeasy.ui.EnterpriseService.EnterpriseServiceListActivity;
import com.daltavik.android.officeasy.ui.Home.BusinessMoreIconActivity;
import com.daltavik.android.officeasy.ui.Home.KCoolActivity;
import com.daltavik.android.officeasy.ui.Home.MeetingroomReservationActivity;
import com.daltavik.android.officeasy.ui.Me.BandMobileConfirmActivity;
import com.daltavik.android.officeasy.ui.OEActivity.OEActivityActivity;
import com.daltavik.android.officeasy.ui.OEActivity.OeTabListActivity;
import com.daltavik.android.officeasy.ui.OEHouse.OEHouseActivity;
import com.daltavik.android.officeasy.ui.OEHouse.OEHouseListActivity;
import com.daltavik.android.officeasy.ui.OEInfo.OEInfoActivity;
import com.daltavik.android.officeasy.ui.OEInfo.OEInfoListActivity;
import com.daltavik.android.officeasy.ui.OEVenue.OEVenueListActivity;
import com.daltavik.android.officeasy.ui.ShowEnterprise.ShowEnterpriseListActivity;
import com.daltavik.android.officeasy.ui.Store.StoreListActivity;
import com.daltavik.android.officeasy.util.BlurTransformation;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.Logger;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.util.ScaleInOutTransformer;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.BannerLayout;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.JsonObject;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import retrofit2.Response;

public class BusinessFragment extends BaseFragment {
    /**
     * Captured once in onCreateView and used afterwards as the context for every intent, dialog,
     * Glide load and request subscriber.
     */
    FragmentActivity activity;
    ItemTouchHelper.Callback mCallback;
    View view;
    /**
     * Holds the last parsed index response; each successful load, including a refresh, replaces it
     * before the sections are rebuilt.
     */
    IndexData businessData;
    /**
     * Icons shown in the icon pager, set from HomePageIcon.sync after a load or from the persisted
     * "BusPageIcon" entry after the icons screen returns.
     */
    ArrayList<OEPlugin> iconData;
    RollPagerView bannerPage;
    RecyclerView activityRecycler;
    TextView activityTitle;
    TextView activityDate;
    TextView moreOEActivityBtn;
    RecyclerView infoView;
    TextView moreOEInfo;
    TextView recommendContent;
    TextView recommendLikeNum;
    CommonAdapter adapter;
    boolean isShowDeleteBtns = false;
    /**
     * The recommendation on the card; the like and unlike callbacks update its IsLiked flag in
     * place.
     */
    OERecommend oer;
    private CheckBox recommendlikeCb;
    LoadingView mLoadview;
    /**
     * Success handler for the index request, shared by the first load and the loading view's
     * refresh so both render the page the same way.
     */
    SubscriberOnNextListener mListener;
    /**
     * Null until the building list is first fetched successfully; after that every mini-program
     * jump reuses it without another request.
     */
    private List<BuildingInfo> buildingInfos;
    /**
     * Re-read in each onCreateView; the mini-program branches take MobileNumber, Company and
     * ProjectName from it.
     */
    User me;
    /**
     * Appended to in loadImages' onPostExecute, one blurred bitmap per downloaded cover, and never
     * cleared here.
     */
    private List<Bitmap> activityBlurImages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached, so inflation and the first index request run once per fragment
        // instance; later calls hand back the already filled views.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_business, null);
            activity = getActivity();
            mLoadview = (LoadingView) view.findViewById(R.id.loading_view);
            // Must run after mLoadview is found, because requestAndShow registers the refresh
            // listener on it.
            requestAndShow();
        }
        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Taken again every time the view is handed out, so the cached root view can still get a
        // newer user object.
        me = getUserMe();
        return view;
    }

    /**
     * Builds the success handler, registers it for refresh, and then fires the first request, so a
     * refresh is possible even if the first load fails.
     */
    private void requestAndShow() {
        mListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                businessData = ResponseConvertUtils.fromJson(jsonObjectResponse, IndexData.class);
                //首页banner轮播图
                final ArrayList<ScrollPage> IndexBanners = businessData.IndexBanners;
                // URLs are copied in list order, so pager position i shows IndexBanners.get(i),
                // which the click handler below relies on.
                int len = IndexBanners.size();
                String[] imgs = new String[len];
                for (int i = 0; i < len; i++) {
                    imgs[i] = IndexBanners.get(i).Image.ImageURL;
                }
                RollPagerView mRollPagerView = (RollPagerView) view.findViewById(R.id.banner_slider1);
                mRollPagerView.setHintView(new IconHintView(activity, R.drawable.shape_dot_white_rect, R.drawable.shape_dot_gray, -1));
                mRollPagerView.setAnimationDurtion(300);
                mRollPagerView.setTransformer(new ScaleInOutTransformer());
                mRollPagerView.setAdapter(new RollPagerViewAdapter(imgs,10));
                mRollPagerView.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position indexes the same list the image array was built from.
                        ScrollPage sp = IndexBanners.get(position);
                        // Banners without a DeepLink ignore taps.
                        if (sp.DeepLink != null) {
                            // The link is routed first; only a project link is then fetched
                            // and opens OEHouseActivity when the project response arrives.
                            router(sp.DeepLink, sp.Title);
                            if (sp.DeepLink.indexOf("project/") == -1) return;
                            // the project id follows "project/" in the deep link
                            final String projectId = sp.DeepLink.substring(sp.DeepLink.indexOf("project/") + 8);
                            // This local listener shadows the field, so the index refresh handler
                            // is left untouched.
                            SubscriberOnNextListener mListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                                @Override
                                public void onNext(Response<JsonObject> jsonObjectResponse) {
                                    Project pro = ResponseConvertUtils.fromJson(jsonObjectResponse, Project.class);
                                    Intent intent = new Intent(activity, OEHouseActivity.class);
                                    intent.putExtra("OEHouse", pro);
                                    startActivity(intent);
                                }
                            };
                            // Uses the two-argument subscriber, so this fetch does not drive the
                            // page's loading view.
                            request.getProject(projectId, new ProgressSubscriber<Response<JsonObject>>(mListener, activity));
                        }
                    }
                });

                //首页图标
                ArrayList<OEPlugin> UserOEPlugins = businessData.UserOEPlugins;
                bannerPage = (RollPagerView) view.findViewById(R.id.banner_page);
                bannerPage.setHintView(new IconHintView(activity, R.drawable.shape_cyan_blue_rect_dot, R.drawable.shape_dot_gray, -1));
                //设置HintView

                iconData = HomePageIcon.sync("BusPageIcon", UserOEPlugins).shownIconArr;
                // Needs bannerPage assigned first, because it sets the adapter on it.
                refreshIconList();

                //活动
                initOEActivity(businessData);
                //资讯
                initOEInfo(businessData);
                //推荐,默认第一条
                initRecommend(businessData);
            }
        };
        // A refresh repeats the same request with the same mListener, so every section is rebuilt
        // from the new data.
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                request.getIndexData(1, new ProgressSubscriber<Response<JsonObject>>(mListener, activity, mLoadview));
            }
        });
        // Only the index requests get mLoadview; other requests in this class pass just the
        // activity.
        request.getIndexData(1, new ProgressSubscriber<Response<JsonObject>>(mListener, activity, mLoadview));
    }

    /**
     * Linear search by Id. On the first match it copies Name, DeepLink and Icon from the list
     * entry into plugin and returns true. So a true result also means plugin now carries the
     * list's values. plugin.Id is the receiver of equals and must be non-null.
     */
    public boolean isInArray(OEPlugin plugin, ArrayList<OEPlugin> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (plugin.Id.equals(arrayList.get(i).Id)) {
                plugin.Name = arrayList.get(i).Name;
                plugin.DeepLink = arrayList.get(i).DeepLink;
                plugin.Icon = arrayList.get(i).Icon;
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every entry whose DeepLink equals plugin's, in place, and returns the same list.
     * Example: links [a,b,b,c] minus b: i=1 removes to [a,b,c], i-- makes the loop test index 1
     * again, which removes the second b, giving [a,c].
     */
    public ArrayList<OEPlugin> deleteByLink(OEPlugin plugin, ArrayList<OEPlugin> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (plugin.DeepLink.equals(arrayList.get(i).DeepLink)) {
                arrayList.remove(i);
                i--;
            }
        }
        return arrayList;
    }

    /**
     * Sets a new adapter on each call rather than updating the old one; the routers override sends
     * icon taps into this fragment's router.
     */
    public void refreshIconList() {
        bannerPage.setAdapter(new HomeIconPagerViewAdapter(getContext(), iconData) {
            @Override
            public void routers(String link, String title) {
                router(link, title);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            HomePageIcon busPageIcon = (HomePageIcon) SharePreferenceUitls.load("BusPageIcon", "BusPageIcon");
            if (busPageIcon == null) {
                // With nothing saved, a fresh HomePageIcon is used and the pager shows whatever
                // its shownIconArr starts with.
                busPageIcon = new HomePageIcon();
            }
            iconData = busPageIcon.shownIconArr;
            refreshIconList();
        }
    }

    /**
     * Shows the activities in a horizontal list; tapping one opens its detail, and the "more"
     * button opens the tab list.
     */
    public void initOEActivity(IndexData businessData) {
        activityRecycler = (RecyclerView) view.findViewById(R.id.activityRecycler);

        activityTitle = (TextView) view.findViewById(R.id.activityTitle);
        activityDate = (TextView) view.findViewById(R.id.activityDate);
        moreOEActivityBtn = (TextView) view.findViewById(R.id.moreOEActivityBtn);
        // Kept in a final local so the click listener can index it. The adapter gets the same
        // list, so adapter positions map straight onto it.
        final ArrayList oeActivities = businessData.OEActivities;
        final ActivityAdapter adapter = new ActivityAdapter(activity, businessData.OEActivities);
        adapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, OEActivityActivity.class);
                // The cast is needed because the list is a raw ArrayList, so get returns Object.
                intent.putExtra("OEActivity", (Serializable) oeActivities.get(position));
                startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        activityRecycler.setLayoutManager(layoutManager);
        activityRecycler.setAdapter(adapter);

        moreOEActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OeTabListActivity.class);
                // Tells the tab list which module to show; 1 is passed as is.
                intent.putExtra("OEModule", 1);
                startActivity(intent);

            }
        });
    }

    /**
     * Downloads each cover on a background thread and blurs the files on the main thread.
     * Activities without a CoverImage are skipped, so the result can be shorter than the list and
     * positions need not line up.
     */
    private void loadImages(final List<OEActivity> oeActivities) {
        new AsyncTask<Void, Void, Void>() {
            List<File> imageFiles = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    for (OEActivity oea : oeActivities) {
                        if (oea.CoverImage == null)
                            continue;
                        // get() blocks until the file is ready; this is allowed only because
                        // doInBackground runs off the main thread.
                        File imageFile = Glide.with(activity).load(oea.CoverImage.ImageURL).downloadOnly(-1, -1).get();
                        imageFiles.add(imageFile);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Returns early when nothing downloaded, so no BlurTransformation is created.
                if (imageFiles.isEmpty())
                    return;
                BlurTransformation bt = new BlurTransformation(activity);
                for (File image : imageFiles) {
                    Bitmap bp = BitmapFactory.decodeFile(image.getPath());
                    Bitmap blurBp = bt.transform(bp);
                    // Appends without clearing, so a second run adds to the earlier bitmaps.
                    activityBlurImages.add(blurBp);
                }
                activityBlurImages.size();
            }
        }.execute();
    }

    /**
     * Fills the vertical information list from OEInformations and wires the "more" link to the
     * full list.
     */
    public void initOEInfo(IndexData businessData) {
        ArrayList<OEInformation> infoArr = businessData.OEInformations;
        infoView = (RecyclerView) view.findViewById(R.id.infoView);
        moreOEInfo = (TextView) view.findViewById(R.id.moreOEInfo);

        infoView.setLayoutManager(new LinearLayoutManager(activity));
        CommonAdapter<OEInformation> infoAdapter = new CommonAdapter<OEInformation>(activity, R.layout.activity_oeinfo_home_item
                , infoArr) {
            @Override
            protected void convert(ViewHolder viewHolder, final OEInformation oeInformation, int i) {
                ImageView infoIcon = viewHolder.getView(R.id.infoIcon);
                if (oeInformation.CoverImage != null) {
                    String imgUrl = oeInformation.CoverImage.ImageURL;
                    // The cover URL is rewritten by QiniuUtil before loading, rather than loading
                    // the original image.
                    String imgUrlNew = QiniuUtil.QiniuPhotoSize(imgUrl, 0, 260, 200);
                    Glide.with(activity).load(imgUrlNew).placeholder(R.mipmap.scale_placeholder)
                            .dontAnimate()
                            .into(infoIcon);

                }else{
                    // The placeholder is loaded explicitly so a recycled row does not keep the
                    // previous row's image.
                    Glide.with(activity).load(R.mipmap.scale_placeholder).into(infoIcon);
                }
                viewHolder.setText(R.id.infoTitle, oeInformation.Title);
                viewHolder.setText(R.id.infoDate, DateUtil.getDateForInfo(oeInformation.CreatedAt));
                // The listener is set on each bind and captures that row's item, so recycled rows
                // always open the item they now show.
                viewHolder.itemView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, OEInfoActivity.class);
                                intent.putExtra("OEInformation", oeInformation);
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
                // The list screen gets InfoType 1 as is.
                intent.putExtra("InfoType", 1);
                startActivity(intent);
            }
        });
    }

    public void initRecommend(IndexData businessData) {
        // Only the first recommendation is shown; with none the card is left as it is.
        if (businessData.RecommendStatuses == null || businessData.RecommendStatuses.isEmpty()) return;
        oer = businessData.RecommendStatuses.get(0);
        recommendContent = (TextView) view.findViewById(R.id.recommendContent);
        recommendLikeNum = (TextView) view.findViewById(R.id.recommendLikeNum);
        recommendContent.setText(oer.Content);
        recommendLikeNum.setText(String.valueOf(oer.LikeCount));

        recommendlikeCb = (CheckBox) view.findViewById(R.id.like_cb);
        // Set before the click listener exists; setChecked does not fire click listeners anyway.
        recommendlikeCb.setChecked(oer.IsLiked);
        recommendlikeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read back from the TextView and changed at once. The box has
                // already toggled when onClick runs, so checked means +1: 5 likes becomes 6 and
                // the like request is sent. A failed request does not undo the displayed number.
                int likeNum = Integer.valueOf(recommendLikeNum.getText().toString());
                if (recommendlikeCb.isChecked()) {
                    recommendLikeNum.setText(String.valueOf(likeNum + 1));
                    postDoLike(oer.Id, oer);
                } else {
                    recommendLikeNum.setText(String.valueOf(likeNum - 1));
                    postUnLike(oer.Id, oer);
                }

            }
        });
    }

    /**
     * Sets IsLiked to true only on an HTTP 200 response; any other code leaves the flag as it was.
     */
    private void postDoLike(String recommendId, final OERecommend oer) {
        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> entityResponse) {
                if (entityResponse.code() == 200) {
                    Log.i("OERecommend", "点赞成功");
                    oer.IsLiked = true;
                }
            }
        };

        // Raw subscriber without the loading view, so only the activity-level progress applies.
        request.postDoLike(recommendId, new ProgressSubscriber(listener, activity));
    }

    /**
     * Mirror of postDoLike: sets IsLiked to false only when the server answers 200.
     */
    private void postUnLike(String recommendId, final OERecommend oer) {
        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> entityResponse) {
                if (entityResponse.code() == 200) {
                    Log.i("OERecommend", "取消点赞成功");
                    oer.IsLiked = false;
                }
            }
        };

        request.postUnLike(recommendId, new ProgressSubscriber(listener, activity));
    }

    /**
     * Two-action dialog: the first action only hides it, the second hides it and opens the
     * authentication screen. Both router branches that require CertifyStatus 2 fall back to it.
     */
    public void doAuthentication() {
        new LemonHelloInfo().setTitle("提示")
                .setContent("您还没进行认证，现在是否认证").addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
            @Override
            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                helloView.hide();
            }
        })).addAction(new LemonHelloAction("确认", new LemonHelloActionDelegate() {
            @Override
            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                helloView.hide();
                startActivity(new Intent(activity, AuthenticationunActivity.class));
            }
        })).show(activity);
    }

    /**
     * Same dialog pattern as doAuthentication; the confirm action opens the mobile-number binding
     * screen.
     */
    public void boundPhoneNum() {
        new LemonHelloInfo().setTitle("提示")
                .setContent("您还没关联手机号码，现在是否关联？").addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
            @Override
            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                helloView.hide();
            }
        })).addAction(new LemonHelloAction("确认", new LemonHelloActionDelegate() {
            @Override
            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                helloView.hide();
                startActivity(new Intent(activity, BandMobileConfirmActivity.class));
            }
        })).show(activity);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared only inside onNext, so a failed user fetch is retried on the next
        // resume. The fetched user goes to OEApplication, not to the me field.
        if (ApplicationTrigger.IsNeedRefreshHomeActionBar) {
            SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> jsonObjectResponse) {
                    OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(jsonObjectResponse, User.class);
                    ApplicationTrigger.IsNeedRefreshHomeActionBar = false;
                }
            };
            request.getUserMe(new ProgressSubscriber<Response<JsonObject>>(listener, activity));
        }

    }

    private void router(String link, final String title) {
        Intent intent;
        if (link.equals("oelink://more")) {
            // Request code 1 is the one onActivityResult checks to reload the icon set.
            startActivityForResult(new Intent(activity, BusinessMoreIconActivity.class), 1);

        } else if (link.equals("oelink://roomReservation")) {
            intent = new Intent(activity, OEVenueListActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        }else if (link.equals("oelink://conferenceRoomBooking")) {
            // Only CertifyStatus 2 opens the booking screen; any other value shows the
            // authentication prompt.
            if (getUserMe().CertifyStatus == 2) {
                startActivity(new Intent(activity, MeetingroomReservationActivity.class));
            } else {
                doAuthentication();
            }
        } else if (link.equals("oelink://addressbook")) {
            // no action
        } else if (link.equals("oelink://Courier")) {
            // no action
        } else if (link.equals("oelink://KCool")) {
            intent = new Intent(activity, KCoolActivity.class);
            // KCool gets a fixed page URL and the tapped title, not the link.
            intent.putExtra("URL", "http://portal.example/H5/Common/Kcool");
            intent.putExtra("title", title);
            startActivity(intent);

        } else if (link.equals("oelink://assetManageProjectDetails")) {
            intent = new Intent(activity, OEHouseListActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (link.equals("oelink://enterpriseservice")) {
            intent = new Intent(activity, EnterpriseServiceListActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (link.equals("oelink://procurement")) {
            intent = new Intent(activity, StoreListActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (link.equals("oelink://customizedActivity")) {
            intent = new Intent(activity, EcTabListActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (link.equals("oelink://showEnterprise")) {
            intent = new Intent(activity, ShowEnterpriseListActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (link.indexOf("http://") != -1 || link.indexOf("https://") != -1) {
            intent = new Intent(activity, WebViewWithTopbarActivity.class);
            intent.putExtra("URL", link);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (link.equals("oelink://WXMiniProgram/repair")) {
            // Certification is read fresh from getUserMe(), the phone number from me set in
            // onCreateView. Both must pass before the mini program opens.
            if (getUserMe().CertifyStatus == 2) {
                if (me.MobileNumber == null) {
                    boundPhoneNum();
                } else {
                    // The path ends with "buindingID=" so jumpMINIProgramDetail can append the
                    // building id directly.
                    jumpMINIProgram("YOUR_WECHAT_APP_ID", "pages/index/pages/repair/repair?buindingID=");
                }
            } else {
                doAuthentication();
            }
        } else if (link.equals("oelink://WXMiniProgram/mineRepair")) {
            if (getUserMe().CertifyStatus == 2) {

                if (me.MobileNumber == null) {
                    boundPhoneNum();
                } else {
                    // Same checks as the repair branch; only the mini-program page path differs.
                    jumpMINIProgram("YOUR_WECHAT_APP_ID", "pages/mine/pages/repair/repair?buindingID=");
                }
            } else {
                doAuthentication();
            }
        } else if (link.equals("oelink://WXMiniProgram/airconditioning")) {
            if (getUserMe().CertifyStatus == 2) {
                if (me.MobileNumber == null) {
                    boundPhoneNum();
                } else {
                    // Air-conditioning entry with the same certification and phone checks; the
                    // building id is again appended to the path.
                    jumpMINIProgram("YOUR_WECHAT_APP_ID", "pages/index/pages/air-conditioning/air-conditioning?buindingID=");
                }
            } else {
                doAuthentication();
            }
        } else if (link.equals("oelink://WXMiniProgram/mineAirconditioning")) {
            if (getUserMe().CertifyStatus == 2) {
                if (me.MobileNumber == null) {
                    boundPhoneNum();
                } else {
                    // Personal air-conditioning entry, gated the same way as the other three
                    // mini-program links.
                    jumpMINIProgram("YOUR_WECHAT_APP_ID", "pages/mine/pages/airconditioning/airconditioning?buindingID=");
                }
            } else {
                doAuthentication();
            }
        }

    }

    /**
     * On the first call it fetches the building list and continues in the callback; later calls go
     * straight to jumpMINIProgramDetail.
     */
    private void jumpMINIProgram(final String appId, final String path) {
        if (buildingInfos == null) {
            SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> jsonObjectResponse) {
                    BuildingListInfo infos = ResponseConvertUtils.fromJson(jsonObjectResponse, BuildingListInfo.class);
                    // A null response or missing data shows a toast and leaves buildingInfos null,
                    // so the next tap fetches again.
                    if (infos == null || infos.getData() == null) {
                        ToastUtils.show(activity, "没有找到楼宇信息");
                        return;
                    }
                    buildingInfos = infos.getData();
                    jumpMINIProgramDetail(appId, path);
                }

            };

            // A new DankalRequest is made here instead of using the inherited request object.
            DankalRequest dankalRequest = new DankalRequest();
            dankalRequest.getBuildingList(new ProgressSubscriber<Response<JsonObject>>(listener, activity));
            // Returns so the detail step runs only from the callback, once buildingInfos is set.
            return;
        }
        jumpMINIProgramDetail(appId, path);
    }

    /**
     * Finds the building whose officeasy uuid matches the user's first company building id,
     * ignoring case, and uses its weizhu uuid. Buildings with an empty uuid are skipped and the
     * first match wins, so "ab12" matches "AB12". Only CompanyBuildings.get(0) is compared.
     */
    private void jumpMINIProgramDetail(String appId, String path) {
        String weizhuUuid = "";
        for (BuildingInfo buildingInfo : buildingInfos) {
            if (TextUtils.isEmpty(buildingInfo.getOfficeasy_building_uuid())) {
                continue;
            }
            if (TextUtils.equals(me.Company.CompanyBuildings.get(0).BuildingId.toUpperCase(), buildingInfo.getOfficeasy_building_uuid().toUpperCase())) {
                weizhuUuid = buildingInfo.getWeizhu_uuid();
                break;
            }
        }
        Logger.e("jumpMINIProgramDetail", weizhuUuid);
        // With no match the mini program is not launched.
        if (TextUtils.isEmpty(weizhuUuid)) {
            ToastUtils.show(activity, "没有找到楼宇信息");
            return;
        }
        // The API object is made per launch with the given app id.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        // Example: path "pages/mine/pages/repair/repair?buindingID=" with uuid X gives
        // "...repair?buindingID=X&projectName=P&phoneNum=N". The values are joined without URL
        // encoding.
        req.path = path + weizhuUuid + "&projectName=" + me.ProjectName + "&phoneNum=" + me.MobileNumber;
        // release version of the mini program
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // Hands the request to the WeChat client; the path is logged after it is sent.
        iwxapi.sendReq(req);
        Logger.e("jumpMINIProgramDetail", req.path);
    }

}
