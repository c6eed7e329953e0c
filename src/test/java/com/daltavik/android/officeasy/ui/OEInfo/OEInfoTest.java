/*
 * Tests the news list for one info type, passed as the InfoType extra, and the article page opened
 * from one of its rows.
 */
package com.daltavik.android.officeasy.ui.OEInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Business.Screens;

import org.junit.Test;

public class OEInfoTest extends Screens {

    @Test
    public void aFailedLoadMoreCanBeTriedAgain() {
        OEInfoListActivity news = start(OEInfoListActivity.class, new Intent().putExtra("InfoType", 1));
        RecyclerView rv = news.findViewById(R.id.infoListRv);
        StandIn.await(() -> rows(rv) == 2);
        // `row(rv, 0)` is called and its result dropped before `failLoadMoreTwice` works the
        // refresh layout.
        row(rv, 0);
        failLoadMoreTwice(news.findViewById(R.id.smart_refresh_layout));
    }

    @Test
    public void newsOfOneTypeThenAnArticle() {
        OEInfoListActivity business = start(OEInfoListActivity.class, new Intent().putExtra("InfoType", 1));
        RecyclerView rv = business.findViewById(R.id.infoListRv);
        StandIn.await(() -> rows(rv) == 2);
        assertEquals("企业税收优惠政策解读", ((TextView) row(rv, 0).findViewById(R.id.infoListItemTitle)).getText().toString());
        assertEquals("园区招商推介会", ((TextView) row(rv, 1).findViewById(R.id.infoListItemTitle)).getText().toString());

        // Tapping the first row opens the article. Its body is checked as the HTML string handed
        // to `WebView.loadDataWithBaseURL`, not as rendered text.
        row(rv, 0).performClick();
        OEInfoActivity article = follow(business, OEInfoActivity.class);
        assertEquals("企业税收优惠政策解读", text(article, R.id.infoTitle));
        assertEquals("园区小编", text(article, R.id.infoAuthor));
        assertEquals("2024-05-29", text(article, R.id.infoDate));
        WebView web = article.findViewById(R.id.infoView);
        assertEquals("<p>小微企业减免政策。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
