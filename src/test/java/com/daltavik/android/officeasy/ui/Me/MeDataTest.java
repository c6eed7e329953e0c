package com.daltavik.android.officeasy.ui.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editing my nickname, gender and signature: PATCH api/User/Information, the user it answers becomes userMe. */
@RunWith(RobolectricTestRunner.class)
public class MeDataTest extends ScreenTest {

    @Test
    public void nicknameIsSavedAndAnEmptyOneRefused() {
        JsonObject me = signIn("13800000001");
        MeDataNickNameModifyActivity screen = start(MeDataNickNameModifyActivity.class);
        assertEquals("林小楼", text(screen, R.id.myData_nicknameET));

        click(screen, R.id.myData_nickname_clearbtn);
        click(screen, R.id.titlebar_tv);
        awaitToast("昵称不能为空");
        assertFalse(screen.isFinishing());

        type(screen, R.id.myData_nicknameET, "小楼");
        click(screen, R.id.titlebar_tv);
        StandIn.await(screen::isFinishing);
        assertEquals("小楼", str(me, "NickName"));
        assertEquals("小楼", OEApplication.getInstance().userMe.NickName);
    }

    @Test
    public void genderIsSaved() {
        JsonObject me = signIn("13800000002");
        MeDataGenderModifyActivity screen = start(MeDataGenderModifyActivity.class);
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
}
