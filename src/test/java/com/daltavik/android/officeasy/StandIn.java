package com.daltavik.android.officeasy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The tests' one shared helper: starts the stand-in backend and waits for Rx results on the main looper. */
public final class StandIn {

    private StandIn() {
    }

    /** A fresh stand-in backend with its seed state, with the app's settings pointed at it. */
    public static StandInServer start() {
        try {
            return new StandInServer().start().pointAppHere();
        } catch (Exception e) {
            // Failures are rethrown unchecked, so @Before and @BeforeClass methods need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Signs user in as LoginActivity leaves the app: the stored token, the shared request and userMe. Returns the token. */
    public static String signIn(StandInServer server, JsonObject user) {
        String token = server.accounts.issueToken(user);
        SharePreferenceUitls.put(RuntimeEnvironment.getApplication(), "access_token", token);
        OEApplication.getInstance().rebuildRequest(token);
        OEApplication.getInstance().userMe = new Gson().fromJson(user, User.class);
        return token;
    }

    /** Idles the main looper until done is true; fails after ten seconds. */
    public static void await(Callable<Boolean> done) {
        // The deadline is checked only between polls, so a done that blocks can run past ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        try {
            // done is called before each idle, so a condition already true costs no wait.
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // idle runs only tasks already due on the main looper. The sleep lets network
                // threads post their results.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One more idle, so work posted by the step that made done true also runs before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
