package com.daltavik.android.officeasy.ui.Business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the business-area screen tests: a fresh stand-in with the seeded user signed in as the app
 * does after login (token saved, request rebuilt, userMe set), and the steps they share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    protected StandInServer server;
    protected String token;

    @Before
    public void signIn() {
        server = StandIn.start();
        // The token is kept for requests the tests send straight to the backend.
        token = StandIn.signIn(server, server.accounts.byPhone("13800000001"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that was asked for last, with the intent it was asked with. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the intent off the queue, so a second follow sees the next one. next is null if
        // nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but got " + next);
        }
        return start(screen, next);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnTo(Activity parent, Activity child) {
        // The parent's pending request is matched by the child's starting intent, so the child
        // must have been started with it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Lays the list out and gives the view of one row. */
    public static View row(RecyclerView list, int position) {
        // An exact 20000 px height lays out every row on the pages used here. A row that was not
        // laid out has no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** A push up on a refresh layout whose list is at its end, which asks for the next page. */
    public static void pushUp(View refreshLayout) {
        long t = SystemClock.uptimeMillis();
        // Drags 600 px up, from y 900 to y 300 at x 500, over 100 ms.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, 300, 0));
    }

    /**
     * Opens the list's first row; back from it with OK, the user scrolls a phone-sized list
     * before the reload lands.
     */
    public static void returnOkWhileScrolled(Activity screen, RecyclerView list) {
        row(list, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // A phone-sized 800 px window, so the 3000 px scroll really moves the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, new Intent());
        // Scrolls after the result but before the looper runs the reload, so the data is replaced
        // while a layout is pending.
        list.scrollBy(0, 3000);
    }

    /** With the stand-in down, pushes up twice: each push fails again, so the first failure let go of the spinner. */
    protected void failLoadMoreTwice(View refreshLayout) {
        server.stop();
        for (int i = 0; i < 2; i++) {
            // Reset each round, so await waits for this push's toast and not the previous one.
            ShadowToast.reset();
            pushUp(refreshLayout);
            // If the first failure had kept the spinner, the second push would send no request and
            // this await would time out.
            StandIn.await(() -> "网络中断，请检查您的网络状态".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** A short tap at the top left of a view, as a finger gives it. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up 20 ms apart at (10, 10) with no move in between reads as a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Taps OK in the app's own confirm dialog (common_dialog). */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Needs a dialog to have been shown; the latest one must contain dialog_ok_tv.
        dialog.getWindow().findViewById(R.id.dialog_ok_tv).performClick();
    }
}
