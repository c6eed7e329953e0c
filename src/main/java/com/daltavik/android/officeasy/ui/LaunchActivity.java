/*
 * Plays a splash animation, then checks runtime permissions and sends the user to login or to the
 * main tabs. Control runs in a fixed chain. onCreate hides the three layers, showBuilding slides
 * the building in, its end starts the balloon and logo together, and the balloon's end calls
 * doBizLogic. doBizLogic then calls startApp, either directly or through
 * onRequestPermissionsResult. startApp decides by the saved access token and a once-only ads flag;
 * when a token exists, a diagnose request runs before the user is loaded.
 */
package com.daltavik.android.officeasy.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.DiagnoseOutput;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.network.UnauthorizedException;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Response;

/**
 * 用户启动时显示
 */
public class LaunchActivity extends BaseAppCompatActivity {

    private RelativeLayout logoRl;
    private RelativeLayout buildingRl;
    private RelativeLayout balloonRl;
    /**
     * Base duration in ms: the building takes 600 and the balloon and logo 1200 each, so
     * permissions are checked about 1800 ms after the splash starts.
     */
    private final int animationDuration = 600;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to doBizLogic's
     * request.
     */
    private static final int REQUEST_CODE_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //标识已启动
        OEApplication.getInstance().isLaunchedOrderly = true;

        setContentView(R.layout.activity_launch);

        logoRl = (RelativeLayout) findViewById(R.id.logo_rl);
        buildingRl = (RelativeLayout) findViewById(R.id.building_rl);
        balloonRl = (RelativeLayout) findViewById(R.id.balloon_rl);

        // All three layers start invisible and the building starts 120 px below its place, so the
        // animations fade and slide them in from there.
        logoRl.setAlpha(0f);
        buildingRl.setAlpha(0f);
        balloonRl.setAlpha(0f);
        buildingRl.setTranslationY(120);

