/*
 * Shows a paged list of stores fetched from the server, filtered by a search keyword and three
 * dropdown filters: category, project and discount type. getData fills each filter's label list
 * and a map from label to server id. Picking a label writes it into that filter's TextView. Every
 * text change then runs searchData, which clears the shared list and asks for page one again.
 * getOEStoreline rebuilds the filter ids by looking up the visible labels in those maps and
 * appends each page it receives to oeStores.Data. That same list object is held by
 * mOEStoreAdapter, so it must be mutated in place and never replaced.
 */
package com.daltavik.android.officeasy.ui.Discount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Enums;
import com.daltavik.android.officeasy.model.OEStore;
import com.daltavik.android.officeasy.model.OEStores;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.model.StoreCategory;
import com.daltavik.android.officeasy.model.StoreDiscountType;
import com.daltavik.android.officeasy.model.StoreProject;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.daltavik.android.officeasy.widget.TranslucentScrollView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;

public class DiscountListActivity extends BaseAppCompatActivity {

    /**
     * Page size, used both as take and as the step for skip, so pages start at 0, 10, 20 and so
     * on.
     */
    private final static int LIST_TAKE_NUMBER = 10;

    private LinearLayout selectedLL;
    private LinearLayout disMissCategoryLL;
    private LinearLayout disMissProjectLL;
    private LinearLayout disMissEnumLL;
    private LinearLayout categoryLL;
    private LinearLayout projectLL;
    private LinearLayout enumLL;
    private TextView titleName;
    private TextView typeTV;
    /**
     * "0" for category, "1" for project, "2" for discount type, or "" once dismissSpinner has
     * closed the overlay. It decides which TextView a picked row is written to and which arrow
     * points up.
     */
    private String selectedType;
    private String title;
    private ImageButton backBtn;
    private List<StoreCategory> storeCategories;
    private List<StoreProject> storeProject;
    private List<StoreDiscountType> storeDiscountType;
    private List<Project> projects;
    private List<String> categoryList;
    private List<String> projectList;
    private List<String> enumList;
    /**
     * Maps a visible label to the id sent to the server. A label missing from its map looks up as
     * null. The leading "all" entries map to "" for category and project but to null for discount
     * type.
     */
    private Map<String, String> categoryMap;
    private Map<String, String> projectMap;
    private Map<String, Integer> enumMap;
    private ListView typeLV;
    private TextView selectedCategoryTV;
    private TextView selectedProjectTV;
    private TextView selectedEnumTV;
    private ImageView selectedCategoryIV;
    private ImageView selectedProjectIV;
    private ImageView selectedEnumIV;
    private Enums enums;
    private Intent intent;
    /**
     * Points at one of the three label lists, not a copy, so labels that getData appends later
     * still show in the single ListView adapter.
     */
    private List<String> lvlist = new ArrayList<>();
    private RecyclerView discountListRv;
    private EditText searchET;
    private TranslucentScrollView scrollview;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView OEStoreRecyclerView;
    private OEStoreAdapter mOEStoreAdapter;

    private SubscriberOnNextListener mListener;
    /**
     * The list request in flight, kept so a newer request can cancel it first.
     */
    Subscriber<Response<JsonObject>> subscriber;
    BaseAdapter adapter;
    LoadingView mLoadview;

    /**
     * Pages requested so far. It is 1 after the first page, so the next load-more uses skip 1 * 10
     * = 10.
     */
    private int count = 1;
    /**
     * Its Data list is handed to mOEStoreAdapter by reference. Clear or add to it, then call
     * notifyDataSetChanged; assigning a new OEStores would leave the adapter on the old list.
     */
    private OEStores oeStores = new OEStores();

    /**
     * The lists and maps are created before onCreate. Until the getData responses arrive the maps
     * are empty, so the first getOEStoreline sends null for all three filters.
     */
    public DiscountListActivity() {
        categoryList = new ArrayList<>();
        projectList = new ArrayList<>();
        enumList = new ArrayList<>();
        categoryMap = new HashMap<>();
        projectMap = new HashMap<>();
        enumMap = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_list);
        titleName = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        selectedLL = findViewById(R.id.discount_list_select_ll);
        selectedCategoryTV = findViewById(R.id.discount_list_category_tv);
        selectedProjectTV = findViewById(R.id.discount_list_project_tv);
        selectedEnumTV = findViewById(R.id.discount_list_emun_tv);
        selectedCategoryIV = findViewById(R.id.discount_list_category_iv);
        selectedProjectIV = findViewById(R.id.discount_list_project_iv);
        selectedEnumIV = findViewById(R.id.discount_list_emun_iv);
        disMissCategoryLL = findViewById(R.id.category_ll);
        disMissProjectLL = findViewById(R.id.project_ll);
        disMissEnumLL = findViewById(R.id.emun_ll);
        searchET = findViewById(R.id.discount_search_et);
        mLoadview = findViewById(R.id.loading_view);

