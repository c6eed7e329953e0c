/*
 * Tests of the compose screen. setUp signs in a seeded user and opens the screen. One test feeds a
 * photo back through the picker's result, types text and publishes. It then checks the text and
 * photo of the newest home-timeline post, that the photo URL serves, and that the discovery
 * refresh flag is set. The other test publishes nothing and checks the toast, that the screen
 * stays open, and that the newest post is still the seeded one.
 */
package com.daltavik.android.officeasy.ui.Discovery;

import static com.daltavik.android.officeasy.ui.Discovery.Timelines.CHEN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.ApplicationTrigger;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.widget.BGASortableNinePhotoLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class TimelinePublishActivityTest {

    private StandInServer server;
    private String chen;
    private TimelinePublishActivity activity;

    @Before
    public void setUp() {
        server = StandIn.start();
        chen = Timelines.signIn(server, CHEN);
        activity = Robolectric.buildActivity(TimelinePublishActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the newest post in the signed-in user's home timeline, the first of Statuses.
     */
    private JsonObject newest() {
        return call(server, "GET", "api/Status/HomeTimeline?skip=0&take=10", chen, null)
                .getAsJsonObject().getAsJsonArray("Statuses").get(0).getAsJsonObject();
    }

    /** Text and a photo picked from the device: the photo is uploaded, then the post shows with it. */
    @Test
    public void publishesTextWithAPhoto() throws Exception {
        // Writes a small JPEG into the cache directory, so the picker result points to a real file
        // the upload can read.
        File photo = new File(activity.getCacheDir(), "lunch.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BGASortableNinePhotoLayout grid = activity.findViewById(R.id.oe_time_line_add_photos);
        // Acts as a tap on the grid's add cell at position 0, which starts the photo picker for a
        // result.
        activity.onClickAddNinePhotoItem(grid, grid, 0, grid.getData());
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The result intent comes from the picker's own newIntent with the picked path, so the
        // screen reads it in the same form as a real pick.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, BGAPhotoPickerActivity.newIntent(activity, null, 1, picked, false, false, false, false));
        assertEquals(1, grid.getItemCount());

        ((EditText) activity.findViewById(R.id.oe_time_line_content_et)).setText("午饭吃什么");
        activity.findViewById(R.id.publish_btn).performClick();
        // The screen finishes only after the post has gone through.
        StandIn.await(activity::isFinishing);

        JsonObject post = newest();
        assertEquals("午饭吃什么", post.get("Content").getAsString());
        assertEquals(1, post.getAsJsonArray("Photos").size());
        // Fetches the stored photo URL directly; a 200 shows the upload reached the server.
        try (Response image = new OkHttpClient().newCall(new Request.Builder()
                .url(post.getAsJsonArray("Photos").get(0).getAsJsonObject().get("ImageURL").getAsString()).build()).execute()) {
            assertEquals(200, image.code());
        }
        // The static flag asks the discovery list to reload, and it stays set after this screen
        // closes.
        assertEquals(true, ApplicationTrigger.IsNeedRefreshDiscoveryList);
    }

    /** Neither text nor photo: refused on the screen, nothing posted. */
    @Test
    public void emptyPostIsRefused() {
        activity.findViewById(R.id.publish_btn).performClick();
        // The empty wait lets pending work run, so any request would already have been made before
        // the checks.
        StandIn.await(() -> true);
        assertEquals("内容或图片不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The newest post is still the seeded st000002, so nothing was posted.
        assertEquals("st000002", newest().get("Id").getAsString());
    }
}
