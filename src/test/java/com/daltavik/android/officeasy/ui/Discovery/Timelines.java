package com.daltavik.android.officeasy.ui.Discovery;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;

import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.StatusLite;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sign-in and direct stand-in calls (another user's side, or what the server keeps) for the timeline tests. */
public final class Timelines {

    /**
     * Phones of the seeded accounts that the timeline tests sign in with.
     */
    public static final String LIN = "13800000001", CHEN = "13800000002";

    private Timelines() {
    }

    /** Signs the app in as the seeded user with this phone; returns that user's token. */
    public static String signIn(StandInServer server, String phone) {
        return StandIn.signIn(server, server.accounts.byPhone(phone));
    }

    /**
     * Only issues a token; unlike signIn, the app's signed-in user is left as it was.
     */
    public static String token(StandInServer server, String phone) {
        return server.accounts.issueToken(server.accounts.byPhone(phone));
    }

    /** A request as the token's user: GET with json null, else json (or "" for none) as the body; the answer's JSON or null. */
    public static JsonElement call(StandInServer server, String method, String path, String token, String json) {
        try {
            Request.Builder b = new Request.Builder().url(server.url() + path).header("Authorization", "Bearer " + token);
            // OkHttp requires a null body for GET and a non-null one for POST, hence "" for a POST
            // with nothing to send.
            b.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
            try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
                String body = r.body().string();
                // Any non-200 answer fails the test with its code and body.
                if (r.code() != 200) {
                    throw new AssertionError(r.code() + " " + body);
                }
                // An empty body gives null, so callers of bodiless endpoints can ignore the
                // result.
                return body.isEmpty() ? null : JsonParser.parseString(body);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A post as the viewer sees it, the extra the app passes as "TimelineData". */
    public static StatusLite status(StandInServer server, String id, String token) {
        // SelfStatus is the post as this token's user sees it.
        return new Gson().fromJson(call(server, "GET", "api/Status/" + id, token, null).getAsJsonObject().get("SelfStatus"), StatusLite.class);
    }

    /** The user's finger pushes the list up at its end (loads more), or pulls it down from the top and lets go (refreshes). */
    public static void drag(View refreshLayout, int dy) {
        long t = SystemClock.uptimeMillis();
        // Down at y 300; five moves 20 ms apart of dy * i / 5 each, then up at 300 + dy. For dy =
        // -500 the moves reach 200, 100, 0, -100, -200.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int i = 1; i <= 5; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 5, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
        // The condition already holds, so this call is kept for its processing, not its check.
        StandIn.await(() -> true);
    }

    /** The last popup menu shown (MenuPopupWindow). */
    public static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The item of the last popup menu shown. */
    public static TextView popupItem() {
        return popup().getContentView().findViewById(R.id.menu_tv);
    }

    /**
     * A post's screen opened as the app opens it, with the user's view of the post. It loads the post once the likes
     * bar is measured, in a second layout pass, so one more frame is laid out, as a device does right after.
     */
    public static TimelineDetailActivity detail(StandInServer server, String token, String statusId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelineDetailActivity.class)
                .putExtra("TimelineData", status(server, statusId, token));
        TimelineDetailActivity activity = Robolectric.buildActivity(TimelineDetailActivity.class, intent).setup().get();
        StandIn.await(() -> true);
        activity.getWindow().getDecorView().requestLayout();
        return activity;
    }
}