        // Starts the animation chain; this screen navigates only after that chain reaches
        // doBizLogic.
        showBuilding();
    }

    /**
     * Routes by stored state: an empty "access_token" means no login, and the ADVER flag, true by
     * default, shows the ads screen once. Example: a first run with no token starts Login and then
     * Ads, so Ads sits on top and Login appears once it closes.
     */
    private void startApp() {
        String accessToken = (String) SharePreferenceUitls.get(getApplicationContext(), "access_token", "");
        final boolean showAds = (boolean) SharePreferenceUitls.get(LaunchActivity.this, OEApplication.getInstance().ADVER, true);
        if (accessToken.equals("")) {
            if (showAds) {
                Intent loginIntent = new Intent(LaunchActivity.this, LoginActivity.class);
                Intent adsIntent = new Intent(LaunchActivity.this, AdsActivity.class);
                // startActivities puts the last intent on top, so AdsActivity shows first with
                // LoginActivity behind it.
                Intent[] intents = {loginIntent, adsIntent};
                startActivities(intents);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                // Cleared right after the ads are shown, so later launches skip the carousel.
                SharePreferenceUitls.put(LaunchActivity.this, OEApplication.getInstance().ADVER, false);
                finish();
            } else {
                startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                finish();
            }
        } else {
            //获取当前用户诊断信息
            SubscriberOnNextListener<Response<JsonObject>> getDiagnoseOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                @Override
                public void onNext(Response<JsonObject> jsonObjectResponse) {
                    DiagnoseOutput diagnoseOutput = ResponseConvertUtils.fromJson(jsonObjectResponse, DiagnoseOutput.class);
                    // When ReLogin is set, throwing leaves onNext here, so getUserMe is never
                    // requested.
                    if (diagnoseOutput.ReLogin) {
                        throw new UnauthorizedException("登录凭证无效，请重新登录");
                    } else {
                        //获取当前用户信息
                        SubscriberOnNextListener<Response<JsonObject>> getUserMeOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                            @Override
                            public void onNext(Response<JsonObject> userJson) {
                                // The parsed user is kept on the application object; fromJson
                                // throws for a non-200 reply, which skips all navigation below.
                                OEApplication.getInstance().userMe = ResponseConvertUtils.fromJson(userJson, User.class);
                                MobclickAgent.onProfileSignIn(OEApplication.getInstance().userMe.Id);
                                // Applies the same once-only ads rule as the no-token path, with
                                // TabsActivity under the carousel instead of LoginActivity.
                                if ((boolean) SharePreferenceUitls.get(LaunchActivity.this, OEApplication.getInstance().ADVER, true)) {
                                    Intent appIntent = new Intent(LaunchActivity.this, TabsActivity.class);
                                    Intent adsIntent = new Intent(LaunchActivity.this, AdsActivity.class);
                                    Intent[] intents = {appIntent, adsIntent};
                                    startActivities(intents);
                                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                                    SharePreferenceUitls.put(LaunchActivity.this, OEApplication.getInstance().ADVER, false);
                                    finish();
                                } else {
                                    startActivity(new Intent(LaunchActivity.this, TabsActivity.class));
                                    finish();
                                }
                            }
                        };
                        request.getUserMe(
                                new ProgressSubscriber<Response<JsonObject>>(getUserMeOnNextListener, LaunchActivity.this));
                    }
                }
            };
            // The request completes asynchronously; startApp returns at once, and navigation
            // happens only inside the listeners above.
            request.getUserDiagnose(new ProgressSubscriber<Response<JsonObject>>(getDiagnoseOnNextListener, this, ProgressSubscriber.DIALOGINVISIBE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads grantResults[0] through [7] in the same order as doBizLogic's eight permissions;
        // if any of them is denied, a toast is shown and this activity finishes.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[2] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[3] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[4] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[5] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[6] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[7] == PackageManager.PERMISSION_GRANTED)) {
                startApp();
            } else {
                ToastUtils.ToastLongCenter(LaunchActivity.this, "您拒绝了「Officeasy」所需要的相关权限!请到应用权限管理中开启相关权限");
                finish();
            }
        }
    }

    //新建楼的动画
    private void showBuilding() {
        ViewPropertyAnimator animator = buildingRl.animate().alpha(1f).translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The balloon and logo run at the same time, and only the balloon's end continues
                // the startup chain.
                showBalloon();
                showLogo();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setDuration(animationDuration);
        animator.start();
    }

    //新建气球的动画
    private void showBalloon() {
        // Made fully visible first so that it can fade out while rising 250 px.
        balloonRl.setAlpha(1f);
        ViewPropertyAnimator animator = balloonRl.animate().alpha(0f).translationY(-250f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                doBizLogic();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setDuration(animationDuration * 2);
        animator.start();
    }

    /**
     * Fades the logo in over 1200 ms; it has no listener, so nothing waits for it.
     */
    private void showLogo() {
        ViewPropertyAnimator animator = logoRl.animate().alpha(1f).setDuration(animationDuration * 2);
        animator.start();
    }

    private void doBizLogic() {
        // Order matters, because onRequestPermissionsResult reads the results by these same eight
        // indices.
        String[] listPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // Runtime permission requests exist only from API 23; on older versions startApp runs
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
            // PERMISSION_GRANTED only when all eight are granted; a single denial gives -1.
            if (ContextCompat.checkSelfPermission(LaunchActivity.this, listPermissions[0])
                    + ContextCompat.checkSelfPermission(LaunchActivity.this, listPermissions[1])
                    + ContextCompat.checkSelfPermission(LaunchActivity.this, listPermissions[2])
                    + ContextCompat.checkSelfPermission(LaunchActivity.this, listPermissions[3])
                    + ContextCompat.checkSelfPermission(LaunchActivity.this, listPermissions[4])
                    + ContextCompat.checkSelfPermission(LaunchActivity.this, listPermissions[5])
                    + ContextCompat.checkSelfPermission(LaunchActivity.this, listPermissions[6])
                    + ContextCompat.checkSelfPermission(LaunchActivity.this, listPermissions[7])
                    == PackageManager.PERMISSION_GRANTED) {
                startApp();
            } else {
                // The answer arrives in onRequestPermissionsResult under REQUEST_CODE_PERMISSION.
                this.requestPermissions(listPermissions, REQUEST_CODE_PERMISSION);
            }
        } else {
            startApp();
        }
    }
}
