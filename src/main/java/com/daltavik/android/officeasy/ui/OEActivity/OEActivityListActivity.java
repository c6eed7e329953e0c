/*
 * Lists activities in pages of ten, filtered by a category chosen from a horizontal strip that is
 * loaded from the server. onCreate fetches the user's favorites and the categories, binds the
 * activity list to oeActivities.OEActivities and requests page 0; load-more then fetches further
 * pages using count. Tapping a category stores its Id in CategoryID, which every list request
 * sends, and restarts paging from an empty list. onResume performs the same reset when
 * ApplicationTrigger.IsNeedRefreshActivities is set, then clears that flag. Tapping a row opens
 * OEActivityActivity with the tapped activity as the "OEActivity" extra.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEActivities;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.model.OEActivityCategories;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Response;

public class OEActivityListActivity extends BaseAppCompatActivity {

    /**
     * Page size for list requests. Skip offsets are multiples of it.
     */
    private static final int LIST_TAKE_NUMBER = 10;

    private TextView titleNameTv;
    private ImageButton backBtn;
    private TextView recordBtn;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView OEActivityRecyclerView;
    private OEActivityAdapter mOEActivityAdapter;
    /**
     * Index of the next page load-more will fetch. A fresh list starts at 1 because page 0 is
     * requested directly. It is reset by a category tap and by onResume, and set back by the error
     * handler.
     */
    private int count = 1;

    private RecyclerView OEActivityCategoriyRecycleView;
    /**
     * Number of categories from the last response. convert reads it to find the final chip.
     */
    private int Categories;

    private CommonAdapter OEActivityTypeadapter;
    private OEActivityCategories.OEActivityType selectedType;

    private OEActivities oeActivities = new OEActivities();
    /**
     * Replaced as a whole whenever initMyFavorites gets a response. postFavorite and
     * deleteFavorite add to it and remove from it locally.
     */
    private OEActivities myFavoritesList = new OEActivities();
    /**
     * Id of the selected category, sent with every list request. It stays null until a chip is
     * tapped, and while it is null the chip named "全部" is drawn as selected.
     */
    private String CategoryID = null;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lives outside this activity, so other code can set it to have this list rebuilt
        // when the screen resumes. Clearing it at the end makes each request trigger only one
        // reload.
        if (ApplicationTrigger.IsNeedRefreshActivities){
            oeActivities.OEActivities.clear();
            // The adapter is told the list is now empty before paging restarts at offset 0.
            mOEActivityAdapter.notifyDataSetChanged();

            count = 1;
            initMyFavorites();
            // Builds a new adapter over the same list and sets it on the view again. CategoryID is
            // left alone, so the reload stays inside the selected category.
            initOEActivityRecycleView();
            getOEActivityline(0, LIST_TAKE_NUMBER);
            ApplicationTrigger.IsNeedRefreshActivities = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oeactivity_list);

        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);


        titleNameTv.setText("活动");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);

        // Pull-to-refresh is disabled, so only load-more at the bottom fetches more data.
        mSmartRefreshLayout.setEnableRefresh(false);

        initMyFavorites();

        initCategoriyRecycleView();

        // The list adapter must exist before the first response calls notifyDataSetChanged on it.
        // The category strip is built later, inside its own response.
        initOEActivityRecycleView();
        getOEActivityline(0, LIST_TAKE_NUMBER);

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                int offset =  count * LIST_TAKE_NUMBER;
                getOEActivityline(offset, LIST_TAKE_NUMBER);
                count = count + 1;
            }
        });
    }

    public void initMyFavorites()
    {
        //获取我的收藏列表
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // The whole favorites list is replaced by the response rather than merged.
                myFavoritesList = ResponseConvertUtils.fromJson(response, OEActivities.class);
            }
        };

        request.getMyFavoritesActivity(true, 0, 0, new ProgressSubscriber<>(onNextListener, this));
    }

    public void initCategoriyRecycleView() {
        //OEActivity种类列表的数据
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                OEActivityCategories _oeActivityCategories = ResponseConvertUtils.fromJson(response, OEActivityCategories.class);
                // Kept so convert can detect the last chip. With 5 categories, position 4 gives
                // Categories == position + 1.
                Categories = _oeActivityCategories.OEActivityCategories.size();
                //OEActivityCategories类别列表
                OEActivityCategoriyRecycleView = (RecyclerView) findViewById(R.id.oeactivity_categoriy_rv);
                //设置RecyclerView的样式，StaggeredGridLayoutManager是网格模式的布局
                OEActivityCategoriyRecycleView.setLayoutManager(new StaggeredGridLayoutManager(1,
                        StaggeredGridLayoutManager.HORIZONTAL));


                //设置Adapter
                OEActivityTypeadapter = new CommonAdapter<OEActivityCategories.OEActivityType>(OEActivityListActivity.this,
                        R.layout.activity_oeactivity_categoriy_item,
                        _oeActivityCategories.OEActivityCategories) {
                    @Override
                    protected void convert(ViewHolder holder, final OEActivityCategories.OEActivityType oeActivityTypes, final int position) {
                        LinearLayout categoriyLL = holder.getView(R.id.oeactivity_categoriy_item_layout);
                        ImageView showImv = holder.getView(R.id.oeactivity_categoriy_item_icon_iv);
                        View bottomView = holder.getView(R.id.oeactivity_category_item_bottom);

                        // Only the last chip gets new layout params: all margins zero and full
                        // parent height, replacing whatever the item layout declared.
                        if (Categories==position+1)
                        {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                            lp.setMargins(0,0,0,0);
                            categoriyLL.setLayoutParams(lp);
                        }

                        // When an inactive icon exists, each bind first draws the chip unselected,
                        // with the inactive icon and a white underline. A recycled holder
                        // therefore loses the look of the chip it showed before, and the checks
                        // below repaint only the selected chip.
                        if (oeActivityTypes.IconNotActived != null)
                        {
                            Glide.with(OEActivityListActivity.this).load(oeActivityTypes.IconNotActived.ImageURL).into(showImv);
                            bottomView.setBackgroundColor(Color.WHITE);
                        }

                        // Selection rule: with no category picked, the chip named "全部" is
                        // highlighted; otherwise the chip whose Id equals CategoryID. The
                        // highlighted chip loads Icon, so a selected category must have one.
                        if (CategoryID == null) {
                            if ("全部".equals(oeActivityTypes.Name)) {
                                //未选择分类时，默认选中name为全部的选项
                                Glide.with(OEActivityListActivity.this).load(oeActivityTypes.Icon.ImageURL).into(showImv);
                                bottomView.setBackgroundColor(Color.rgb(20,150,150));
                            }
                        } else if (CategoryID.equals(oeActivityTypes.Id)) {
                            Glide.with(OEActivityListActivity.this).load(oeActivityTypes.Icon.ImageURL).into(showImv);
                            bottomView.setBackgroundColor(Color.rgb(20,150,150));
                        }

                        categoriyLL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedType = oeActivityTypes;
                                CategoryID = oeActivityTypes.Id;
                                // The order matters. Selection is redrawn first, then the list is
                                // cleared and paging restarts so page 0 of the new category does
                                // not mix with old rows. The list adapter is told at once, so no
                                // old row is bound from the emptied list before the response.
                                OEActivityTypeadapter.notifyDataSetChanged();
                                oeActivities.OEActivities.clear();
                                mOEActivityAdapter.notifyDataSetChanged();
                                count = 1;
                                getOEActivityline(0, LIST_TAKE_NUMBER);
                            }
                        });
                    }
                };
                OEActivityCategoriyRecycleView.setAdapter(OEActivityTypeadapter);
            }
        };

        // The strip and its adapter exist only after this response arrives. Until then
        // OEActivityTypeadapter is null and no chip can be tapped.
        request.getOEActivityCategories(new ProgressSubscriber<>(onNextListener, this));
    }

    public void initOEActivityRecycleView(){
        //recyclerview列表
        OEActivityRecyclerView =  findViewById(R.id.oeactivity_list_rv);
        //设置RecyclerView的样式，LinearLayoutManager是线性布局的意思
        OEActivityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置Adapter
        mOEActivityAdapter = new OEActivityAdapter(this,oeActivities.OEActivities);
        OEActivityRecyclerView.setNestedScrollingEnabled(false);
        //设置Adapter
        OEActivityRecyclerView.setAdapter(mOEActivityAdapter);

    }

    /**
     * Binds directly from the list passed in, with no copy taken, so rows appended to
     * oeActivities.OEActivities appear after notifyDataSetChanged.
     */
    public class OEActivityAdapter extends RecyclerView.Adapter<OEActivityAdapter.MyViewHolder> {

        private Context mContext;
        private ArrayList<OEActivity> mDatas;

        public OEActivityAdapter(Context context,ArrayList<OEActivity> datas) {
            mContext = context;
            mDatas = datas;
        }

        //创建ViewHolder
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_oeactivity_list_item,viewGroup,false));
            return holder;
        }

        //数据的绑定
        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {
            // Before loading, the cover URL is passed through QiniuUtil.QiniuPhotoSize with mode 1
            // and a size of 160 by 160.
            if (mDatas.get(i).CoverImage!=null)
            {
                int width = 160;
                int height = 160;
                Glide.with(mContext).load(QiniuUtil.QiniuPhotoSize(mDatas.get(i).CoverImage.ImageURL,1, width,height)).into(myViewHolder.oeactivityIV);
            }

            myViewHolder.oeactivityTitleTV.setText(mDatas.get(i).Title);
            // The status text starts as the formatted creation date. It is overwritten below while
            // the activity is running.
            myViewHolder.oeactivityStatusTv.setText(DateUtil.getDateForActivityItemCreatedTime(mDatas.get(i).CreatedAt));
            if(mDatas.get(i).Creator!=null)
            {
                myViewHolder.oeactivityCreator.setText(mDatas.get(i).Creator.UserName);
                if (mDatas.get(i).Creator.Avatar!=null)
                {
                    Glide.with(mContext).load(mDatas.get(i).Creator.Avatar.ImageURL).into(myViewHolder.oeactivityCreatorAvatar);
                }
                else
                {
                    myViewHolder.oeactivityCreatorAvatar.setImageResource(R.mipmap.user_avatar);
                }
            }
            else
            {
                // Without a creator, the name and avatar are reset explicitly so a recycled row
                // keeps nothing from its previous binding.
                myViewHolder.oeactivityCreator.setText("");
                myViewHolder.oeactivityCreatorAvatar.setImageResource(R.mipmap.user_avatar);
            }

            // StartAt and EndAt are multiplied by 1000 to be compared with the current time in
            // milliseconds, so they are taken as seconds. For example, 1,000 seconds becomes
            // 1,000,000 ms. The 1000L factor makes the product a long.
            long startAt = mDatas.get(i).StartAt * 1000L;
            long endAt = mDatas.get(i).EndAt * 1000L;
            // Both bounds are exclusive. At exactly the start or end instant the row keeps showing
            // the date text.
            if (startAt < Calendar.getInstance().getTimeInMillis() && Calendar.getInstance().getTimeInMillis() < endAt){
                myViewHolder.oeactivityStatusTv.setText("进行中");
            }

            //设置item的点击事件
            myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OEActivityListActivity.this, OEActivityActivity.class);
                    // Sends the whole activity object as an extra, so OEActivity must be
                    // Serializable or Parcelable. The index used is the one captured when this row
                    // was bound.
                    intent.putExtra("OEActivity",mDatas.get(i));
                    startActivity(intent);
                }
            });
        }

        //总共有多少条数据
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mDatas == null? 0: mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            LinearLayout itemLayout;
            ImageView oeactivityIV;
            TextView oeactivityTitleTV;
            TextView oeactivityStatusTv;
            TextView commentDate;
            TextView oeactivityCreator;
            CircleImageView oeactivityCreatorAvatar;


            public MyViewHolder(View itemView) {
                super(itemView);
                oeactivityIV = (ImageView) itemView.findViewById(R.id.oeactivity_listItem_CoverImage);
                oeactivityTitleTV = (TextView) itemView.findViewById(R.id.oeactivity_listItem_title);
                oeactivityStatusTv = (TextView) itemView.findViewById(R.id.oeactivity_listItem_statat);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.oeactivity_listItem);
                oeactivityCreator = itemView.findViewById(R.id.oeactivity_listItem_creator);
                oeactivityCreatorAvatar = itemView.findViewById(R.id.oeactivity_listItem_creatorAvatar);
            }
        }

    }

    /**
     * Requests up to take activities from offset skip in the current CategoryID and appends them
     * to oeActivities.OEActivities. The call passes the category first, then take, then skip.
     */
    private void getOEActivityline(int skip,int take){
        //通过网络请求，获取活动下列表数据
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                OEActivities _oeActivities = ResponseConvertUtils.fromJson(response, OEActivities.class);
                // Rows are appended in response order with no duplicate check. A category tap and
                // onResume clear the list before fetching page 0 again.
                for(int i=0;i<_oeActivities.OEActivities.size();i++){
                    oeActivities.OEActivities.add(_oeActivities.OEActivities.get(i));
                }
                mOEActivityAdapter.notifyDataSetChanged();
                // Both indicators are stopped after every successful page.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        };

        request.getOEActivityList(CategoryID,take, skip, new ProgressSubscriber(onNextListener, this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The failed page is the next one load-more asks for.
                count = skip / LIST_TAKE_NUMBER;
                mSmartRefreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * When the server accepts the request, shows a toast and adds the activity to myFavoritesList
     * locally, so the list stays current without being fetched again.
     */
    private void postFavorite(final OEActivity activity) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                ResponseConvertUtils.Validate(response);

                ToastUtils.show(OEActivityListActivity.this, "收藏成功");
                myFavoritesList.OEActivities.add(activity);
            }
        };

        request.postOEActivityFavorite(activity.Id, new ProgressSubscriber<>(onNextListener, this));
    }

    private void deleteFavorite(final OEActivity activity) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                ResponseConvertUtils.Validate(response);

                ToastUtils.show(OEActivityListActivity.this, "取消收藏成功");
                // ArrayList.remove relies on OEActivity.equals. If equals is not overridden, only
                // the identical object is removed, not an equal copy from another response.
                myFavoritesList.OEActivities.remove(activity);
            }
        };

        request.deleteOEActivityFavorite(activity.Id, new ProgressSubscriber<>(onNextListener, OEActivityListActivity.this));
    }
}
