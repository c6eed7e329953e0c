/*
 * Lets the user write a timeline post with text and photos, then publishes it. On publish, each
 * selected photo is first written to a new file under external storage. If there are any photos,
 * the activity fetches an upload token, uploads each file to Qiniu under a random key, and posts
 * the status with the Pictrue list once the success count equals the file count. A text-only post
 * skips straight to the status request. The shared isCancelled flag is polled by Qiniu's
 * cancellation signal, and it is set by onStop or by any failed upload.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressCancelListener;
import com.daltavik.android.officeasy.network.ProgressDialogHandler;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.BitmapUtil;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.daltavik.android.officeasy.widget.BGASortableNinePhotoLayout;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Response;

public class TimelinePublishActivity extends BaseAppCompatActivity implements BGASortableNinePhotoLayout.Delegate, ProgressCancelListener {
    /**
     * Folder name under the external storage root, used both as the picker's camera directory and
     * as the destination for the re-encoded copies made in cropPhotos.
     */
    private static final String PHOTO_FILE_PATH_NAME = "OfficeasyPhoto";
    private static final String EXTRA_SELECTED_IMAGES = "EXTRA_SELECTED_IMAGES";
    /**
     * Request codes that tell onActivityResult whether the result came from the picker or from the
     * preview screen.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Updated from each picker or preview result; cropPhotos uses it to choose between decoding
     * the full image and downscaling to a 1080 bound.
     */
    private boolean originalPhoto = false;
    /**
     * Holds one Pictrue per photo being uploaded, index-aligned with the path list; each
     * ResourceKey is the Qiniu key, and the whole list is sent as the post's attachments.
     */
    private List<Pictrue> mPhotoList;
    private UploadManager mUploadManager;
    private ProgressDialogHandler mProgressHandler;
    /**
     * Counts successful upload completions for the current publish; it is reset to 0 before the
     * uploads start, and being static it is shared by every instance of this activity.
     */
    static int uploadedNum;
    /**
     * Volatile so a write from onStop or from a completion handler is seen by whichever thread
     * polls the upload cancellation signal.
     */
    private volatile boolean isCancelled = false;
    private TextView backBtn;
    private EmojiEditText oeTimelineContentEt;
    private BGASortableNinePhotoLayout mSortableNinePhotoLayout;
    private Button publishBtn;
    private ViewGroup rootView;
    private ImageView toggleEmojiBtn;
    private EmojiPopup emojiPopup;
    /**
     * True while the toggle shows the emoji icon, false while it shows the keyboard icon; it
     * tracks the icon, not the real popup state.
     */
    private boolean isShowingEmojiBtn=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_publish);
        backBtn = (TextView) findViewById(R.id.back_btn);
        oeTimelineContentEt = (EmojiEditText) findViewById(R.id.oe_time_line_content_et);
        mSortableNinePhotoLayout = (BGASortableNinePhotoLayout) findViewById(R.id.oe_time_line_add_photos);
        publishBtn = (Button) findViewById(R.id.publish_btn);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        // The popup is anchored to the root layout and types into the content field.
        emojiPopup =  EmojiPopup.Builder.fromRootView(rootView).build(oeTimelineContentEt);
        oeTimelineContentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text field resets the toggle to its emoji state, so the next toggle
                // tap switches the icon to the keyboard one.
                isShowingEmojiBtn=true;
                toggleEmojiBtn.setImageResource(R.mipmap.emoji_haha);
            }
        });
        // Assigned after the text field's listener is set, which works because that listener reads
        // it only when clicked.
        toggleEmojiBtn = (ImageView) findViewById(R.id.toggleEmojiBtn);
        toggleEmojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.toggle(); // Toggles visibility of the Popup.
                // The icon is flipped on every tap regardless of whether toggle() actually opened
                // or closed the popup.
                if(isShowingEmojiBtn){
                    toggleEmojiBtn.setImageResource(R.mipmap.keyboard);
                }else{
                    toggleEmojiBtn.setImageResource(R.mipmap.emoji_haha);
                }
                isShowingEmojiBtn= !isShowingEmojiBtn;
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                // Despite its name this is the visible frame height; e.g. 1100 visible of 1920
                // gives 0.57, so the button shows, while 1850 of 1920 gives 0.96, so it hides.
                int heightDiff = rect.bottom - rect.top;

                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int screenHeight = metric.heightPixels;

                // Visible area below 80% of the screen means the soft keyboard is up
                boolean isKeyboardShowing = heightDiff/(double)screenHeight < 0.8;

                if (isKeyboardShowing) {
                    toggleEmojiBtn.setVisibility(View.VISIBLE);
                } else {
                    toggleEmojiBtn.setVisibility(View.GONE);
                }
            }
        });
        mSortableNinePhotoLayout.setDelegate(this);
        // Synchronized because upload completion callbacks read this list while it is also touched
        // from the main thread.
        mPhotoList =Collections.synchronizedList(new ArrayList<Pictrue>());
        mProgressHandler = new ProgressDialogHandler(this, this, true);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = oeTimelineContentEt.getText().toString();
                // A post is rejected only when the text is empty and no photos are selected;
                // either one alone is enough.
                if (TextUtils.isEmpty(content)&&mSortableNinePhotoLayout.getItemCount()==0){
                    ToastUtils.ToastShortCenter(TimelinePublishActivity.this,"内容或图片不能为空");
                }else {
                    // Cleared so that a stop or an upload failure from an earlier attempt does not
                    // cancel the new uploads.
                    isCancelled = false;
                    // The result is null if re-encoding threw, and empty when no photos were
                    // chosen; these are the branches below.
                    final ArrayList<String> photoList=cropPhotos();
                    if (photoList!=null){
                        // The dialog is shown here; every path after this has to send
                        // DISMISS_PROGRESS_DIALOG or the dialog stays up.
                        mProgressHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
                        if (photoList.size()>0){
                            // The feature value 2, privacy value 1 and null mentions are forwarded
                            // unchanged to the status request.
                            uploadPhotosToQiniu(content, 2, photoList, 1, null);
                        }else {
                            postTimelineStatus(content, 2, null, 1, null);
                        }
                    }else {
                        ToastUtils.ToastShortCenter(TimelinePublishActivity.this,
                                "系统出错，无法发表");
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen flips the flag, so Qiniu uploads still in flight see their
        // cancellation signal return true.
        isCancelled = true;
    }

    /**
     * 上传全部图片到七牛云
     */
    private void uploadPhotosToQiniu(final String content, final int feature,final ArrayList<String> photosPathList,final int privacy,final ArrayList<String> ats) {

        // Runs when the token request returns; any HTTP code other than 200 is ignored here.
        SubscriberOnNextListener<retrofit2.Response<JsonObject>> getTokenOnNext = new SubscriberOnNextListener<retrofit2.Response<JsonObject>>() {
            @Override
            public void onNext(retrofit2.Response<JsonObject> response) {
                if (response.code() == 200) {
                    try {
                        // The Gson body is re-parsed as org.json text to read its "Token" field.
                        JSONObject responseJson = new JSONObject(response.body().toString());
                        final String token=responseJson.getString("Token");
                        mUploadManager = new UploadManager();
                        mPhotoList.clear();
                        // One Pictrue per photo with a 32-character key, a UUID with its four
                        // dashes removed, so the keys exist before any upload starts.
                        for (int i = 0; i < photosPathList.size(); i++) {
                            Pictrue photo=new Pictrue();
                            photo.ResourceKey = UUID.randomUUID().toString().replace("-", "");
                            mPhotoList.add(photo);
                        }
                        uploadedNum=0;
                        for (int i = 0; i < photosPathList.size(); i++) {
                            String path=photosPathList.get(i);
                            // Photo i is uploaded under key i, so the order of mPhotoList matches
                            // the order of the photos even when uploads finish out of order.
                            mUploadManager.put(path, mPhotoList.get(i).ResourceKey, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        uploadedNum++;
                                        // With 3 photos, only the third success makes the count 3
                                        // and triggers the post, whatever order the completions
                                        // arrive in.
                                        if (uploadedNum == photosPathList.size()) {
                                            postTimelineStatus(content, feature, mPhotoList, privacy, ats);
                                        }
                                    }
                                    else {
                                        // A single failure sets the cancel flag so the remaining
                                        // uploads stop, then dismisses the dialog and asks the
                                        // user to retry.
                                        isCancelled=true;
                                        mProgressHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
                                        ToastUtils.ToastLongBottomCenter(TimelinePublishActivity.this,"图片上传失败，请重新上传");
                                    }
                                }
                            },new UploadOptions(null,null,false,null,new UpCancellationSignal() {
                                @Override
                                public boolean isCancelled() {
                                    return isCancelled;
                                }
                            }));
                        }
                    } catch (Exception ex) {
                        // Any error while parsing the token or starting the uploads dismisses the
                        // dialog; the stack trace is only printed.
                        mProgressHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
                        ex.printStackTrace();
                    }
                }
            }
        };
        // The token is fetched through a ProgressSubscriber, and getTokenOnNext above handles its
        // response.
        request.getQiniuUploadToken(new ProgressSubscriber<>(getTokenOnNext, this));
    }

    /**
     * Sends the status with the attachments, which are null for a text-only post, and dismisses
     * the progress dialog when the response arrives.
     */
    private void postTimelineStatus(String content, int feature, List<Pictrue> attachments, int privacy,ArrayList<String> ats) {
        SubscriberOnNextListener postStatusOnNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
            @Override
            public void onNext(Response<NoBodyEntity> response) {
                // On 200 it flags both the discovery list and the user's own timeline for refresh,
                // then closes this screen.
                if (response.code()==HttpURLConnection.HTTP_OK){
                    Log.i("Timeline", "朋友圈发布成功");
                    ApplicationTrigger.IsNeedRefreshDiscoveryList=true;
                    ApplicationTrigger.IsNeedRefreshMeTimeline=true;
                    finish();
                }
                // The dialog is dismissed whatever the response code, so a failed post leaves the
                // user on this screen with the content still in place.
                mProgressHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            }
        };
        request.postStatus(content, feature, attachments, privacy, ats, new ProgressSubscriber<>(postStatusOnNext, this));
        // The analytics event is logged as soon as the request is issued, not on success.
        Map<String,String> event=new HashMap<>();
        event.put("operation","post");
        MobclickAgent.onEvent(this,"discovery",event);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_PATH_NAME);

        // The picker is limited to the free slots; e.g. a maximum of 9 with 4 already chosen lets
        // it return at most 5.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, mSortableNinePhotoLayout.getMaxItemCount()-mSortableNinePhotoLayout.getItemCount(), null, false, false, originalPhoto, true), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        mSortableNinePhotoLayout.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview at the tapped position with the current list passed as both the images
        // and the selection.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mSortableNinePhotoLayout.getMaxItemCount(), models, models, position, false, false, originalPhoto, true), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended, and only on RESULT_OK.
        if (requestCode == REQUEST_CODE_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            mSortableNinePhotoLayout.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
            originalPhoto = data.getBooleanExtra("originalPhoto", false);
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            // Preview results replace the whole photo list, so any removals made in the preview
            // take effect here.
            mSortableNinePhotoLayout.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            originalPhoto = data.getBooleanExtra("originalPhoto", false);
        }
    }

    /**
     * Writes every selected photo to a new randomly named file in the app's photo folder and
     * returns the new paths in the same order.
     */
    private ArrayList<String> cropPhotos(){
        try {
            ArrayList<String> photosPathList=mSortableNinePhotoLayout.getData();
            ArrayList<String> realPhotosPathList=new ArrayList<>();
            ArrayList<File> fileList=new ArrayList<>();
            if (photosPathList!=null&&photosPathList.size()!=0) {
                for (int i = 0; i < photosPathList.size(); i++) {
                    // Placeholders are added so set(i) can fill each slot and keep the original
                    // order.
                    realPhotosPathList.add("");
                    fileList.add(new File(""));
                }
                // With original photos the full bitmap is decoded through MediaStore; otherwise
                // readBitmapAutoSize loads it within 1080 by 1080 before saving.
                if (originalPhoto){
                    for (int i = 0; i < photosPathList.size(); i++) {
                        Uri uri = Uri.fromFile(new File(photosPathList.get(i)));
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        fileList.set(i,BitmapUtil.saveFile(bitmap,Environment.getExternalStorageDirectory() + "/" + PHOTO_FILE_PATH_NAME, UUID.randomUUID().toString().replace("-", "")));
                        realPhotosPathList.set(i,fileList.get(i).getPath());
                    }
                }else {
                    for (int i = 0; i < photosPathList.size(); i++) {
                        Bitmap bit=BitmapUtil.readBitmapAutoSize(photosPathList.get(i),1080,1080);
                        fileList.set(i,BitmapUtil.saveFile(bit,Environment.getExternalStorageDirectory() + "/" + PHOTO_FILE_PATH_NAME, UUID.randomUUID().toString().replace("-", "")));
                        realPhotosPathList.set(i,fileList.get(i).getPath());
                    }
                }
            }
            // Returns an empty list when there are no photos, and the caller then posts text only.
            return realPhotosPathList;
        }catch (Exception e){
            e.printStackTrace();
            // Any decode or save error returns null, which the publish handler reports as a system
            // error toast.
            return null;
        }
    }

    /**
     * Required by ProgressCancelListener; cancelling the progress dialog does nothing extra here.
     */
    @Override
    public void onCancelProgress() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
