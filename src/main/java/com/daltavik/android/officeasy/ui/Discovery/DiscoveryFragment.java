/*
 * Shows the discovery screen: a rotating banner pager, a new-message strip, and a paged list of
 * public statuses that can be pulled to refresh or scrolled to load more. onCreateView builds the
 * view once and starts the banner, message-summary and first-page requests. Each reply lands in a
 * SubscriberOnNextListener callback that updates the shared mOeTimelineList and notifies the
 * adapter. Adapter callbacks open the detail, profile or photo screens, or send like, unlike,
 * delete and report requests for the row at the clicked position. Static flags on
 * ApplicationTrigger link this screen to others: one asks it to reload, and a successful like or
 * unlike sets another.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.OETimelineAdapter;
import com.daltavik.android.officeasy.adapter.RollPagerViewAdapter;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseFragment;
import com.daltavik.android.officeasy.model.Banners;
import com.daltavik.android.officeasy.model.MessageSummary;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.ScrollPage;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.model.Timeline;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.ui.Home.MessageActivity;
import com.daltavik.android.officeasy.ui.Me.PersonalHomepageActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.BGANinePhotoLayout;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.MenuPopupWindow;
import com.google.gson.JsonObject;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Acts as the adapter's photo delegate, so taps on a status's picture grid arrive at
 * onClickNinePhotoItem.
 */
public class DiscoveryFragment extends BaseFragment implements BGANinePhotoLayout.Delegate {
    /**
     * Page size for every timeline request; load-more offsets are multiples of it.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    /**
     * Root view, inflated once and returned again by later onCreateView calls, so the loaded list
     * and banners are kept.
     */
    private View view;
    private FragmentActivity activity;
    private ImageButton editPublishBtn;
    private ImageButton searchBtn;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RollPagerView mRollPagerView;
    private RecyclerView mOeTimeLineRv;
    private OETimelineAdapter mOETimelineAdapter;
    /**
     * Rows behind the adapter; the click handlers index it by adapter position, and the network
     * callbacks add, clear and remove rows, each followed by an adapter notify where a redraw is
     * wanted.
     */
    private ArrayList<StatusLite> mOeTimelineList = new ArrayList<>();
    /**
     * Image URLs for the photo screen, cleared and refilled on each picture tap.
     */
    private ArrayList<String> mPhotosPathList = new ArrayList<>();
    private Timeline mTimelineModel;
    /**
     * Id of the first row after the last redraw; getDiscoveryTimeline compares it with the first
     * id of each new page to skip needless redraws.
     */
    private String mOldFirstStatusID = "";
    /**
     * Number of pages asked for since the last reset; load-more uses it as the index of the next
     * page.
     */
    private int count = 1;
    private LinearLayout newMessageLl;
    private RelativeLayout newmeessageBtn;
    private View noMessageVw;
    private TextView messagecountTv;
    private CircleImageView messageheaderCi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views and starts requests; later calls reuse
        // the same view as it stands.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_discovery, null);
            // Kept for the intents, Glide calls and subscribers made later from the callbacks.
            activity = getActivity();

            editPublishBtn = (ImageButton) view.findViewById(R.id.edit_publish_btn);
            searchBtn = (ImageButton)view.findViewById(R.id.search_btn);

            mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
            mRollPagerView = (RollPagerView) view.findViewById(R.id.roll_pager_view);
            mOeTimeLineRv = (RecyclerView) view.findViewById(R.id.oe_time_line_rv);
            newMessageLl = (LinearLayout)view.findViewById(R.id.newmeessage_ll);
            newmeessageBtn = (RelativeLayout)view.findViewById(R.id.newmeessage_btn);
            noMessageVw = view.findViewById(R.id.nomessage_vw);
            messagecountTv = (TextView) view.findViewById(R.id.messagecount_tv);
            messageheaderCi = (CircleImageView) view.findViewById(R.id.messageheader_ci);

            //设置播放指示器
            mRollPagerView.setHintView(new IconHintView(activity, R.mipmap.dot_white,
                    R.mipmap.dot_gray, ConvertUtils.px2dip(activity, 120)));
            // After the pager setup the initial requests run in a set order: initRecycleView
            // creates the adapter before getDiscoveryTimeline is called, because the timeline
            // reply notifies that adapter.
            mRollPagerView.setAnimationDurtion(300);

            //获取发现帖子Banner
            getStatusBanners();
            //获取发现页通知信息
            iniDiscoveryMessage();
            //初始化帖子列表
            initRecycleView();
            //获取发现页帖子条目
            getDiscoveryTimeline(0,LIST_TAKE_NUMBER);

