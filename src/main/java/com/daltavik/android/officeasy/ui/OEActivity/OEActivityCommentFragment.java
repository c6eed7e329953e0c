/*
 * Shows the comments of one OEActivity as a paged vertical list that loads more rows when
 * scrolling stops near its end. The activity comes from the static setActivity, which must be
 * called before any load because each request reads its Id. Every load goes through
 * getOEActivityCommentline, whose response appends to the single comments list that each adapter
 * instance displays; a page at skip 0 first empties that list. The count field holds the next page
 * number: the scroll listener reads and advances it, onResume resets it, and a failed request
 * rolls it back.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.model.OEActivityComments;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.HeaderViewPagerFragment;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import retrofit2.Response;

public class OEActivityCommentFragment extends HeaderViewPagerFragment {

    /**
     * Page size; with count it gives the skip of each request, e.g. count 2 gives skip 20.
     */
    private final static int LIST_TAKE_NUMBER = 10;
    static int bottomHeight;
    private View bottomView;
    private RecyclerView mRecyclerView;
    OEActivityCommentAdapter mOEActivityCommentAdapter;
    private View contentView;
    /**
     * Starts at 1 because onResume loads page 0 itself, so the first scroll asks for skip 10.
     */
    private int count = 1;
    /**
     * Owns the list handed to every adapter; it is cleared and refilled in place, never replaced,
     * so each adapter keeps seeing current data.
     */
    OEActivityComments comments = new OEActivityComments();

    public static OEActivityCommentFragment newInstance() {
        OEActivityCommentFragment OEActivityCommentFragment = new OEActivityCommentFragment();
        return OEActivityCommentFragment;
    }

    SmartRefreshLayout mSmartRefreshLayout;

    @Override
    public void onResume() {
        super.onResume();
        // The adapter must exist before the notifyDataSetChanged call below.
        initRecycleView();

        // Clears the shared list and restarts paging before reloading from skip 0 so a return to
        // this screen does not append duplicates of the first page or skip pages on the next scroll.
        comments.OEActivityComments.clear();
        count = 1;
        mOEActivityCommentAdapter.notifyDataSetChanged();
        getOEActivityCommentline(0, LIST_TAKE_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_oeactivity_item_tab_contentlist, null);
        // mRecyclerView must be assigned before initRecycleView runs, since that method
        // dereferences it.
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.oeactivity_item_tab_commentlist);
        initRecycleView();

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onResume by hand, so the reset and page-0 request happen here and again when the
        // system resumes the fragment; both leave count at 1.
        onResume();
    }

    @Override
    public View getScrollableView() {
        // Null until onCreateView has run.
        return mRecyclerView;
    }


    private static OEActivity activity;

    public static void setActivity(OEActivity activity) {
        OEActivityCommentFragment.activity = activity;
    }

    /**
     * Builds a new adapter over the same comments list each time, so earlier adapters and loaded
     * data stay consistent, and replaces the scroll listener of an earlier call.
     */
    public void initRecycleView() {
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(manager);
        mOEActivityCommentAdapter = new OEActivityCommentAdapter(getActivity(), comments.OEActivityComments);
        mRecyclerView.setAdapter(mOEActivityCommentAdapter);
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                // Loads the next page only once scrolling has stopped with one of the last three
                // items visible: with 10 items, a last visible position of 7 or more meets 7 >= 10
                // - 3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem >= manager.getItemCount() - 3) {
                    // The skip is the number of rows already requested: count 1 gives 10, count 2
                    // gives 20.
                    int skip = count * LIST_TAKE_NUMBER;                //跳过几条.
                    getOEActivityCommentline(skip, LIST_TAKE_NUMBER);
                    // Advances when the request is sent and goes back if it fails, so a failed
                    // page is asked for again by the next scroll.
                    count++;
                }
            }
        });
    }

    //获取活动评论列表

    /**
     * @param skip
     * @param take
     */
    private void getOEActivityCommentline(int skip, int take) {
        // Runs only for a successful response; new rows go after those already shown, in response
        // order, and one full refresh redraws the list.
        SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> stringResponse) {

                if (skip == 0) comments.OEActivityComments.clear(); // onViewCreated and the lifecycle both load page 0
                OEActivityComments results;
                results = ResponseConvertUtils.fromJson(stringResponse, OEActivityComments.class);

                for (int i = 0; i < results.OEActivityComments.size(); i++) {
                    comments.OEActivityComments.add(results.OEActivityComments.get(i));
                }

                mOEActivityCommentAdapter.notifyDataSetChanged();
            }
        };

        // Asks for take rows after skip for the activity set through setActivity.
        request.getOEActivityComments(activity.Id, take, skip, new ProgressSubscriber<Response<JsonObject>>(subscriberOnNextListener, getActivity()) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Rolls count back to the page that failed: skip 20 sets count to 2, so the next
                // scroll asks for skip 20 again. A failed skip-0 load sets count to 0, so the next
                // scroll asks for skip 0 and its response clears the list first.
                count = skip / LIST_TAKE_NUMBER;
            }
        });
    }

    /**
     * Holds the list it is given rather than a copy, so changes made through
     * comments.OEActivityComments show after notifyDataSetChanged.
     */
    public class OEActivityCommentAdapter extends RecyclerView.Adapter<OEActivityCommentAdapter.MyViewHolder>{

        private Context mContext;
        private ArrayList<OEActivityComments.OEActivityComment> mDatas;

        public OEActivityCommentAdapter(Context context, ArrayList<OEActivityComments.OEActivityComment> mDatas) {
            this.mContext = context;
            this.mDatas = mDatas;
        }

        @Override
        public OEActivityCommentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OEActivityCommentAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_oeactivity_comment_item, parent, false));
        }

        @Override
        public void onBindViewHolder(OEActivityCommentAdapter.MyViewHolder holder, int position) {
            holder.userName.setText(mDatas.get(position).User.RealName);
            // The avatar load is skipped when the user has no Avatar.
            if (mDatas.get(position).User.Avatar != null) {
                Glide.with(mContext).load(mDatas.get(position).User.Avatar.ImageURL).into(holder.userIconIv);
            }

            holder.commentDate.setText(DateUtil.getDateForDiscovery(mDatas.get(position).CreatedAt));
            holder.comment.setText(mDatas.get(position).Content);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list so the adapter can be built before any data exists.
            return mDatas == null ? 0 : mDatas.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder{

            CircleImageView userIconIv;
            TextView userName;
            TextView commentDate;
            TextView comment;
            TextView bottomLine;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.userIconIv = (CircleImageView) itemView.findViewById(R.id.oeactivity_comment_item_userAvatar);
                this.userName = (TextView) itemView.findViewById(R.id.oeactivity_comment_item_userName);
                this.commentDate = (TextView) itemView.findViewById(R.id.oeactivity_comment_item_date);
                this.comment = (TextView) itemView.findViewById(R.id.oeactivity_comment_item_comment);
                this.bottomLine = (TextView) itemView.findViewById(R.id.oeactivity_comment_item_bottom);

            }
        }
    }

}
