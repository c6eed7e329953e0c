/*
 * Shows a vertical list of store logos under a title taken from the launching intent's "title"
 * extra, with a back button that closes the screen. onCreate sets up the header, then initData
 * builds the list and starts the network request. The adapter and the response callback share the
 * same storeList, so the callback fills that list in place and only has to notify the adapter.
 * Tapping a logo opens StoreDetailListActivity with the tapped store, and that store's Name
 * becomes the new title.
 */
package com.daltavik.android.officeasy.ui.Store;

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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Store;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class StoreListActivity extends BaseAppCompatActivity {

    private TextView titleName;
    private ImageButton backBtn;
    private String title;
    private Intent intent;
    private RecyclerView storeRV;
    private StoreAdapter storeAdapter;
    /**
     * Created once and never replaced, because StoreAdapter keeps this exact reference; assigning
     * a new list here would leave the adapter drawing the old one.
     */
    private ArrayList<Store> storeList = new ArrayList<Store>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        intent = getIntent();
        title = intent.getStringExtra("title");
        titleName.setText(title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }
    /**
     * The adapter is attached while the list is still empty, so the screen starts with no rows and
     * fills in when the response arrives.
     */
    private void initData(){
        storeRV = (RecyclerView) findViewById(R.id.store_list_rv);
        storeRV.setLayoutManager(new LinearLayoutManager(StoreListActivity.this));

        storeAdapter = new StoreAdapter(StoreListActivity.this, storeList);
        storeRV.setNestedScrollingEnabled(true);
        storeRV.setAdapter(storeAdapter);

        SubscriberOnNextListener<Response<JsonArray>> getProductListOnNext = new SubscriberOnNextListener<Response<JsonArray>>() {

            @Override
            public void onNext(Response<JsonArray> stringResponse) {
                JsonArray json = stringResponse.body();
                Type type = new TypeToken<List<Store>>() {
                }.getType();
                ArrayList productEntities = new Gson().fromJson(json,type);
                storeList.addAll(productEntities);
                storeAdapter.notifyDataSetChanged();

            }
        };
        // The listener is wrapped in a ProgressSubscriber together with this activity, and only
        // its onNext path touches the list.
        request.getStoreEnterprises(new ProgressSubscriber<>(getProductListOnNext, this));
    }

    /**
     * Reads from the list it is given without copying it, so changes the activity makes to
     * storeList appear here after a notify call.
     */
    public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.MyViewHolder> {
        private Context mContext;
        private ArrayList<Store> mDatas;
        // 构造方法，传入数据
        public StoreAdapter(Context mContext,ArrayList<Store> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder =new MyViewHolder( LayoutInflater.from(mContext).inflate(R.layout.activity_store_list_item,parent,false));
            //返回ViewHolder
            return holder;
        }

        // 数据绑定
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Without a Logo the image view gets the placeholder, so a recycled holder never
            // shows an earlier item's logo.
            if(mDatas.get(position).Logo != null) {
                // Clears any background on the view before Glide loads the logo URL into it.
                holder.storeItemIV.setBackground(null);
                Glide.with(mContext).load(mDatas.get(position).Logo.ImageURL)
                        .placeholder(R.mipmap.scale_placeholder)
                        .into(holder.storeItemIV);
            } else {
                Glide.with(mContext).load(R.mipmap.scale_placeholder).into(holder.storeItemIV);
            }


            // position is the one bound at this time. The listener is set again on each bind, so a
            // recycled holder always opens the store it currently shows.
            holder.storeItemIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StoreListActivity.this,StoreDetailListActivity.class);
                    intent.putExtra("store", mDatas.get(position));
                    intent.putExtra("title",mDatas.get(position).Name);
                    startActivity(intent);
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return mDatas ==null? 0: mDatas.size();
        }
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView storeItemIV;
            public MyViewHolder(View view) {
                super(view);
                storeItemIV = (ImageView) view.findViewById(R.id.store_item_iv);
            }
        }
    }
}
