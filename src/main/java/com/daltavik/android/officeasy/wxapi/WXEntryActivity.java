/*
 * Receives WeChat SDK callbacks through the application's shared API handler and turns an
 * authorization result into one of two things: binding WeChat to the signed-in account, or a full
 * login. The static isBindingWechat flag picks the branch and is cleared once a result arrives. A
 * login is a chain of requests: it exchanges the auth code for an access token, fetches the
 * current user, optionally registers the first third-party login, and then opens the tab screen.
 * Denied or cancelled authorization, share results and mini-program results just close the
 * activity.
 */
package com.daltavik.android.officeasy.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.ThirdLoginInfoModel;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.DankalRequest;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.TabsActivity;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

public class WXEntryActivity extends BaseAppCompatActivity implements IWXAPIEventHandler {
    /**
     * This flag is static so it outlives any one activity instance. It is read when the
     * authorization result arrives here, so it has to be set before authorization is requested.
     */
    public static boolean isBindingWechat;                //是否进行微信绑定
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so that later getIntent calls see this callback rather than the
        // one that created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        OEApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A mini-program launch result only closes the activity. Its type matches neither of the
        // branches below, so nothing else runs for it.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            finish();
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast is valid only because the type check above confirmed this is an
                // authorization response.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                final String code = resp.code;
                if (isBindingWechat) {
                    // The flag is cleared before the request is sent, so the next authorization
                    // result follows the login path even if binding fails.
                    isBindingWechat = false;
                    SubscriberOnNextListener wxBandListener = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                        @Override
                        public void onNext(Response<NoBodyEntity> objectResponse) {
                            ResponseConvertUtils.Validate(objectResponse);
                            ToastUtils.show(WXEntryActivity.this, "捆绑微信号成功");
                        }
                    };
                    request.bandWxAccount(code, new ProgressSubscriber<Response<NoBodyEntity>>(wxBandListener, this));
                    finish();
                } else {
                    // The WeChat code travels through the password grant: "wxcode" fills the
                    // username slot and the code fills the password slot.
                    wxLogin("wxcode", code);
                }
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {  //用户拒绝授权
                // Denial and cancel both reset the binding flag, so the next authorization starts
                // from the login path.
                if (isBindingWechat) {
                    isBindingWechat = false;
                }
                ToastUtils.ToastShortCenter(this, "用户拒绝授权微信登录！");
                finish();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { //用户取消

                if (isBindingWechat) {
                    isBindingWechat = false;
                }
                ToastUtils.ToastShortCenter(this, "用户取消微信登录！");
                finish();
            }
        }
    }


    /**
     * Runs a password-grant login. On a 200 it stores the access token, rebuilds the shared
     * request object with that token and fetches the current user. On any other status it shows
     * error_description from the error body and closes the activity. An exception while parsing
     * only shows its message and leaves the activity open.
     */
    public  void wxLogin(String username,String password){
        SubscriberOnNextListener mListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> resultData) {
                try {
                    if (resultData.code() == 200) {
                        JSONObject accountObj = new JSONObject(resultData.body().toString());
                        final String accessToken = accountObj.getString("access_token");
                        // Replaces the inherited request field so that the getUserMe call below is
                        // sent with the new token.
                        request = OEApplication.getInstance().rebuildRequest(accessToken);       //加了token的请求类

                        SharePreferenceUitls.put(WXEntryActivity.this, "access_token",accessToken);

                        SubscriberOnNextListener getUserListener =new SubscriberOnNextListener<Response<JsonObject>>() {
                            @Override
                            public void onNext(Response<JsonObject> resultData) {
                                User userInfo = ResponseConvertUtils.fromJson(resultData,User.class);
                                OEApplication.getInstance().userMe = userInfo;
                                // A user with at least one third-party login is sent to
                                // miniProgramRegister with their avatar URL, their nickname and
                                // the first entry's open and union IDs. A user with none goes
                                // straight to the tab screen.
                                List<ThirdLoginInfoModel> list=userInfo.ThirdPartyLogins;
                                if(list != null && list.size() >0){
                                    SubscriberOnNextListener mlistenner = new SubscriberOnNextListener<Response<JsonObject>>() {
                                        @Override
                                        public void onNext(Response<JsonObject> resultData) {
                                            if (resultData.code() == 200) {
                                                // The register reply body is cached under
                                                // "dankalinfo" only on a 200. The tab screen opens
                                                // either way.
                                                SharePreferenceUitls.put(WXEntryActivity.this, "dankalinfo", resultData.body());
                                            }
                                            startActivity(new Intent(WXEntryActivity.this, TabsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    };
                                    ThirdLoginInfoModel model = list.get(0);
                                    // A missing avatar sends an empty string as the image URL.
                                    // This call uses a freshly built DankalRequest, not the
                                    // token-bearing request field.
                                    new DankalRequest().miniProgramRegister(OEApplication.getInstance().userMe.Avatar != null ? OEApplication.getInstance().userMe.Avatar.ImageURL : "",
                                            OEApplication.getInstance().userMe.NickName, model.getOpenId(), model.getUnionId(), new ProgressSubscriber<Response<JsonObject>>(mlistenner, WXEntryActivity.this));

                                } else {
                                    startActivity(new Intent(WXEntryActivity.this, TabsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            }
                        };
                        request.getUserMe(new ProgressSubscriber<>(getUserListener,WXEntryActivity.this));
                    } else {
                        JSONObject errorObj = new JSONObject(resultData.errorBody().string());
                        final String errorMsg = errorObj.getString("error_description");
                        ToastUtils.ToastShortCenter(WXEntryActivity.this, errorMsg);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.ToastShortCenter(WXEntryActivity.this, e.getMessage());
                }
            }
        };
        request.postLogin("password", username, password, new ProgressSubscriber<Response<JsonObject>>(mListener, this, ProgressSubscriber.DIALOGINVISIBE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles the intent that launched the activity. Callbacks that reach an existing instance
        // come through onNewIntent instead.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
