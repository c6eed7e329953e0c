/*
 * Shows the user's status messages in two lists. The latest messages load as soon as the page
 * opens, and the loading view can retry that request. Older messages load only after the
 * view-messages button is pressed, then a page at a time through the refresh layout's load-more.
 * The start offset for older pages counts the latest messages plus the older ones already shown.
 * Tapping a message in either list fetches its full status and opens TimelineDetailActivity with
 * it.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.MessageAdapter;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Status;
import com.daltavik.android.officeasy.model.StatusMessages;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.ui.Discovery.TimelineDetailActivity;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

import retrofit2.Response;

public class MessageActivity extends BaseAppCompatActivity {
    // UI
    private TextView titleNameTv;
    private ImageButton backBtn;
    private LoadingView loadingView;

    private RecyclerView latestMessagesRv;
    private MessageAdapter latestMessageAdapter;
    /**
     * Last parsed latest-messages response, or null before the first one arrives. Item clicks
     * index into its list, and the older-message offset starts after its size.
     */
    private StatusMessages latestStatusMessages;

    // UI
    private RecyclerView previousMessagesRv;
    private MessageAdapter previousMessageAdapter;
    /**
     * Number of older messages asked for per page.
     */
    private final int DEFAULT_PAGESIZE = 10;
    /**
     * Created only when the view-messages button is pressed. Its list is the same instance
     * previousMessageAdapter displays, so appending to it and calling notifyDataSetChanged updates
     * the screen.
     */
    private StatusMessages previousStatusMessages;
    private Button viewMessageBtn;
    private SmartRefreshLayout smartRefreshLayout;

    // Listener
    private SubscriberOnNextListener latestListener;
    /**
     * Both listeners are kept in fields so that the loading view's refresh can reuse
     * latestListener.
     */
    private SubscriberOnNextListener previousListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        latestMessagesRv = (RecyclerView) findViewById(R.id.latestmessage_rv);
        previousMessagesRv = (RecyclerView) findViewById(R.id.previousmessage_rv);
        viewMessageBtn = (Button) findViewById(R.id.viewmessage_btn);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);

        titleNameTv.setText("消息");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Handles a latest-messages response. It replaces latestStatusMessages and builds a fresh
        // adapter, so row positions always match the list the click handler reads.
        latestListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                latestStatusMessages = ResponseConvertUtils.fromJson(jsonObjectResponse,StatusMessages.class);
                // An empty or missing list leaves the RecyclerView without an adapter and with its
                // visibility unchanged.
                if(latestStatusMessages.StatusMessages != null && latestStatusMessages.StatusMessages.size() > 0){

                    latestMessageAdapter = new MessageAdapter(MessageActivity.this, latestStatusMessages.StatusMessages);
                    latestMessagesRv.setLayoutManager(new LinearLayoutManager(MessageActivity.this));
                    latestMessagesRv.setAdapter(latestMessageAdapter);

                    latestMessageAdapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A second request, for the status behind the tapped message,
                            // identified by its StatusID. Its SelfStatus is handed to the detail
                            // page under the key "TimelineData".
                            SubscriberOnNextListener listener =  new SubscriberOnNextListener<Response<JsonObject>>() {
                                @Override
                                public void onNext(Response<JsonObject> jsonObjectResponse) {
                                    Status status = ResponseConvertUtils.fromJson(jsonObjectResponse, Status.class);
                                    Intent intent = new Intent(MessageActivity.this, TimelineDetailActivity.class);
                                    intent.putExtra("TimelineData", status.SelfStatus);
                                    startActivity(intent);
                                }
                            };

                            request.getStatus(latestStatusMessages.StatusMessages.get(position).StatusID,
                                    new ProgressSubscriber<Response<JsonObject>>(listener, MessageActivity.this));
                        }
                    });
                    latestMessagesRv.setVisibility(View.VISIBLE);
                }
            }
        };
        //获取最近的
        request.getLastestStatusMessages(new ProgressSubscriber<Response<JsonObject>>(latestListener,this, loadingView));
        // Refresh sends the same request with the same listener as the first load, so a retry
        // replaces the latest list in the same way.
        loadingView.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                request.getLastestStatusMessages(new ProgressSubscriber<Response<JsonObject>>(latestListener,MessageActivity.this, loadingView));
            }
        });

        viewMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself, so this setup runs only once per screen.
                viewMessageBtn.setVisibility(View.GONE);
                previousStatusMessages = new StatusMessages();
                previousStatusMessages.StatusMessages = new ArrayList<>();
                // The adapter is bound to an empty list. Pages are then appended to that same list
                // by getPreviousStatusMessages.
                previousMessageAdapter = new MessageAdapter(MessageActivity.this,previousStatusMessages.StatusMessages);
                previousMessagesRv.setLayoutManager(new LinearLayoutManager(MessageActivity.this));
                previousMessagesRv.setAdapter(previousMessageAdapter);

                previousMessageAdapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        SubscriberOnNextListener listener =  new SubscriberOnNextListener<Response<JsonObject>>() {
                            @Override
                            public void onNext(Response<JsonObject> jsonObjectResponse) {
                                Status status = ResponseConvertUtils.fromJson(jsonObjectResponse, Status.class);
                                Intent intent = new Intent(MessageActivity.this, TimelineDetailActivity.class);
                                intent.putExtra("TimelineData", status.SelfStatus);
                                startActivity(intent);
                            }
                        };

                        request.getStatus(previousStatusMessages.StatusMessages.get(position).StatusID,
                                new ProgressSubscriber<Response<JsonObject>>(listener, MessageActivity.this));
                    }
                });


                //获取之前的消息列表
                getPreviousStatusMessages(latestStatusMessages == null || latestStatusMessages.StatusMessages == null ? 0 : latestStatusMessages.StatusMessages.size(), DEFAULT_PAGESIZE);
                previousMessagesRv.setVisibility(View.VISIBLE);

                // The first older page starts right after the latest messages. Each load-more
                // starts after everything shown so far: with 3 latest and 10 older loaded, the
                // next request starts at 13 for 10 more. A null latest response counts as 0.
                smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(RefreshLayout refreshlayout) {
                        getPreviousStatusMessages((latestStatusMessages == null || latestStatusMessages.StatusMessages == null ? 0 : latestStatusMessages.StatusMessages.size())
                                + previousStatusMessages.StatusMessages.size(), DEFAULT_PAGESIZE);
                    }
                });
            }
        });

    }

    /**
     * Requests one page of older messages. Precondition: previousStatusMessages and
     * previousMessageAdapter must already exist, which the button handler ensures by creating them
     * before it makes the first call.
     */
    private void getPreviousStatusMessages(int from, int pageSize){

        SubscriberOnNextListener listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                StatusMessages dataStatusMessages =  ResponseConvertUtils.fromJson(jsonObjectResponse, StatusMessages.class);
                // An empty page leaves the list and the adapter untouched.
                if(dataStatusMessages.StatusMessages != null && dataStatusMessages.StatusMessages.size() > 0){
                    previousStatusMessages.StatusMessages.addAll(dataStatusMessages.StatusMessages);
                    previousMessageAdapter.notifyDataSetChanged();
                }
                // Called for every response, including an empty page, so the load-more footer
                // always stops spinning.
                smartRefreshLayout.finishLoadmore();
            }
        };

        // The page size is passed before the offset here, the reverse of this method's own
        // parameter order.
        request.getStatusMessages(pageSize, from, new ProgressSubscriber<Response<JsonObject>>(listener, this));

    }


}
