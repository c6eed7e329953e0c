package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jude.rollviewpager.RollPagerView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** What the tab pages' tests share: a signed-in user, the stand-in seen as that user, views found by their text. */
final class TabsUser {

    final StandInServer server;
    final String token;

    /** Signs the seeded user with this phone in, as the login does: a token and userMe. */
    TabsUser(StandInServer server, String phone) {
        this.server = server;
        // Signs in as the login would, keeping the token that call() sends as a Bearer header.
        token = StandIn.signIn(server, server.accounts.byPhone(phone));
    }

    /** Calls the stand-in as this user; the JSON answer, or null when it has no body. */
    JsonObject call(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // From 400 up, the body is read from the error stream. That stream can be null when
            // there is no body, which is treated as empty.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            // The "\\A" delimiter reads the whole stream as one token. An empty body has no token,
            // so call() returns null.
            Scanner all = new Scanner(in == null ? new ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
            return all.hasNext() ? JsonParser.parseString(all.next()).getAsJsonObject() : null;
        } catch (Exception e) {
            // Any I/O or parse failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** The view showing exactly this text under root, or null. */
    static TextView find(View root, String text) {
        // The match is exact, not a substring. contentEquals compares against any CharSequence, so
        // styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Searches depth-first and returns the first match in child order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the page's banner at this position. */
    static void tapBanner(View page, int position) {
        RollPagerView banner = page.findViewById(R.id.banner_slider1);
        ((ViewPager) banner.getChildAt(0)).setCurrentItem(position, false);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 40 ms apart, make a tap rather than a swipe.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** Taps what shows this text: the nearest view holding it that listens for clicks. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        // The text must sit inside some view with a click listener, or the climb runs past the
        // root and fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        StandIn.await(() -> true);
    }
}
