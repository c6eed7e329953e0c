/*
 * Tests the mall screen. The shop list and banner load; a pull-to-refresh that fails can be pulled
 * again; and banners, shops and products each open WebViewWithTopbarActivity with the URL of what
 * was tapped. Each test starts MarketActivity with the homePage source and waits for two shop rows
 * before acting.
 */
package com.daltavik.android.officeasy.ui.OEMall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Business.Screens;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MarketTest extends Screens {

    @Test
    public void aFailedRefreshCanBePulledAgain() throws Exception {
        MarketActivity mall = start(MarketActivity.class, new Intent().putExtra("source", "homePage"));
        RecyclerView shops = mall.findViewById(R.id.oe_market_rv);
        StandIn.await(() -> rows(shops) == 2);
        // Stopping the server makes the next refresh fail with the network toast. Restarting it
        // and dragging again must bring both shops back, so a failed refresh must not leave the
        // layout unable to refresh.
        server.stop();
        Timelines.drag(mall.findViewById(R.id.samrt_refresh_layout), 600);
        StandIn.await(() -> "网络中断，请检查您的网络状态".equals(ShadowToast.getTextOfLatestToast()));
        server.start();
        Timelines.drag(mall.findViewById(R.id.samrt_refresh_layout), 600);
        StandIn.await(() -> rows(shops) == 2);
    }

    @Test
    public void bannersShopsAndProductsOpenTheirPages() {
        MarketActivity mall = start(MarketActivity.class, new Intent().putExtra("source", "homePage"));
        RecyclerView shops = mall.findViewById(R.id.oe_market_rv);
        ViewGroup banner = mall.findViewById(R.id.roll_pager_view);
        // The banner's ViewPager is its first child and only gets an adapter once banners arrive,
        // so the wait covers both the shop list and the banner.
        StandIn.await(() -> rows(shops) == 2 && ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("办公优选", ((TextView) row(shops, 1).findViewById(R.id.oe_market_list_title_tv)).getText().toString());

        // Tapping the banner opens the page of the banner it shows, and tapping a shop row opens
        // that shop's page with its name as the title extra.
        tap(banner);
        assertEquals("http://mall.portal.example/618", follow(mall, WebViewWithTopbarActivity.class).getIntent().getStringExtra("URL"));

        row(shops, 0).performClick();
        WebViewWithTopbarActivity shop = follow(mall, WebViewWithTopbarActivity.class);
        assertEquals("http://mall.portal.example/shop/ms1", shop.getIntent().getStringExtra("URL"));
        assertEquals("园区便利店", shop.getIntent().getStringExtra("title"));

        // Each shop row holds its own product RecyclerView. Tapping its second product opens an
        // item page that is separate from the shop's own page.
        RecyclerView products = row(shops, 0).findViewById(R.id.oe_market_detail_rv);
        row(products, 1).performClick();
        WebViewWithTopbarActivity product = follow(mall, WebViewWithTopbarActivity.class);
        assertEquals("http://mall.portal.example/item/mp2", product.getIntent().getStringExtra("URL"));
    }
}
