/*
 * Lists the activities returned by getOEActivityMyEnrolls in pages of LIST_TAKE_NUMBER, and lets a
 * long press cancel one of them. onResume empties the shared list and fetches the first page. Each
 * load-more gesture fetches the next page, and every response is appended to the one list the
 * adapter reads. A tap opens the detail screen for that row. A long press opens a one-entry menu
 * whose choice sends a cancel request and, on success, calls onResume so the list is rebuilt from
 * the first page.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.OEActivities;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.OEActivity.OEActivityActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.HeaderViewPagerFragment;
import com.daltavik.android.officeasy.widget.MenuDialog;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Response;

public class MeMyEnrollsFragment extends HeaderViewPagerFragment {

    private static final int LIST_TAKE_NUMBER = 5;
    private static OEActivity activity;

    private RecyclerView mRecyclerView;

    /**
     * Counts pages requested so far, with the skip-0 page from onResume as the first, so the next
     * load-more starts at skip count * LIST_TAKE_NUMBER.
     */
    private int count = 1;

    MyEnrollsAdapter mMyEnrollsAdapter;

    /**
     * Holds every loaded row. Its OEActivities list is the same instance the adapter was given, so
     * rows must be added to that list in place; assigning a new list would leave the adapter
     * showing the old one.
     */
    OEActivities enrolls = new OEActivities();

    private MenuDialog mMenuDialog;
    private ArrayList<String> menuTextList = new ArrayList<>();

    SmartRefreshLayout mSmartRefreshLayout;

    public static MeMyEnrollsFragment newInstance() {
        return new MeMyEnrollsFragment();
    }

    /**
     * Runs on every return to this fragment, so the list is rebuilt rather than appended to.
     * Clearing first keeps pages that are already shown from appearing twice. It relies on
     * onCreateView having already created mMyEnrollsAdapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        enrolls.OEActivities.clear();
        mMyEnrollsAdapter.notifyDataSetChanged();
        count = 1;
        getMyEnrollsline(0, LIST_TAKE_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_me_myenrolls, null);

        mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        // Pull-to-refresh is off. Only the load-more gesture and onResume fetch data.
        mSmartRefreshLayout.setEnableRefresh(false);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.oeactivity_item_tab_commentlist);
        initRecycleView();

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With count 1, the first load-more asks for skip 5, take 5; count then becomes 2,
                // so the next asks for skip 10. count grows when the request is sent, not when it
                // succeeds.
                int skip = count * LIST_TAKE_NUMBER;
                getMyEnrollsline(skip, LIST_TAKE_NUMBER);
                count++;
            }
        });

        return view;
    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }

    /**
     * Must run after mRecyclerView is found. The adapter created here is the one that onResume and
     * the page handler notify.
     */
    public void initRecycleView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mMyEnrollsAdapter = new MyEnrollsAdapter(getActivity(), enrolls.OEActivities);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mMyEnrollsAdapter);
    }


    /**
     * Fetches one page and appends it to enrolls. The service call takes take before skip, the
     * reverse of this method's parameters. Rows are appended in the order responses arrive.
     */
    private void getMyEnrollsline(int skip, int take) {
        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                // An empty page adds no rows, but the adapter is still notified and the loading
                // indicator is still finished.
                OEActivities result = ResponseConvertUtils.fromJson(jsonObjectResponse, OEActivities.class);
                for (int i=0; i < result.OEActivities.size(); i++){
                    enrolls.OEActivities.add(result.OEActivities.get(i));
                }
                mMyEnrollsAdapter.notifyDataSetChanged();

                // Both finish calls end whatever loading animation the layout shows, including the
                // one started by the load-more gesture.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        };

        request.getOEActivityMyEnrolls(take, skip, new ProgressSubscriber<>(onNextListener, getActivity()));

    }


    /**
     * Reads mDatas at bind time and never copies it, so rows reflect whatever the fragment has
     * appended to the shared list.
     */
    public class MyEnrollsAdapter extends RecyclerView.Adapter<MyEnrollsAdapter.MyViewHolder> {

        private Context mContext;
        private ArrayList<OEActivity> mDatas;


        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageIV;
            TextView titleTV;
            TextView startTimeTV;
            TextView addressTV;
            TextView statusTV;
            LinearLayout oeactivityLayout;

            public MyViewHolder(View itemView) {
                super(itemView);

                imageIV = (ImageView) itemView.findViewById(R.id.me_oeactivity_favoritesenrolls_item_image);
                titleTV = (TextView) itemView.findViewById(R.id.me_oeactivity_favoritesenrolls_item_title);
                startTimeTV = (TextView) itemView.findViewById(R.id.me_oeactivity_favoritesenrolls_item_starttime);
                addressTV = (TextView) itemView.findViewById(R.id.me_oeactivity_favoritesenrolls_item_address);
                statusTV = (TextView) itemView.findViewById(R.id.me_oeactivity_favoritesenrolls_item_status);
                oeactivityLayout = (LinearLayout) itemView.findViewById(R.id.me_oeactivity_favoritesenrolls_item_layout);

            }
        }

        public MyEnrollsAdapter(Context context, ArrayList<OEActivity> data) {
            mContext = context;
            mDatas = data;
        }

        @Override
        public MyEnrollsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyEnrollsAdapter.MyViewHolder myViewHolder = new MyEnrollsAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_me_oeactivity_faoritesenrolls_item, parent, false));

            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // When CoverImage is null, no image is loaded and the image view is left as it was.
            if (mDatas.get(position).CoverImage != null) {
                Glide.with(mContext).load(mDatas.get(position).CoverImage.ImageURL).into(holder.imageIV);
            }
            holder.titleTV.setText(mDatas.get(position).Title);
            holder.startTimeTV.setText(DateUtil.getDateForActivityItemStartEndTime(mDatas.get(position).StartAt));
            holder.addressTV.setText(mDatas.get(position).Address);
            // StartAt and EndAt are seconds, scaled by 1000 to compare with the current time in
            // milliseconds; the 1000L makes each product a long. For example, StartAt 100 and
            // EndAt 200 at now 150000 ms take the first branch. When now equals either bound
            // exactly, no branch sets the status text.
            if (mDatas.get(position).StartAt * 1000L < Calendar.getInstance().getTimeInMillis() &&
                    Calendar.getInstance().getTimeInMillis() < mDatas.get(position).EndAt * 1000L) {
                holder.statusTV.setText("进行中");
            } else if (Calendar.getInstance().getTimeInMillis() > mDatas.get(position).EndAt * 1000L) {
                holder.statusTV.setText("已结束");
            } else if (mDatas.get(position).StartAt * 1000L > Calendar.getInstance().getTimeInMillis()) {
                holder.statusTV.setText("未开始");
            }

            holder.oeactivityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the activity detail page with the selected item
                    Intent intent = new Intent(getActivity(), OEActivityActivity.class);
                    // The whole OEActivity is passed as an extra, so the model must be
                    // Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("OEActivity", mDatas.get(position));
                    startActivity(intent);
                }
            });

            holder.oeactivityLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // position is the one bound for this row. Clearing and reloading the list
                    // rebinds rows, which attaches fresh listeners.
                    MeMyEnrollsFragment.this.deleteEnrollment(mDatas.get(position));
                    // The long press is consumed, so the row's click does not also open the detail.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of failing.
            return mDatas == null ? 0 : mDatas.size();
        }

    }

    /**
     * Builds a new MenuDialog each time with a single entry, so only position 0 acts. The dialog
     * closes as soon as the request is sent, and the list reloads only in the success callback.
     */
    private void deleteEnrollment(OEActivity activity){
        menuTextList.clear();
        menuTextList.add("取消报名");

        mMenuDialog = new MenuDialog(getActivity(), R.style.DialogStyle, menuTextList,

                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                SubscriberOnNextListener<Response<NoBodyEntity>> onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                                    @Override
                                    public void onNext(Response<NoBodyEntity> responseResponse) {
                                        // Validate runs before the toast. onResume then clears the
                                        // list and fetches the first page again, so the list shows
                                        // what the server now returns.
                                        ResponseConvertUtils.Validate(responseResponse);
                                        ToastUtils.show(getActivity(), "取消报名成功");
                                        onResume();
                                    }
                                };
                                request.deleteEnrollment(activity.Id, new ProgressSubscriber<>(onNextListener, getActivity()));
                                mMenuDialog.dismiss();
                                break;

                            default:

                                break;
                        }
                    }
                });

        mMenuDialog.show();
    }

}
