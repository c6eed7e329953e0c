/*
 * Shows one colleague's profile, passed in as the ContactInfo extra, with that user's own status
 * timeline underneath. From this screen the viewer can dial the number or copy the person into the
 * phone's contacts. onCreate fills the header from the entry. getUserTimeline then pages statuses
 * into mUserTimelineList, which OETimelineAdapter renders; a refresh clears the list and resets
 * count and mOldFirstStatusID before fetching from skip 0. Like, delete and report actions from
 * the adapter call the small request methods below. Adding to contacts loads the avatar bitmap on
 * a worker thread and then writes raw contact rows in addContact.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.OETimelineAdapter;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ComponyContactEntry;
import com.daltavik.android.officeasy.model.MomentSnapshots;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Discovery.PhotoActivity;
import com.daltavik.android.officeasy.ui.Discovery.TimelineDetailActivity;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.BGANinePhotoLayout;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.daltavik.android.officeasy.widget.MenuPopupWindow;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import retrofit2.Response;

/**
 * 联系人详细类
 */
public class ContactsDetailActivity extends BaseAppCompatActivity implements BGANinePhotoLayout.Delegate{

    TextView titleNameTv;

    ImageButton backBtn;

    CircleImageView iconView;

    TextView nameView;

    TextView phoneView;

    TextView companyView;

    TextView descriptionView;

    private RecyclerView userTimeLineRv;

    private SmartRefreshLayout mSmartRefreshLayout;

    ImageView callBtn;

    TextView addToContactsBtn;

