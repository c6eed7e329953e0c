/*
 * Walks through the company showcase. The list loads three companies in the order checked, and the
 * search box filters them by name. Each company's detail screen either opens the company website
 * in a web view or, when there is no address, shows a dialog and starts nothing. follow picks up
 * the screen that the previous one started, which chains list, detail and web view together.
 */
package com.daltavik.android.officeasy.ui.ShowEnterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Business.Screens;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShowEnterpriseTest extends Screens {

    /**
     * Reads the company name shown on row i of the list.
     */
    private static String name(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.company_name_tv)).getText().toString();
    }

    @Test
    public void companiesAToZSearchAndTheirWebsites() {
        ShowEnterpriseListActivity list = start(ShowEnterpriseListActivity.class, new Intent().putExtra("title", "企业展示"));
        RecyclerView rv = list.findViewById(R.id.company_list_rv);
        StandIn.await(() -> rows(rv) == 3);
        assertEquals("阿里巴巴", name(rv, 0));
        assertEquals("百度在线", name(rv, 1));
        assertEquals("腾讯科技", name(rv, 2));

        EditText search = list.findViewById(R.id.search_et);
        // Filtering takes effect as soon as setText is called, so the row count is checked
        // immediately. A term that matches nothing leaves zero rows with loading_view visible.
        search.setText("百度");
        assertEquals(1, rows(rv));
        assertEquals("百度在线", name(rv, 0));
        search.setText("华为");
        assertEquals(0, rows(rv));
        assertEquals(View.VISIBLE, list.findViewById(R.id.loading_view).getVisibility());
        // Clearing the search brings back all three companies; the test waits for this because the
        // rows may reload.
        search.setText("");
        StandIn.await(() -> rows(rv) == 3);

        // After the reset, row 2 is the third company. Its navigation button passes URL and title
        // extras to the web view.
        row(rv, 2).findViewById(R.id.enterpriseItemLayout).performClick();
        ShowEnterpriseDetailActivity tencent = follow(list, ShowEnterpriseDetailActivity.class);
        assertEquals("互联网综合服务", ((TextView) tencent.findViewById(R.id.show_enterprise_detail_shortdescription_tv)).getText().toString());
        tencent.findViewById(R.id.enterprise_detail_navigation_btn).performClick();
        WebViewWithTopbarActivity site = follow(tencent, WebViewWithTopbarActivity.class);
        assertEquals("http://www.tencent.example", site.getIntent().getStringExtra("URL"));
        assertEquals("腾讯科技", site.getIntent().getStringExtra("title"));

        // Row 1 has no website, so its navigation button raises a dialog with a message and no
        // activity is started.
        row(rv, 1).findViewById(R.id.enterpriseItemLayout).performClick();
        ShowEnterpriseDetailActivity baidu = follow(list, ShowEnterpriseDetailActivity.class);
        baidu.findViewById(R.id.enterprise_detail_navigation_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("暂时没有官网地址！", ((TextView) dialog.getWindow().findViewById(R.id.dialog_message)).getText().toString());
        assertNull(shadowOf(baidu).getNextStartedActivity());
    }
}
