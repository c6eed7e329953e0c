/*
 * Tests the photo picker and its preview against a photo library that a ContentProvider,
 * registered under MediaStore.AUTHORITY, serves from the static PHOTOS list. Before each test
 * three blank JPEGs of different shapes are written to the app's files directory, and the storage
 * and camera permissions are granted. In the picker grid cell 0 starts the camera and cells 1 to 3
 * hold PHOTOS 0 to 2. The tests check the selection limit, a camera shot cropped square, and
 * deselecting a photo in the preview.
 */
package com.daltavik.android.officeasy.ui.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Discovery.BGAPhotoPickerActivity;
import com.daltavik.android.officeasy.ui.Discovery.BGAPhotoPickerPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Picking photos on the device (MediaStore), taking one, and previewing the chosen ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest extends ScreenTest {

    /**
     * Static so that the provider, which Robolectric creates, reads the same paths the test
     * writes; it is cleared and refilled before each test.
     */
    static final ArrayList<String> PHOTOS = new ArrayList<>();

    /** The device's photo library: the paths in PHOTOS. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one value, the path, so the query must ask for a single column or
            // addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : PHOTOS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * The picker only reads the library, so the other operations do nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a blank w×h bitmap as a JPEG at quality 90, creating missing parent folders, and
     * returns the file's path. NATIVE graphics mode makes this a real image that decodeFile can
     * read back later.
     */
    static String photo(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Before
    public void library() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        PHOTOS.clear();
        PHOTOS.addAll(Arrays.asList(photo(new File(dir, "a.jpg"), 40, 20), photo(new File(dir, "b.jpg"), 30, 30), photo(new File(dir, "c.jpg"), 20, 40)));
        // Registering Media under the MediaStore authority sends the picker's library query to it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits for more than three items (the camera cell plus three photos). Then it measures and
     * lays out the list at 1080×1920 so that a view holder exists for the position before clicking
     * it.
     */
    static void clickCell(Activity picker, int position) {
        RecyclerView rv = picker.findViewById(R.id.photo_picker_rv);
        StandIn.await(() -> rv.getAdapter().getItemCount() > 3);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void severalPhotosAreChosenUpToTheLimit() {
        File dir = new File(Environment.getExternalStorageDirectory(), "OfficeasyPhoto");
        // The limit is 2 photos.
        BGAPhotoPickerActivity picker = start(BGAPhotoPickerActivity.class,
                BGAPhotoPickerActivity.newIntent(RuntimeEnvironment.getApplication(), dir, 2, null, false, false, false, true));
        clickCell(picker, 1);
        clickCell(picker, 2);
        // The title button shows the chosen count against the limit.
        assertEquals("确定(2/2)", text(picker, R.id.titlebar_tv));
        clickCell(picker, 3);
        // A third photo over the limit is refused with a toast.
        awaitToast("您最多只能选择2张图片");
        // Unchoosing cell 1 frees a slot, so cell 3 can be added.
        clickCell(picker, 1);
        clickCell(picker, 3);
        click(picker, R.id.titlebar_tv);
        Intent data = shadowOf(picker).getResultIntent();
        // Cells 2 and 3 are PHOTOS 1 and 2, in that order.
        assertEquals(PHOTOS.subList(1, 3), BGAPhotoPickerActivity.getSelectedImages(data));
    }

    @Test
    public void aTakenPhotoComesBackCroppedSquareForTheAvatar() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "OfficeasyPhoto");
        BGAPhotoPickerActivity picker = start(BGAPhotoPickerActivity.class,
                BGAPhotoPickerActivity.newIntent(RuntimeEnvironment.getApplication(), dir, 1, null, false, true, false, false));
        clickCell(picker, 0);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to save the shot; the test writes a 640×480 photo there in its
        // place.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(dir, out.getLastPathSegment()), 640, 480);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        String path = shadowOf(picker).getResultIntent().getStringExtra("PhotoPath");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // The crop keeps a square of the shorter side: 640×480 becomes 480×480.
        assertEquals(480, cropped.getWidth());
        assertEquals(480, cropped.getHeight());
    }

    @Test
    public void previewDeselectsAndHandsBackTheRest() {
        BGAPhotoPickerPreviewActivity preview = start(BGAPhotoPickerPreviewActivity.class,
                BGAPhotoPickerPreviewActivity.newIntent(RuntimeEnvironment.getApplication(), 9, PHOTOS, PHOTOS, 1, false, false, true, true));
        assertEquals("2/3", text(preview, R.id.title_name_tv));
        // Unchecking the photo on screen drops the chosen count from 3 to 2.
        click(preview, R.id.photo_preview_choose_cb);
        assertEquals("完成(2/9)", text(preview, R.id.titlebar_tv));
        // Going back hands the remaining choice back as the result.
        preview.onBackPressed();
        Intent data = shadowOf(preview).getResultIntent();
        // The photo at index 1 is the one dropped; the other two keep their order.
        assertEquals(Arrays.asList(PHOTOS.get(0), PHOTOS.get(2)), BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        assertTrue(data.getBooleanExtra("originalPhoto", false));
        // The list passed in still holds all three paths after the deselect.
        assertEquals(3, PHOTOS.size());
    }
}
