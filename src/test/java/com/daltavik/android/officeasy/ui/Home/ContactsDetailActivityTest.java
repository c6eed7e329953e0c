/*
 * Opens ContactsDetailActivity for CHEN while LIN is signed in. The open helper waits for the
 * first posts to load. The tests cover the profile card, a like, the dial intent, paging and
 * refreshing CHEN's posts, reporting a post, and saving the contact to the phone. PhoneContacts is
 * registered under ContactsContract.AUTHORITY, so the activity's contact inserts land in its rows
 * list, in order.
 */
package com.daltavik.android.officeasy.ui.Home;

import static com.daltavik.android.officeasy.ui.Discovery.Timelines.CHEN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.LIN;
import static com.daltavik.android.officeasy.ui.Discovery.Timelines.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.ComponyContactEntry;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ContactsDetailActivityTest {

    private StandInServer server;
    /**
     * LIN's token, used to query the server directly as the signed-in viewer.
     */
    private String lin;
    /**
     * Both fields are set by open(), which every test calls before using them.
     */
    private ContactsDetailActivity activity;
    private RecyclerView posts;

    @Before
    public void setUp() {
        server = StandIn.start();
        lin = Timelines.signIn(server, LIN);
    }

    /**
     * iconURL may be null, meaning no avatar, or a server file URL. The method returns only after
     * at least one post is in the list.
     */
    private void open(String iconURL) {
        // The title later reads "大文的个人主页", so the third argument is the short name used in the
        // title.
        ComponyContactEntry chen = new ComponyContactEntry(server.accounts.byPhone(CHEN).get("Id").getAsString(),
                "陈大文", "大文", CHEN, iconURL, "做后端的");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsDetailActivity.class).putExtra("ContactInfo", chen);
        activity = Robolectric.buildActivity(ContactsDetailActivity.class, intent).setup().get();
        posts = activity.findViewById(R.id.user_time_line_rv);
        StandIn.await(() -> posts.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A colleague's card and posts; like one; call them. */
    @Test
    public void showsColleagueLikesTheirPostAndCalls() {
        open(null);
        assertEquals("大文的个人主页", ((TextView) activity.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals("做后端的", ((TextView) activity.findViewById(R.id.user_description_tv)).getText().toString());

        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_cb).performClick();
        // st000002 is the post at position 0. Polling continues until the server reports it liked
        // from LIN's side.
        StandIn.await(() -> Timelines.status(server, "st000002", lin).IsLiked);
        assertEquals(1, Timelines.status(server, "st000002", lin).LikeCount);

        // CALL_PHONE is granted before the tap, and the intent started is still ACTION_DIAL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + CHEN, dial.getDataString());
    }

    /** Pages a colleague's posts; a pull from the top after a second page shows the first page alone, to its end. */
    @Test
    public void refreshAfterASecondPageShowsTheFirstPageAlone() {
        String chen = Timelines.token(server, CHEN);
        // The ten new posts plus the one CHEN already has make 11 in all, so the list needs a
        // first page of ten and a second page of one.
        for (int i = 1; i <= 10; i++) {
            call(server, "POST", "api/Status", chen, "{\"Content\":\"第" + i + "条\",\"Feature\":2,\"Privacy\":1}");
        }
        open(null);
        View refresh = activity.findViewById(R.id.samrt_refresh_layout);
        posts.scrollToPosition(9);
        // Waiting until the list cannot scroll down puts it at its end, which a push needs in
        // order to load more.
        StandIn.await(() -> !posts.canScrollVertically(1));
        // A drag of -200 is the push that loads the second page.
        Timelines.drag(refresh, -200);
        StandIn.await(() -> posts.getAdapter().getItemCount() == 11);

        posts.scrollToPosition(0);
        StandIn.await(() -> !posts.canScrollVertically(-1));
        // A drag of 600 from the top is the pull that reloads from page one.
        Timelines.drag(refresh, 600);
        StandIn.await(() -> posts.getAdapter().getItemCount() == 10);
        posts.scrollBy(0, 100000);
        // Even after scrolling far past the end, the last visible position is 9, so the 11th row
        // from the second page is gone.
        assertEquals(9, ((LinearLayoutManager) posts.getLayoutManager()).findLastVisibleItemPosition());
    }

    /** Reporting a colleague's post takes it off my public timeline. */
    @Test
    public void reportedPostLeavesMyTimeline() {
        open(null);
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_btn).performClick();
        // popupItem returns the popup's menu entry, which must read "举报" before it is tapped.
        TextView menu = Timelines.popupItem();
        assertEquals("举报", menu.getText().toString());
        menu.performClick();
        // Polling continues until LIN's first ten public statuses no longer include the reported
        // post.
        StandIn.await(() -> !call(server, "GET", "api/Status/PublicTimeline?skip=0&take=10", lin, null).toString().contains("st000002"));
        assertFalse(Timelines.popup().isShowing());
        // Only the reported post is removed; st000003 stays on the timeline.
        assertTrue(call(server, "GET", "api/Status/PublicTimeline?skip=0&take=10", lin, null).toString().contains("st000003"));
    }

    /** Adds the colleague, with name, mobile and avatar, to the phone's contacts. */
    @Test
    public void addsColleagueToPhoneContacts() throws Exception {
        File avatar = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            // Writes a 20×20 JPEG, so the avatar file holds real image bytes.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The upload needs a token issued by the server for LIN.
        String token = call(server, "GET", "api/Qiniu/UploadToken", lin, null).getAsJsonObject().get("Token").getAsString();
        AtomicBoolean uploaded = new AtomicBoolean();
        // The upload uses the key "chen-avatar", and the callback sets the flag only when the
        // response reports success.
        new UploadManager().put(avatar.getPath(), "chen-avatar", token, (k, info, json) -> uploaded.set(info.isOK()),
                new UploadOptions(null, null, false, null, null));
        StandIn.await(uploaded::get);
        // The icon URL points at the uploaded file, so the activity has a real image to save as
        // the photo.
        open(server.url() + "files/chen-avatar");
        // Binding this provider to the contacts authority sends the activity's inserts into rows.
        PhoneContacts contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        activity.findViewById(R.id.addToContactsBtn).performClick();
        StandIn.await(() -> "联系人数据添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Row 0 is not checked. Rows 1 to 3 must be the name, the phone number and the photo, in
        // that insert order.
        assertEquals("陈大文", contacts.rows.get(1).getAsString(StructuredName.GIVEN_NAME));
        assertEquals(CHEN, contacts.rows.get(2).getAsString(Phone.NUMBER));
        assertTrue(contacts.rows.get(3).getAsByteArray(Photo.PHOTO).length > 0);
    }

    /** The phone's contacts: keeps what is written to it. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Read directly by the test after the activity has written to it.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps its own copy of each ContentValues, so later changes by the caller do not
            // alter what was recorded.
            rows.add(new ContentValues(values));
            // The new row's id is the row count after adding, so the first insert returns id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Nothing is ever read back, so query returns no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed or changed, so delete and update report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
