/*
 * Lists the activities returned by getOEActivityMyFavorites in pages of LIST_TAKE_NUMBER, and lets
 * a long press remove one. onResume clears the list and fetches the first page. Each load-more
 * gesture requests the next page, and every response is appended to the single list that the
 * adapter shares. Rows here have no tap action. A long press opens a one-entry menu that sends a
 * delete request and, on success, reloads through onResume.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Context;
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

public class MeMyFavoritesFragment extends HeaderViewPagerFragment {

    private static final int LIST_TAKE_NUMBER = 5;
    private RecyclerView mRecyclerView;

    /**
     * Counts pages requested so far. It is reset to 1 in onResume because the skip-0 request there
     * counts as the first page.
     */
    private int count = 1;

    private MyFavoritesAdapter mMyFavoritesAdapter;

    /**
     * Its OEActivities list is the very list the adapter reads, so it is only ever cleared and
     * appended to, never reassigned.
     */
    private OEActivities favorites = new OEActivities();

    private MenuDialog mMenuDialog;
    private ArrayList<String> menuTextList = new ArrayList<>();

    private SmartRefreshLayout mSmartRefreshLayout;

    public static MeMyFavoritesFragment newInstance() {
        return new MeMyFavoritesFragment();
    }

    /**
     * Called on every resume and after each successful removal. It clears the rows, tells the
     * adapter, and reloads from skip 0. It needs the adapter that onCreateView builds.
     */
    @Override
    public void onResume() {
        super.onResume();
        favorites.OEActivities.clear();
        mMyFavoritesAdapter.notifyDataSetChanged();
        count = 1;
        getMyFavoritesline(0, LIST_TAKE_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_me_myfavorites, null);

        mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        // Refresh is disabled, so only the load-more gesture and onResume fetch data.
        mSmartRefreshLayout.setEnableRefresh(false);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.me_myfavorites_rv);
        initRecycleView();

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: after onResume count is 1, so the first load-more asks for skip 5, take
                // 5, and the second asks for skip 10. count grows when the request is sent,
                // whether or not the request succeeds.
                int skip = count * LIST_TAKE_NUMBER;
                getMyFavoritesline(skip, LIST_TAKE_NUMBER);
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
     * Must run after mRecyclerView is found. It creates the adapter that the page handler and
     * onResume notify.
     */
    public void initRecycleView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mMyFavoritesAdapter = new MyFavoritesAdapter(getActivity(), favorites.OEActivities);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mMyFavoritesAdapter);
    }


    /**
     * The service method takes take before skip, the reverse of this method's parameters. Each
     * page is appended in the order responses arrive.
     */
    private void getMyFavoritesline(int skip, int take) {
        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                // An empty result appends nothing, but the adapter is still notified and the
                // loading indicator is still finished.
                OEActivities result = ResponseConvertUtils.fromJson(jsonObjectResponse, OEActivities.class);
                for (int i=0; i < result.OEActivities.size(); i++){
                    favorites.OEActivities.add(result.OEActivities.get(i));
                }
                mMyFavoritesAdapter.notifyDataSetChanged();

                // Ends the layout's loading animation, including the one started by the load-more
                // gesture.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        };

        request.getOEActivityMyFavorites(take, skip, new ProgressSubscriber<>(onNextListener, getActivity()));

    }


    /**
     * Keeps a reference to the fragment's list rather than a copy, so rows appended by the
     * fragment appear after notifyDataSetChanged.
     */
    public class MyFavoritesAdapter extends RecyclerView.Adapter<MyFavoritesAdapter.MyViewHolder> {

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

        public MyFavoritesAdapter(Context context, ArrayList<OEActivity> data) {
            mContext = context;
            mDatas = data;
        }

        @Override
        public MyFavoritesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyFavoritesAdapter.MyViewHolder myViewHolder = new MyFavoritesAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_me_oeactivity_faoritesenrolls_item, parent, false));

            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // A null CoverImage skips loading, so the image view keeps whatever it last displayed.
            if (mDatas.get(position).CoverImage != null) {
                Glide.with(mContext).load(mDatas.get(position).CoverImage.ImageURL).into(holder.imageIV);
            }
            holder.titleTV.setText(mDatas.get(position).Title);
            holder.startTimeTV.setText(DateUtil.getDateForActivityItemStartEndTime(mDatas.get(position).StartAt));
            // These rows read Address1 for the address text, while the enrollments list reads
            // Address.
            holder.addressTV.setText(mDatas.get(position).Address1);
            // Times are seconds compared with the clock in milliseconds after scaling by 1000L.
            // For example, StartAt 100 and EndAt 200 at 250000 ms take the second branch. A time
            // equal to either bound matches no branch and leaves the text unchanged.
            if (mDatas.get(position).StartAt * 1000L < Calendar.getInstance().getTimeInMillis() &&
                    Calendar.getInstance().getTimeInMillis() < mDatas.get(position).EndAt * 1000L) {
                holder.statusTV.setText("进行中");
            } else if (Calendar.getInstance().getTimeInMillis() > mDatas.get(position).EndAt * 1000L) {
                holder.statusTV.setText("已结束");
            } else if (mDatas.get(position).StartAt * 1000L > Calendar.getInstance().getTimeInMillis()) {
                holder.statusTV.setText("未开始");
            }


            // Removal is reached only through the long press.
            holder.oeactivityLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MeMyFavoritesFragment.this.deleteFavorite(mDatas.get(position));
                    // Returning false leaves the long press unconsumed; no click listener is set
                    // on this row.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return mDatas == null ? 0 : mDatas.size();
        }

    }

    /**
     * Creates a new single-entry MenuDialog on each call, so only position 0 sends a request. The
     * activity parameter is captured for the request's Id.
     */
    private void deleteFavorite(OEActivity activity){
        menuTextList.clear();
        menuTextList.add("取消收藏");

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
                                        // list and fetches the first page again, so the list
                                        // matches what the server now returns.
                                        ResponseConvertUtils.Validate(responseResponse);
                                        ToastUtils.show(getActivity(), "取消收藏成功");
                                        onResume();
                                    }
                                };
                                request.deleteOEActivityFavorite(activity.Id, new ProgressSubscriber<>(onNextListener, getActivity()));
                                // The dialog closes as soon as the request is sent, without
                                // waiting for the response.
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
