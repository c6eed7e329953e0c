/*
 * Shows the current user's profile and lets the user change the avatar or open separate screens
 * for nickname, gender and description. loadData draws the values from getUserMe() on every
 * onResume, so changes made in those screens appear on return. A new avatar takes three steps: the
 * photo picker returns a file path, a Qiniu upload token is requested from the server, and after
 * UploadManager stores the file under a random key, updateAvatar sends that key as the "Avatar"
 * field. The avatar field carries the user's avatar picture across these steps.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.QiniuToken;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Discovery.BGAPhotoPickerActivity;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.CircleImageView;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Response;

public class MeDataDetailActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;

    CircleImageView editProfileBtn;
    private TextView nicknameTv;
    private TextView genderTv;
    private TextView descriptionTv;

    /**
     * Matched in onActivityResult to recognise the photo picker's result.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    /**
     * Folder name under external storage that is handed to the picker for the photos it takes.
     */
    private static final String PHOTO_FILE_PATH_NAME = "OfficeasyPhoto";

    LinearLayout nicknameLayout;
    LinearLayout genderLayout;
    LinearLayout descriptionLayout;

    /**
     * Copied from the user at creation and replaced by the server's value after each avatar
     * update; a new upload only sets its ResourceKey.
     */
    private Pictrue avatar;

    private UploadManager mUploadManager;

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and again whenever a child editing screen closes, so the
        // views show the latest userMe.
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_mydata);

        titleNameTv =(TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton)findViewById(R.id.back_btn);

        editProfileBtn = (CircleImageView) findViewById(R.id.editProfileBtn);

        nicknameTv = (TextView) findViewById(R.id.mydatadetail_nickname_tv);
        genderTv = (TextView) findViewById(R.id.mydatadetail_gender_tv);
        descriptionTv = (TextView) findViewById(R.id.mydatadetail_description_tv);

        titleNameTv.setText("个人信息");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked photo comes back through onActivityResult under
                // REQUEST_CODE_CHOOSE_PHOTO.
                File takePhotoDir = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_PATH_NAME);
                startActivityForResult(BGAPhotoPickerActivity.newIntent(MeDataDetailActivity.this, takePhotoDir, 1,
                        null, false, true, false, false), REQUEST_CODE_CHOOSE_PHOTO);
            }
        });

        nicknameLayout = (LinearLayout) findViewById(R.id.mydata_nickname_layout);
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MeDataDetailActivity.this, MeDataNickNameModifyActivity.class));
            }
        });

        genderLayout = (LinearLayout) findViewById(R.id.mydata_gender_layout);
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MeDataDetailActivity.this,MeDataGenderModifyActivity.class));
            }
        });

        descriptionLayout = (LinearLayout) findViewById(R.id.mydata_description_layout);
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MeDataDetailActivity.this, MeDataDescriptionModifyActivity.class));
            }
        });

        // Stays null for a user without an avatar until an upload succeeds.
        avatar = getUserMe().Avatar;
    }

    public void loadData (){
        // The picture is loaded only when both the cached field and the current user have an
        // avatar, using the URL QiniuUtil.QiniuPhotoSize builds for 200 by 200.
        if (avatar !=null && getUserMe().Avatar != null){
            Glide.with(MeDataDetailActivity.this)
                    .load(QiniuUtil.QiniuPhotoSize(getUserMe().Avatar.ImageURL, 0, 200,200))
                    .into(editProfileBtn);
        }

        if(getUserMe().NickName !=null){nicknameTv.setText(getUserMe().NickName);}

        // Gender "1" and "2" map to the two labels; any other value leaves the text as it was.
        if(getUserMe().Gender!=null){
            if (("1").equals(getUserMe().Gender)){
                genderTv.setText("男");
            }
            else if (("2").equals(getUserMe().Gender)){
                genderTv.setText("女");
            }
        }

        if(getUserMe().Description !=null){descriptionTv.setText(getUserMe().Description);}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            // The picker returns the chosen file's path in the "PhotoPath" extra; it is final so
            // the upload callbacks can read it.
            final String path = data.getStringExtra("PhotoPath");

            SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> response) {
                    QiniuToken qiniuToken = ResponseConvertUtils.fromJson(response, QiniuToken.class);

                    mUploadManager = new UploadManager();
                    // The key is a random UUID with its hyphens removed, so 36 characters become
                    // 32, giving each upload a fresh name; qiniuToken.Token authorises the upload.
                    mUploadManager.put(path, UUID.randomUUID().toString().replace("-", ""), qiniuToken.Token,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response){
                                    if (info.isOK()){
                                        // A user without an avatar gets a new Pictrue to hold the
                                        // key, because updateAvatar reads avatar.ResourceKey and
                                        // needs avatar to be non-null.
                                        if (avatar == null)
                                        {
                                            avatar = new Pictrue();
                                        }
                                        avatar.ResourceKey = key;
                                        updateAvatar();

                                        // Shows the local file at once instead of waiting for the
                                        // server's copy.
                                        Glide.with(MeDataDetailActivity.this).load(path).into(editProfileBtn);
                                    }
                                    else
                                    {
                                        // On a failed upload updateAvatar is not called, so the
                                        // server is not asked to change the avatar.
                                        ToastUtils.show(MeDataDetailActivity.this,"图片上传失败，请重新上传");
                                    }
                                }
                            }, new UploadOptions(null, null, false, null, null));

                }
            };

            request.getQiniuUploadToken(new ProgressSubscriber<>(onNextListener, this));
        }
    }

    public void updateAvatar(){
        SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(response, User.class);
                // Brings the cached field back in line with the avatar the server now reports.
                avatar = getUserMe().Avatar;

                ToastUtils.show(MeDataDetailActivity.this,"修改头像成功");
                ApplicationTrigger.IsNeedRefreshMe=true;
            }
        };

        // Only the storage key is sent; the server's reply becomes the new userMe.
        request.updateUserInformation("Avatar" ,avatar.ResourceKey,new ProgressSubscriber<>(onNextListener, this));
    }
}
