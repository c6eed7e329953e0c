/*
 * Robolectric tests of the app's start, built on LoginScreenTest's signed-out setup. Before each
 * test, grant grants every permission the package requests. launch then builds LaunchActivity and
 * advances the main looper by three seconds so its delayed navigation runs, and next takes the
 * started screens one at a time. The tests cover the first-run guide, a known token, a rejected
 * token and leaving the guide pages.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: guide pages the first time, login without a token, the tabs with a good one. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends LoginScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() throws Exception {
        // requestedPermissions lists every permission the package declares, and granting them all
        // keeps permission prompts out of the start path.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Starts LaunchActivity and lets its animation run out; returns the screens it opened. */
    private static Activity launch() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Three seconds of main-looper time lets the delayed tasks the launch posts run. The
        // assertions after launch() rely on this covering the whole animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return launch;
    }


    @Test
    public void firstStartShowsTheGuideOverLoginThenOnlyLogin() {
        Activity first = launch();
        // The guide is started last, on top of login (the latest started comes out first).
        assertEquals(AdsActivity.class.getName(), next(first));
        assertEquals(LoginActivity.class.getName(), next(first));
        // Once it has started its screens, the launch activity finishes itself.
        assertTrue(first.isFinishing());

        Activity second = launch();
        // The second launch in the same test starts only login, because the first launch's record
        // that the guide was shown is still in preferences.
        assertEquals(LoginActivity.class.getName(), next(second));
        assertNull(next(second));
    }

    @Test
    public void aGoodTokenLoadsMeAndOpensTheTabs() {
        // With ADVER set false the guide is not started, so the first screen taken is the tabs.
        SharePreferenceUitls.put(app, OEApplication.getInstance().ADVER, false);
        signIn("13800000001");
        // userMe is cleared after sign-in so that the await can only pass if the launch loads the
        // user from the server again.
        OEApplication.getInstance().userMe = null;
        Activity launch = launch();
        StandIn.await(() -> OEApplication.getInstance().userMe != null);
        assertEquals("13800000001", OEApplication.getInstance().userMe.MobileNumber);
        assertEquals(TabsActivity.class.getName(), next(launch));
    }

    @Test
    public void aStaleTokenSendsTheUserBackToTheStart() {
        // An unknown token is both stored and put into the request. The server refuses it, the app
        // shows the unauthorised toast, empties the stored token and restarts LaunchActivity.
        SharePreferenceUitls.put(app, "access_token", "stale");
        OEApplication.getInstance().rebuildRequest("stale");
        launch();
        awaitToast("无授权访问");
        assertEquals("", SharePreferenceUitls.get(app, "access_token", ""));
        // The restart is read from the application's shadow, not from the launch activity's.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void guidePagesCloseBySkipButNotByBack() {
        AdsActivity ads = start(AdsActivity.class);
        // Back leaves the guide open, and only the skip button closes it.
        ads.onBackPressed();
        assertFalse(ads.isFinishing());
        click(ads, R.id.skip_btn);
        assertTrue(ads.isFinishing());

        // On the last of the three pages, a drag further left slides the guide away.
        AdsActivity swiped = start(AdsActivity.class);
        // The ViewPager is the first child of the roll pager view. Index 2 is the last of the
        // three pages, set without animation.
        ViewPager pager = (ViewPager) ((ViewGroup) swiped.findViewById(R.id.roll_pager_view)).getChildAt(0);
        pager.setCurrentItem(2, false);
        View window = swiped.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // All four events share one time t and y = 200. x goes 300 → 250 → 40 and lifts at 40, a
        // 260-pixel drag to the left. The looper then idles one second so the guide can finish.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}}) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 200, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(swiped.isFinishing());
    }
}
