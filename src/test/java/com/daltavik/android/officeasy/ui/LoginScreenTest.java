package com.daltavik.android.officeasy.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.ui.Me.ScreenTest;

import org.junit.Before;

/** The sign-in group's tests: the app's request pointed at this test's stand-in before anyone signs in. */
public abstract class LoginScreenTest extends ScreenTest {

    @Before
    public void signedOut() {
        // The application made its request before the stand-in started; a fresh one reads its address.
        OEApplication.getInstance().rebuildRequest("");
        OEApplication.getInstance().userMe = null;
    }

    /** The class name of the next screen a started, or null. */
    protected static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
