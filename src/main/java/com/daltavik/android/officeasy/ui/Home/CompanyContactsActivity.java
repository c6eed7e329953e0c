/*
 * Shows the signed-in user's company colleagues as a paged, pull-to-refresh list and opens a
 * detail screen for a tapped one. onCreate wires the views and an adapter over mContacts. If the
 * user has a company, it loads the first page through getCompanyUsers and installs the refresh and
 * load-more handlers. getCompanyUsers maps each returned User into a ComponyContactEntry, clears
 * mContacts first when skip is 0, and redraws the list. The handlers share the page counter count
 * to choose the next skip.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ComponyContactEntry;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.model.Users;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * 公司通讯录类
 */
public class CompanyContactsActivity extends BaseAppCompatActivity {

    /**
     * Page size sent as take; multiplied by count it also gives each load-more skip.
     */
    private static final int LIST_TAKE_NUMBER = 10;
    /**
     * Number of pages requested since the last refresh; it starts at 1 because onCreate loads page
     * 0 itself.
     */
    private int count = 1;

    TextView titleNameTv;
    ImageButton backBtn;
    RecyclerView contactsRv;
    SmartRefreshLayout mSmartRefreshLayout;

    private String mCompanyId;
    private ArrayList<ComponyContactEntry> mContacts = new ArrayList<>();
    private CommonAdapter<ComponyContactEntry> mContactsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_contacts);

        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        contactsRv = findViewById(R.id.company_contacts_rv);
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout);

        titleNameTv.setText("公司通讯录");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter holds the same mContacts list object, so getCompanyUsers only has to change
        // that list and call notifyDataSetChanged.
        mContactsAdapter = new CommonAdapter<ComponyContactEntry>(this, R.layout.company_contacts_item, mContacts) {
            @Override
            protected void convert(ViewHolder holder, final ComponyContactEntry contact, int position) {
                holder.setText(R.id.user_name_tv, contact.name);
                holder.setText(R.id.mobile_phone_tv, contact.mobile);
                // Contacts with no avatar URL show the bundled placeholder; setting it also
                // replaces any picture a recycled row still shows from an earlier contact.
                if (contact.iconURL != null) {
                    Glide.with(CompanyContactsActivity.this).load(QiniuUtil.QiniuPhotoSize(contact.iconURL, 0, 200, 200)).into((CircleImageView) holder.getView(R.id.user_icon_iv));
                } else {
                    ((CircleImageView) holder.getView(R.id.user_icon_iv)).setImageResource(R.mipmap.user_avatar);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CompanyContactsActivity.this, ContactsDetailActivity.class);
                        // The whole entry goes in the ContactInfo extra, which
                        // ContactsDetailActivity reads back with getSerializableExtra under the
                        // same key.
                        intent.putExtra("ContactInfo", contact);
                        startActivity(intent);
                    }
                });
            }
        };
        contactsRv.setLayoutManager(new LinearLayoutManager(this));
        contactsRv.setAdapter(mContactsAdapter);

        // Only a user with a company has an address book.
        if (getUserMe().Company == null) {
            // Returning here also skips registering the refresh listener, so pulling the list does
            // nothing for a user without a company.
            return;
        }
        mCompanyId = getUserMe().Company.Id;
        getCompanyUsers(0, LIST_TAKE_NUMBER);

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The skip uses count before it is incremented: the first load-more asks for skip
                // 10, take 10, then count becomes 2 so the next asks for skip 20.
                getCompanyUsers(count * LIST_TAKE_NUMBER, LIST_TAKE_NUMBER);
                count++;
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting count and loading from skip 0 makes getCompanyUsers clear the list
                // before adding the fresh first page.
                count = 1;
                getCompanyUsers(0, LIST_TAKE_NUMBER);
            }
        });
    }

    /**
     * Loads one page of colleagues; a page from skip 0 replaces the list.
     */
    private void getCompanyUsers(final int skip, int take) {
        SubscriberOnNextListener<Response<JsonObject>> listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                Users users = ResponseConvertUtils.fromJson(response, Users.class);
                // The list is cleared only when the response arrives, so the old rows stay visible
                // while the refresh request is in flight.
                if (skip == 0) {
                    mContacts.clear();
                }
                for (User user : users.Users) {
                    // The shown name falls back from RealName to NickName, and the avatar URL is
                    // null when the user has no Avatar object.
                    mContacts.add(new ComponyContactEntry(user.Id, user.RealName != null ? user.RealName : user.NickName,
                            user.NickName, user.MobileNumber, user.Avatar != null ? user.Avatar.ImageURL : null, user.Description));
                }
                mContactsAdapter.notifyDataSetChanged();
                // Both finish calls are made because this one callback serves both the refresh and
                // the load-more gesture, and only one of them is running.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadmore();
            }
        };
        request.getCompanyUsers(mCompanyId, skip, take, new ProgressSubscriber<Response<JsonObject>>(listener, this));
    }
}