        // Retry from the loading view starts over: it empties the list, resets the page counter
        // and asks for skip 0.
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                oeStores.Data.clear();
                count = 1;
                mOEStoreAdapter.notifyDataSetChanged();
                getOEStoreline(LIST_TAKE_NUMBER, 0);
            }
        });

        // These header tabs sit inside the overlay. Tapping the tab that is already open closes
        // the overlay. Tapping another tab forwards to that filter's own button, which swaps the
        // list and keeps the overlay open.
        disMissCategoryLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedType.equals("0")) {
                    dismissSpinner();
                } else {
                    categoryLL.performClick();
                }
            }
        });

        disMissProjectLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedType.equals("1")) {
                    dismissSpinner();
                } else {
                    projectLL.performClick();
                }
            }
        });

        disMissEnumLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedType.equals("2")) {
                    dismissSpinner();
                } else {
                    enumLL.performClick();
                }
            }
        });

        scrollview = findViewById(R.id.pullzoom_scrollview);
        intent = getIntent();
        title = intent.getStringExtra("title");

        titleName.setText(title);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the overlay area outside the list closes it.
        selectedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSpinner();
            }
        });

        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        // Pull-down refresh is off; only load-more at the bottom fetches more pages.
        mSmartRefreshLayout.setEnableRefresh(false);

        // This must run before the first getOEStoreline, whose response handler calls
        // mOEStoreAdapter.notifyDataSetChanged.
        initOEStoreList();

        //默认加载列表接口
        getOEStoreline(LIST_TAKE_NUMBER, 0);

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Pages are counted from 1, so the first load-more asks for skip 10, the next for
                // skip 20, and so on.
                int skip = count * LIST_TAKE_NUMBER;
                getOEStoreline(LIST_TAKE_NUMBER, skip);
                // The counter moves on as soon as the request is sent, without waiting for the
                // response, and moves back if the request fails.
                count++;
            }
        });

        // The text watchers are added last, so the first page above is the only load not started
        // by a text change.
        initSpinner();
        initSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen can raise this flag. The list is reloaded from page one and the flag is
        // cleared, so the reload happens once per raise.
        if (ApplicationTrigger.IsNeedRefreshActivities) {
            oeStores.Data.clear();
            count = 1;
            mOEStoreAdapter.notifyDataSetChanged();
            getOEStoreline(LIST_TAKE_NUMBER, 0);
            ApplicationTrigger.IsNeedRefreshActivities = false;
        }
    }

    private void initOEStoreList() {
        OEStoreRecyclerView = findViewById(R.id.discount_List_rv);
        OEStoreRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOEStoreAdapter = new OEStoreAdapter(this, oeStores.Data);
        OEStoreRecyclerView.setNestedScrollingEnabled(false);
        OEStoreRecyclerView.setAdapter(mOEStoreAdapter);
    }

    /**
     * Builds a response handler that appends the page, reads the keyword and the three filter ids
     * from the current views, cancels any earlier request and sends take and skip. For example,
     * the second load-more arrives with count 2 and sends take 10, skip 20.
     */
    private void getOEStoreline(final int take, final int skip) {
        mListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> jsonResponse) {
                // Results are appended, not swapped in, so pages pile up; every caller that starts
                // over clears oeStores.Data before calling here.
                OEStores oeStores_ = ResponseConvertUtils.fromJson(jsonResponse, OEStores.class);
                for (int i = 0; i < oeStores_.Data.size(); i++) {
                    oeStores.Data.add(oeStores_.Data.get(i));
                }
                mOEStoreAdapter.notifyDataSetChanged();
                // Both are finished because a response may end either indicator; only load-more is
                // enabled here.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();

                // The empty state looks at the whole accumulated list, so an empty later page does
                // not hide stores already shown.
                if (oeStores.Data.size() == 0) {
                    mLoadview.setHasData(false);
                } else {
                    mLoadview.setHasData(true);
                }
            }
        };

        String keyword = searchET.getText().toString();
        String category;
        String project;
        Integer discountType;

        // The ids come from the labels on screen. Picking the "all" category label sends "", and a
        // label that is not in the map sends null.
        category = categoryMap.get(selectedCategoryTV.getText().toString());
        project = projectMap.get(selectedProjectTV.getText().toString());
        discountType = enumMap.get(selectedEnumTV.getText().toString());

        // Cancelling stops a slower earlier response from appending to a list that has since been
        // cleared. Typing in the search box starts one request per change, so this happens often.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        // A first page reports progress and errors through the loading view. A later page does
        // not; on failure it steps count back and stops the footer. Example: after the load-more
        // for skip 10, count is 2; a failure sets it back to 1, so the next load-more asks for
        // skip 10 again.
        if (skip == 0) {
            subscriber = new ProgressSubscriber<Response<JsonObject>>(mListener, this, mLoadview);
        } else {
            subscriber = new ProgressSubscriber<Response<JsonObject>>(mListener, this) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    count--;
                    mSmartRefreshLayout.finishLoadmore();
                }
            };
        }
        request.getOEStoreList(take, skip, keyword, category, project, discountType, subscriber);
    }

    /**
     * Starts the list over from page one with the current keyword and filters; each text watcher
     * calls it.
     */
    private void searchData() {
        oeStores.Data.clear();
        mOEStoreAdapter.notifyDataSetChanged();
        count = 1;
        getOEStoreline(LIST_TAKE_NUMBER, 0);
    }

    /**
     * getData only starts the three requests, and the lists fill when the responses come in. Each
     * tab button points lvlist at its own list, refreshes the shared adapter, records which filter
     * is open and shows the overlay. The order matters: showSpinner sizes the list from lvlist, so
     * lvlist must be set first.
     */
    private void initSpinner() {
        getData();
        setListView();

        categoryLL = findViewById(R.id.discount_list_category_ll);
        categoryLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lvlist = categoryList;
                adapter.notifyDataSetChanged();
                selectedType = "0";
                showSpinner();
            }
        });

        projectLL = findViewById(R.id.discount_list_project_ll);
        projectLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lvlist = projectList;
                adapter.notifyDataSetChanged();
                selectedType = "1";
                showSpinner();
            }
        });

        enumLL = findViewById(R.id.discount_list_enum_ll);
        enumLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lvlist = enumList;
                adapter.notifyDataSetChanged();
                selectedType = "2";
                showSpinner();
            }
        });
    }

    /**
     * Closes the overlay, clears the open filter and turns all three arrows back down.
     */
    private void dismissSpinner() {
        selectedLL.setVisibility(View.GONE);
        selectedType = "";
        selectedCategoryIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
        selectedProjectIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
        selectedEnumIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
    }

    /**
     * Sets the height before the overlay becomes visible, then turns up only the arrow of the open
     * filter. With selectedType "" no arrow changes.
     */
    private void showSpinner() {
        setListViewHeight();
        selectedLL.setVisibility(View.VISIBLE);
        if (selectedType.equals("0")) {
            selectedCategoryIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropup));
            selectedProjectIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
            selectedEnumIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
        } else if (selectedType.equals("1")) {
            selectedCategoryIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
            selectedProjectIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropup));
            selectedEnumIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
        } else if (selectedType.equals("2")) {
            selectedCategoryIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
            selectedProjectIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropdown));
            selectedEnumIV.setBackground(getResources().getDrawable(R.mipmap.discount_dropup));
        }
    }

    /**
     * Gives each row 30 dp, up to 8 rows; at 8 or more entries the height is fixed at 240 dp (8 ×
     * 30) and the list scrolls. Example: 5 entries give 150 dp, 12 give 240 dp, and an empty list
     * gives 0.
     */
    private void setListViewHeight() {
        if (lvlist.size() >= 8) {
            scrollview.getLayoutParams().height = ConvertUtils.dip2px(this, 240);
            typeLV.getLayoutParams().height = ConvertUtils.dip2px(this, 240);
        } else {
            scrollview.getLayoutParams().height = ConvertUtils.dip2px(this, lvlist.size() * 30);
            typeLV.getLayoutParams().height = ConvertUtils.dip2px(this, lvlist.size() * 30);
        }
    }

    /**
     * Sends three separate requests whose responses may come back in any order. Each handler
     * appends a leading "all" label, then one label per item. With duplicate names the list shows
     * both, while the map keeps the id of the last one. Calling getData again would append the
     * same labels a second time.
     */
    private void getData() {
        SubscriberOnNextListener getStoreCategoryListListener = new SubscriberOnNextListener<Response<JsonArray>>() {
            @Override
            public void onNext(Response<JsonArray> jsonObjectResponse) {
                JsonArray jsonObject = jsonObjectResponse.body();
                Gson gson = new Gson();
                storeCategories = gson.fromJson(jsonObject,
                        new TypeToken<List<StoreCategory>>() {
                        }.getType());
                // The "all" category label maps to an empty id rather than null, and
                // getOEStoreline sends that value as is.
                categoryList.add("全部分类");
                categoryMap.put("全部分类", "");
                for (StoreCategory storeCategory : storeCategories) {
                    categoryList.add(storeCategory.Name);
                    categoryMap.put(storeCategory.Name, storeCategory.Id);
                }
            }
        };
        request.getStoreCategoryList(new ProgressSubscriber<Response<JsonArray>>(getStoreCategoryListListener, this));

        SubscriberOnNextListener getStoreProjectListListener = new SubscriberOnNextListener<Response<JsonArray>>() {
            @Override
            public void onNext(Response<JsonArray> jsonObjectResponse) {
                JsonArray jsonObject = jsonObjectResponse.body();
                Gson gson = new Gson();
                storeProject = gson.fromJson(jsonObject,
                        new TypeToken<List<StoreProject>>() {
                        }.getType());
                projectList.add("全部位置");
                projectMap.put("全部位置", "");
                for (StoreProject storeProject1 : storeProject) {
                    if (storeProject1.City != null) {
                        "深圳".equals(storeProject1.City.Name);
                    }
                    projectList.add(storeProject1.Name);
                    projectMap.put(storeProject1.Name, storeProject1.Id);
                }
            }
        };
        request.getStoreProjectList(new ProgressSubscriber<Response<JsonArray>>(getStoreProjectListListener, this));

        SubscriberOnNextListener getStoreDiscountTypeList = new SubscriberOnNextListener<Response<JsonArray>>() {
            @Override
            public void onNext(Response<JsonArray> jsonObjectResponse) {
                JsonArray jsonObject = jsonObjectResponse.body();
                Gson gson = new Gson();
                storeDiscountType = gson.fromJson(jsonObject,
                        new TypeToken<List<StoreDiscountType>>() {
                        }.getType());
                enumList.add("优惠类型");
                // The leading discount-type label maps to null, the same value a label missing
                // from the map would give.
                enumMap.put("优惠类型", null);
                for (StoreDiscountType oeStoreDiscountType : storeDiscountType) {
                    // Stops adding types once this entry is reached
                    if ("白领福利".equals(oeStoreDiscountType.Text)) {
                        return;
                    }
                    enumList.add(oeStoreDiscountType.Text);
                    enumMap.put(oeStoreDiscountType.Text, oeStoreDiscountType.Value);
                }
            }
        };
        request.getStoreDiscountTypeList(new ProgressSubscriber<Response<JsonArray>>(getStoreDiscountTypeList, this));
    }

    /**
     * One ListView and adapter serve all three filters by reading whatever lvlist points at. The
     * row matching the open filter's current label gets the highlight color, and the others get
     * the normal text color.
     */
    private void setListView() {
        typeLV = findViewById(R.id.discount_type_selected_lv);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return lvlist.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View contentView, ViewGroup viewGroup) {
                LayoutInflater inflater = getLayoutInflater();
                // A recycled row is reused, so its color must be set in both branches below, or it
                // could keep the highlight of the row it showed before.
                if (contentView == null) {
                    contentView = inflater.inflate(R.layout.activity_discount_type_item, null);
                }
                typeTV = contentView.findViewById(R.id.discount_type_item_tv);
                typeTV.setText(lvlist.get(i).toString());

                // When no filter is open, selectedText stays "" and no row is highlighted unless a
                // label is itself empty.
                String selectedText = "";
                if (selectedType.equals("0")) {
                    selectedText = selectedCategoryTV.getText().toString();
                } else if (selectedType.equals("1")) {
                    selectedText = selectedProjectTV.getText().toString();
                } else if (selectedType.equals("2")) {
                    selectedText = selectedEnumTV.getText().toString();
                }

                if (lvlist.get(i).toString().equals(selectedText)) {
                    typeTV.setTextColor(getResources().getColor(R.color.discount_type_all));
                } else {
                    typeTV.setTextColor(getResources().getColor(R.color.list_textColor));
                }

                return contentView;
            }
        };

        typeLV.setAdapter(adapter);

        typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Writing the label into a filter TextView fires that view's text watcher, which
                // reloads the list from page one.
                String discount = lvlist.get(i);
                if (selectedType.equals("0") && lvlist.contains(discount)) {
                    selectedCategoryTV.setText(discount);
                    dismissSpinner();
                } else if (selectedType.equals("1") && lvlist.contains(discount)) {
                    selectedProjectTV.setText(discount);
                    dismissSpinner();
                } else if (selectedType.equals("2") && lvlist.contains(discount)) {
                    selectedEnumTV.setText(discount);
                    dismissSpinner();
                }
            }
        });
    }

    /**
     * Any edit to the search box or any of the three filter labels clears the list and reloads
     * page one. One keystroke can therefore send a request; getOEStoreline cancels the one before
     * it.
     */
    private void initSearch() {

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchData();
            }
        });

        selectedCategoryTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchData();
            }
        });

        selectedProjectTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchData();
            }
        });

        selectedEnumTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchData();
            }
        });
    }

    /**
     * Back first closes an open overlay and only finishes the screen when the overlay is already
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (selectedLL.getVisibility() == View.GONE) {
            finish();
        } else {
            selectedLL.setVisibility(View.GONE);
        }
    }

    /**
     * Reads stores from the list it was given. The activity passes oeStores.Data, so appends and
     * clears made there show after notifyDataSetChanged.
     */
    public class OEStoreAdapter extends RecyclerView.Adapter<OEStoreAdapter.MyViewHolder> {
        private Context mContext;
        private ArrayList<OEStore> mDatas;

        public OEStoreAdapter(Context context, ArrayList<OEStore> datas) {
            mContext = context;
            mDatas = datas;
        }

        /**
         * Caches the row's views once per inflated row, so binding does not search the layout
         * again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView oestoreIV;
            TextView nameTV;
            TextView shortdescriptionTV;
            TextView discounttypeTV;
            TextView addressTV;
            LinearLayout itemLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                oestoreIV = itemView.findViewById(R.id.oestore_listItem_coverImage);
                nameTV = itemView.findViewById(R.id.oestore_listItem_name);
                shortdescriptionTV = itemView.findViewById(R.id.oestore_listItem_shortdescription);
                discounttypeTV = itemView.findViewById(R.id.oestore_listItem_discounttype);
                addressTV = itemView.findViewById(R.id.oestore_listItem_address);
                itemLayout = itemView.findViewById(R.id.oestore_listItem);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_discount_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
            // A logo is loaded only when present. Its 280x210 size request goes through QiniuUtil.
            // A store without one gets the placeholder, so a recycled row never keeps another
            // store's logo.
            if (mDatas.get(i).Logo != null) {
                myViewHolder.oestoreIV.setBackground(null);
                Glide.with(mContext).load(QiniuUtil.QiniuPhotoSize(mDatas.get(i).Logo.ImageURL, 0, 280, 210)).into(myViewHolder.oestoreIV);
            } else {
                Glide.with(mContext).load(R.mipmap.scale_placeholder).into(myViewHolder.oestoreIV);
            }
            // Every text field is set on each bind so a recycled row does not keep the previous
            // store's values.
            myViewHolder.nameTV.setText(mDatas.get(i).Name);
            myViewHolder.shortdescriptionTV.setText(mDatas.get(i).ShortDescription);
            myViewHolder.discounttypeTV.setText(mDatas.get(i).CategoryName);
            myViewHolder.addressTV.setText(mDatas.get(i).Address);

            // The listener is replaced on every bind and captures this position. It opens the
            // detail screen with the store at that position and this screen's title; OEStore must
            // be Serializable or Parcelable for this putExtra to compile.
            myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DiscountListActivity.this, DiscountDetailActivity.class);
                    intent.putExtra("OEStore", mDatas.get(i));
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return mDatas == null ? 0 : mDatas.size();
        }
    }
}
