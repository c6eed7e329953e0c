/*
 * Unlike BaseAppCompatActivity, it does not register with ActivityManager and has no permission
 * helper, so ActivityManager.finishAll does not close these screens.
 */
package com.daltavik.android.officeasy.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.network.RetrofitRequest;

/**
 * 根页面（主标签页、登录注册页）的基类
 */
public class BaseMainAppCompatActivity extends AppCompatActivity {

    protected RetrofitRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = OEApplication.getInstance().getRequest();
    }
}
