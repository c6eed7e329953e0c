package com.daltavik.android.officeasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.RealTabHost;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the stand-in backend, then the app launched from its manifest as a user opens it, with
 * the permissions a user grants. It follows each screen started, prints the one the user lands on and
 * saves a screenshot of it under target/. -Dstart.signedIn=true starts with a stored token of a
 * seeded user, as after an earlier sign-in; without it, as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class AppStart {

    // Static because the @BeforeClass method that starts it is static. One backend serves the
    // whole class.
    private static StandInServer server;

    /** Before the app is made, so that it reads the settings pointing at the stand-in as it starts. */
    @BeforeClass
    public static void startBackend() {
        server = StandIn.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so no runtime permission prompt stops the
        // launch.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Boolean.getBoolean reads a system property. Anything but "true" (ignoring case) starts
        // as a fresh install.
        boolean signedIn = Boolean.getBoolean("start.signedIn");
        if (signedIn) {
            // The first seeded account plays the user who signed in earlier.
            StandIn.signIn(server, server.accounts.all().get(0));
            SharePreferenceUitls.put(app, OEApplication.getInstance().ADVER, false);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        System.out.println("Started: " + screen.getClass().getSimpleName());
        // The loop ends 5 seconds after the last screen opened. If no screen opens, it ends after
        // 20 seconds. A screen opening at 1 s moves the end to 6 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs main-looper tasks due within 200 ms of looper time. The real sleep gives
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            // Intents started together (startActivities) come back last first: the first is the one on top.
            Intent next = shadowOf(screen).getNextStartedActivity();
            Activity opened = null;
            while (next != null) {
                Activity started = start(next);
                System.out.println("Started: " + started.getClass().getSimpleName());
                // Every intent in the batch is started and printed, but only the first becomes the
                // screen followed from here on.
                opened = opened == null ? started : opened;
                // Polls the screen that started the batch. Screens it started are polled only once
                // they become the screen followed.
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (opened != null) {
                screen = opened;
                end = System.currentTimeMillis() + 5000;
            }
        }
        System.out.println("The user lands on: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        // createBitmap throws if the decor view has no size, that is, if it was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by start mode, so signed-in and fresh runs keep separate screenshots. The target
        // directory is relative to the working directory and must already exist.
        File png = new File("target/start-" + (signedIn ? "signed-in" : "fresh") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name its component. An implicit intent has none, so getComponent() gives
        // null here. asSubclass rejects a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
