/*
 * Builds the settings screen. Each row either opens another activity (account, promo code,
 * feedback, or a web page with a title) or runs an action: log out, rate in an app store, clear
 * Glide's disk cache, or check for a newer version. Logging out and clearing the cache share the
 * single dialog field, and each click creates a new dialog in it. The version check compares the
 * server's versionCode with the installed one and hands any download to AllenVersionChecker.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Version;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.util.DataCleanManager;
import com.daltavik.android.officeasy.util.DialogUtils;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class SettingActivity extends BaseAppCompatActivity {
    private TextView titleNameTv;
    private ImageButton backBtn;
    LinearLayout exitBtn;
    LinearLayout accountAndSaveLayout;
    LinearLayout getPromoCodeLayout;
    LinearLayout goCommentLayout;
    LinearLayout feedbackLayout;
    LinearLayout communityNormsLayout;
    LinearLayout aboutUsLayout;
    LinearLayout clearCacheLayout;
    TextView cacheSizeTv;
    LinearLayout updateLayout;
    /**
     * Reassigned on each confirm click, so dismiss() inside an OK listener closes the dialog that
     * was just created.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        titleNameTv.setText("设置");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });
        exitBtn = findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new AlertDialog.Builder(SettingActivity.this, R.style.DialogStyle).create();
                DialogUtils.showCustomOKCancelDialog(dialog, "确定要当前账号吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The dialog is dismissed before the restart so it does not outlive the
                        // activity that is torn down.
                        OEApplication.getInstance().restartAppAndClearData();
                    }
                });
            }
        });
        accountAndSaveLayout = findViewById(R.id.accountAndSaveLayout);
        accountAndSaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, AccountAndSafeActivity.class));
            }
        });

        getPromoCodeLayout = findViewById(R.id.getPromoCodeLayout);
        getPromoCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, PromoCodeActivity.class));
            }
        });

        goCommentLayout = findViewById(R.id.goCommentLayout);
        goCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's own store page. A null market package lets any app that handles
                // market: links respond.
                launchAppDetail("com.daltavik.android.officeasy", null);
            }
        });

        feedbackLayout = findViewById(R.id.feedbackLayout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
            }
        });
        communityNormsLayout = findViewById(R.id.communityNormsLayout);
        communityNormsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewWithTopbarActivity.class);
                // Both web rows reuse WebViewWithTopbarActivity and differ only in the URL and
                // title extras.
                intent.putExtra("URL", "https://api.appbackend.example//H5/Common/Community");
                intent.putExtra("title", "社区规范");
                SettingActivity.this.startActivity(intent);
            }
        });
        aboutUsLayout = findViewById(R.id.aboutUsLayout);
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewWithTopbarActivity.class);
                intent.putExtra("URL", "https://api.appbackend.example//H5/Common/AboutUs");
                intent.putExtra("title", "关于我们");
                SettingActivity.this.startActivity(intent);
            }
        });
        clearCacheLayout = findViewById(R.id.clearCacheLayout);
        cacheSizeTv = findViewById(R.id.cache_size_tv);
        // Filled once when the screen is created and again after a clear.
        showCacheSize();
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dialog = new AlertDialog.Builder(SettingActivity.this, R.style.DialogStyle).create();
                 DialogUtils.showCustomOKCancelDialog(dialog, "确定要清除缓存吗？", new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         dialog.dismiss();
                         if(Looper.myLooper() == Looper.getMainLooper()) { //Glide清除硬盘缓存不能在主线程执行，在主线程时开新线程
                             new Thread(new Runnable() {
                                 @Override
                                 public void run() {
                                     Glide.get(OEApplication.getInstance()).clearDiskCache();
                                     // 子线程清理完后再显示一次缓存大小，之前显示的还是清理前的
                                     cacheSizeTv.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             showCacheSize();
                                         }
                                     });
                                 }
                             }).start();

                         }else {
                             Glide.get(OEApplication.getInstance()).clearDiskCache();
                         }
                         // On the main-thread path this runs before the background clear finishes,
                         // and the success toast below also appears before the clear is done.
                         showCacheSize();

                         ToastUtils.ToastShortCenter(SettingActivity.this, "缓存清理成功");
                     }
                 });
            }
        });

        updateLayout = findViewById(R.id.updateLayout);
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
                    @Override
                    public void onNext(Response<JsonObject> jsonObjectResponse) {
                        try {
                            Version version = ResponseConvertUtils.fromJson(jsonObjectResponse, Version.class);
                            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                            // For example, server 12 against installed 11 opens the download
                            // dialog, while 11 against 11 shows the no-new-version toast.
                            if (version.versionCode > info.versionCode) {
                                // The dialog shows the server's download URL, a fixed title and
                                // the server's update notes. executeMission starts it with this
                                // activity as its context.
                                AllenVersionChecker.getInstance().downloadOnly(
                                        UIData.create().setDownloadUrl(version.downloadURL)
                                                .setTitle("发现新版本，是否更新？")
                                                .setContent(version.updateContent)
                                ).executeMission(SettingActivity.this);
                            } else {
                                ToastUtils.show(SettingActivity.this, "暂无最新版本");
                            }
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                request.getVersionInfo(new ProgressSubscriber<>(onNextListener, SettingActivity.this));
            }
        });
    }

    /** 显示缓存大小，读不到时显示0.0MB */
    private void showCacheSize() {
        try {
            // The size is measured on the app's cache directory. Any exception from the
            // measurement falls back to the fixed text below.
            cacheSizeTv.setText(DataCleanManager.getCacheSize(getCacheDir()));
        }catch (Exception ex) {
            cacheSizeTv.setText("0.0MB");
        }
    }

    public void launchAppDetail(String appPkg,
                                String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // When marketPkg is empty the system chooses the handler, so a chooser may appear if
            // several store apps are installed.
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
