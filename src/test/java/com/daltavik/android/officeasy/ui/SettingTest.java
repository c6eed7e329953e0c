/*
 * Drives the settings screen under Robolectric as a signed-in user. The tests cover signing out,
 * showing and clearing the image cache size, the update check, and the rows that open other
 * screens. Each test signs in through the inherited signIn, starts SettingActivity with start and
 * taps a row with click. Where the action asks for confirmation, confirm presses the dialog's OK
 * button before the outcome is checked.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.ui.Me.AccountAndSafeActivity;
import com.daltavik.android.officeasy.ui.Me.FeedBackActivity;
import com.daltavik.android.officeasy.ui.Me.ModifyMobileActivity;
import com.daltavik.android.officeasy.ui.Me.ModifyPasswordActivity;
import com.daltavik.android.officeasy.ui.Me.PromoCodeActivity;
import com.daltavik.android.officeasy.ui.Me.SettingActivity;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

/** Settings: log out, the image cache, the update check, account and safety and the other rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends LoginScreenTest {

    /**
     * Presses OK on the most recent dialog, then idles the main looper so that work posted by the
     * click runs before the caller asserts. Without the idle, that work could still be queued when
     * the assertions run.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsOutBackToTheStart() {
        signIn("13800000001");
        SettingActivity screen = start(SettingActivity.class);
        click(screen, R.id.exitBtn);
        confirm();
        // Signing out must clear both the in-memory user and the stored access token, where the
        // empty default means no token is stored. It must then start LaunchActivity.
        assertNull(OEApplication.getInstance().userMe);
        assertEquals("", SharePreferenceUitls.get(screen, "access_token", ""));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void showsAndClearsTheImageCache() throws Exception {
        // Glide and its disk cache are one per process; each Robolectric test has a new app and cache
        // folder, so both are made anew for this one.
        for (Class<?> type : new Class<?>[]{Glide.class, DiskLruCacheWrapper.class}) {
            // Sets to null every field declared with the class's own type. Field.set with a null
            // target works only on static fields, so these are the shared instances, which are
            // rebuilt the next time they are used.
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Creates one file in Glide's disk cache folder, 2 * 1024 * 1024 bytes long, which the
        // screen should report as 2.0MB. setLength gives the file that size without writing any
        // data.
        File glide = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        glide.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(glide, "photo.0"), "rw")) {
            f.setLength(2 * 1024 * 1024);
        }
        signIn("13800000001");
        SettingActivity screen = start(SettingActivity.class);
        assertEquals("2.0MB", text(screen, R.id.cache_size_tv));
        click(screen, R.id.clearCacheLayout);
        confirm();
        awaitToast("缓存清理成功");
        // The label is updated after the toast appears, so the test waits until it reads 0.0MB.
        // Only then does it check that the cache file has been deleted.
        StandIn.await(() -> "0.0MB".equals(text(screen, R.id.cache_size_tv)));
        assertFalse(new File(glide, "photo.0").exists());
    }

    @Test
    public void findsNoNewerVersionThanTheInstalledOne() {
        signIn("13800000001");
        SettingActivity screen = start(SettingActivity.class);
        // The update check compares against the installed version, and the expected toast is the
        // one saying there is no newer version.
        click(screen, R.id.updateLayout);
        awaitToast("暂无最新版本");
    }

    @Test
    public void opensAccountAndSafetyAndTheOtherRows() {
        signIn("13800000001");
        SettingActivity screen = start(SettingActivity.class);
        // rows and opened are parallel arrays: tapping rows[i] must start opened[i]. next reports
        // the class name of the next activity that was started.
        int[] rows = {R.id.accountAndSaveLayout, R.id.getPromoCodeLayout, R.id.feedbackLayout, R.id.aboutUsLayout};
        Class<?>[] opened = {AccountAndSafeActivity.class, PromoCodeActivity.class, FeedBackActivity.class, WebViewWithTopbarActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(screen, rows[i]);
            assertEquals(opened[i].getName(), next(screen));
        }

        // Account and safety is then started directly. Its mobile label fills in asynchronously,
        // so the test waits until it equals the signed-in phone number.
        AccountAndSafeActivity account = start(AccountAndSafeActivity.class);
        StandIn.await(() -> "13800000001".equals(text(account, R.id.account_mobile_tv)));
        click(account, R.id.modifyPasswordLayout);
        assertEquals(ModifyPasswordActivity.class.getName(), next(account));
        click(account, R.id.modifyMobileLayout);
        assertEquals(ModifyMobileActivity.class.getName(), next(account));
    }
}