    /**
     * Pages requested since the last refresh; onCreate's first call is page 0, so the first
     * load-more starts at skip 10.
     */
    private int count = 1;
    private static final int LIST_TAKE_NUMBER = 10;
    private MomentSnapshots mMomentSnapshots;
    private OETimelineAdapter mUserTimelineAdapter;
    /**
     * Id at the head of mUserTimelineList after the last redraw. getUserTimeline compares each new
     * page's first id against it, and refresh sets it back to empty so a non-empty first page
     * redraws.
     */
    private String mOldFirstStatusID = "";
    /**
     * Reused buffer of image URLs for the photo viewer; it is cleared on every nine-photo tap.
     */
    private ArrayList<String> mPhotosPathList=new ArrayList<>();
    /**
     * Shared with OETimelineAdapter: timeline pages are appended here, and positions passed back
     * by the adapter index into this list.
     */
    private ArrayList<StatusLite> mUserTimelineList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail);

        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iconView = findViewById(R.id.user_icon_iv);
        nameView = findViewById(R.id.user_name_tv);
        phoneView = findViewById(R.id.mobile_phone_tv);
        companyView = findViewById(R.id.company_name_tv);
        descriptionView = findViewById(R.id.user_description_tv);
        callBtn = findViewById(R.id.call_btn);
        userTimeLineRv = findViewById(R.id.user_time_line_rv);
        mSmartRefreshLayout = findViewById(R.id.samrt_refresh_layout);

        final ComponyContactEntry contactEntry = (ComponyContactEntry) getIntent().getSerializableExtra("ContactInfo");
        // Without a nickname the title is the generic profile label; otherwise the nickname is put
        // in front of the profile suffix.
        if (TextUtils.isEmpty(contactEntry.nickName)){
            titleNameTv.setText("个人主页");
        }else {
            titleNameTv.setText(contactEntry.nickName + "的个人主页");
        }
        Glide.with(this).load(contactEntry.iconURL).into(iconView);
        nameView.setText(contactEntry.name);
        phoneView.setText(contactEntry.mobile);
        // The company line is taken from the signed-in user, not from the contact entry.
        companyView.setText(getUserMe().CurrentCompany);
        descriptionView.setText(contactEntry.remark);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo viewer gets a one-item URL list, index 0, and the icon's on-screen
                // rectangle as bounds. These are the same extras onClickNinePhotoItem builds for
                // several photos.
                ArrayList<String> imgUrls = new ArrayList<>();
                imgUrls.add(contactEntry.iconURL);
                ArrayList<Rect> bounds = new ArrayList<>();
                Rect bound = new Rect();
                v.getGlobalVisibleRect(bound);
                bounds.add(bound);

                Intent intent = new Intent(ContactsDetailActivity.this, PhotoActivity.class);
                intent.putExtra("imgUrls", imgUrls);
                intent.putExtra("index", 0);
                intent.putExtra("bounds", bounds);
                startActivity(intent);
                // Zero for both enter and exit animations turns off the default transition between
                // the two screens.
                overridePendingTransition(0,0);
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial intent is only built inside hasPermission; a refusal reaches the empty
                // noPermission, and the tap then has no effect.
                performCodeWithPermission("请求打电话权限", new PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactEntry.mobile));
                            startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void noPermission() {
                    }
                }, Manifest.permission.CALL_PHONE);
            }
        });

        initRecycleView();

        // Loads the first page (skip 0) for the entry's userID; load-more then asks for skip 10,
        // 20 and so on as count grows.
        getUserTimeline(contactEntry.userID, 0, LIST_TAKE_NUMBER);

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                int start = count * LIST_TAKE_NUMBER;
                getUserTimeline(contactEntry.userID, start, LIST_TAKE_NUMBER);
                count++;
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing here matters because getUserTimeline only appends; otherwise the
                // refreshed first page would be added after the old rows.
                mUserTimelineList.clear();
                mOldFirstStatusID = "";
                count = 1;
                getUserTimeline(contactEntry.userID, 0, LIST_TAKE_NUMBER);
            }
        });
        addToContactsBtn = findViewById(R.id.addToContactsBtn);
        addToContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A worker thread is used because Glide's get() blocks until the bitmap is ready
                // and may not be called on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            // Requests a 100 by 100 bitmap of the avatar. If loading fails, the
                            // exception is printed and addContact is never reached, so no contact
                            // is written.
                            bitmap = Glide.with(ContactsDetailActivity.this).load(contactEntry.iconURL).asBitmap().into(100,100).get();
                            addContact(contactEntry.name, contactEntry.mobile,bitmap);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 将用户信息导入到联系人中
     */
    public void addContact(final String name, final String phoneNumber, final Bitmap image) {
        // Inserts an empty RawContacts row to obtain a new raw contact id, then three Data rows
        // tied to that id: the given name, a mobile number and the photo as JPEG bytes. An
        // exception is printed, and rows inserted before it stay. The success toast goes through
        // runOnUiThread because onCreate calls this from a worker thread.
        performCodeWithPermission("请求权限", new PermissionCallback() {
            @Override
            public void hasPermission() {
                try {
                        ContentValues values = new ContentValues();
                        // Empty ContentValues create a bare raw contact; its id, parsed from the
                        // returned URI, links every Data row that follows.
                        Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, values);
                        long rawContactId = ContentUris.parseId(rawContactUri);
                        // values is reused for each row, so it is cleared first to keep the
                        // previous row's columns out of the next insert.
                        values.clear();
                        values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
                        //设置内容类型
                        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                        values.put(StructuredName.GIVEN_NAME, name); // 向联系人URI添加姓名
                        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

                        values.clear();
                        values.put(Data.RAW_CONTACT_ID, rawContactId);
                        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                        values.put(Phone.NUMBER, phoneNumber);
                        values.put(Phone.TYPE, Phone.TYPE_MOBILE); // 向联系人URI添加手机号
                        getContentResolver().insert(Data.CONTENT_URI, values);

                        values.clear();
                        values.put(Data.RAW_CONTACT_ID, rawContactId);
                        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // At quality 100 the JPEG is kept at full quality; the resulting byte
                        // array is what the provider stores as the photo.
                        image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] photo = baos.toByteArray();
                        values.put(Photo.PHOTO, photo);
                        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(ContactsDetailActivity.this,"联系人数据添加成功");
                        }
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void noPermission() {
            }
        }, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * Binds the adapter to mUserTimelineList and routes its item, like, comment and menu
     * callbacks. Each position those callbacks pass back indexes into that list.
     */
    private void initRecycleView() {
        mUserTimelineAdapter = new OETimelineAdapter(this, mUserTimelineList, false);
        userTimeLineRv.setNestedScrollingEnabled(true);
        userTimeLineRv.setLayoutManager(new LinearLayoutManager(this));
        userTimeLineRv.setAdapter(mUserTimelineAdapter);
        mUserTimelineAdapter.setDelegate(this);
        mUserTimelineAdapter.setOnItemClickListener(new OETimelineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(ContactsDetailActivity.this, TimelineDetailActivity.class);
                intent.putExtra("TimelineData", mUserTimelineList.get(position));
                startActivity(intent);
            }
        });
        mUserTimelineAdapter.setOnLikeBtnClickListener(new OETimelineAdapter.OnLikeBtnClickListener() {
            @Override
            public void onLikeBtnClick(CheckBox likeBtn, TextView likeNumTv, int position) {
                // The shown like count changes before the request is sent: the label's integer
                // goes up or down by one. With a label of 5, checking shows 6 and calls
                // postDoLike, while unchecking shows 4 and calls postUnLike. The label must hold
                // an integer for Integer.valueOf to parse.
                int likeNum = Integer.valueOf(likeNumTv.getText().toString());
                if (likeBtn.isChecked()) {
                    likeNum++;
                    likeNumTv.setText(String.valueOf(likeNum));
                    postDoLike(mUserTimelineList.get(position).Id);
                } else {
                    likeNum--;
                    likeNumTv.setText(String.valueOf(likeNum));
                    postUnLike(mUserTimelineList.get(position).Id);
                }
            }
        });
        mUserTimelineAdapter.setOnCommentBtnClickListener(new OETimelineAdapter.OnCommentBtnClickListener() {
            @Override
            public void onCommentBtnClick(View itemView, int position) {
                Intent intent = new Intent(ContactsDetailActivity.this, TimelineDetailActivity.class);
                intent.putExtra("TimelineData", mUserTimelineList.get(position));
                // Opens the same detail screen as an item tap, with isComment set so that screen
                // can tell the comment button was used.
                intent.putExtra("isComment", true);
                startActivity(intent);
            }
        });
        mUserTimelineAdapter.setOnMenuClickListener(new OETimelineAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClickListener(View menuBtn, final int position) {
                View parent = LayoutInflater.from(ContactsDetailActivity.this).inflate(R.layout.menu_pop_window, null, false);
                final PopupWindow popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = parent.findViewById(R.id.menu_tv);
                // Posts created by the signed-in user get a delete entry; anyone else's posts get
                // a report entry.
                if (mUserTimelineList.get(position).Creator.Id.equals(getUserMe().Id)) {
                    textView.setText("删除");
                    new MenuPopupWindow(ContactsDetailActivity.this,parent, popupWindow, menuBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the one captured when the menu opened; deleteStatus
                            // removes that index only after the server answers 200.
                            deleteStatus(mUserTimelineList.get(position).Id, position);
                            popupWindow.dismiss();
                        }
                    });
                } else {
                    textView.setText("举报");
                    new MenuPopupWindow(ContactsDetailActivity.this,parent, popupWindow, menuBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postReportStatus(mUserTimelineList.get(position).Id);
                            popupWindow.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches take statuses from skip for userID and, on a 200 response, appends them to
     * mUserTimelineList. The list is redrawn only when the page is non-empty and its first id
     * differs from mOldFirstStatusID. That field then takes the id at the list's head. For
     * example, a first page A..J redraws and stores A; a load-more page K..T starts with K, so it
     * redraws and the stored id stays A. The refresh and load-more spinners are stopped only on a
     * 200 response.
     */
    private void getUserTimeline(String userID, int skip, int take) {
        SubscriberOnNextListener<Response<JsonObject>> listener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                if (response.code() == 200) {
                    Gson gson = new Gson();
                    // The body is turned back into a JSON string and parsed with a fresh Gson into
                    // MomentSnapshots.
                    mMomentSnapshots = gson.fromJson(response.body().toString(), MomentSnapshots.class);
                    if (mMomentSnapshots.Statuses != null) {
                        ContactsDetailActivity.this.mUserTimelineList.addAll(ContactsDetailActivity.this.mMomentSnapshots.Statuses);
                    }
                    if ((mMomentSnapshots.Statuses != null)
                            && (mMomentSnapshots.Statuses.size() != 0)
                            && !(mOldFirstStatusID.equals(mMomentSnapshots.Statuses.get(0).Id))
                            ) {
                        mUserTimelineAdapter.notifyDataSetChanged();
                        mOldFirstStatusID = mUserTimelineList.get(0).Id;
                    }
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.finishLoadmore();
                }
            }
        };
        request.getStatusUserTimeline(userID, skip, take, new ProgressSubscriber<>(listener, this));
    }

    /**
     * Sends a like for the status. A 200 reply only logs and raises the shared
     * IsNeedRefreshDiscoveryList flag, because the click handler has already changed the count.
     */
    private void postDoLike(String statusID) {
        SubscriberOnNextListener<Response<NoBodyEntity>> listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {
                    Log.i("Timeline", "点赞成功");
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.postDoLike(statusID, new ProgressSubscriber<>(listener, this));
    }

    /**
     * Counterpart of postDoLike that removes a like; a 200 reply raises the same shared flag.
     */
    private void postUnLike(String statusID) {
        SubscriberOnNextListener<Response<NoBodyEntity>> listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {
                    Log.i("Timeline", "取消点赞成功");
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.postUnLike(statusID, new ProgressSubscriber<>(listener, this));
    }

    /**
     * Deletes the status on the server. After a 200 reply it drops the row at the captured
     * position, redraws, and raises the shared refresh flag.
     */
    private void deleteStatus(String statusID, final int position) {
        SubscriberOnNextListener<Response<NoBodyEntity>> listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {
                    Log.i("UserTimeLine", "删除朋友圈成功");
                    mUserTimelineList.remove(position);
                    mUserTimelineAdapter.notifyDataSetChanged();
                    ApplicationTrigger.IsNeedRefreshDiscoveryList = true;
                }
            }
        };
        request.deleteStatus(statusID, new ProgressSubscriber<>(listener, this));
    }

    /**
     * Reports the status; a 200 reply is only logged, and the list is left as it is.
     */
    private void postReportStatus(String statusID) {
        SubscriberOnNextListener<Response<NoBodyEntity>> listener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                if (response.code() == 200) {
                    Log.i("UserTimeLine", "举报朋友圈成功");
                }
            }
        };
        request.postReportStatus(statusID, new ProgressSubscriber<>(listener, this));
    }

    /**
     * Opens the photo viewer on the tapped picture of a post. mPhotosPathList gets the URLs of
     * every picture in models, index is the tapped position, and bounds holds the on-screen
     * rectangle of each child of the tapped view's parent, in child order.
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, Pictrue model, List<Pictrue> models) {
        mPhotosPathList.clear();
        for (int i = 0; i < models.size(); i++) {
            mPhotosPathList.add(models.get(i).ImageURL);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // This local count shadows the paging field; here it is the number of children in the
        // tapped view's parent.
        int count = parent.getChildCount();
        ArrayList<Rect> bounds = new ArrayList<>();
        Rect bound;
        for (int i = 0; i < count; i++) {
            bound = new Rect();
            parent.getChildAt(i).getGlobalVisibleRect(bound);
            bounds.add(bound);
        }
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putExtra("imgUrls", mPhotosPathList);
        intent.putExtra("index", position);
        intent.putExtra("bounds", bounds);
        startActivity(intent);
        overridePendingTransition(0,0);
    }
}
