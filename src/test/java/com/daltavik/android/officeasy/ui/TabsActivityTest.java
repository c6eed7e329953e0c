/*
 * Tests the main tab screen against a StandInServer that is started before each test and stopped
 * after it, with a user already signed in through TabsUser. One test taps each of the four tabs
 * and checks that the fragment tagged with the tab's title is the expected page and is visible.
 * The other changes the version the server reports and checks when an update prompt appears.
 * RealTabHost and its Spec are installed as shadows for these tests.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.Business.BusinessFragment;
import com.daltavik.android.officeasy.ui.Discovery.DiscoveryFragment;
import com.daltavik.android.officeasy.ui.Home.HomeFragment;
import com.daltavik.android.officeasy.ui.Me.MeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class TabsActivityTest {

    // Assigned in setUp and stopped in tearDown, so each test gets a server of its own.
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // The TabsUser constructor signs in the seeded user with this phone number through
        // StandIn.signIn. The object itself is not kept.
        new TabsUser(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachOfTheFourTabsShowsItsPage() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);
        assertEquals(4, host.getTabWidget().getTabCount());
        // titles and pages are parallel arrays, and each tab's fragment is looked up by its title
        // text used as the tag.
        String[] titles = {"白领", "发现", "商务", "我"};
        Class<?>[] pages = {HomeFragment.class, DiscoveryFragment.class, BusinessFragment.class, MeFragment.class};
        for (int i = 0; i < 4; i++) {
            View tab = host.getTabWidget().getChildTabViewAt(i);
            assertNotNull(TabsUser.find(tab, titles[i]));
            tab.performClick();
            // StandIn.await is given a condition that is always true; it is used only for the
            // waiting it does before the fragment lookup.
            StandIn.await(() -> true);
            Fragment shown = tabs.getSupportFragmentManager().findFragmentByTag(titles[i]);
            assertTrue(titles[i], pages[i].isInstance(shown) && shown.isVisible());
        }
    }

    @Test
    public void aForcedNewerVersionIsOfferedAndAnUnforcedOneIsNot() {
        // A higher versionCode without force must not raise a prompt. With no dialog to wait for,
        // the test waits 1.5 seconds of wall-clock time and then checks that none appeared.
        server.accounts.version().addProperty("versionCode", 2);
        Robolectric.buildActivity(TabsActivity.class).setup();
        long settled = System.currentTimeMillis() + 1500;
        StandIn.await(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Adding force and update content to the same version answer makes the next TabsActivity
        // show the prompt, whose title and message are then checked.
        server.accounts.version().addProperty("force", true);
        server.accounts.version().addProperty("updateContent", "修复了若干问题");
        Robolectric.buildActivity(TabsActivity.class).setup();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否更新？", shadowOf(prompt).getTitle().toString());
        assertEquals("修复了若干问题", shadowOf(prompt).getMessage().toString());
    }
}
