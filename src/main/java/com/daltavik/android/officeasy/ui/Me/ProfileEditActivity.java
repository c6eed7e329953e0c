/*
 * Lets the user change their nickname and avatar, starting from the values that getUserMe()
 * returns. Picking a photo sets off a chain: fetch a Qiniu upload token, upload the file under a
 * random key, then store that key in the avatar field and preview the local file. Tapping finish
 * sends the nickname and whatever the avatar field holds at that moment to updateUserInfo. On
 * success it fetches the user again, replaces the cached user on the application, raises the
 * timeline refresh flag and closes the screen. Each network step is wrapped in a
 * ProgressSubscriber bound to this activity.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.QiniuToken;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Discovery.BGAPhotoPickerActivity;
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

public class ProfileEditActivity extends BaseAppCompatActivity {
    /**
     * Passed to startActivityForResult and checked again in onActivityResult, so both places must
     * use the same value.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    /**
     * Name of the folder under external storage that is handed to the photo picker as its photo
     * directory.
     */
    private static final String PHOTO_FILE_PATH_NAME = "OfficeasyPhoto";
    ImageButton backBtn;
    TextView finishBtn;
    CircleImageView iconView;
    EditText nameText;
    private String nickName;
    /**
     * Starts as the user's current avatar and may be null. A successful upload creates it if
     * needed and sets its ResourceKey, and updateUserInfo sends it as it stands.
     */
    private Pictrue avatar;
    /**
     * A new manager is created for each token response, so this only keeps the most recent one.
     */
    private UploadManager mUploadManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(view -> {
            this.finish();
        });
        iconView = findViewById(R.id.iconView);
        nameText = findViewById(R.id.nameText);
        finishBtn = findViewById(R.id.finish_btn);
        avatar = this.getUserMe().Avatar;
        if (avatar != null) {
            // Glide is only called when an avatar exists, so a user without one keeps the view's
            // default image.
            Glide.with(this).load(avatar.ImageURL).into(iconView);
        }
        this.nickName= this.getUserMe().NickName;
        if (nickName != null) {
            nameText.setText(nickName);
        }

        iconView.setOnClickListener(view -> {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_PATH_NAME);
            // The chosen photo comes back through onActivityResult, which matches it by
            // REQUEST_CODE_CHOOSE_PHOTO.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, 1, null, false, true, false ,false), REQUEST_CODE_CHOOSE_PHOTO);
        });

        finishBtn.setOnClickListener(view -> {
            // The text is read when finish is tapped, so edits made after opening the screen are
            // sent. An empty field is sent as an empty string.
            nickName = nameText.getText().toString();
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                @Override
                public void onNext(Response<NoBodyEntity> noBodyEntityResponse) {
                    // The user is fetched again only inside this callback, after the update
                    // response, so the stored copy reflects the update.
                    ResponseConvertUtils.Validate(noBodyEntityResponse);
                    SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                        @Override
                        public void onNext(Response<JsonObject> jsonObjectResponse) {
                            // Replaces the app-wide cached user with the server's version and sets
                            // the flag that asks the Me timeline to reload.
                            OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(jsonObjectResponse, User.class);
                            ApplicationTrigger.IsNeedRefreshMeTimeline = true;
                            ProfileEditActivity.this.finish();
                        }
                    };
                    request.getUserMe(new ProgressSubscriber<>(onNextListener, ProfileEditActivity.this));
                }
            };

            request.updateUserInfo(nickName, avatar, new ProgressSubscriber<>(onNextListener, ProfileEditActivity.this));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code is ignored, so no token request is made.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            String path = data.getStringExtra("PhotoPath");

            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> jsonObjectResponse) {
                    // The token must arrive before the upload can start, which is why the upload
                    // lives inside this callback.
                    QiniuToken token = ResponseConvertUtils.fromJson(jsonObjectResponse, QiniuToken.class);
                    mUploadManager = new UploadManager();
                    // The storage key is a random UUID with its dashes removed, 36 characters down
                    // to 32 hex digits.
                    mUploadManager.put(path, UUID.randomUUID().toString().replace("-", ""), token.Token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // Only ResourceKey changes. ImageURL keeps its old value, and the
                            // preview loads the local path instead.
                            if (info.isOK()) {
                                if (avatar == null) {
                                    avatar = new Pictrue();
                                }
                                avatar.ResourceKey = key;
                                Glide.with(ProfileEditActivity.this).load(path).into(iconView);
                            } else {
                                // On failure the avatar field is left as it was, so finish still
                                // sends the previous avatar.
                                ToastUtils.show(ProfileEditActivity.this, "图片上传失败，请重新上传");
                            }
                        }
                    }, new UploadOptions(null, null, false, null, null));
                }
            };

            // Starts the chain: token request, then upload, then the completion handler.
            request.getQiniuUploadToken(new ProgressSubscriber<>(onNextListener, this));
        }
    }
}
