package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.ui.EnterpriseService.EnterpriseServiceListActivity;
import com.daltavik.android.officeasy.ui.Home.BusinessMoreIconActivity;
import com.daltavik.android.officeasy.ui.OEHouse.OEHouseListActivity;
import com.daltavik.android.officeasy.ui.Store.StoreListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessFragmentTest {

    private StandInServer server;
    private TabsActivity tabs;
    private View page;

    @Before
    public void setUp() {
        server = StandIn.start();
        new TabsUser(server, "13800000001");
        tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        StandIn.await(() -> tabs.getSupportFragmentManager().findFragmentByTag("商务") != null);
        page = tabs.getSupportFragmentManager().findFragmentByTag("商务").getView();
        // Non-empty recommend text shows that the page's server data has arrived, so the tests see
        // filled rows rather than an empty layout.
        StandIn.await(() -> ((TextView) page.findViewById(R.id.recommendContent)).length() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next started activity and fails unless its component is screen. If nothing was
     * started, next is null and the getComponent call throws.
     */
    private Intent next(Class<?> screen) {
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theBusinessPageShowsItsSectionsAndItsIconsOpenTheirScreens() {
        // The activity list must hold exactly one item, and one seeded headline must be on the
        // page while another must not.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.activityRecycler)).getAdapter().getItemCount());
        assertNotNull(TabsUser.find(page, "企业税收优惠政策解读"));
        assertNull(TabsUser.find(page, "园区食堂新菜单"));

        TabsUser.tap(page, "写字楼租售");
        assertEquals("写字楼租售", next(OEHouseListActivity.class).getStringExtra("title"));
        TabsUser.tap(page, "企业采购");
        assertEquals("企业采购", next(StoreListActivity.class).getStringExtra("title"));
    }

    @Test
    public void moreAddsAHiddenIconToTheBusinessPanelUntilItIsFull() {
        TabsUser.tap(page, "更多");
        Intent more = next(BusinessMoreIconActivity.class);
        BusinessMoreIconActivity screen = Robolectric.buildActivity(BusinessMoreIconActivity.class, more).setup().get();
        TabsUser.tap(screen.findViewById(R.id.moreIconList), "企业展示");
        // The more screen's result comes back cancelled with no data, so the new icon cannot reach
        // the page through the result's extras.
        shadowOf(tabs).receiveResult(more, Activity.RESULT_CANCELED, null);
        StandIn.await(() -> TabsUser.find(page, "企业展示") != null);

        TabsUser.tap(page, "更多");
        // In this second pass the panel is already full. Picking one more icon must show the
        // full-panel toast and leave the more screen open.
        BusinessMoreIconActivity full = Robolectric.buildActivity(BusinessMoreIconActivity.class, next(BusinessMoreIconActivity.class)).setup().get();
        TabsUser.tap(full.findViewById(R.id.moreIconList), "报修");
        assertEquals("功能面板已满，无法添加更多功能", ShadowToast.getTextOfLatestToast());
        assertFalse(full.isFinishing());
    }

    /** A banner with a feature link opens that feature alone. */
    @Test
    public void aFeatureBannerOpensItsScreenAlone() throws Exception {
        // Banner index 2 is the one with a feature link.
        TabsUser.tapBanner(page, 2);
        assertEquals("企业服务", next(EnterpriseServiceListActivity.class).getStringExtra("title"));
        // The sleep and the empty await give any delayed second launch or toast time to appear.
        // The null checks then show that the banner opened one screen only.
        Thread.sleep(500);
        StandIn.await(() -> true);
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
