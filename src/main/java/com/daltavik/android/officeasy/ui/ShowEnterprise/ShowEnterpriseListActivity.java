/*
 * Lists companies fetched from the server in a sorted RecyclerView with a letter side bar and a
 * search box. getEnterprise appends each company in the response to mDatas, sorts the list and
 * hands it to CompanySortAdapter, and the loading view's refresh hook calls the same method.
 * Typing filters mDatas through search and shows the sorted subset, while an empty box clears
 * mDatas and fetches again. The side bar scrolls to positions looked up in CompanySortAdapter's
 * static catalogMap.
 */
package com.daltavik.android.officeasy.ui.ShowEnterprise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.CompanySortAdapter;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Company;
import com.daltavik.android.officeasy.model.Companys;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.SubscriberOnRefreshListener;
import com.daltavik.android.officeasy.widget.LoadingView;
import com.daltavik.android.officeasy.widget.SideBar;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class ShowEnterpriseListActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private Intent intent;
    private RelativeLayout searchRL;
    private EditText searchEt;
    private RecyclerView companylistRv;
    private SideBar sideBar;
    private TextView sideBarText;
    private CompanySortAdapter adapter;
    LoadingView mLoadview;

    /**
     * Full list from the server; the adapter shows either this list or a search subset built from
     * it.
     */
    ArrayList<Company> mDatas = new ArrayList<>();
    /**
     * Page title taken from the "title" intent extra and shown in the top bar.
     */
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_enterprise_list);

        titleNameTv = (TextView)findViewById(R.id.title_name_tv);
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        searchRL = (RelativeLayout)findViewById(R.id.oestore_list_search_rl);

        intent = getIntent();
        title = intent.getStringExtra("title");
        titleNameTv.setText(title);
        searchRL.setFocusable(true);
        searchRL.setFocusableInTouchMode(true);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEt = (EditText)findViewById(R.id.search_et);

        companylistRv = (RecyclerView)findViewById(R.id.company_list_rv) ;
        adapter = new CompanySortAdapter(this,mDatas);
        companylistRv.setNestedScrollingEnabled(false);
        companylistRv.setLayoutManager(new LinearLayoutManager(this));
        companylistRv.setAdapter(adapter);

        sideBar = (SideBar) findViewById(R.id.word_sidebar);
        sideBarText = (TextView)findViewById(R.id.word_indexer_tv);
        sideBar.setTextView(sideBarText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter with no entry in catalogMap yields null and is ignored; otherwise the
                // list is scrolled so that the item sits at the top with zero offset.
                Integer position = CompanySortAdapter.catalogMap.get(s);
                if(position != null){
                    companylistRv.scrollToPosition(position);
                    LinearLayoutManager manager = (LinearLayoutManager)companylistRv.getLayoutManager();
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        mLoadview = (LoadingView) findViewById(R.id.loading_view);
        mLoadview.setOnRefreshListener(new SubscriberOnRefreshListener() {
            @Override
            public void refresh() {
                getEnterprise();
            }
        });

        // The first fetch runs while mDatas is still empty, so appending in getEnterprise yields
        // exactly the server list.
        getEnterprise();

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the whole of mDatas rather than the previous result, so
                // deleting characters widens the match again.
                String searchString = searchEt.getText().toString();
                if(searchString.length()>0) {
                    List<Company> searchList = search(searchString, mDatas);
                    if (searchList != null) {
                        // The subset is sorted in Company's natural order, the same order
                        // getEnterprise gives the full list.
                        Collections.sort(searchList);
                        adapter.setDatas(searchList);
                        adapter.notifyDataSetChanged();
                        if (searchList.size() == 0) {
                            // NO_DATA marks an empty search result and GONE marks results
                            // present.
                            mLoadview.setHasData(false);
                            mLoadview.setStatue(LoadingView.NO_DATA);
                        } else {
                            mLoadview.setHasData(true);
                            mLoadview.setStatue(LoadingView.GONE);
                        }
                    }else {
                        mDatas.clear();
                        getEnterprise();
                    }
                }else {
                    // mDatas is cleared before refetching because getEnterprise appends to it
                    // rather than replacing it.
                    mDatas.clear();
                    getEnterprise();
                }
            }
        });
    }

    /**
     * Appends each Company in the response's Data list to mDatas, sorts and shows the list, and
     * sets the loading view's has-data flag from the size; it never clears mDatas itself, so a
     * caller that wants a fresh list clears it first.
     */
    public void getEnterprise(){

        SubscriberOnNextListener<Response<JsonObject>> listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> data) {
                    // fromJson turns the JSON body into Companys, and the loop then reads its Data
                    // list, which must not be null.
                    Companys companys = ResponseConvertUtils.fromJson(data,Companys.class);
                    for(Company companytemp : companys.Data){
                        mDatas.add(companytemp);
                    }
                Collections.sort(mDatas);
                adapter.setDatas(mDatas);
                adapter.notifyDataSetChanged();
                if(mDatas.size() == 0){
                    mLoadview.setHasData(false);
                }else{
                    mLoadview.setHasData(true);
                }

            }
        };
        request.getCompany(new ProgressSubscriber<>(listener,this, mLoadview));
    }

    /**
     * Returns a new list of companies whose Name contains the query; companies with a null Name
     * are skipped, and a company already in the result is not added again.
     */
    public List<Company> search(final String searchString,final List<Company> list) {
        List<Company> searchList = new ArrayList<>();
        // Queries starting with a digit, '/' or '+' are matched case-sensitively; any other query
        // is lowercased together with each name under the Chinese locale, so "ab" finds a name
        // containing "AB".
        String regex = "^([0-9]|[/+]).*";
        if (searchString.matches(regex)) {
            for (Company company : list) {
                // searchList.contains compares with Company.equals and scans the result so far for
                // every match.
                if ((company.Name != null && company.Name.contains(searchString)) && !searchList.contains(company)) {
                    searchList.add(company);
                }
            }
        }else {
            for(Company company : list) {
                if ((company.Name != null && company.Name.toLowerCase(Locale.CHINESE).contains(searchString.toLowerCase(Locale.CHINESE))) && !searchList.contains(company)){
                    searchList.add(company);
                }
            }
        }
        return searchList;
    }

}
