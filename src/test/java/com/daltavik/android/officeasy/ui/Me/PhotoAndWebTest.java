/*
 * Exercises the full-screen photo viewer and the web page screen under a title bar, using
 * ScreenTest's server and helpers. The viewer receives image URLs, a starting index and each
 * image's bounds on screen, and shows its position as "n/total". A single tap closes it only after
 * the double-tap window has passed. The web screen loads the given URL under the given title,
 * adding a Bearer Authorization header for the app's own server and none for other hosts.
 */
package com.daltavik.android.officeasy.ui.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.ui.Discovery.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Photos full screen (swipe, tap to close) and a web page under a title bar. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAndWebTest extends ScreenTest {

    @Test
    public void photosSwipeAndATapCloses() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(server.url() + "files/a", server.url() + "files/b"));
        ArrayList<Rect> bounds = new ArrayList<>(Arrays.asList(new Rect(0, 0, 100, 100), new Rect(100, 0, 200, 100)));
        PhotoActivity screen = start(PhotoActivity.class, new Intent().putExtra("imgUrls", urls).putExtra("index", 1).putExtra("bounds", bounds));
        ViewPager pager = screen.findViewById(R.id.photo_vp);
        // Index 1 opens the second photo, and the label counts from 1, so it reads "2/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(screen, R.id.photo_index_tv));
        pager.setCurrentItem(0, false);
        assertEquals("1/2", text(screen, R.id.photo_index_tv));

        // Idling the main looper lets the pager lay out its pages before the loop below looks at
        // their positions.
        shadowOf(Looper.getMainLooper()).idle();
        View photo = null;
        // The page on screen is the child whose left edge equals the pager's scrollX; the other
        // children are neighbours kept off screen.
        for (int i = 0; i < pager.getChildCount() && photo == null; i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                photo = pager.getChildAt(i).findViewById(R.id.iv_photo);
            }
        }
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Right after the tap the screen is still open, because a second tap could still follow.
        assertFalse(screen.isFinishing());
        // Moving the clock past the double-tap timeout lets the single tap be confirmed, which
        // closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        StandIn.await(screen::isFinishing);
    }

    @Test
    public void webPageOpensWithTitleAndTheTokenOnlyForTheBackend() {
        signIn("13800000001");
        WebViewWithTopbarActivity screen = start(WebViewWithTopbarActivity.class,
                new Intent().putExtra("URL", server.url() + "H5/Common/AboutUs").putExtra("title", "关于我们"));
        assertEquals("关于我们", text(screen, R.id.title_name_tv));
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(server.url() + "H5/Common/AboutUs", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));

        WebViewWithTopbarActivity shop = start(WebViewWithTopbarActivity.class,
                new Intent().putExtra("URL", "https://shop.example/item/1").putExtra("title", "商品"));
        // A page on another host gets no Authorization header, so the user's token is sent only to
        // the app's server.
        assertNull(shadowOf((WebView) shop.findViewById(R.id.webview)).getLastAdditionalHttpHeaders().get("Authorization"));
    }
}
