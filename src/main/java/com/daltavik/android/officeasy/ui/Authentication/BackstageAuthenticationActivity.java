/*
 * Collects a user's manual verification details and submits them with
 * request.postCertificationManual: real name, company, department and occupation, an optional
 * phone number with SMS code, and at least one of two proof images. Each picked image is uploaded
 * at once. A token is fetched from the server, the file goes to Qiniu under a random key, and that
 * key is kept in UserCard or Badge, whose ResourceKey checkNullText reads at submit time. The
 * company field also works as a search box: edits and the IME search action call
 * refreshSitesByKeyword, which refills mCompanys, the list the results adapter shares. Tapping a
 * result copies its name back into the field. When the current user already has a mobile number,
 * the phone block is hidden and its checks are skipped.
 */
package com.daltavik.android.officeasy.ui.Authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.CompanysPointListAdapter;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ClientLite;
import com.daltavik.android.officeasy.model.ClientLites;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.QiniuToken;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Discovery.BGAPhotoPickerActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.EnhancedCountDownTimer;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.WrapContentLinearLayoutManager;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Response;

public class BackstageAuthenticationActivity extends BaseAppCompatActivity {
    private TextView titleNameTv;
    private ImageButton backBtn;

    private EditText realNameEt;
    private EditText departmentEt;
    private EditText occupationEt;
    private EditText phoneEt;
    private EditText securityCodeEt;
    /**
     * Starts submission through postCertificationManual, which does nothing beyond the warning
     * toast when checkNullText fails.
     */
    private Button saveBtn;
    /**
     * Looked up and hidden only when getUserMe() already has a mobile number; otherwise it stays
     * null.
     */
    private LinearLayout bandPhoneNumberLayout;
    private Button sendCodeBtn;

    private EditText companyEt;

    private RecyclerView mSearchResultRv;

    /**
     * These six values are filled only by checkNullText, from trimmed EditText text, right before
     * postCertificationManual sends them.
     */
    private String realName;
    private String company;
    private String department;
    private String occupation;
    private String phone;
    private String securityCode;

    private ImageView businessCardIv;
    private ImageView deleteBusinessCardIv;
    private String businessCardUrl;
    /**
     * The request code tells onActivityResult which image slot a picker result belongs to. The
     * value 1 is the business card and 2 is the work sign.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO_BUSINESSCARD = 1;

    private ImageView worksignIv;
    private ImageView deleteWorksignIv;
    private String worksignUrl;
    private static final int REQUEST_CODE_CHOOSE_PHOTO_WORKSIGN = 2;
    private UploadManager mUploadManager;
    /**
     * Folder name under the external storage root that is passed to the photo picker for both
     * image slots.
     */
    private static final String PHOTO_FILE_PATH_NAME = "OfficeasyPhoto";

    /**
     * Holds the business-card upload. ResourceKey becomes the uploaded key on success and "" on
     * failure, and it is sent unchanged with the submission.
     */
    public Pictrue UserCard = new Pictrue();
    public Pictrue Badge = new Pictrue();

    /**
     * Backing list for the search results. initSearchResultRecycleView replaces it before building
     * the adapter, so the adapter, the item click and both search callbacks all work on that one
     * instance.
     */
    private ArrayList<ClientLite> mCompanys = new ArrayList<>();

