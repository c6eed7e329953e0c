/*
 * Base class for the profile screen tests. Each test gets a fresh server from StandIn.start()
 * before it runs, and that server is stopped after the test. Subclasses sign in, start activities
 * and drive their views through the static helpers. A click idles the main looper, so work posted
 * by the click has run before the next step; toasts are awaited rather than checked at once.
 */
package com.daltavik.android.officeasy.ui.Me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in for each test and drives the profile screens as a signed-in user would. */
public abstract class ScreenTest {

    /**
     * Set in startServer and stopped in stopServer; subclasses read its accounts to find seeded
     * users.
     */
    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the seeded user with this phone: token, request and userMe as LoginActivity leaves them. */
    protected JsonObject signIn(String phone) {
        // Finds the seeded account by phone and hands it to the JsonObject overload, which returns
        // that same object to the caller.
        return signIn(server.accounts.byPhone(phone));
    }

    protected JsonObject signIn(JsonObject user) {
        StandIn.signIn(server, user);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Points the intent at the screen class inside the test application; setup() then takes
        // the activity through its lifecycle to resumed before it is returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so callers can read the screen
        // straight after.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void awaitToast(String text) {
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the view showing this text under root (a dialog's button, a list row). */
    protected static boolean clickText(android.view.View root, String text) {
        // Searches depth-first. The first TextView (buttons included) whose text equals exactly is
        // tapped, and the search stops there; it returns false if nothing under root matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A photo on the device: a small real JPEG. */
    protected static String photoFile(String name) throws java.io.IOException {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return file.getPath();
    }

    protected static String str(JsonObject o, String key) {
        // A JSON null member comes back as Java null, not as a string.
        return o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}
