/*
 * Checks that KCoolActivity loads the URL it is given with a Bearer header built from the
 * inherited token. It also checks the screen's button, which behaves in two ways. When no other
 * app matches, the button opens a store page. After the test registers a launcher activity for
 * that app in the package manager, a newly opened screen's button starts a deep link that carries
 * the token instead.
 */
package com.daltavik.android.officeasy.ui.Home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.ui.Business.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class KCoolTest extends Screens {

    /**
     * Passed as the "URL" extra and expected back as the URL the WebView loads.
     */
    private static final String PAGE = "http://app.portal.example/H5/Common/Kcool";

    private static KCoolActivity open() {
        return start(KCoolActivity.class, new Intent().putExtra("URL", PAGE).putExtra("title", "K-CooL"));
    }

    @Test
    public void thePageCarriesMyTokenAndTheButtonGetsOrOpensTheApp() {
        KCoolActivity page = open();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The token comes from Screens and is sent as "Bearer " plus the token.
        assertEquals("Bearer " + token, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        TextView button = page.findViewById(R.id.goToKCool_btn);
        // Before the app is found, the button shows a download label.
        assertEquals("下载K-CooL", button.getText().toString());
        button.performClick();
        // The app is not installed, so the tap starts a view of the store page.
        assertEquals("https://appstore.example/appstore/toScan.do?appID=cn.com.crc.crckcool",
                shadowOf(page).getNextStartedActivity().getDataString());

        // Registering the component with a MAIN/LAUNCHER filter makes the package manager report a
        // launchable app under that package.
        ComponentName app = new ComponentName("com.fiberhome.kcool", "com.fiberhome.kcool.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
        // The screen is opened again after the registration, so this instance sees the app as
        // installed.
        KCoolActivity installed = open();
        installed.findViewById(R.id.goToKCool_btn).performClick();
        // Now the tap starts the app's own scheme, with the token as a query parameter.
        assertEquals("crckcool://android?Token=" + token, shadowOf(installed).getNextStartedActivity().getDataString());
    }
}
