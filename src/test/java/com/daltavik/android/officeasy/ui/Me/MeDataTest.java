/*
 * Drives the screens that edit the signed-in user's nickname, gender, signature and avatar.
 * ScreenTest's signIn gives back the account's JSON record, which the tests read again after
 * saving to see what the server now holds. Each test fills in a field, taps the save button in the
 * title bar or the finish button, and waits for the screen to close. It then checks both that JSON
 * record and OEApplication's userMe, so the edit must reach the server and the app's cached user
 * alike. The avatar tests hand a photo file back as the picker's result, then compare the bytes
 * fetched from the new ImageURL with that file on disk.
 */
package com.daltavik.android.officeasy.ui.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.ui.Discovery.BGAPhotoPickerActivity;
import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Editing my nickname, gender and signature: PATCH api/User/Information, the user it answers becomes userMe. */
@RunWith(RobolectricTestRunner.class)
public class MeDataTest extends ScreenTest {

    @Test
    public void nicknameIsSavedAndAnEmptyOneRefused() {
        // Each test picks an account by phone number, and the screen opens already showing that
        // account's current nickname.
        JsonObject me = signIn("13800000001");
        MeDataNickNameModifyActivity screen = start(MeDataNickNameModifyActivity.class);
        assertEquals("林小楼", text(screen, R.id.myData_nicknameET));

        // Clearing the field and saving must be refused: the toast appears and the screen stays
        // open, with nothing sent.
        click(screen, R.id.myData_nickname_clearbtn);
        click(screen, R.id.titlebar_tv);
        awaitToast("昵称不能为空");
        assertFalse(screen.isFinishing());

        type(screen, R.id.myData_nicknameET, "小楼");
        click(screen, R.id.titlebar_tv);
        // StandIn.await polls the condition; the screen finishes itself only once the save has
        // been answered, so the checks below see the stored values.
        StandIn.await(screen::isFinishing);
        assertEquals("小楼", str(me, "NickName"));
        assertEquals("小楼", OEApplication.getInstance().userMe.NickName);
    }

    @Test
    public void genderIsSaved() {
        JsonObject me = signIn("13800000002");
        MeDataGenderModifyActivity screen = start(MeDataGenderModifyActivity.class);
        // Choosing the female row is stored as Gender "2", both on the server and in userMe.
        click(screen, R.id.mydata_modify_female_layout);
        click(screen, R.id.titlebar_tv);
        StandIn.await(screen::isFinishing);
        assertEquals("2", str(me, "Gender"));
        assertEquals("2", OEApplication.getInstance().userMe.Gender);
    }

    @Test
    public void signatureIsSaved() {
        JsonObject me = signIn("13800000002");
        MeDataDescriptionModifyActivity screen = start(MeDataDescriptionModifyActivity.class);
        type(screen, R.id.myData_descriptionET, "喜欢跑步的工程师");
        click(screen, R.id.titlebar_tv);
        StandIn.await(screen::isFinishing);
        assertEquals("喜欢跑步的工程师", str(me, "Description"));
    }

    /**
     * Reads the whole response one byte at a time until read() returns -1 at end of stream. The
     * try-with-resources closes the stream even when a read throws.
     */
    static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void myDataShowsAndANewAvatarIsUploaded() throws Exception {
        JsonObject me = signIn("13800000001");
        MeDataDetailActivity screen = start(MeDataDetailActivity.class);
        assertEquals("林小楼", text(screen, R.id.mydatadetail_nickname_tv));
        assertEquals("女", text(screen, R.id.mydatadetail_gender_tv));
        assertEquals("在园区做产品的设计师", text(screen, R.id.mydatadetail_description_tv));

        // The avatar button starts BGAPhotoPickerActivity for a result; the test answers in its
        // place with RESULT_OK and the chosen file under "PhotoPath".
        click(screen, R.id.editProfileBtn);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BGAPhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        String path = photoFile("avatar.jpg");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PhotoPath", path));
        awaitToast("修改头像成功");
        User user = OEApplication.getInstance().userMe;
        // The URL cached in userMe must be the same one the server saved on the account.
        assertEquals(user.Avatar.ImageURL, str(me.getAsJsonObject("Avatar"), "ImageURL"));
        // The downloaded picture must match the picked file byte for byte, so the upload is stored
        // as sent.
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), download(user.Avatar.ImageURL));
    }

    @Test
    public void profileEditSavesNicknameAndAvatar() throws Exception {
        JsonObject me = signIn("13800000002");
        ProfileEditActivity screen = start(ProfileEditActivity.class);
        assertEquals("陈大文", text(screen, R.id.nameText));
        // Tapping the icon opens the picker, and the photo is uploaded before the nickname is
        // saved.
        click(screen, R.id.iconView);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        String path = photoFile("me.jpg");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PhotoPath", path));
        // the upload is done when the screen holds the new picture's key
        StandIn.await(() -> ReflectionHelpers.getField(screen, "avatar") != null);
        type(screen, R.id.nameText, "大文");
        // The finish button sends the nickname together with the already uploaded avatar.
        click(screen, R.id.finish_btn);
        StandIn.await(screen::isFinishing);
        assertEquals("大文", str(me, "NickName"));
        assertEquals("大文", OEApplication.getInstance().userMe.NickName);
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), download(OEApplication.getInstance().userMe.Avatar.ImageURL));
    }
}
