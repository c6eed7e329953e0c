/*
 * Edits the user's nickname and saves it to the server. The text box starts with the cached
 * nickname and a clear button empties it. The save button reads the box when tapped and sends it.
 * On success it swaps in the server's user object, raises a refresh flag on ApplicationTrigger and
 * closes the screen.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class MeDataNickNameModifyActivity extends BaseAppCompatActivity {
    private TextView titleNameTv;
    private ImageButton backBtn;
    private TextView titleBarTv;
    private EditText nickNameTv;
    private ImageButton nicknameClearbtn;
    /**
     * Holds the text captured when save is tapped; it does not follow typing.
     */
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_modify_mydata_nickname);
        //标题栏部分
        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        titleBarTv = (TextView)findViewById(R.id.titlebar_tv);
        titleNameTv.setText("设置昵称");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarTv.setVisibility(View.VISIBLE);
        titleBarTv.setText("保存");
        //标题栏部分结束

        nickNameTv = (EditText) findViewById(R.id.myData_nicknameET);
        if(getUserMe().NickName != null) {
            nickNameTv.setText(getUserMe().NickName);
            // Puts the cursor after the last character, so a 5-letter nickname gets selection
            // index 5 and typing appends instead of inserting at the start.
            nickNameTv.setSelection(getUserMe().NickName.length());
        }

        nicknameClearbtn = (ImageButton)findViewById(R.id.myData_nickname_clearbtn);
        nicknameClearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the box is emptied and nothing is sent yet; tapping save right after this
                // sends an empty string.
                nickNameTv.setText("");
            }
        });

        titleBarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than in onCreate so the latest edits are sent; the text
                // is not trimmed or length-checked first.
                nickName = nickNameTv.getText().toString();
                SubscriberOnNextListener<Response<JsonObject>> onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                    @Override
                    public void onNext(Response<JsonObject> jsonObjectResponse) {
                        // The whole User parsed from the reply replaces the shared userMe in
                        // OEApplication, not just its NickName field.
                        OEApplication.getInstance().userMe =  ResponseConvertUtils.fromJson(jsonObjectResponse, User.class);
                        // This flag is set here and in the signature screen but not in the gender
                        // screen, so only a nickname or signature change marks the Me data for refresh.
                        ApplicationTrigger.IsNeedRefreshMe = true;
                        ToastUtils.show(MeDataNickNameModifyActivity.this, "修改昵称成功");
                        finish();
                    }
                };
                // The key "NickName" and the captured text go to updateUserInformation, and
                // ProgressSubscriber passes the reply to onNextListener above.
                request.updateUserInformation("NickName",nickName,new ProgressSubscriber<Response<JsonObject>>(onNextListener,MeDataNickNameModifyActivity.this));
            }
        });
    }
}
