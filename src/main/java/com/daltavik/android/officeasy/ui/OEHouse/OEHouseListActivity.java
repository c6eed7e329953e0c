/*
 * Shows a list of projects fetched by one schema request, with two drop-down filters over them,
 * one by category and one by city. onCreate binds the views and listeners, then initOEHouseList
 * sends the request; its callback replaces schema, builds the house adapter over a copy of
 * schema.Projects, and derives the distinct category and city lists. Tapping a filter header calls
 * popSelectList, which refills the shared showList from one of those lists and toggles the
 * drop-down. Tapping an entry writes it into the header, closes the drop-down and calls
 * filterDate, which rebuilds the shown list from the two header texts. selectFlag, typeSelectNum
 * and citySelectNum are shared by the activity and the select adapter, so the highlighted entry
 * follows whichever drop-down is open.
 */
package com.daltavik.android.officeasy.ui.OEHouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.model.Schema;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class OEHouseListActivity extends BaseAppCompatActivity {

    /**
     * Replaced wholesale in onNext; popSelectList and initSelectData test its Projects for null
     * before using the response data.
     */
    private Schema schema = new Schema();
    private RecyclerView houseListRv;
    /**
     * Null until the response arrives. OEHouseAdapter holds this same list, so filterDate only
     * changes its contents and never reassigns it; otherwise the adapter would keep showing the
     * old rows.
     */
    private List<Project> showListdData;
    private OEHouseAdapter oeHouseAdapter;
    private SmartRefreshLayout mSmartRefreshLayout;

    private TextView titleName;
    private ImageButton backBtn;
    private LinearLayout selectArea;
    private RecyclerView selectListRv;
    private OEHouseSelectAdapter oeHouseSelectAdapter;
    /**
     * Backing list of OEHouseSelectAdapter, held by reference; popSelectList clears and refills it
     * rather than replacing it.
     */
    private List<String> showList = new ArrayList<>();
    private View blankArea;
    private RelativeLayout typeSelect;
    private RelativeLayout citySelect;
    private ImageView typeSelectImg;
    private ImageView citySelectImg;
    private TextView houseCategory;
    private TextView houseLocation;
    private RelativeLayout titlebar;

    private Intent intent;
    private String title;

    /**
     * Built only by initSelectData; index 0 of each list is the entry that clears that filter.
     */
    private List<String> typeList;
    private List<String> cityList;

    private NestedScrollView selectScrollView;

    //filter
    private int typeSelectNum;
    /**
     * typeSelectNum above and citySelectNum hold the adapter position last picked in each
     * drop-down, used only for highlighting; both start at 0, the clear-filter entry.
     */
    private int citySelectNum;
    /**
     * 0 means the category drop-down is the current one, 1 the city drop-down; starts at 0.
     */
    private int selectFlag;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oehouse_list);
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        houseListRv = (RecyclerView) findViewById(R.id.oehouse_list_rv);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        selectArea = (LinearLayout) findViewById(R.id.selectArea);
        selectListRv = (RecyclerView) findViewById(R.id.oehouse_select_rv);
        blankArea = findViewById(R.id.blankArea);
        typeSelect = (RelativeLayout) findViewById(R.id.typeSelect);
        citySelect = (RelativeLayout) findViewById(R.id.citySelect);
        typeSelectImg = (ImageView) findViewById(R.id.typeSelectImg);
        citySelectImg = (ImageView) findViewById(R.id.citySelectImg);
        houseCategory = (TextView) findViewById(R.id.houseCategory);
        houseLocation = (TextView) findViewById(R.id.houseLocation);
        selectScrollView = (NestedScrollView) findViewById(R.id.selectScrollView);
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);

        typeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelectList(0);
            }
        });

        citySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelectList(1);
            }
        });

        intent = getIntent();
        title = intent.getStringExtra("title");
        titleName.setText(title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button first closes an open drop-down and only leaves the screen when
                // none is open, the same rule as onBackPressed.
                if (selectArea.getVisibility() == View.INVISIBLE) {
                    finish();
                } else {
                    selectArea.setVisibility(View.INVISIBLE);
                }

            }
        });

        // Closes the drop-down like clickSelectBlankArea, but leaves both arrow rotations as they
        // are.
        titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(selectArea.getVisibility() == View.VISIBLE){
                        selectArea.setVisibility(View.INVISIBLE);
                    }
            }
        });

        // Pull-to-refresh is off, so the list is loaded once, from onCreate.
        mSmartRefreshLayout.setEnableRefresh(false);

        blankArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSelectBlankArea();
            }
        });

        // The request is asynchronous: the select adapter exists right away over an empty
        // showList, while the house adapter exists only after the response.
        initOEHouseList();
        initSelectList();
    }

    /**
     * Rotation 360 looks the same as 0 but is not 180, and popSelectList treats 180 as the marker
     * of the open drop-down.
     */
    private void clickSelectBlankArea() {
        selectArea.setVisibility(View.INVISIBLE);
        typeSelectImg.setRotation(360);
        citySelectImg.setRotation(360);
    }

    private void initSelectList() {
        oeHouseSelectAdapter = new OEHouseSelectAdapter(OEHouseListActivity.this, showList);
        selectListRv.setNestedScrollingEnabled(false);
        selectListRv.setLayoutManager(new LinearLayoutManager(this));
        selectListRv.setAdapter(oeHouseSelectAdapter);
    }

    /**
     * Same header tapped while open: close and return without refilling. Otherwise the drop-down
     * is opened if needed and refilled. Because selectFlag starts at 0, a first tap on the
     * category header takes the same-flag branch and a first tap on the city header the other one;
     * both end open.
     */
    private void popSelectList(int flag) {

        // Covers taps before the response arrives.
        if (schema.Projects == null) {
            Toast.makeText(this, "还没有数据", Toast.LENGTH_SHORT).show();
            return;
        }
        if(selectFlag == flag ){
            if(selectArea.getVisibility() == View.VISIBLE){
                selectArea.setVisibility(View.INVISIBLE);
                typeSelectImg.setRotation(360);
                citySelectImg.setRotation(360);
                return;
            }else{
                selectArea.setVisibility(View.VISIBLE);
            }
        }else{
           if(selectArea.getVisibility() == View.INVISIBLE) {
                selectArea.setVisibility(View.VISIBLE);
            }
        }
        selectFlag = flag;
        showList.clear();
        if (flag == 0) {
            // An arrow at 180 marks the open list; the other arrow is turned back if it was up.
            typeSelectImg.setRotation(180);
            if(citySelectImg.getRotation()==180){

                citySelectImg.setRotation(360);
            }
            showList.addAll(typeList);
        }
        if (flag == 1) {
            citySelectImg.setRotation(180);
            if(typeSelectImg.getRotation()==180){

                typeSelectImg.setRotation(360);
            }
            showList.addAll(cityList);
        }
        // Each row is taken as 30dp and the height is capped at eight rows. For example, 5 entries
        // give 150dp, and 12 entries give 240dp, with the rest reached by scrolling
        // selectScrollView.
        if (showList.size() >= 8) {
            selectScrollView.getLayoutParams().height = ConvertUtils.dip2px(this, 30 * 8);
        } else {
            selectScrollView.getLayoutParams().height = ConvertUtils.dip2px(this, showList.size() * 30);
        }
        oeHouseSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Collects distinct category and city names in first-seen order using contains, which is
     * linear per check. It requires every project's City to be non-null. The clear-filter entry
     * goes first so that position 0 always means no filter.
     */
    private void initSelectData() {
        if (schema.Projects == null) {
            return;
        }
        typeList = new ArrayList<>();
        cityList = new ArrayList<>();
        typeList.add("全部分类");
        cityList.add("全部城市");
        for (Project project : schema.Projects) {
            if (!typeList.contains(project.CategoryName)) {
                typeList.add(project.CategoryName);
            }
            if (!cityList.contains(project.City.Name)) {
                cityList.add(project.City.Name);
            }
        }
    }

    /**
     * Starts again from the full schema.Projects each time, so successive picks never narrow an
     * already filtered list. A header still showing its default label means that filter is off.
     * The four branches amount to: match the category unless it is off, and match the city unless
     * it is off. For example, category "X" with the city filter off keeps only projects whose
     * CategoryName equals "X". Header texts come from the same names initSelectData collected, so
     * exact equals matches.
     */
    private void filterDate() {
        showListdData.clear();
        showListdData.addAll(schema.Projects);
        List<Project> filterList = new ArrayList<>();

        String category = houseCategory.getText().toString();
        String location = houseLocation.getText().toString();
        for (Project project : showListdData) {
            if ("分类".equals(category) && "城市".equals(location)) {
                filterList.add(project);
            } else if ("分类".equals(category) && !"城市".equals(location)) {
                if (location.equals(project.City.Name)) {
                    filterList.add(project);
                }
            } else if (!"分类".equals(category) && "城市".equals(location)) {
                if (category.equals(project.CategoryName)) {
                    filterList.add(project);
                }
            } else if (category.equals(project.CategoryName) && location.equals(project.City.Name)) {
                filterList.add(project);
            }
        }
        // Refilled in place because OEHouseAdapter holds this list.
        showListdData.clear();
        showListdData.addAll(filterList);
        oeHouseAdapter.notifyDataSetChanged();
        // Rebinds the select rows so the highlight follows the newly stored position.
        oeHouseSelectAdapter.notifyDataSetChanged();
    }

    /**
     * request is inherited, since it is not declared in this class. The listener runs only when
     * ProgressSubscriber delivers a response.
     */
    private void initOEHouseList() {

        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // Replaces schema and then copies Projects, so filtering later changes only the
                // copy and schema.Projects stays the full set.
                schema = ResponseConvertUtils.fromJson(response, Schema.class);
                showListdData = new ArrayList<>();
                showListdData.addAll(schema.Projects);
                oeHouseAdapter = new OEHouseAdapter(OEHouseListActivity.this, showListdData);
                houseListRv.setNestedScrollingEnabled(false);
                houseListRv.setLayoutManager(new LinearLayoutManager(OEHouseListActivity.this));
                houseListRv.setAdapter(oeHouseAdapter);
                // Must run after schema is assigned, because it reads schema.Projects.
                initSelectData();
            }
        };
        request.getSchema(new ProgressSubscriber(onNextListener, this));

    }

    @Override
    public void onBackPressed() {
        if (selectArea.getVisibility() == View.INVISIBLE) {
            finish();
        } else {
            selectArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds one row per project. A tap opens OEHouseActivity with the Project under the "OEHouse"
     * extra, which requires Project to be Serializable or Parcelable.
     */
    public class OEHouseAdapter extends RecyclerView.Adapter<OEHouseAdapter.HouseViewHolder> {

        private Context context;
        private List<Project> oeHouses;

        public OEHouseAdapter(Context context, List<Project> oeHouses) {
            this.context = context;
            this.oeHouses = oeHouses;
        }

        @Override
        public HouseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HouseViewHolder holder = new HouseViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.activity_oehouse_list_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final HouseViewHolder holder, int position) {
            final Project project = oeHouses.get(position);
            // Only the first image is shown. A project with no images gets the placeholder, so a
            // recycled row never keeps another project's picture.
            if (project.Images != null && !project.Images.isEmpty()) {
                Glide.with(context)
                        .load(project.Images.get(0).ImageURL)
                        .into(holder.houseImage);
            } else {
                Glide.with(context).load(R.mipmap.scale_placeholder).into(holder.houseImage);
            }
            holder.houseName.setText(project.Name);
            // Like filterDate and initSelectData, this reads City.Name and needs City to be
            // non-null.
            holder.houseLocation.setText(project.City.Name);
            holder.houseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OEHouseActivity.class);
                    intent.putExtra("OEHouse", project);
                    // Calls the enclosing activity's startActivity; the adapter's context is used
                    // only to build the Intent.
                    startActivity(intent);
                }
            });
        }


        @Override
        public int getItemCount() {
            return oeHouses == null ? 0 : oeHouses.size();
        }

        class HouseViewHolder extends RecyclerView.ViewHolder {
            ImageView houseImage;
            TextView houseName;
            TextView houseLocation;
            LinearLayout houseItem;

            public HouseViewHolder(View itemView) {
                super(itemView);
                houseImage = (ImageView) itemView.findViewById(R.id.housePic);
                houseName = (TextView) itemView.findViewById(R.id.houseName);
                houseLocation = (TextView) itemView.findViewById(R.id.houseLocation);
                houseItem = (LinearLayout) itemView.findViewById(R.id.houseListItem);
            }
        }
    }


    /**
     * Shows showList for whichever drop-down selectFlag names and applies a tapped entry as the
     * filter for that drop-down.
     */
    public class OEHouseSelectAdapter extends RecyclerView.Adapter<OEHouseSelectAdapter.SelectViewHolder> {

        private Context context;
        private List<String> selectItems;

        public OEHouseSelectAdapter(Context context, List<String> selectItems) {
            this.context = context;
            this.selectItems = selectItems;
        }

        @NonNull
        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SelectViewHolder holder = new SelectViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.activity_oehouse_list_select_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SelectViewHolder holder, final int position) {
            final String itemName = selectItems.get(position);

            // Reset first, since a recycled holder may still carry the highlight colour.
            holder.selectItemName.setTextColor(getResources().getColor(R.color.house_black));
            // The stored position counts only for the open list. For example, with typeSelectNum 2
            // and the city list open, row 2 stays black.
            if (selectFlag == 0&&
                    typeSelectNum == position) {
                holder.selectItemName.setTextColor(getResources().getColor(R.color.oeGreen));
            }
            if (selectFlag == 1&&
                    citySelectNum == position) {
                holder.selectItemName.setTextColor(getResources().getColor(R.color.oeGreen));
            }
            holder.selectItemName.setText(itemName);
            holder.houseSelectItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectFlag == 0) {
                        // The clear-filter entry puts back the header's default label, which
                        // filterDate reads as the filter being off.
                        if("全部分类".equals(itemName)) {
                            houseCategory.setText("分类");
                        }else{
                            houseCategory.setText(itemName);
                        }
                        typeSelectNum = position;
                    }
                    if (selectFlag == 1) {
                        if("全部城市".equals(itemName)) {

                            houseLocation.setText("城市");
                        }else{
                            houseLocation.setText(itemName);
                        }
                        citySelectNum = position;
                    }
                    // Closes the drop-down and resets the arrows before filtering, so the list
                    // below is visible when it updates.
                    clickSelectBlankArea();
                    filterDate();
                }
            });
        }

        @Override
        public int getItemCount() {
            return selectItems == null ? 0 : selectItems.size();
        }

        class SelectViewHolder extends RecyclerView.ViewHolder {

            TextView selectItemName;
            RelativeLayout houseSelectItem;

            public SelectViewHolder(View itemView) {
                super(itemView);
                selectItemName = (TextView) itemView.findViewById(R.id.selectItemName);
                houseSelectItem = (RelativeLayout) itemView.findViewById(R.id.houseSelectItem);
            }
        }
    }
}
