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
import org.robolectric.shadows.ShadowToast;

public class OEInfoTest extends Screens {

    @Test
    public void aFailedLoadMoreCanBeTriedAgain() {
        OEInfoListActivity news = start(OEInfoListActivity.class, new Intent().putExtra("InfoType", 1));
        RecyclerView rv = news.findViewById(R.id.infoListRv);
        StandIn.await(() -> rows(rv) == 2);
        row(rv, 0);
        server.stop();
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            pushUp(news.findViewById(R.id.smart_refresh_layout));
            StandIn.await(() -> "网络中断，请检查您的网络状态".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void newsOfOneTypeThenAnArticle() {
        OEInfoListActivity business = start(OEInfoListActivity.class, new Intent().putExtra("InfoType", 1));
        RecyclerView rv = business.findViewById(R.id.infoListRv);
        StandIn.await(() -> rows(rv) == 2);
        assertEquals("企业税收优惠政策解读", ((TextView) row(rv, 0).findViewById(R.id.infoListItemTitle)).getText().toString());
        assertEquals("园区招商推介会", ((TextView) row(rv, 1).findViewById(R.id.infoListItemTitle)).getText().toString());

        row(rv, 0).performClick();
        OEInfoActivity article = follow(business, OEInfoActivity.class);
        assertEquals("企业税收优惠政策解读", text(article, R.id.infoTitle));
        assertEquals("园区小编", text(article, R.id.infoAuthor));
        assertEquals("2024-05-29", text(article, R.id.infoDate));
        WebView web = article.findViewById(R.id.infoView);
        assertEquals("<p>小微企业减免政策。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
