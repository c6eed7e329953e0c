/*
 * Shows the user's custom activity reservations as a paged list, ten rows per page, and opens a
 * detail screen when a row is tapped. onCreate builds the views, wires the listeners and asks for
 * the first page. Each later page comes from the load-more gesture at skip = count × 10, and every
 * successful response is appended to one list that the adapter reads directly. The list is
 * cleared, count is reset to 1 and loading restarts at skip 0 whenever the LoadingView asks for a
 * refresh or a detail screen started here returns. Each new request unsubscribes the previous one,
 * so one subscriber at most is live.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ReserveActivities;
import com.daltavik.android.officeasy.model.ReserveActivity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.ui.ECActivity.EcAppointmentActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;

/**
 * 定制活动列表
 */

public class OEReserveActivityListActivity extends BaseAppCompatActivity {

    private TextView titleName;
    private ImageButton backBtn;

    private SmartRefreshLayout mSmartRefreshLayout;
    // 我的预约活动的列表
    private RecyclerView myReserveActivityListRv;

    /**
     * Page size: passed as take on every request, and also used to turn count into a skip and a
     * skip back into count.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    /**
     * Every loaded row, in the order the pages arrived. The adapter holds this same instance, so
     * it is only changed in place with clear and addAll, never reassigned.
     */
    private List<ReserveActivity> reserveActivities = new ArrayList<>();
    /**
     * Pages requested so far, including the first. It starts at 1 because onCreate loads skip 0,
     * so the first load-more asks for skip 10.
     */
    private int count = 1;
    private ReserveActivityAdapter reserveActivityAdapter;
    /**
     * The request in flight, kept so that the next request can unsubscribe it before starting.
     */
    Subscriber<Response<JsonObject>> subscriber;
    /**
     * Assigned in initListener rather than initView. Both loadDateForList and the refresh callback
     * use it.
     */
    LoadingView mLoadview;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreserve_activity_list);

        // Order matters: initView finds the refresh layout and list, initListener then creates the
        // adapter and finds mLoadview, and only after that can loadDateForList use them.
        initView();
        initListener();

        loadDateForList(0,LIST_TAKE_NUMBER);
    }
    /**
     * Request code for every detail screen started from a row. onActivityResult matches on it
     * alone.
     */
    int REQUEST_CODE = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a detail screen reloads the whole list, whatever resultCode is, so
        // status changes made there show up. Clearing and notifying before the request keeps the
        // adapter from drawing removed rows, and count goes back to 1 to match the reloaded first
        // page.
        if (requestCode == REQUEST_CODE) {
            reserveActivities.clear();
            count = 1;
            reserveActivityAdapter.notifyDataSetChanged();
            loadDateForList(0,LIST_TAKE_NUMBER);
        }
    }

    /**
     * 加载列表页数据
     * @param skip
     * @param take
     */
    private void loadDateForList(final int skip, final int take) {

        // Runs only when a page arrives: it appends the rows, redraws, closes both refresh
        // indicators and updates the empty state. An empty page adds nothing.
        SubscriberOnNextListener<Response<JsonObject>> listener = new SubscriberOnNextListener<Response<JsonObject>>() {

            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {

                ReserveActivities results = ResponseConvertUtils.fromJson(jsonObjectResponse , ReserveActivities.class);
                reserveActivities.addAll(results.Data);
                reserveActivityAdapter.notifyDataSetChanged();
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();

                // The empty state is judged on the whole list, not on this page. An empty third
                // page after 20 rows still reports data.
                if(OEReserveActivityListActivity.this.reserveActivities.size()==0){
                    mLoadview.setHasData(false);
                }else{
                    mLoadview.setHasData(true);
                }
            }
        };
        // Dropping the previous subscriber stops its page from arriving after this one, for
        // example after a reset has cleared the list.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        // The first page passes mLoadview to ProgressSubscriber. Later pages do not, and instead
        // override onError to restore count and close the load-more indicator.
        if(skip==0){
            subscriber = new ProgressSubscriber<>(listener ,this,mLoadview);
        }else{
            subscriber = new ProgressSubscriber<Response<JsonObject>>(listener ,this) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Example: load-more with count 2 sends skip 20 and raises count to 3. If that
                    // fails, 20 / 10 sets count back to 2, so the next load-more sends skip 20
                    // again.
                    count = skip / LIST_TAKE_NUMBER;
                    mSmartRefreshLayout.finishLoadmore();
                }
            };
        }
        // request is not declared here, so it comes from BaseAppCompatActivity. Its callback is
        // the subscriber chosen above.
        request.getReserveActivities(skip, take, subscriber);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        myReserveActivityListRv = (RecyclerView) findViewById(R.id.myReserveActivityListRv);
        titleName.setText("定制活动");
    }

    /**
     * 设置监听事件
     */
    private void initListener() {
        // 返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back reports RESULT_OK with an empty Intent to whatever screen started
                // this one.
                Intent intent = new Intent();
                setResult(RESULT_OK , intent);
                finish();
            }
        });

        // Pull-down refresh is off. Reloads come only from the LoadingView callback and from
        // onActivityResult.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Right after the first page count is 1, so this sends skip 10.
                int skip = count * LIST_TAKE_NUMBER;
                loadDateForList(skip, LIST_TAKE_NUMBER);
                // count goes up as soon as the request is sent and goes back if it fails, so a
                // failed page is asked for again on the next load-more.
                count++;
            }
        });
        // 展示定制活动列表
        reserveActivityAdapter = new ReserveActivityAdapter(this , reserveActivities);
        myReserveActivityListRv.setLayoutManager(new LinearLayoutManager(this));
        myReserveActivityListRv.setAdapter(reserveActivityAdapter);
        myReserveActivityListRv.setNestedScrollingEnabled(false);
        this.mLoadview = (LoadingView) findViewById(R.id.loading_view);
        // Same reset as onActivityResult: clear the list, set count to 1, redraw, then request
        // skip 0.
        this.mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                reserveActivities.clear();
                count = 1;
                reserveActivityAdapter.notifyDataSetChanged();
                loadDateForList(0,LIST_TAKE_NUMBER);
            }
        });
    }


    /**
     * 定制活动列表的显示
     */
    public class ReserveActivityAdapter extends RecyclerView.Adapter<ReserveActivityAdapter.ViewHolder> {

        /**
         * Used to inflate rows and as the Glide context.
         */
        private Context context;
        /**
         * The activity's own list object, so rows the activity appends show up after its
         * notifyDataSetChanged.
         */
        private List<ReserveActivity> reserveActivities;

        public ReserveActivityAdapter(Context context, List<ReserveActivity> reserveActivities) {
            this.context = context;
            this.reserveActivities = reserveActivities;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View myReserveActivityListItem = inflater.inflate(R.layout.activity_myreserve_activity_list_item, parent, false);
            return new ViewHolder(myReserveActivityListItem);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The row object is final so the click listener below sends the same reservation that
            // was drawn.
            final ReserveActivity reserveActivity = reserveActivities.get(position);

            // The cover is loaded only when the activity has one. No other image is set here.
            if(reserveActivity.Activity.CoverImage!=null){
                Glide.with(context).load(reserveActivity.Activity.CoverImage.ImageURL).into(holder.activityImage);
            }

            holder.activityName.setText(reserveActivity.Activity.Name);

            if (reserveActivity.Activity.CreatedBy.Avatar!=null) {
                Glide.with(context).load(reserveActivity.Activity.CreatedBy.Avatar.ImageURL).into(holder.activityAdminAvatar);
            }
            holder.activityAdmin.setText(reserveActivity.Activity.CreatedBy.UserName);

            // The card's date is when the activity was created, formatted by
            // DateUtil.getDateToMMdd.
            holder.activityDate.setText(DateUtil.getDateToMMdd(reserveActivity.Activity.CreatedAt));

            holder.reserveUserName.setText(reserveActivity.Name);

            holder.reserveUserPhone.setText(reserveActivity.MobileNumber);

            holder.reserveUserCompany.setText(reserveActivity.CompanyName);

            // A From of zero means there is no reservation time, so the field is blanked instead
            // of formatting zero as a date.
            if (reserveActivity.From == 0.0f) {
                holder.reserveDate.setText("");
            } else {
                holder.reserveDate.setText(DateUtil.getDateToMMdd(reserveActivity.From));
            }


            // Status picks both the icon and the label: 0 is orange and waiting, 1 is blue and
            // processed, 2 is gray and cancelled. Any other value sets neither.
            if (reserveActivity.Status == 0) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_orange);
                holder.reserveStatus.setText("等待处理");
            } else if (reserveActivity.Status == 1) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_blue);
                holder.reserveStatus.setText("已处理");
            } else if (reserveActivity.Status == 2) {
                holder.reserveStatusImage.setImageResource(R.mipmap.reserve_gray);
                holder.reserveStatus.setText("已取消");
            }

            holder.myReserveActivityListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The whole reservation is put in the Intent under "reserveActivity".
                    Intent intent = new Intent(OEReserveActivityListActivity.this , EcAppointmentActivity.class);
                    intent.putExtra("reserveActivity" , reserveActivity);
                    // Status selects the type extra: 0 sends "2", 1 sends "4" and 2 sends "3". The
                    // screen is started for a result with REQUEST_CODE, so coming back reloads the
                    // list. Any other status starts nothing.
                    if(reserveActivity.Status==0){
                        intent.putExtra("type","2");
                        startActivityForResult(intent,REQUEST_CODE);
                    }else  if(reserveActivity.Status==1){
                        intent.putExtra("type","4");
                        startActivityForResult(intent,REQUEST_CODE);
                    }else  if(reserveActivity.Status==2){
                        intent.putExtra("type","3");
                        startActivityForResult(intent,REQUEST_CODE);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return reserveActivities == null ? 0 : reserveActivities.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding only sets values.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            // 活动图片
            ImageView activityImage;
            // 活动名称
            TextView activityName;
            // 活动发布人头像
            CircleImageView activityAdminAvatar;
            // 活动发布人
            TextView activityAdmin;
            // 活动发布时间
            TextView activityDate;
            // 预约人姓名
            TextView reserveUserName;
            // 预约人电话
            TextView reserveUserPhone;
            // 预约人公司
            TextView reserveUserCompany;
            // 预约时间
            TextView reserveDate;
            // 预约状态图片
            ImageView reserveStatusImage;
            // 预约状态名称
            TextView reserveStatus;

            /**
             * Root of the row, which receives the tap that opens the detail screen.
             */
            LinearLayout myReserveActivityListItem;

            public ViewHolder(View itemView) {
                super(itemView);

                activityImage = (ImageView) itemView.findViewById(R.id.activityImage);
                activityName = (TextView) itemView.findViewById(R.id.activityName);
                activityAdminAvatar = (CircleImageView) itemView.findViewById(R.id.activityAdminAvatar);
                activityAdmin = (TextView) itemView.findViewById(R.id.activityAdmin);
                activityDate = (TextView) itemView.findViewById(R.id.activityDate);
                reserveUserName = (TextView) itemView.findViewById(R.id.reserveUserName);
                reserveUserPhone = (TextView) itemView.findViewById(R.id.reserveUserPhone);
                reserveUserCompany = (TextView) itemView.findViewById(R.id.reserveUserCompany);
                reserveDate = (TextView) itemView.findViewById(R.id.reserveDate);
                reserveStatusImage = (ImageView) itemView.findViewById(R.id.reserveStatusImage);
                reserveStatus = (TextView) itemView.findViewById(R.id.reserveStatus);
                myReserveActivityListItem = (LinearLayout) itemView.findViewById(R.id.myReserveActivityListItem);
            }
        }

    }

}
