/*
 * Shows one category's activities as a paged list on a HeaderViewPagerFragment page, ten per load,
 * and lets the user open an activity or mark it as a favourite. onCreateView reads CategoryID and
 * OEModule from the arguments, builds the list and asks for skip 0, then asks for skip count × 10
 * on each load-more. Every successful response is appended to the list held by oeActivities, which
 * the adapter reads in place. Tapping the favourite icon sends a delete or a post request. On
 * success it flips IsCollected on that row and redraws the list.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.OEActivities;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.HeaderViewPagerFragment;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * 活动页面分类Fragment
 */

public class OeTabItemFrament extends HeaderViewPagerFragment {

    // 分页中每页显示的列表长度
    private static final int LIST_TAKE_NUMBER = 10;
    // 当前fragment的分类id
    private String CategoryID = null;
    /**
     * The list view, also given to the base class through getScrollableView.
     */
    private RecyclerView OEActivityRecyclerView;
    private OEActivityAdapter mOEActivityAdapter;

    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Pages requested so far. It starts at 1 because onCreateView requests skip 0, and it goes up
     * on every load-more.
     */
    private int count = 1;
    private View contentView;
    /**
     * Owns the list the adapter is built on. onNext appends to that same list, so its OEActivities
     * field must not be replaced after initOEActivityRecycleView.
     */
    private OEActivities oeActivities = new OEActivities();
    LoadingView mLoadview;
    /**
     * fragment所属的OEModule
     */
    public int oeModule;
    /**
     * Used as the context for opening an activity, for the favourite toasts and for their progress
     * subscribers. The owner must set it before rows are tapped.
     */
    public OeTabListActivity oeTabListActivity;

    /**
     * Sets no arguments. The caller must add a Bundle with CategoryID and OEModule before
     * onCreateView, which reads getArguments directly.
     */
    public static OeTabItemFrament newInstance() {

        OeTabItemFrament fragment = new OeTabItemFrament();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent. The view is returned from onCreateView and attached by the
        // fragment machinery.
        this.contentView = inflater.inflate(R.layout.activity_oe_tab_fragment, null);

        // request is inherited from the base class and is set here, before getOEActivityline needs
        // it.
        request = OEApplication.getInstance().getRequest();

        Bundle bundle = this.getArguments();
        this.CategoryID = bundle.getString("CategoryID");
        this.oeModule = bundle.getInt("OEModule");

        this.mSmartRefreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.smart_refresh_layout);
        // 设置是否启用下拉刷新功能
        this.mSmartRefreshLayout.setEnableRefresh(false);

        this.mLoadview = (LoadingView) contentView.findViewById(R.id.loading_view);