            //刷新控件监听
            mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    // The offset comes from the pages already requested: with count 1 the first
                    // load-more sends skip 10, then count becomes 2 and the next sends skip 20.
                    // count grows when the request is sent, not when its reply arrives.
                    int skip = count * LIST_TAKE_NUMBER;
                    getDiscoveryTimeline(skip,LIST_TAKE_NUMBER);
                    count++;
                }

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // Pull-to-refresh restarts paging at page one; the skip-0 reply then replaces
                    // the list.
                    count = 1;
                    getDiscoveryTimeline(0,LIST_TAKE_NUMBER);
                }
            });

            editPublishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity,TimelinePublishActivity.class);
                    startActivity(i);
                }
            });

            //友盟统计埋点
            Map<String, String> map=new HashMap<String, String>();
            // The analytics event is logged once per view creation, not on each return to the
            // screen.
            map.put("operation", "list");
            MobclickAgent.onEvent(activity,"discovery",map);
        }
        // A reused view may still be attached to the container from an earlier call; it is
        // detached because a view can have only one parent, and adding it again would throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 初始化主页动态信息
     */
    private void initRecycleView() {
        mOETimelineAdapter = new OETimelineAdapter(activity,mOeTimelineList,true);
        // The list does not take part in nested scrolling, leaving scroll gestures to the
        // enclosing layout.
        mOeTimeLineRv.setNestedScrollingEnabled(false);
        mOeTimeLineRv.setLayoutManager(new LinearLayoutManager(activity));
        mOeTimeLineRv.setAdapter(mOETimelineAdapter);

        // Picture taps in any row are routed to onClickNinePhotoItem.
        mOETimelineAdapter.setDelegate(this);
        mOETimelineAdapter.setOnItemClickListener(new OETimelineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity,TimelineDetailActivity.class);
                intent.putExtra("TimelineData", mOeTimelineList.get(position));
                startActivity(intent);
            }
        });

        mOETimelineAdapter.setOnIconClikcListener(new OETimelineAdapter.OnIconClikcListener() {
            @Override
            public void onIconClick(View view, int position) {
                Intent i = new Intent(activity, PersonalHomepageActivity.class);
                i.putExtra("User",mOeTimelineList.get(position).Creator);
                startActivity(i);
            }
        });

        mOETimelineAdapter.setOnLikeBtnClickListener(new OETimelineAdapter.OnLikeBtnClickListener() {
            @Override
            public void onLikeBtnClick(CheckBox checkBox, TextView number, int position) {
                // The like count is read back from the displayed text and changed before the
                // server answers; the checkbox state after the tap picks like or unlike. For
                // example, text 4 with the box now checked shows 5 and sends a like.
                int likeNumber = Integer.valueOf(number.getText().toString());
                if(checkBox.isChecked()){
                    likeNumber++;
                    number.setText(String.valueOf(likeNumber));
                    postDoLike(mOeTimelineList.get(position).Id,position);
                }else {
                    likeNumber--;
                    number.setText(String.valueOf(likeNumber));
                    postUnLike(mOeTimelineList.get(position).Id,position);
                }

            }
        });
        mOETimelineAdapter.setOnCommentBtnClickListener(new OETimelineAdapter.OnCommentBtnClickListener() {
            @Override
            public void onCommentBtnClick(View view, int position) {
                Intent intent = new Intent(activity,TimelineDetailActivity.class);
                intent.putExtra("TimelineData", mOeTimelineList.get(position));
                intent.putExtra("isComment",true);
                startActivity(intent);
            }
        });
        // A new popup is built for each menu tap; MenuPopupWindow gets the click action, which
        // sends the chosen request and then dismisses the popup.
        mOETimelineAdapter.setOnMenuClickListener(new OETimelineAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClickListener(View view, final int position) {
                View menuView = LayoutInflater.from(activity)
                        .inflate(R.layout.menu_pop_window, null, false);
                final PopupWindow popupWindow = new PopupWindow(menuView,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView menuTextView = (TextView)menuView.findViewById(R.id.menu_tv);

                // Own statuses get a delete option and others a report option, decided by
                // comparing the creator id with the signed-in user's id.
                if(mOeTimelineList.get(position).Creator.Id.equals(getUserMe().Id)){
                    menuTextView.setText("删除");
                    new MenuPopupWindow(activity, menuView, popupWindow, view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the value captured when the menu was opened.
                            deleteStatus(mOeTimelineList.get(position).Id,position);
                            popupWindow.dismiss();
                        }
                    });

                }else{
                    menuTextView.setText("举报");
                    new MenuPopupWindow(activity, menuView, popupWindow, view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postReportStatus(mOeTimelineList.get(position).Id);
                            popupWindow.dismiss();
                        }
                    });

                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen sets this flag to ask for a reload. The list is emptied and redrawn at
        // once, so stale rows are not shown while page one loads; the recorded first id goes with
        // the rows, so page one redraws even when it starts with the same status.
        if(ApplicationTrigger.IsNeedRefreshDiscoveryList){
            mOeTimelineList.clear();
            mOETimelineAdapter.notifyDataSetChanged();
            mOldFirstStatusID = "";
            count = 1;
            getDiscoveryTimeline(0,LIST_TAKE_NUMBER);
            // Cleared once the reload has been sent, so later resumes do not reload again.
            ApplicationTrigger.IsNeedRefreshDiscoveryList = false;
        }

    }

    /**
     * 获取主页图片信息
     */
    private void getStatusBanners(){
        SubscriberOnNextListener getBannersOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // Banner URLs are collected in the order of banners.Banners, so a pager position
                // also indexes that list in the click handler below.
                final Banners banners = ResponseConvertUtils.fromJson(response,Banners.class);
                final ArrayList<String> bannersImgUrlList = new ArrayList<>();
                for (int i = 0; i<banners.Banners.size(); i++){
                    bannersImgUrlList.add(banners.Banners.get(i).Image.ImageURL);
                }
                //设置播放适配器以及图片
                mRollPagerView.setAdapter(new RollPagerViewAdapter(bannersImgUrlList.toArray(new String[bannersImgUrlList.size()])));
                //轮播图点击监听
                mRollPagerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        ScrollPage currentSp = banners.Banners.get(position);
                        // A banner without a DeepLink does nothing when tapped.
                        if(currentSp.DeepLink!=null){
                            Intent i = new Intent(activity,WebViewWithTopbarActivity.class);
                            i.putExtra("URL",currentSp.DeepLink);
                            i.putExtra("title",currentSp.Title);
                            startActivity(i);
                        }
                    }
                });
            }
        };
        request.getStatusBanners(new ProgressSubscriber<>(getBannersOnNext,activity));
    }

    /**
     * 获取发现主页条目
     */
    private void getDiscoveryTimeline(final int skip, final int take){
        // skip and take are final so the reply callback can tell whether it holds page one.
        SubscriberOnNextListener getTimelineOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                mTimelineModel = ResponseConvertUtils.fromJson(response,Timeline.class);
                // Only a skip-0 response replaces the list. Any other skip appends to it. The
                // adapter is told of the replaced rows, and the recorded first id goes with them,
                // whatever the new page holds.
                if(skip==0&&mOeTimelineList.size()>0){
                    mOeTimelineList.clear();
                    mOETimelineAdapter.notifyDataSetChanged();
                    mOldFirstStatusID = "";
                }
                // A null Statuses adds nothing, but a skip-0 reply has still cleared the old rows
                // above.
                if (mTimelineModel.Statuses != null) {
                    mOeTimelineList.addAll(mTimelineModel.Statuses);
                }

                //防止无新数据重刷适配器  同时是否需要刷新
                if (mTimelineModel.Statuses != null && mTimelineModel.Statuses.size() != 0){
                    // The adapter is redrawn only when the first status id differs from the
                    // recorded one, or when a reload was requested. A skip-0 response has cleared
                    // the recorded id above, so it always redraws.
                    if(!mOldFirstStatusID.equals(mTimelineModel.Statuses.get(0).Id) || ApplicationTrigger.IsNeedRefreshDiscoveryList){
                        mOETimelineAdapter.notifyDataSetChanged();
                        // The recorded id is the list's first row, not the page's first. For a
                        // load-more page sent with skip 10, the page starts with a different
                        // status than the list, so the check above differs and the appended rows
                        // are drawn.
                        mOldFirstStatusID = mOeTimelineList.get(0).Id;
                    }
                }

                //刷新控件结束
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();

            }
        };
        request.getStatusPublicTimeline(skip,take,new ProgressSubscriber<>(getTimelineOnNext,activity));
    }

    /**
     * 点赞
     * @param position  点击图标位置
     */
    private void postDoLike(String statusID,final int position){
        SubscriberOnNextListener getMessageSubscriberOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                // Only a 200 reply marks the row as liked and flags the personal timeline for
                // reload; the shown count was already changed when the box was tapped.
                if(response.code()==200){
                    Log.i("Timeline","点赞成功");
                    mOeTimelineList.get(position).IsLiked = true;
                    ApplicationTrigger.IsNeedRefreshMeTimeline = true;
                }
            }
        };
        request.postDoLike(statusID,new ProgressSubscriber<>(getMessageSubscriberOnNext,activity));
    }

    private void postUnLike(String statusID, final int position){
        SubscriberOnNextListener getMessageSubscriberOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if(response.code()==200){
                    Log.i("Timeline","取消点赞成功");
                    // Mirrors postDoLike: only a 200 reply clears the liked mark and flags the
                    // personal timeline.
                    mOeTimelineList.get(position).IsLiked = false;
                    ApplicationTrigger.IsNeedRefreshMeTimeline = true;
                }
            }
        };
        request.postUnLike(statusID,new ProgressSubscriber<>(getMessageSubscriberOnNext,activity));
    }

    /**
     * 删除朋友圈
     */
    private void deleteStatus(String statusID,final int position){
        SubscriberOnNextListener getMessageSubscriberOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if(response.code()==200){
                    Log.i("UserTimeLine","删除朋友圈成功");
                    // The row is removed at the position captured when the menu opened, and the
                    // whole list is redrawn.
                    mOeTimelineList.remove(position);
                    mOETimelineAdapter.notifyDataSetChanged();
                }
            }
        };
        request.deleteStatus(statusID,new ProgressSubscriber<>(getMessageSubscriberOnNext,activity));

    }

    /**
     * 举报
     */
    private void postReportStatus(String statusID){

        SubscriberOnNextListener getMessageSubscriberOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                // A successful report is only logged; the list stays as it is.
                if(response.code()==200){
                    Log.i("UserTimeLine","举报朋友圈成功");

                }
            }
        };
        request.postReportStatus(statusID,new ProgressSubscriber<>(getMessageSubscriberOnNext,activity));

    }

    /**
     * 图片点击会回调此方法
     *
     * @param ninePhotoLayout 被点击的图片所在 BGANinePhotoLayout
     * @param view            被点击的图片
     * @param position        被点击的图片所在的索引
     * @param model           被点击的图片的model
     * @param models          图片集合的 model 列表
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, Pictrue model, List<Pictrue> models) {
        // The URL list is rebuilt from models on every tap, in model order.
        mPhotosPathList.clear();
        for(int i = 0; i<models.size();i++){
            mPhotosPathList.add(models.get(i).ImageURL);
        }
        // Collects the on-screen bounds of every child of the tapped picture's parent, in child
        // order, and sends them with the tapped index so the photo screen gets where each picture
        // sits.
        ViewGroup parent = (ViewGroup) view.getParent();
        final int childCount = parent.getChildCount();
        ArrayList<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            Rect r = new Rect();
            parent.getChildAt(i).getGlobalVisibleRect(r);
            bounds.add(r);
        }
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra("imgUrls",mPhotosPathList);
        intent.putExtra("index", position);
        intent.putExtra("bounds", bounds);
        startActivity(intent);
        // Passing 0 for both animations turns off the default activity transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 获取发现页消息通知
     */
    private void iniDiscoveryMessage(){
        // Opening the message screen hides the new-message strip at once, without waiting for a
        // new summary.
        newmeessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity,MessageActivity.class));
                newMessageLl.setVisibility(View.GONE);
                noMessageVw.setVisibility(View.VISIBLE);
            }
        });
        SubscriberOnNextListener getMessageSummaryOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                MessageSummary messageSummary = ResponseConvertUtils.fromJson(response,MessageSummary.class);
                // A positive StatusMsg shows the strip with the count, so 3 gives the text for
                // three new messages; zero or less shows the empty placeholder instead.
                if(messageSummary.StatusMsg>0){
                    if(messageSummary.StatusIcon!=null){
                        // The icon is loaded only when the summary has one; otherwise the circle
                        // image keeps whatever it showed before.
                        Glide.with(activity).load(QiniuUtil.QiniuPhotoSize(messageSummary.StatusIcon.ImageURL,0,80,80)).into(messageheaderCi);
                    }
                    messagecountTv.setText("有"+messageSummary.StatusMsg+"条新消息");
                    newMessageLl.setVisibility(View.VISIBLE);
                    noMessageVw.setVisibility(View.GONE);
                }else {
                    newMessageLl.setVisibility(View.GONE);
                    noMessageVw.setVisibility(View.VISIBLE);
                }

            }
        };
        request.getMessageSummary(new ProgressSubscriber<>(getMessageSummaryOnNext,activity));
    }
}
