/*
 * Checks AedListActivity as the seeded user signed in by Screens. The list of AED places and the
 * banner both load, tapping a row opens and closes its description, and tapping the banner starts
 * WebViewWithTopbarActivity with the banner's page URL.
 */
package com.daltavik.android.officeasy.ui.Aed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Business.Screens;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;

import org.junit.Test;

public class AedListTest extends Screens {

    @Test
    public void aedPlacesOpenTheirDescriptionAndTheBannerItsPage() {
        AedListActivity aed = start(AedListActivity.class, new Intent().putExtra("title", "AED"));
        RecyclerView rv = aed.findViewById(R.id.aed_list_rv);
        ViewGroup banner = aed.findViewById(R.id.roll_pager_view);
        // The wait covers both the two rows and the banner ViewPager's adapter, so no assertion
        // below runs before its data is bound.
        StandIn.await(() -> rows(rv) == 2 && ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals("AED", ((TextView) aed.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals("B座8楼AED", ((TextView) row(rv, 1).findViewById(R.id.aed_name_tv)).getText().toString());

        TextView description = row(rv, 0).findViewById(R.id.aed_description_tv);
        assertEquals(View.GONE, description.getVisibility());
        row(rv, 0).performClick();
        // The row's view is looked up again after each click instead of reusing description, so
        // the check reads the view as it is bound at that moment.
        TextView opened = row(rv, 0).findViewById(R.id.aed_description_tv);
        assertEquals(View.VISIBLE, opened.getVisibility());
        assertTrue(opened.getText().toString().contains("位于A座一楼前台左侧"));
        row(rv, 0).performClick();
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.aed_description_tv).getVisibility());

        tap(banner);
        // follow fails unless the last started activity is the web page, then starts it with that
        // same intent so its extras can be read.
        WebViewWithTopbarActivity page = follow(aed, WebViewWithTopbarActivity.class);
        assertEquals("http://web.portal.example/aed", page.getIntent().getStringExtra("URL"));
    }
}