        // The adapter must exist before the first request, because onNext calls
        // notifyDataSetChanged on it.
        initOEActivityRecycleView();
        getOEActivityline(0, LIST_TAKE_NUMBER);

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With count 2 and a page size of 10, this skips 20 items.
                int skip = count * LIST_TAKE_NUMBER;
                getOEActivityline(skip, LIST_TAKE_NUMBER);
                count++;
            }
        });

        return contentView;
    }

    /**
     * Gives the HeaderViewPagerFragment base this page's RecyclerView as its scrollable view.
     */
    @Override
    public View getScrollableView() {
        return OEActivityRecyclerView;
    }

    public void initOEActivityRecycleView() {
        OEActivityRecyclerView = (RecyclerView) contentView.findViewById(R.id.oeactivity_list_rv);
        OEActivityRecyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
        mOEActivityAdapter = new OEActivityAdapter(contentView.getContext(), oeActivities.OEActivities);
        OEActivityRecyclerView.setNestedScrollingEnabled(false);
        OEActivityRecyclerView.setAdapter(mOEActivityAdapter);
    }

    /**
     * Each call also replaces mLoadview's refresh callback, so a retry resends the most recent
     * skip and take and appends what arrives. getOEActivityList takes take before skip, the
     * reverse of this method's parameters.
     */
    private void getOEActivityline(final int skip, final int take) {
        final SubscriberOnNextListener<Response<JsonObject>> listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                OEActivities results = ResponseConvertUtils.fromJson(jsonObjectResponse, OEActivities.class);
                // Results are appended one by one in server order after the rows already shown. An
                // empty page adds nothing.
                for (int i = 0; i < results.OEActivities.size(); i++) {
                    oeActivities.OEActivities.add(results.OEActivities.get(i));

                }
                mOEActivityAdapter.notifyDataSetChanged();
                // Both indicators are closed, since this one listener serves the first page and
                // every load-more.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        };

        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                // Retries with the skip and take captured by this call.
                request.getOEActivityList(CategoryID, oeModule, take, skip, new ProgressSubscriber<Response<JsonObject>>(listener, getContext(), mLoadview));
            }
        });

        request.getOEActivityList(CategoryID, this.oeModule, take, skip, new ProgressSubscriber<Response<JsonObject>>(listener, getContext(), mLoadview));
    }

    public class OEActivityAdapter extends RecyclerView.Adapter<OEActivityAdapter.MyViewHolder> {

        private Context mContext;
        private ArrayList<OEActivity> mDatas;

        public OEActivityAdapter(Context context, ArrayList<OEActivity> oeactivities) {
            mContext = context;
            mDatas = oeactivities;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            View view;
            view = mLayoutInflater.inflate(R.layout.activity_oeactivity_list_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {

            // 渲染cell内容
            final OEActivity oeActivity = mDatas.get(position);

            if (mDatas.get(position).CoverImage != null) {
                // The cover URL goes through QiniuUtil.QiniuPhotoSize before Glide loads it. With
                // no cover, nothing is loaded.
                Glide.with(mContext).load(QiniuUtil.QiniuPhotoSize(mDatas.get(position).CoverImage.ImageURL, 0, 340, 480)).into(myViewHolder.oeactivityIV);
            }

            myViewHolder.oeactivityTitleTV.setText(mDatas.get(position).Title);

            // The status text shows CreatedAt formatted by DateUtil.getDateForInfo.
            myViewHolder.oeactivityStatusTv.setText(DateUtil.getDateForInfo(mDatas.get(position).CreatedAt));

            // Without a Creator the name is emptied and the default avatar shown, so a recycled
            // holder does not keep the previous row's creator.
            if (mDatas.get(position).Creator != null) {
                myViewHolder.oeactivityCreator.setText(mDatas.get(position).Creator.UserName);

                // A creator without an avatar falls back to the default user image.
                if (mDatas.get(position).Creator.Avatar != null) {
                    Glide.with(mContext).load(mDatas.get(position).Creator.Avatar.ImageURL).into(myViewHolder.oeactivityCreatorAvatar);
                } else {
                    myViewHolder.oeactivityCreatorAvatar.setImageResource(R.mipmap.user_avatar);
                }
            } else {
                myViewHolder.oeactivityCreator.setText("");
                myViewHolder.oeactivityCreatorAvatar.setImageResource(R.mipmap.user_avatar);
            }

            // The filled or outline icon follows IsCollected, which is also what the tap handler
            // below checks.
            if (oeActivity.IsCollected) {
                Glide.with(mContext).load(R.mipmap.liked_oeactivity).into(myViewHolder.likeIV);
            } else {
                Glide.with(mContext).load(R.mipmap.like_oeactivity).into(myViewHolder.likeIV);
            }

            myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses oeTabListActivity, not mContext, to build the Intent and start
                    // OEActivityActivity with the row's activity.
                    Intent intent = new Intent(oeTabListActivity, OEActivityActivity.class);
                    intent.putExtra("OEActivity", mDatas.get(position));
                    oeTabListActivity.startActivity(intent);
                }
            });

            myViewHolder.likeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Already collected means remove the favourite, otherwise add it. Nothing
                    // changes on the row until the server answers.
                    if (oeActivity.IsCollected) {
                        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener1 = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                            @Override
                            public void onNext(Response<NoBodyEntity> jsonObjectResponse) {
                                // Validate runs before the toast and flag change, so if it throws,
                                // the icon and IsCollected stay as they were.
                                ResponseConvertUtils.Validate(jsonObjectResponse);
                                ToastUtils.show(oeTabListActivity, "取消收藏成功");
                                Glide.with(mContext).load(R.mipmap.like_oeactivity).into(myViewHolder.likeIV);
                                mDatas.get(position).IsCollected = false;
                                // Redrawing every row from mDatas makes a recycled holder show the
                                // stored flag rather than the icon set just above.
                                mOEActivityAdapter.notifyDataSetChanged();
                            }
                        };
                        // The favourite is removed by the row's Id. This subscriber gets the
                        // activity context and no loading view.
                        request.deleteOEActivityFavorite(mDatas.get(position).Id, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener1, oeTabListActivity));
                    } else {
                        SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener1 = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                            @Override
                            public void onNext(Response<NoBodyEntity> jsonObjectResponse) {
                                ResponseConvertUtils.Validate(jsonObjectResponse);
                                ToastUtils.show(oeTabListActivity, "收藏成功");
                                Glide.with(mContext).load(R.mipmap.liked_oeactivity).into(myViewHolder.likeIV);
                                // Setting the flag on the shared object also switches the next tap
                                // on this row to the delete branch.
                                mDatas.get(position).IsCollected = true;
                                mOEActivityAdapter.notifyDataSetChanged();
                            }
                        };
                        // The favourite is added by the row's Id, with the same kind of subscriber
                        // as the delete branch.
                        request.postOEActivityFavorite(mDatas.get(position).Id, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener1, oeTabListActivity));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return mDatas == null ? 0 : mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView oeactivityIV;
            TextView oeactivityTitleTV;
            TextView oeactivityStatusTv;
            LinearLayout itemLayout;
            ImageView likeIV;
            TextView oeactivityCreator;
            CircleImageView oeactivityCreatorAvatar;
            TextView commentDate;

            /**
             * Looks up each row's views once, when the row is inflated.
             */
            public MyViewHolder(View itemView) {
                super(itemView);

                oeactivityIV = (ImageView) itemView.findViewById(R.id.oeactivity_listItem_CoverImage);
                oeactivityTitleTV = (TextView) itemView.findViewById(R.id.oeactivity_listItem_title);
                oeactivityStatusTv = (TextView) itemView.findViewById(R.id.oeactivity_listItem_statat);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.oeactivity_listItem);
                likeIV = (ImageView) itemView.findViewById(R.id.like_iv);
                oeactivityCreator = (TextView) itemView.findViewById(R.id.oeactivity_listItem_creator);
                oeactivityCreatorAvatar = (CircleImageView) itemView.findViewById(R.id.oeactivity_listItem_creatorAvatar);
            }
        }

    }

    private void deleteFavorite(final OEActivity oeActivity, Context mContext, final ImageView imageView, final int position) {

    }

    private void postFavorite(OEActivity oeActivity, Context mContext, final ImageView imageView, final int position) {

    }

}
