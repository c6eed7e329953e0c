package com.daltavik.android.officeasy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.ui.Me.ScreenTest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in group's tests: the app's request pointed at this test's stand-in before anyone signs in,
 * and what the app hands to WeChat noted (WeChat is not on the device, so it still goes nowhere).
 */
public abstract class LoginScreenTest extends ScreenTest {

    /**
     * Every request passed to sendReq, in the order sent.
     */
    protected final List<BaseReq> sentToWeChat = new ArrayList<>();
    private IWXAPI weChat;

    @Before
    public void signedOut() {
        // The application made its request before the stand-in started; a fresh one reads its address.
        OEApplication.getInstance().rebuildRequest("");
        OEApplication.getInstance().userMe = null;
        // The previous api is kept so calls can be forwarded to it and so it is restored after the
        // test.
        weChat = OEApplication.api;
        OEApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add((BaseReq) args[0]);
                    }
                    // Every call, sendReq included, still goes to the previous api, and its return
                    // value is passed back.
                    return method.invoke(weChat, args);
                });
    }

    @After
    public void weChatBack() {
        // The api is a static field; restoring it keeps this test's proxy out of the next test.
        OEApplication.api = weChat;
    }

    /** The class name of the next screen a started, or null. */
    protected static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
