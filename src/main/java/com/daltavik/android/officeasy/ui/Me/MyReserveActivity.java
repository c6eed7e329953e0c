/*
 * Shows the four reservation categories as a grid with a count badge on each, loads the counts
 * from getReserveNum, and opens the matching list page on tap. initData builds names, icon ids and
 * counts as parallel arrays indexed by grid position and hands them to GrideAdapter, which binds
 * them through an ItemViewTag holder. Each list page is started for a result, and a RESULT_OK
 * return reruns initData, which replaces the adapter and click listener so the badges show the new
 * counts. Positions 0 to 3 must keep the same order in the names, icons, counts and the click
 * dispatch.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ReserveNum;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Business.OEReserveBusinessListActivity;
import com.daltavik.android.officeasy.ui.Business.OEReservePurchaseListActivity;
import com.daltavik.android.officeasy.ui.OEActivity.OEReserveActivityListActivity;
import com.daltavik.android.officeasy.ui.OEVenue.OEReserveVenueListActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

// 我的预约页面
public class MyReserveActivity extends BaseAppCompatActivity {

    private GridView bookGrid;
    private TextView titleName;
    private ImageButton backBtn;
    // 打开预约列表页的请求码
    int REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreserve);
        bookGrid = (GridView) this.findViewById(R.id.bookGrid);
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) this.findViewById(R.id.back_btn);

        titleName.setText("我的预约");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyReserveActivity.this.finish();
            }
        });
        initData();
    }

    private void initData() {
        // The adapter and click listener are both built inside onNext, so the grid stays empty
        // until the first response arrives.
        SubscriberOnNextListener getReserveNumListOnNext = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonObjectResponse) {
                ReserveNum reserveNum = ResponseConvertUtils.fromJson(jsonObjectResponse, ReserveNum.class);
                List<String> nameList = new ArrayList<>();
                nameList.add("商务直通车");
                nameList.add("场地预定");
                nameList.add("定制活动");
                nameList.add("企业采购");
                // The array holds 5 entries, but only indices 0 to 3 are filled and read, because
                // getCount returns the size of the four-name list.
                int[] numList = new int[5];
                // This guard keeps the four field reads below from dereferencing null. The badges
                // then take whatever values a newly built ReserveNum holds.
                if (reserveNum == null) {
                    reserveNum = new ReserveNum();
                }
                numList[0] = reserveNum.EnterpriseServiceQty;
                numList[1] = reserveNum.MeetingRoomQty;
                numList[2] = reserveNum.ECActivityQty;
                numList[3] = reserveNum.EnterprisePurchaseQty;

                // Icon ids follow the same position order as nameList and numList.
                int[] imageList = new int[5];
                imageList[0] = R.mipmap.reserve_sw;
                imageList[1] = R.mipmap.reserve_cd;
                imageList[2] = R.mipmap.reserve_dz;
                imageList[3] = R.mipmap.reserve_cg;

                GrideAdapter adapter = new GrideAdapter(nameList, imageList, numList);
                bookGrid.setAdapter(adapter);
                // Positions map to pages in the same order as the names; any other position does
                // nothing.
                bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position == 0) {   //商务直通车
                            Intent intent = new Intent(MyReserveActivity.this, OEReserveBusinessListActivity.class);
                            MyReserveActivity.this.startActivityForResult(intent, REQUEST_CODE);
                        } else if (1 == position) { //场地预定
                            Intent intent = new Intent(MyReserveActivity.this, OEReserveVenueListActivity.class);
                            MyReserveActivity.this.startActivityForResult(intent, REQUEST_CODE);
                        } else if (2 == position) { //定制活动
                            Intent intent = new Intent(MyReserveActivity.this, OEReserveActivityListActivity.class);
                            MyReserveActivity.this.startActivityForResult(intent, REQUEST_CODE);
                        } else if (3 == position) { //企业采购
                            Intent intent = new Intent(MyReserveActivity.this, OEReservePurchaseListActivity.class);
                            MyReserveActivity.this.startActivityForResult(intent, REQUEST_CODE);
                        }
                    }
                });
            }
        };
        // Each call sends a new request. It runs from onCreate and again whenever a list page
        // returns RESULT_OK.
        request.getReserveNum(new ProgressSubscriber<>(getReserveNumListOnNext, this));
    }

    /**
     * Each row keeps this holder in its tag, so a recycled row skips the findViewById lookups.
     */
    class ItemViewTag { // 储存小模块上各个控件的引用
        ImageView bookImage;
        TextView bookName;
        TextView bookNum;
        RelativeLayout bookItem;
        ImageView bookNumBg;  //number的背景图片
    }

    //我的预约单元格模块
    class GrideAdapter extends BaseAdapter {

        private List<String> nameList;
        private int[] imageList;
        private int[] numList;

        public GrideAdapter(List<String> nameList, int[] imageList, int[] numList) {
            this.nameList = nameList;
            this.imageList = imageList;
            this.numList = numList;
        }

        @Override
        public int getCount() {
            // The name list sets the row count, so imageList and numList need at least that many
            // entries or binding goes out of bounds.
            return nameList.size();
        }

        @Override
        public Object getItem(int item) {
            return nameList.get(item);
        }

        @Override
        public long getItemId(int id) {
            // The position is used as the id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewTag viewTag;
            // A null convertView means there is no row to reuse, so a new row is inflated and its
            // child views are cached in a new holder.
            if (convertView == null) {
                viewTag = new ItemViewTag();
                LayoutInflater inflater = LayoutInflater.from(MyReserveActivity.this);
                convertView = inflater
                        .inflate(R.layout.activity_myreserve_item, parent, false);
                viewTag.bookImage = (ImageView) convertView.findViewById(R.id.bookImage);
                viewTag.bookName = (TextView) convertView.findViewById(R.id.bookName);
                viewTag.bookNum = (TextView) convertView.findViewById(R.id.bookNum);
                viewTag.bookItem = (RelativeLayout) convertView.findViewById(R.id.bookGridItem);
                viewTag.bookNumBg = (ImageView) convertView.findViewById(R.id.bookNumBg);
                convertView.setTag(viewTag);
            } else {
                viewTag = (ItemViewTag) convertView.getTag();
            }
            // Image, name and count are bound for every position, so a recycled convertView
            // shows the position it is given now.
            viewTag.bookImage.setImageResource(imageList[position]);
            viewTag.bookName.setText(nameList.get(position));
            // The badge is reset to visible first because a recycled row may have been hidden for
            // a zero count.
            viewTag.bookNumBg.setVisibility(View.VISIBLE);
            // Badge rules: 0 hides the badge and clears the text; above 99 is capped, so 150 shows
            // "99"; anything else, negatives included, is shown as is.
            if (numList[position] == 0) {
                viewTag.bookNumBg.setVisibility(View.INVISIBLE);
                viewTag.bookNum.setText("");
            } else if (numList[position] > 99) {
                viewTag.bookNum.setText("99");
            } else {
                viewTag.bookNum.setText(String.valueOf(numList[position]));
            }
            return convertView;// 返回一个单元项
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* 列表页返回 RESULT_OK 时刷新数量 */
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            initData();
        }
    }
}
