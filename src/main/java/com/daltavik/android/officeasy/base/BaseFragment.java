/*
 * Gives fragments the same shared request and current-user access as BaseAppCompatActivity.
 */
package com.daltavik.android.officeasy.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.network.RetrofitRequest;

/**
 * Fragment基类：attach时取共享的请求类
 */
public class BaseFragment extends Fragment {

    protected RetrofitRequest request;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // request stays null until the fragment is attached, so it cannot be used earlier.
        request = OEApplication.getInstance().getRequest();
    }

    public User getUserMe() {
        return OEApplication.getInstance().userMe;
    }
}
