/*
 * Gives each screen the shared request, registers it with ActivityManager for its lifetime and
 * wraps runtime permission requests in a callback. performCodeWithPermission runs the callback at
 * once when nothing is missing. Otherwise it stores the callback and requests the missing
 * permissions. onRequestPermissionsResult then takes the stored callback, clears it and calls
 * hasPermission or noPermission.
 */
package com.daltavik.android.officeasy.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.daltavik.android.officeasy.application.ActivityManager;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.RetrofitRequest;
import com.daltavik.android.officeasy.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面基类：提供共享的请求类、当前用户和运行时权限申请。
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Distinguishes these permission requests from any other request code seen in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERFORM_PERMISSION = 0x7001;

    protected RetrofitRequest request;

    private PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied once at creation, so a request rebuilt later through OEApplication.rebuildRequest
        // is not seen by this activity.
        request = OEApplication.getInstance().getRequest();
        // Paired with remove in onDestroy, so the list holds only activities that have not been
        // destroyed.
        ActivityManager.add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.remove(this);
        super.onDestroy();
    }

    public User getUserMe() {
        return OEApplication.getInstance().userMe;
    }

    /**
     * 权限都已授予时直接执行hasPermission，否则先申请，结果回来后再回调。
     * 可在子线程中调用，申请会切到主线程。
     */
    public void performCodeWithPermission(final String rationale, final PermissionCallback callback, final String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are collected and requested.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, hasPermission runs synchronously on the caller's thread, not
        // necessarily the main thread.
        if (missing.isEmpty()) {
            callback.hasPermission();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one pending callback is kept; a second request before the first result
                // arrives replaces it, and only the newer callback is answered.
                permissionCallback = callback;
                for (String permission : missing) {
                    // The rationale toast is shown at most once, for the first missing permission
                    // that needs it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BaseAppCompatActivity.this, permission)) {
                        ToastUtils.show(BaseAppCompatActivity.this, rationale);
                        break;
                    }
                }
                // The toArray call passes only the missing permissions, and the result comes back
                // under REQUEST_CODE_PERFORM_PERMISSION.
                ActivityCompat.requestPermissions(BaseAppCompatActivity.this,
                        missing.toArray(new String[missing.size()]), REQUEST_CODE_PERFORM_PERMISSION);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or with no pending callback, are left to the
        // superclass.
        if (requestCode != REQUEST_CODE_PERFORM_PERMISSION || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        // The field is cleared before the callback runs, so a callback that starts a new
        // permission request does not have its new callback erased afterwards.
        permissionCallback = null;
        // An empty result, given when the request is interrupted, counts as denied. Example:
        // results [GRANTED, DENIED] set granted to false and call noPermission.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.hasPermission();
        } else {
            callback.noPermission();
        }
    }

    public interface PermissionCallback {
        void hasPermission();

        void noPermission();
    }
}