    private LinearLayoutManager manager;
    /**
     * Last text read from companyEt. The scroll listener reuses it to request more results.
     */
    private String keyword;
    private CompanysPointListAdapter companysPointListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_backstage);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        titleNameTv.setText("用户认证");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        phoneEt = (EditText) findViewById(R.id.authentication_backstage_phone_et);
        securityCodeEt = (EditText) findViewById(R.id.authentication_backstage_securitycode_et);
        saveBtn = (Button) findViewById(R.id.saveBtn);

        mSearchResultRv = (RecyclerView) findViewById(R.id.company_search_result_rv);
        companyEt = (EditText) findViewById(R.id.authentication_backstage_company_et);

        // Both helpers need companyEt and mSearchResultRv found first. The text watcher touches
        // companysPointListAdapter only when the text changes, and by then
        // initSearchResultRecycleView has created it.
        initSearchEt();
        initSearchResultRecycleView();
        // Tapping the company field toggles the results list between VISIBLE and GONE.
        companyEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchResultRv.getVisibility() == View.VISIBLE) {
                    mSearchResultRv.setVisibility(View.GONE);
                } else {
                    mSearchResultRv.setVisibility(View.VISIBLE);
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postCertificationManual();
            }
        });

        // This condition matches the one checkNullText uses to skip the phone and code checks, so
        // hiding the block and skipping its validation stay in step.
        if (getUserMe().MobileNumber != null && !"".equals(getUserMe().MobileNumber)) {
            bandPhoneNumberLayout = (LinearLayout) findViewById(R.id.authentication_backstage_bandPhoneNumber_layout);
            bandPhoneNumberLayout.setVisibility(View.GONE);
        }


        sendCodeBtn = (Button) findViewById(R.id.authentication_backstage_sendcode);
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String phone = phoneEt.getText().toString().trim();
                // Nothing is sent and no timer starts unless ConvertUtils.isMobileNO accepts the
                // trimmed text.
                if (ConvertUtils.isMobileNO(phone)) {
                    // The timer runs for 60000 ms in 1000 ms ticks and is given sendCodeBtn. It
                    // starts before the request so the button reacts at once.
                    final EnhancedCountDownTimer timer = new EnhancedCountDownTimer(60000, 1000, sendCodeBtn);
                    timer.start();
                    SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                        @Override
                        public void onNext(Response<NoBodyEntity> response) {
                            // Only HTTP 200 counts as sent. Any other code cancels the timer and
                            // calls onFinish directly, so the button does not wait out the full 60
                            // s, and then hands the response to ResponseConvertUtils.Validate.
                            if (response.code() == 200) {
                                ToastUtils.ToastShortCenter(BackstageAuthenticationActivity.this, "验证码已经发送");
                            } else {
                                timer.cancel();
                                timer.onFinish();
                                ResponseConvertUtils.Validate(response);
                            }
                        }
                    };

                    // The ProgressSubscriber passes the server response to onNextListener above.
                    request.getUpdatePhoneNumberCode(phone, 1, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, BackstageAuthenticationActivity.this));
                } else {
                    ToastUtils.ToastShortCenter(BackstageAuthenticationActivity.this, "请输入手机号");
                }
            }
        });

        businessCardIv = (ImageView) findViewById(R.id.authentication_backstage_businesscard_iv);
        businessCardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker result returns to onActivityResult under
                // REQUEST_CODE_CHOOSE_PHOTO_BUSINESSCARD.
                File takePhotoDir = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_PATH_NAME);
                startActivityForResult(BGAPhotoPickerActivity.newIntent(BackstageAuthenticationActivity.this, takePhotoDir, 1, null, false, false, false, false), REQUEST_CODE_CHOOSE_PHOTO_BUSINESSCARD);
            }
        });

        deleteBusinessCardIv = (ImageView) findViewById(R.id.authentication_backstage_deletebusinesscard);
        deleteBusinessCardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting replaces the whole Pictrue instead of clearing its key, and puts the
                // placeholder image back. checkNullText then no longer counts this slot unless the
                // new object carries a key.
                UserCard = new Pictrue();
                businessCardIv.setImageResource(R.mipmap.addphoto_personal);
            }
        });

        worksignIv = (ImageView) findViewById(R.id.authentication_backstage_worksign_iv);
        worksignIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File takePhotoDir = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_PATH_NAME);
                // Same picker call as the business card, but returns under
                // REQUEST_CODE_CHOOSE_PHOTO_WORKSIGN.
                startActivityForResult(BGAPhotoPickerActivity.newIntent(BackstageAuthenticationActivity.this, takePhotoDir, 1, null, false, false, false, false), REQUEST_CODE_CHOOSE_PHOTO_WORKSIGN);
            }
        });

        deleteWorksignIv = (ImageView) findViewById(R.id.authentication_backstage_deleteworksign);
        deleteWorksignIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the work-sign slot the same way the business-card delete does.
                Badge = new Pictrue();
                worksignIv.setImageResource(R.mipmap.addphoto_personal);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves the current image and key
        // untouched. Only the first selected path is used.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_BUSINESSCARD) {
            final String businessCardIvPath = BGAPhotoPickerActivity.getSelectedImages(data).get(0);
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> response) {
                    // The upload cannot begin until this token arrives, so the whole upload runs
                    // inside the token request's callback.
                    QiniuToken qiniuToken = ResponseConvertUtils.fromJson(response, QiniuToken.class);
                    // A fresh UploadManager is created for each upload and stored in
                    // mUploadManager, replacing the previous one.
                    mUploadManager = new UploadManager();
                    // The object key is a random UUID with its hyphens removed: the 36 characters
                    // shrink to 32, for example 123e4567-e89b-12d3-a456-426614174000 becomes
                    // 123e4567e89b12d3a456426614174000.
                    mUploadManager.put(businessCardIvPath
                            , UUID.randomUUID().toString().replace("-", "")
                            , qiniuToken.Token
                            , new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // On success the key from the completion callback goes into
                                    // UserCard and the local file is shown via Glide. On failure
                                    // the key is set to "", so checkNullText treats this slot as
                                    // empty.
                                    if (info.isOK()) {
                                        UserCard.ResourceKey = key;
                                        Glide.with(BackstageAuthenticationActivity.this).load(businessCardIvPath).into(businessCardIv);
                                    } else {
                                        UserCard.ResourceKey = "";
                                        ToastUtils.show(BackstageAuthenticationActivity.this, "图片上传失败，请重新上传");
                                    }
                                }
                            }
                            , new UploadOptions(null, null, false, null, null));
                }
            };

            // Fetching the token is the first step. Everything above runs only once this response
            // is delivered.
            request.getQiniuUploadToken(new ProgressSubscriber<Response<JsonObject>>(onNextListener, this));
        }

        // Same token-then-upload flow as the business card, but it writes Badge.ResourceKey and
        // shows the image in worksignIv.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_WORKSIGN) {
            final String worksingIvPath = BGAPhotoPickerActivity.getSelectedImages(data).get(0);
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> response) {
                    QiniuToken qiniuToken = ResponseConvertUtils.fromJson(response, QiniuToken.class);
                    mUploadManager = new UploadManager();
                    mUploadManager.put(worksingIvPath
                            , UUID.randomUUID().toString().replace("-", "")
                            , qiniuToken.Token
                            , new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        Badge.ResourceKey = key;
                                        Glide.with(BackstageAuthenticationActivity.this).load(worksingIvPath).into(worksignIv);
                                    } else {
                                        Badge.ResourceKey = "";
                                        ToastUtils.show(BackstageAuthenticationActivity.this, "图片上传失败，请重新上传");
                                    }
                                }
                            }
                            , new UploadOptions(null, null, false, null, null));
                }
            };

            request.getQiniuUploadToken(new ProgressSubscriber<Response<JsonObject>>(onNextListener, this));
        }

    }

    public void postCertificationManual() {

        // checkNullText fills realName and the other fields as well as checking them, so it must
        // run before the request below reads them.
        if (checkNullText()) {
        } else {
            return;
        }

        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                // After Validate, the screen shows a toast and returns RESULT_OK to its caller. It
                // also sets ApplicationTrigger.IsNeedRefreshHomeActionBar before closing.
                ResponseConvertUtils.Validate(response);
                ToastUtils.show(BackstageAuthenticationActivity.this, "提交资料成功");
                setResult(RESULT_OK);
                ApplicationTrigger.IsNeedRefreshHomeActionBar = true;
                finish();
            }
        };

        // Both image holders are always sent. One of them may carry an empty key, as long as
        // checkNullText found a key in the other.
        request.postCertificationManual(realName, company, department, occupation, phone, securityCode, UserCard, Badge, new ProgressSubscriber<Response<NoBodyEntity>>(onNextListener, this));
    }

    /**
     * Reads every field fresh from the views into the member strings, then checks them in a fixed
     * order: name, company, phone and code, then images. It returns false after a toast at the
     * first failure. For example, a name of "   " trims to "" and fails the first check, so no
     * later check runs.
     */
    public boolean checkNullText() {
        realNameEt = (EditText) findViewById(R.id.authentication_backstage_realname_et);
        realName = realNameEt.getText().toString().trim();
        company = companyEt.getText().toString().trim();
        departmentEt = (EditText) findViewById(R.id.authentication_backstage_department_et);
        department = departmentEt.getText().toString().trim();
        occupationEt = (EditText) findViewById(R.id.authentication_backstage_occupation_et);
        occupation = occupationEt.getText().toString().trim();
        phoneEt = (EditText) findViewById(R.id.authentication_backstage_phone_et);
        phone = phoneEt.getText().toString().trim();
        securityCodeEt = (EditText) findViewById(R.id.authentication_backstage_securitycode_et);
        securityCode = securityCodeEt.getText().toString().trim();


        if (realName == null || "".equals(realName)) {
            ToastUtils.ToastShortCenter(BackstageAuthenticationActivity.this, "请输入真实名称");
            return false;
        }

        if (company == null || "".equals(company)) {
            ToastUtils.ToastShortCenter(BackstageAuthenticationActivity.this, "请输入公司名称");
            return false;
        }

        // Phone and code are required only when the account has no mobile number on file, matching
        // the hidden block set up in onCreate.
        if (getUserMe().MobileNumber == null || "".equals(getUserMe().MobileNumber)) {
            if (phone == null || "".equals(phone)) {
                ToastUtils.ToastShortCenter(BackstageAuthenticationActivity.this, "请输入电话号码");
                return false;
            }

            if (securityCode == null || "".equals(securityCode)) {
                ToastUtils.ToastShortCenter(BackstageAuthenticationActivity.this, "请输入验证码");
                return false;
            }
        }

        // Passes when at least one image holds a non-empty key. For example, UserCard with a key
        // and Badge with "" passes, but both "" fails.
        if ((UserCard.ResourceKey == null || "".equals(UserCard.ResourceKey)) && (Badge.ResourceKey == null || "".equals(Badge.ResourceKey))) {
            ToastUtils.ToastShortCenter(BackstageAuthenticationActivity.this, "请上传任意一个职业证明");
            return false;
        }
        return true;
    }


    /**
     * Adds the server's results to the end of mCompanys instead of replacing them. The scroll
     * listener uses this to load further results for the same keyword.
     */
    private void findSitesByKeyword(String keyword) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                ClientLites clientLites = ResponseConvertUtils.fromJson(response, ClientLites.class);
                // An empty response clears the whole list, including results loaded earlier.
                if (clientLites.Companys.size() == 0) {
                    mCompanys.clear();
                    companysPointListAdapter.notifyDataSetChanged();
                    return;
                }
                for (int i = 0; i < clientLites.Companys.size(); i++) {
                    mCompanys.add(clientLites.Companys.get(i));
                }
                companysPointListAdapter.notifyDataSetChanged();
            }
        };

        request.getEntInfo(keyword, new ProgressSubscriber<Response<JsonObject>>(onNextListener, this));

    }


    /**
     * Same request as findSitesByKeyword, but it clears mCompanys before adding, so the list shows
     * only this keyword's results.
     */
    private void refreshSitesByKeyword(String keyword) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                ClientLites clientLites = ResponseConvertUtils.fromJson(response, ClientLites.class);
                if (clientLites.Companys.size() == 0) {
                    mCompanys.clear();
                    companysPointListAdapter.notifyDataSetChanged();
                    return;
                }

                mCompanys.clear();
                for (int i = 0; i < clientLites.Companys.size(); i++) {
                    mCompanys.add(clientLites.Companys.get(i));
                }
                companysPointListAdapter.notifyDataSetChanged();
            }
        };

        request.getEntInfo(keyword, new ProgressSubscriber<Response<JsonObject>>(onNextListener, this));
    }

    private void initSearchResultRecycleView() {
        manager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSearchResultRv.setLayoutManager(manager);

        // A new list is assigned here before the adapter is built around it. From then on, results
        // are shown by changing this list in place and calling notifyDataSetChanged.
        mCompanys = new ArrayList<>();

        companysPointListAdapter = new CompanysPointListAdapter(this, mCompanys);
        mSearchResultRv.setAdapter(companysPointListAdapter);
        companysPointListAdapter.setOnItemClickListener(new CompanysPointListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Setting the text fires the text watcher synchronously, which runs another search
                // for the chosen name and makes the list visible. The next line then hides it
                // again.
                ClientLite ent = mCompanys.get(position);
                companyEt.setText(ent.Name);
                mSearchResultRv.setVisibility(View.GONE);
            }
        });

        mSearchResultRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only checks for more results once scrolling has stopped; it then requests them
                // with the current keyword.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    if (manager.findLastVisibleItemPosition() >= manager.getItemCount()) {
                        //加载更多功能的代码
                        findSitesByKeyword(keyword);
                    }
                }
            }
        });
    }


    private void initSearchEt() {
        companyEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        companyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When this condition holds, the current text replaces the result list and the
                // soft keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.ACTION_UP)) {
                    keyword = companyEt.getText().toString();
                    refreshSitesByKeyword(keyword);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(BackstageAuthenticationActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                }
                // Returning false leaves the editor action unconsumed, so the TextView's default
                // handling still runs.
                return false;
            }
        });

        companyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit starts a new search. Emptying the field clears the results locally
                // without a request and leaves the list's visibility unchanged.
                keyword = companyEt.getText().toString();
                if (keyword.length() > 0) {
                    refreshSitesByKeyword(keyword);
                    mSearchResultRv.setVisibility(View.VISIBLE);
                } else {
                    mCompanys.clear();
                    companysPointListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
